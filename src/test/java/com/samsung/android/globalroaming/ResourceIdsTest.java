/*
 * Looks up ids taken from the library R classes in the application's resources and checks that
 * each resolves to the expected entry name, so those ids still name the same resources. The last
 * check compares text rather than ids: selibrary's app_name must read the same as the app's own
 * app_name.
 */
package com.samsung.android.globalroaming;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    @Test
    public void numericIdsWrittenInTheCodeKeepTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("app_name", res.getResourceEntryName(com.samsung.android.globalroaming.libinterface.R.string.app_name));
        assertEquals("content", res.getResourceEntryName(com.samsung.android.softsim.adapter.R.string.content));
        assertEquals("title", res.getResourceEntryName(com.samsung.android.softsim.adapter.R.string.title));
        assertEquals("ic_message", res.getResourceEntryName(com.samsung.android.softsim.adapter.R.mipmap.ic_message));
        assertEquals(res.getString(R.string.app_name), res.getString(com.samsung.android.globalroaming.selibrary.R.string.app_name));
    }
}
