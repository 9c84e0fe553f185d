/*
 * Checks that an assistant state naming the guide screen, once delivered to the listener
 * IAContactManager registers on the application, starts StartingActivity as a fresh task and
 * records the state and rule ids. Answering through the manager then sends one response to the
 * assistant and ends the rule, so the manager's rule state is shared between the delivery and the
 * later executorResponse call.
 */
package com.samsung.android.globalroaming.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;

import com.samsung.android.globalroaming.activity.StartingActivity;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.Parameter;
import com.samsung.android.sdk.bixby.data.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IAStartStateListenerTest {
    @Test
    public void guideScreenStateFromTheAssistantOpensTheStartScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before getInstance and isSupportBixby, which the next assertion expects to report
        // true.
        SystemProperties.set("bixby.supported", "true");
        // what MainApplication.registerIAStartListener does when the assistant is supported
        IAContactManager manager = IAContactManager.getInstance(app);
        assertTrue(manager.isSupportBixby());
        manager.setIAStartStateListener(app);

        // The first argument is the rule id and the fourth the state id, as the two assertions
        // after delivery read them back from the manager.
        State state = new State("rule-1", 1, "GlobalRoaming", "SRoamingGuideScreen", true, true,
                new ArrayList<Parameter>());
        BixbyApi assistant = BixbyApi.createInstance(app, "0.1");
        assertTrue(assistant.deliverState(state));

        // The screen is started from the application context, so the intent is taken from the
        // application's shadow; the two flags together start it in a new task that replaces any
        // task the app already had.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertEquals("SRoamingGuideScreen", manager.getCurrentStateId());
        assertEquals("rule-1", manager.getmCurrentRuleId());

        // the start screen answers the last state of the rule, which ends it
        manager.executorResponse(BixbyApi.ResponseResults.SUCCESS);
        // Exactly one response, SUCCESS, reached the assistant.
        assertEquals(Collections.singletonList(BixbyApi.ResponseResults.SUCCESS), assistant.responses);
        assertFalse(manager.isRuleRunning());
    }
}
