package stub;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.samsung.android.globalroaming.fragment.SIMStateManager;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.update.UpgradeManager;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.ProductUtil;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Supplier;

/**
 * Runs the start host (stub.Start) from a test, as a new process of the app: made in a test, it
 * clears what an earlier test's app left in the app's singletons and records the activities
 * created from then on. Each run starts the app from its launcher with the prefix's commands.
 */
public class StartRun {
    /** What a new user does first: skips the intro, agrees, and waits for the main screen. */
    public static final String[] OPEN = {"tap start_skip_btn", "tap Agree", "wait 1"};

    /** The activities created since, oldest first. */
    public final List<Activity> activities = new ArrayList<>();
    private final String[] prefix;

    /** prefix: the commands each run starts with (OPEN, say), none for a run from the intro. */
    public StartRun(String... prefix) {
        this.prefix = prefix;
        Application app = RuntimeEnvironment.getApplication();
        SIMStateManager.getInstance(app).clear();
        OrderUtil.clearInstance();
        ProductUtil.clearInstance();
        ParameterGen.getParameterGen(app).releaseParameterGen();
        XXXRequestGenerator.getRequestGenerator(null).releaseXXXRequestGenerator();
        UpgradeManager.bHasNewVersion = false;
        try {
            // screens of earlier tests are never destroyed and stay subscribed: a new bus leaves them out
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /** The activity of that class created last; null if none was. */
    public Activity created(Class<? extends Activity> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == type) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the app from its launcher, the prefix's commands first. Strings (or Suppliers of them)
     * are commands typed on the host's input; a Runnable runs once the commands before it have
     * settled. Returns what the host printed, which also goes to System.out for a failure's report.
     */
    public String run(Object... steps) throws IOException {
        final Deque<Object> left = new ArrayDeque<>(Arrays.asList((Object[]) prefix));
        left.addAll(Arrays.asList(steps));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new Start().run(new BufferedReader(new StringReader("")) {
                @Override
                public String readLine() {
                    while (left.peek() instanceof Runnable) {
                        ((Runnable) left.poll()).run();
                    }
                    Object next = left.poll();
                    return next instanceof Supplier ? (String) ((Supplier<?>) next).get() : (String) next;
                }
            }, new PrintStream(out, true, "UTF-8"));
        } finally {
            System.out.println(out.toString("UTF-8"));
        }
        return out.toString("UTF-8");
    }

    /** The steps after OPEN, for a run without a prefix. */
    public static Object[] opened(Object... steps) {
        List<Object> all = new ArrayList<>(Arrays.asList((Object[]) OPEN));
        all.addAll(Arrays.asList(steps));
        return all.toArray();
    }

    /** What the host printed for the n-th (0-based) run of the command, up to the next command. */
    public static String after(String out, String command, int n) {
        int from = -1;
        for (int i = 0; i <= n; i++) {
            from = out.indexOf("> " + command + "\n", from + 1);
            assertTrue("not run: " + command + "\n" + out, from >= 0);
        }
        int to = out.indexOf("\n> ", from + 2);
        return out.substring(from, to < 0 ? out.length() : to);
    }

    /** What the host printed for the first run of the command, up to the next command. */
    public static String after(String out, String command) {
        return after(out, command, 0);
    }

    public static void assertShows(String out, String... texts) {
        for (String text : texts) {
            assertTrue("not shown: " + text + "\n" + out, out.contains(text));
        }
    }
}
