/*
 * Tests the notices board reached from Settings. StartRun replays its prefix steps and then each
 * test's steps and Runnables, and returns a transcript that the tests split on "> screen\n" into
 * view dumps. The first test checks list order, one expanded notice at a time, the stored
 * last-seen time and the cleared badge. The second stops Device.server so the load fails, then
 * restarts the server before Retry. The third feeds JSON straight to NoticeListData to check its
 * sort.
 */
package com.samsung.android.globalroaming.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartRun.assertShows;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.notification.NoticeListRequest;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.Announce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.Device;
import stub.StartRun;

/**
 * The notices board opened from Settings, against the roaming-server stand-in's three
 * announcements (published 20 h, 3 days and 10 days ago).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class NotificationBoardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every run first skips the intro, agrees, waits and opens Settings, then carries on with the
     * test's own steps.
     */
    private final StartRun host = new StartRun("tap start_skip_btn", "tap Agree", "wait 1", "tap Settings");

    /**
     * Walks every broadcast sent so far and keeps the badge_count of the last BADGE_COUNT_UPDATE.
     * It gives -1 when there is no such broadcast or its extra is absent.
     */
    private int lastBadge() {
        int badge = -1;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                badge = i.getIntExtra("badge_count", -1);
            }
        }
        return badge;
    }

    @Test
    public void noticesNewestFirstOneOpenAtATimeAndSeeingThemClearsTheBadge() throws Exception {
        // A one-slot array, because the lambda may only write through an effectively final local.
        // The Runnable runs before "tap Notices", so it records the badge that the main screen
        // set.
        final int[] badge = new int[1];
        String out = host.run((Runnable) () -> badge[0] = lastBadge(), "tap Notices", "screen",
                "tap Welcome", "screen", "tap Service notice", "screen");

        assertEquals(1, badge[0]); // the main screen found notices newer than any seen
        // screens[0] is everything before the first dump, so screens[1] is the list, screens[2] is
        // after tapping Welcome and screens[3] is after tapping Service notice.
        String[] screens = out.split("> screen\n");
        String list = screens[1];
        assertTrue(list, list.indexOf("\"Service notice\"") < list.indexOf("\"New destinations\"")
                && list.indexOf("\"New destinations\"") < list.indexOf("\"Welcome\""));
        assertShows(list, "#id_notice_status \"[Updated]\"");
        assertShows(screens[2], "#child_content \"Buy a data package before you travel and switch it on when you land.\"");
        assertShows(screens[3], "#child_content \"Japan packages now include 4G on every network.\"");
        // Opening Service notice must collapse Welcome: Welcome's text is no longer in the dump.
        assertFalse(screens[3], screens[3].contains("Buy a data package"));

        // the newest one's time is kept as seen
        NotificationBoardActivity board = (NotificationBoardActivity) host.created(NotificationBoardActivity.class);
        // Group 0 is the top of the list. Its publish time must equal "oldData" in the
        // "Announcement" preferences, and with that stored, hasNewAnnounce is false and the last
        // badge is 0.
        assertEquals(((Announce) board.mExpandableListView.getExpandableListAdapter().getGroup(0)).getPublishTime(),
                board.getSharedPreferences("Announcement", Context.MODE_PRIVATE).getString("oldData", null));
        assertFalse(MainActivity.hasNewAnnounce());
        assertEquals(0, lastBadge());
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        // The load fails because the server is stopped before Notices opens. The second Runnable
        // restarts it and points roaming.server.url at the address start() returns, so Retry can
        // succeed. The IOException is wrapped because Runnable cannot throw a checked exception.
        String out = host.run((Runnable) () -> Device.server.stop(), "tap Notices", "screen",
                (Runnable) () -> {
                    try {
                        System.setProperty("roaming.server.url", Device.server.start());
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }, "tap notice_retry", "screen");

        String[] screens = out.split("> screen\n");
        assertShows(screens[1], "\"" + app.getString(R.string.network_error_retry) + "\"", "#notice_retry");
        assertShows(screens[2], "\"Service notice\"", "\"Welcome\"");
        assertFalse(screens[2].contains("#notice_retry"));
    }

    @Test
    public void announcementsSortNewestFirst() {
        // The dates are chosen for near cases: a is 23 h 59 m 59 s after b, and c falls in the
        // previous year. Newest first therefore gives a, b, c.
        NoticeListRequest.NoticeListData data = new Gson().fromJson("{\"announces\":["
                + "{\"title\":\"b\",\"publishTime\":\"2024-03-01 08:00:00\"},"
                + "{\"title\":\"a\",\"publishTime\":\"2024-03-02 07:59:59\"},"
                + "{\"title\":\"c\",\"publishTime\":\"2023-12-31 23:00:00\"}]}", NoticeListRequest.NoticeListData.class);
        data.sortDataAsPublishTime();
        List<String> titles = new ArrayList<>();
        for (Announce a : data.announces) {
            titles.add(a.getTitle());
        }
        assertEquals(Arrays.asList("a", "b", "c"), titles);
    }
}
