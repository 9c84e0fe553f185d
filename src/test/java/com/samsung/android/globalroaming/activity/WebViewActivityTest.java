package com.samsung.android.globalroaming.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.samsung.android.globalroaming.fragment.SIMStateManager;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.ProductUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import stub.Device;
import stub.Start;

/**
 * The web page screen (J19) with its FragmentWebview, opened by a banner link on the main screen
 * and by the splash ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class WebViewActivityTest {
    private static final String[] OPEN = {"tap start_skip_btn", "tap Agree", "wait 1"};

    private Application app;
    private final Map<Class<?>, Activity> created = new HashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // what an earlier test's app left in the singletons
        SIMStateManager.getInstance(app).clear();
        OrderUtil.clearInstance();
        ProductUtil.clearInstance();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.put(a.getClass(), a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    private String run(Object... steps) throws Exception {
        final Deque<Object> left = new ArrayDeque<>(Arrays.asList(OPEN));
        left.addAll(Arrays.asList(steps));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new Start().run(new BufferedReader(new StringReader("")) {
                @Override
                public String readLine() {
                    while (left.peek() instanceof Runnable) {
                        ((Runnable) left.poll()).run();
                    }
                    return (String) left.poll();
                }
            }, new PrintStream(out, true, "UTF-8"));
        } finally {
            System.out.println(out.toString("UTF-8")); // the transcript, for a failure's report
        }
        return out.toString("UTF-8");
    }

    private static String after(String out, String command) {
        int from = out.indexOf("> " + command + "\n");
        assertTrue("not run: " + command + "\n" + out, from >= 0);
        int to = out.indexOf("\n> ", from + 2);
        return out.substring(from, to < 0 ? out.length() : to);
    }

    private String loaded() {
        return shadowOf(((WebViewActivity) created.get(WebViewActivity.class)).mWebView).getLastLoadedUrl();
    }

    @Test
    public void backWalksThePagesHistoryThenClosesAndAnEmptyLinkClosesAtOnce() throws Exception {
        final String page = System.getProperty("roaming.server.url") + "gr-api/content/summer_japan";
        final String link = System.getProperty("roaming.server.url") + "gr-api/content/europe_trip";
        final String[] urls = new String[1];
        final int[] goBacks = new int[1];
        String out = run("open sroaming://bannerDetail?url=" + page, (Runnable) () -> {
            urls[0] = loaded();
            // the user follows a link: the web engine's history holds both pages
            ShadowWebView web = shadowOf(((WebViewActivity) created.get(WebViewActivity.class)).mWebView);
            web.pushEntryToHistory(page);
            web.pushEntryToHistory(link);
        }, "back", (Runnable) () -> goBacks[0] = shadowOf(((WebViewActivity) created.get(WebViewActivity.class)).mWebView)
                .getGoBackInvocations(), "back", "open sroaming://bannerDetail?url=", "screen");

        assertEquals(page, urls[0]);
        String[] backs = out.split("> back\n");
        assertEquals("", backs[1]); // still on the web page, back on the first one
        assertEquals(1, goBacks[0]);
        assertTrue(backs[2], backs[2].startsWith("-> " + MainActivity.class.getName()));
        // an empty link: the page closes at once
        Activity empty = created.get(WebViewActivity.class);
        assertEquals("", empty.getIntent().getStringExtra(WebViewActivity.WEBVIEWACTIVITY_EXTRA_URL));
        assertTrue(empty.isFinishing());
        assertTrue(after(out, "screen"), after(out, "screen").contains("activity " + MainActivity.class.getName()));
    }

    @Test
    public void fromTheSplashAdItsCloseLeadsToTheMainScreen() {
        Intent ad = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.WEBVIEWACTIVITY_EXTRA_URL,
                System.getProperty("roaming.server.url") + "gr-api/content/welcome").putExtra(WebViewActivity.IS_OPENSCREEN, true);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, ad).setup().get();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = Robolectric.buildActivity(WebViewActivity.class, ad.putExtra(WebViewActivity.WEBVIEWACTIVITY_EXTRA_URL, ""))
                .create().get();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
