package stub;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** The start path: launcher, intro, terms dialog, then the main screen or the end of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class StartTest {
    @Test
    public void agreeingAfterTheIntroShowsTheServersProductsOnTheStoreTab() throws IOException {
        String out = new StartRun().run("tap start_enter_btn", "screen", "tap start_enter_btn", "tap start_enter_btn", "tap Agree", "screen");
        // the intro's page turn has ended when the screen is read
        assertTrue(out, StartRun.after(out, "screen").contains("\"Convenient and good value\""));
        String screen = out.substring(out.lastIndexOf("> screen"));
        assertTrue(screen, screen.contains("activity com.samsung.android.globalroaming.activity.MainActivity"));
        assertTrue(screen, screen.contains("TabView \"Store\" [selected]"));
        for (String product : new String[] {"\"Japan\"", "\"￥9.9\"", "\"Australia\"", "\"Europe 3 countries\"", "\"￥45\""}) {
            assertTrue(product + " in " + screen, screen.contains(product));
        }
    }

    @Test
    public void disagreeingEndsTheApp() throws IOException {
        String out = new StartRun().run("tap start_skip_btn", "tap Disagree", "screen");
        // the host goes on reading commands
        assertTrue(out, out.endsWith("(the app has no screen left)\n> screen\n(no screen)\n"));
    }
}
