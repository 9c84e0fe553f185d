/*
 * Tests WebViewActivity reached two ways: through a scripted StartRun host that opens a deep link
 * and presses back, and directly with the splash-ad extra. host.run takes commands and Runnables,
 * runs them in order and returns its output as text; the Runnables read the live activity's
 * WebView shadow between steps. Back first returns through the WebView history and then closes to
 * the main screen. An empty URL closes the page at once.
 */
package com.samsung.android.globalroaming.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartRun.after;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import stub.Device;
import stub.StartRun;

/**
 * The web page screen with its FragmentWebview, opened by a banner link on the main screen
 * and by the splash ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class WebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StartRun host = new StartRun(StartRun.OPEN);

    private String loaded() {
        // Reads the activity's mWebView field directly, so this breaks if that field is renamed or
        // left unset.
        return shadowOf(((WebViewActivity) host.created(WebViewActivity.class)).mWebView).getLastLoadedUrl();
    }

    @Test
    public void backWalksThePagesHistoryThenClosesAndAnEmptyLinkClosesAtOnce() throws Exception {
        // Both URLs are built from the roaming.server.url system property, the same base the page
        // is expected to load.
        final String page = System.getProperty("roaming.server.url") + "gr-api/content/summer_japan";
        final String link = System.getProperty("roaming.server.url") + "gr-api/content/europe_trip";
        // One-element arrays let the lambdas hand values back, since a lambda can only capture
        // effectively final locals.
        final String[] urls = new String[1];
        final int[] goBacks = new int[1];
        String out = host.run("open sroaming://bannerDetail?url=" + page, (Runnable) () -> {
            urls[0] = loaded();
            // the user follows a link: the web engine's history holds both pages
            ShadowWebView web = shadowOf(((WebViewActivity) host.created(WebViewActivity.class)).mWebView);
            // Two history entries give the first back a page to return to, so it goes back rather
            // than closing the screen.
            web.pushEntryToHistory(page);
            web.pushEntryToHistory(link);
        }, "back", (Runnable) () -> goBacks[0] = shadowOf(((WebViewActivity) host.created(WebViewActivity.class)).mWebView)
                .getGoBackInvocations(), "back", "open sroaming://bannerDetail?url=", "screen");

        assertEquals(page, urls[0]);
        // backs[1] holds the output of the first back and backs[2] that of the second; empty
        // output means the first back only walked the history.
        String[] backs = out.split("> back\n");
        assertEquals("", backs[1]); // still on the web page, back on the first one
        assertEquals(1, goBacks[0]);
        assertTrue(backs[2], backs[2].startsWith("-> " + MainActivity.class.getName()));
        // an empty link: the page closes at once
        Activity empty = host.created(WebViewActivity.class);
        assertEquals("", empty.getIntent().getStringExtra(WebViewActivity.WEBVIEWACTIVITY_EXTRA_URL));
        assertTrue(empty.isFinishing());
        // The text after the screen command must list MainActivity, so closing the empty page left
        // the main screen showing.
        assertTrue(after(out, "screen"), after(out, "screen").contains("activity " + MainActivity.class.getName()));
    }

    @Test
    public void fromTheSplashAdItsCloseLeadsToTheMainScreen() {
        // IS_OPENSCREEN marks the splash-ad launch, in which closing the page starts the main
        // screen.
        Intent ad = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.WEBVIEWACTIVITY_EXTRA_URL,
                System.getProperty("roaming.server.url") + "gr-api/content/welcome").putExtra(WebViewActivity.IS_OPENSCREEN, true);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, ad).setup().get();
        // A full key press, down then up, is sent, as a real back key would arrive.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The same intent, now with an empty URL, needs only create, since the activity already
        // finishes while it is being created.
        screen = Robolectric.buildActivity(WebViewActivity.class, ad.putExtra(WebViewActivity.WEBVIEWACTIVITY_EXTRA_URL, ""))
                .create().get();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
