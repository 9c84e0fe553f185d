package stub;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

/** The start path: launcher, intro, terms dialog, then the main screen or the end of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class StartTest {
    private static String start(String commands) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Start().run(new BufferedReader(new StringReader(commands)), new PrintStream(out, true, "UTF-8"));
        return out.toString("UTF-8");
    }

    @Test
    public void agreeingAfterTheIntroShowsTheServersProductsOnTheStoreTab() throws IOException {
        String out = start("tap start_enter_btn\ntap start_enter_btn\ntap start_enter_btn\ntap Agree\nscreen\n");
        String screen = out.substring(out.lastIndexOf("> screen"));
        assertTrue(screen, screen.contains("activity com.samsung.android.globalroaming.activity.MainActivity"));
        assertTrue(screen, screen.contains("TabView \"Store\" [selected]"));
        for (String product : new String[] {"\"Japan\"", "\"￥9.9\"", "\"Australia\"", "\"Europe 3 countries\"", "\"￥45\""}) {
            assertTrue(product + " in " + screen, screen.contains(product));
        }
    }

    @Test
    public void disagreeingEndsTheApp() throws IOException {
        String out = start("tap start_skip_btn\ntap Disagree\nscreen\n");
        assertTrue(out, out.endsWith("(the app has no screen left: it has ended)\n"));
    }
}
