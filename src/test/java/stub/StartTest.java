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
        String out = new StartRun().run("tap start_enter_btn", "tap start_enter_btn", "tap start_enter_btn", "tap Agree", "screen");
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
        assertTrue(out, out.endsWith("(the app has no screen left: it has ended)\n"));
    }
}
