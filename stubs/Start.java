/*
 * The start: runs one launcher under Robolectric, the host that stands in for the phone, with the
 * stand-ins running (the contact server, and the phone's contacts and calls seeded from
 * stubs/phone.txt). It prints the texts the screen shows and saves a picture of it as
 * target/<launcher>.png. Optionally it types into fields and clicks views, named by their ids, and
 * follows the screens the app opens:
 *   mvn -q test -Dtest=Start -Dlauncher=com.ixmevan.econtact.Main \
 *       -Dtype=userNameEditText=demo,pwdEditText=123456 -Dclick=loginBtn
 */
package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ContactServer.start();
        PhoneData.install();
        PhoneData.seed(RuntimeEnvironment.getApplication().getContentResolver(), new File("stubs/phone.txt"));
        try {
            String launcher = System.getProperty("launcher", "com.ixmevan.econtact.Main");
            Activity activity = follow(open(new Intent().setClassName("com.ixmevan", launcher)));
            for (String field : System.getProperty("type", "").split(",")) {
                if (field.contains("=")) {
                    String[] f = field.split("=", 2);
                    ((TextView) activity.findViewById(id(f[0]))).setText(f[1]);
                }
            }
            for (String click : System.getProperty("click", "").split(",")) {
                if (!click.isEmpty()) {
                    activity.findViewById(id(click)).performClick();
                    run();
                    activity = follow(activity);
                }
            }
            System.out.println("== " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            print(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/" + launcher + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/" + launcher + ".png");
        } finally {
            ContactServer.stop();
        }
    }

    /** Lets the app's threads, the main looper and the services it starts run for a while. */
    @SuppressWarnings("unchecked")
    private static void run() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()),
                        service).create().startCommand(0, 1);
            }
            Thread.sleep(50);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        run();
        return activity;
    }

    /** Opens the screens that the activity started, while it has finished. */
    private static Activity follow(Activity activity) throws Exception {
        Intent next;
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = open(next);
        }
        return activity;
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.ixmevan");
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
