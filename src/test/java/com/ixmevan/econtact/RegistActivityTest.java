/*
 * Robolectric tests of the registration screen. register builds the activity from an intent, fills
 * the name, a fixed company, the client password twice and the admin password twice, then presses
 * register. One test follows the whole path: the login screen's sign-up button, the server's
 * success alert, and the activity result back into the login form. The others check a name the
 * server already holds and the two password checks made on the device before any request.
 */
package com.ixmevan.econtact;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ixmevan.HostTest;
import com.ixmevan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegistActivityTest extends HostTest {

    /**
     * intent is either the one the login screen started for a result, so the result can be handed
     * back, or a bare Intent when only the alerts matter.
     */
    private static RegistActivity register(Intent intent, String name, String clientPwd, String adminPwd) {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
        ((EditText) regist.findViewById(R.id.userNameEditText)).setText(name);
        ((EditText) regist.findViewById(R.id.companyNameText)).setText("示例公司");
        ((EditText) regist.findViewById(R.id.pwdEditText1)).setText(clientPwd);
        ((EditText) regist.findViewById(R.id.pwdEditText2)).setText(clientPwd);
        ((EditText) regist.findViewById(R.id.pwdEditText3)).setText(adminPwd);
        ((EditText) regist.findViewById(R.id.pwdEditText4)).setText(adminPwd);
        regist.findViewById(R.id.registBtn).performClick();
        return regist;
    }

    @Test
    public void registeredAccountGoesBackIntoLoginForm() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.SignAcountBtn).performClick();
        // The login screen must start registration for a result. Its intent is reused both to
        // build RegistActivity and to deliver the result later.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RegistActivity.class.getName(), intent.getComponent().getClassName());

        RegistActivity regist = register(intent, "newco", "secret1", "admin1");
        assertEquals("请登录 www.contacts.example 提交通讯录文件.", waitForAlert());
        // Pressing the alert's positive button closes registration. The test waits for the
        // activity to finish before it reads the result code and intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(regist::isFinishing);
        // Results are not routed between separately built activities, so the test hands them over
        // itself. The login form must then hold the name and the client password, not the admin
        // password.
        shadowOf(main).receiveResult(intent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
        assertEquals("newco", ((EditText) main.findViewById(R.id.userNameEditText)).getText().toString());
        assertEquals("secret1", ((EditText) main.findViewById(R.id.pwdEditText)).getText().toString());
    }

    @Test
    public void takenNameIsRefused() throws Exception {
        // The stub server already holds "demo", so it answers with the taken-name alert.
        register(new Intent(), "demo", "secret1", "admin1");
        assertEquals("企业用户名已经被使用,请重新输入!", waitForAlert());
    }

    @Test
    public void sameClientAndAdminPasswordOrAMistypedConfirmationIsRefusedBeforeAnyRequest() throws Exception {
        // The alert is read from the latest dialog without waiting. This shows the equal-passwords
        // check runs synchronously in the click.
        RegistActivity regist = register(new Intent(), "newco", "same", "same");
        assertEquals("手机客户端密码和后台管理密码不能相同!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) regist.findViewById(R.id.pwdEditText3)).setText("admin1");
        ((EditText) regist.findViewById(R.id.pwdEditText4)).setText("admin2");
        regist.findViewById(R.id.registBtn).performClick();
        assertEquals("两次输入的密码不一致!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The sleep and looper idle give any background request time to post a different alert.
        // The message staying the same shows that the mismatch stopped registration before a
        // request was sent.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("两次输入的密码不一致!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
