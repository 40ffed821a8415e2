/*
 * Robolectric tests of the login activity, run against the ContactServer stub. login fills the
 * name and password fields, clicks remember-me and presses the login button. The tests cover a
 * successful login, a wrong password, a stopped server and the about dialog. The successful case
 * also checks what is persisted to "econtactPref" and that a later launch goes straight to the tab
 * screen.
 */
package com.ixmevan.econtact;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ixmevan.HostTest;
import com.ixmevan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ContactServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends HostTest {

    private Main login(String name, String pwd) throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((EditText) main.findViewById(R.id.userNameEditText)).setText(name);
        ((EditText) main.findViewById(R.id.pwdEditText)).setText(pwd);
        // One click toggles the box. The first test relies on it ending up ticked, since it
        // expects the remember flag stored as "1".
        main.findViewById(R.id.remenberCheckBox).performClick();
        main.findViewById(R.id.loginBtn).performClick();
        return main;
    }

    @Test
    public void loginOpensTabScreenAndRemembersUser() throws Exception {
        Main main = login("demo", "123456");
        // Login finishes asynchronously, so the test polls until the activity is finishing before
        // it reads the started intent.
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EcontactMainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences pref = main.getSharedPreferences("econtactPref", 0);
        assertEquals("demo", pref.getString("username", ""));
        // The stored password is not the plain text. It must equal both MD5Encode's output and a
        // fixed hex literal, so changing either the encoding or the way it is stored fails here.
        assertEquals(CipherUtils.MD5Encode("123456"), pref.getString("pwd", ""));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", pref.getString("pwd", ""));
        assertEquals("1", pref.getString("isremenberme", ""));

        // This activity is built after the preferences were saved and must start the tab screen at
        // once, so remembered credentials skip the form.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(EcontactMainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        login("demo", "654321");
        assertEquals("用户名或密码错误!", waitForAlert());
    }

    @Test
    public void noServerIsANetworkError() throws Exception {
        // With the stub stopped the request fails, and the activity must report a network error
        // rather than a wrong password.
        ContactServer.stop();
        login("demo", "123456");
        assertEquals("网络异常!", waitForAlert());
    }

    @Test
    public void aboutDialogShows() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.softBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("关于", shadowOf(dialog).getTitle().toString());
    }
}
