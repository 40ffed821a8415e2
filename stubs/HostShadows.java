/*
 * Host set-up, standing in for the phone: shadows that let the framework's own code run where
 * Robolectric's defaults only record. Registered in src/test/resources/robolectric.properties, so
 * the start and every test run with them.
 */
package stubs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

public class HostShadows {

    /** The real TabHost: tabs start their child activities. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** The real TabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The real TabActivity: its current activity is the shown tab's. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
        @RealObject
        private TabActivity realTabActivity;

        @Override
        @Implementation
        protected Activity getCurrentActivity() {
            return realTabActivity.getLocalActivityManager().getCurrentActivity();
        }
    }

    /**
     * Toasts as a device at the app's target SDK makes them: makeText gives the toast a
     * LinearLayout view holding its text, and a toast shown again stays the one toast it was.
     */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        @RealObject
        private Toast realToast;

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = new Toast(context);
            LinearLayout view = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setText(text);
            view.addView(message);
            toast.setView(view);
            toast.setText(text);
            toast.setDuration(duration);
            return toast;
        }

        /** Every toast shown so far: the system keeps one record a toast, however often shown. */
        private static final Set<Toast> SHOWN = Collections.newSetFromMap(new WeakHashMap<Toast, Boolean>());

        @Override
        @Implementation
        protected void show() {
            synchronized (SHOWN) {
                if (SHOWN.add(realToast)) {
                    super.show();
                }
            }
        }
    }

    /** No intent is an SDK sandbox activity's (SDK 35 asks this with a null context). */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
