/*
 * Stands in for the platform's record of which activity asked for a result: Robolectric logs the
 * intents an activity starts for a result, but not who started them. This keeps the asking activity
 * per started intent, so that the start host (Start) returns the result to it, as Android does. Set
 * for every test and the start in robolectric.properties.
 */
package stub;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

@Implements(Instrumentation.class)
public class InstrumentationWithCallerShadow extends ShadowInstrumentation {
    private static final Map<Intent, Activity> callers = Collections.synchronizedMap(new IdentityHashMap<>());

    /** The activity that started this intent for a result, once; null when none did. */
    public static Activity caller(Intent intent) {
        return callers.remove(intent);
    }

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        record(who, intent, requestCode);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    /** An activity's platform fragment asks through its activity, under the fragment's name. */
    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            String target, Intent intent, int requestCode, Bundle options) {
        record(who, intent, requestCode);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    private static void record(Context who, Intent intent, int requestCode) {
        if (requestCode >= 0 && who instanceof Activity) {
            callers.put(intent, (Activity) who);
        }
    }
}
