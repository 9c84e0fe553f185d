/*
 * Stands in for the platform's part of a text toast: Robolectric's Toast has no view, while the app
 * casts toast.getView() as on a phone for targetSdk < 30. This gives makeText the framework's own
 * text-toast view (a LinearLayout holding TextView @android:id/message). Set for every test and
 * the start in robolectric.properties.
 */
package stub;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ToastWithViewShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
