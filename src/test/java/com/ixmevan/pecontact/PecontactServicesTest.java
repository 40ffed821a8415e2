/*
 * Robolectric tests of the personal contact features: group administration saved in
 * "econtactPref2", mailbox backup, menu upload and download against stub servers, single-password
 * registration, caller ID toasts raised by phone-state broadcasts, the contacts monitor and
 * directory update services, MyUtil helpers and several display screens. book runs before each
 * test and stores two contacts through DataManager, one in a group and one in none. Most tests
 * later look these contacts up by mobile number. All tests share app and dm and read the toasts
 * and dialogs Robolectric records.
 */
package com.ixmevan.pecontact;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevan.HostTest;
import com.ixmevan.R;
import com.ixmevan.econtact.Worker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.PhoneData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** pecontact's groups, backup, register, caller ID, monitor, directory service and screens (P9-P18). */
public class PecontactServicesTest extends HostTest {

    /**
     * Robolectric's application context, used for shared preferences, broadcasts and the contacts
     * content resolver.
     */
    private Application app;

    /**
     * Rebuilt by book before every test. Contacts added through it are what the screens list and
     * what searchContacter finds.
     */
    private DataManager dm;

    @Before
    public void book() {
        app = RuntimeEnvironment.getApplication();
        dm = new DataManager(app);
        // The department field holds the group name. An empty string means no group, which later
        // assertions compare against "".
        dm.newContacter(contact("王小明", "13600000000", "同学"));
        dm.newContacter(contact("李红", "13600000001", ""));
    }

    private static Contacter contact(String name, String mobile, String group) {
        Contacter c = new Contacter();
        c.setName(name);
        c.setMobile(mobile);
        c.setDepartment(group);
        // The pinyin field is filled from cn2FirstName of the name, the same helper the test uses
        // elsewhere for names.
        c.setPinyin(new MyUtil().cn2FirstName(name));
        return c;
    }

    /**
     * Returns the text of the latest toast, or null when none has been shown. The wait in backUp
     * checks for null before calling startsWith.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void groupsAreAddedRenamedFilledAndDeleted() {
        GroupAdminActivity admin = Robolectric.buildActivity(GroupAdminActivity.class).setup().get();
        EditText name = admin.findViewById(R.id.groupNameEditText);
        View add = admin.findViewById(R.id.newgroupBtn);
        // Each pair is an input and its expected toast. Both an empty name and the reserved
        // default group name are refused.
        String[][] cases = { { "", "请输入组名!" }, { "我的联系人", "组名不能为<我的联系人>!" } };
        for (String[] c : cases) {
            name.setText(c[0]);
            add.performClick();
            assertEquals(c[1], toast());
        }
        name.setText("同学");
        add.performClick();
        name.setText("同事");
        add.performClick();
        // Adding an existing name only gives the duplicate toast. Groups are saved as one
        // semicolon-joined string in the order they were added.
        name.setText("同学");
        add.performClick();
        assertEquals("组名已经存在!", toast());
        assertEquals("同学;同事", app.getSharedPreferences("econtactPref2", 0).getString("groups", ""));

        ListView groups = admin.findViewById(R.id.groupListView);
        assertEquals(2, groups.getAdapter().getCount());
        // Rows are taken straight from the adapter. A long click on the name opens the context
        // menu, and onContextItemSelected then gets item id 0 to rename, 1 to edit members or 2 to
        // delete, as this test uses them.
        View row = groups.getAdapter().getView(0, null, groups);
        row.findViewById(R.id.groupName).performLongClick();
        admin.onContextItemSelected(new RoboMenuItem(0));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.renameEditText)).setText("校友");
        rename.findViewById(R.id.renameBtn).performClick();
        // Idling the looper runs the posted work before preferences and the database are read.
        // Renaming also moves the group's contact to the new name.
        ShadowLooper.idleMainLooper();
        assertEquals("校友;同事", app.getSharedPreferences("econtactPref2", 0).getString("groups", ""));
        assertEquals("校友", dm.searchContacter("13600000000").getDepartment());

        groups.getAdapter().getView(0, null, groups).findViewById(R.id.groupName).performLongClick();
        admin.onContextItemSelected(new RoboMenuItem(1));
        Intent members = shadowOf(admin).getNextStartedActivity();
        assertEquals("校友", members.getStringExtra("groupName"));
        // The members screen is built from the intent admin started, which carries the group name
        // as "groupName".
        SearchByXinMinActivity2 pick = Robolectric.buildActivity(SearchByXinMinActivity2.class, members).setup().get();
        ListView list = pick.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            // Spaces are stripped before comparing, so a name drawn with padding still matches.
            if ("李红".equals(((TextView) item.findViewById(R.id.name)).getText().toString().replace(" ", ""))) {
                item.findViewById(R.id.checkBox1).performClick();
            }
        }
        pick.findViewById(R.id.okButton).performClick();
        ShadowLooper.idleMainLooper();
        // After OK, the ticked contact's department becomes the group name.
        assertEquals("校友", dm.searchContacter("13600000001").getDepartment());

        // Unticked members stay unticked when drawn again, and the group can be saved empty.
        SearchByXinMinActivity2 again = Robolectric.buildActivity(SearchByXinMinActivity2.class, members).setup().get();
        ListView rows = again.findViewById(R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each getView call builds a new row. Fetching the row again after the click proves
            // the unticked state is kept outside the view.
            CheckBox box = rows.getAdapter().getView(i, null, rows).findViewById(R.id.checkBox1);
            if (box.isChecked()) {
                box.performClick();
            }
            assertFalse(((CheckBox) rows.getAdapter().getView(i, null, rows).findViewById(R.id.checkBox1)).isChecked());
        }
        assertTrue(again.findViewById(R.id.okButton).isEnabled());
        again.findViewById(R.id.okButton).performClick();
        ShadowLooper.idleMainLooper();
        // Saving with nothing ticked takes the contacts out of the group, so the first contact's
        // department returns to "".
        assertEquals("", dm.searchContacter("13600000000").getDepartment());

        // No new long click happens here. Delete acts on the row whose menu was opened last, and
        // the saved string keeps only the other group.
        admin.onContextItemSelected(new RoboMenuItem(2));
        ShadowLooper.idleMainLooper();
        assertEquals("同事", app.getSharedPreferences("econtactPref2", 0).getString("groups", ""));
        assertEquals("", dm.searchContacter("13600000001").getDepartment());
    }

    /**
     * Fills the mailbox and password, and presses Next only while it is enabled, that is, only
     * when the screen accepted the address. It then waits for a toast starting with the backup
     * prefix. The activity is returned so callers can check the button state.
     */
    private UploadContacterActivity backUp(String email, String password) throws Exception {
        UploadContacterActivity upload = Robolectric.buildActivity(UploadContacterActivity.class).setup().get();
        ((EditText) upload.findViewById(R.id.account_email)).setText(email);
        ((EditText) upload.findViewById(R.id.account_password)).setText(password);
        View next = upload.findViewById(R.id.nextBtn);
        if (next.isEnabled()) {
            next.performClick();
            waitFor(() -> toast() != null && toast().startsWith("个人通讯录备份"));
        }
        return upload;
    }

    @Test
    public void backupChecksTheMailboxThenUploadsTheBook() throws Exception {
        UploadContacterActivity bad = backUp("zhangsan@company", "mailpass");
        // This address leaves Next disabled, so no request is sent and backUp returns without
        // waiting.
        assertFalse(bad.findViewById(R.id.nextBtn).isEnabled());
        backUp("zhangsan@company.example", "wrong");
        assertEquals("个人通讯录备份失败!", toast());
        // Clearing the failure toast matters because otherwise backUp's wait would match it at
        // once and the success check would read stale text.
        ShadowToast.reset();
        backUp("zhangsan@company.example", "mailpass");
        assertEquals("个人通讯录备份成功!", toast());
        // The book is read back through the stub server's download address for this mailbox. Both
        // contacts stored by book were uploaded.
        List<Contacter> saved = dm.downLoadContacterList(
                "http://contacts.example/pcontact/download.jsp?userID=zhangsan@company.example");
        assertEquals(2, saved.size());
    }

    @Test
    public void tabMenuUploadsAndDownloadsIntoThePhone() throws Exception {
        EcontactMainActivity main = Robolectric.buildActivity(EcontactMainActivity.class).setup().get();
        dm.newContacter(contact("赵云", "13600000002", "同事"));
        // The menu upload stores under a fixed user id. The test expects exactly one contact read
        // back for it, the one added just before the click, with its group kept.
        shadowOf((android.app.Activity) main).clickMenuItem(R.id.upload);
        List<Contacter> saved = dm.downLoadContacterList(
                "http://contacts.example/pcontact/download.jsp?userID=13900000000");
        assertEquals(1, saved.size());
        assertEquals("赵云", saved.get(0).getName().replace(" ", ""));
        assertEquals("同事", saved.get(0).getDepartment());

        // The menu download writes into the phone's contacts provider, and the query by number
        // must find the new contact with its display name.
        shadowOf((android.app.Activity) main).clickMenuItem(R.id.download);
        Cursor phones = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                "number = ?", new String[] { "13600000002" }, null);
        assertTrue(phones.moveToFirst());
        assertEquals("赵云", phones.getString(phones.getColumnIndex("display_name")).replace(" ", ""));
        phones.close();
    }

    @Test
    public void byNameMenuDownloadClosesItsDialogAndReloadsTheList() throws Exception {
        SearchByXinMinActivity byName = Robolectric.buildActivity(SearchByXinMinActivity.class).setup().get();
        ListView list = byName.findViewById(R.id.list);
        // The count is taken before the extra contact is added, so the reloaded list must show
        // exactly one more row.
        int before = list.getAdapter().getCount();
        dm.newContacter(contact("赵云", "13600000002", "同事"));
        shadowOf((android.app.Activity) byName).clickMenuItem(R.id.download);
        // The download shows a progress dialog. It hiding marks the end of the background work and
        // the list reload.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertEquals(before + 1, list.getAdapter().getCount());
    }

    @Test
    public void registerSendsNameAndPasswordAndRefusesATakenName() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.SignAcountBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
        ((EditText) regist.findViewById(R.id.userNameEditText)).setText("mybook");
        regist.findViewById(R.id.registBtn).performClick();
        // This register screen has one password field, and an empty password is refused on the
        // device with an immediate alert.
        assertEquals("密码不能为空!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) regist.findViewById(R.id.pwdEditText)).setText("pw1");
        regist.findViewById(R.id.registBtn).performClick();
        assertEquals("请登录 www.contacts.example 提交通讯录文件.", waitForAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(regist::isFinishing);
        // The result is handed over by hand, as the test of the other register screen does, so the
        // login form can be checked.
        shadowOf(main).receiveResult(intent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
        assertEquals("mybook", ((EditText) main.findViewById(R.id.userNameEditText)).getText().toString());
        assertEquals("pw1", ((EditText) main.findViewById(R.id.pwdEditText)).getText().toString());
        // The server keeps the password's MD5 text, which is what a login sends.
        assertEquals("1", new org.json.JSONObject(dm.request("https://www.contacts-app.example/clientLogIn.do?username=mybook&pwd="
                + com.ixmevan.econtact.CipherUtils.MD5Encode("pw1"))).getString("result"));

        // A second registration of the same name, built without a start intent, gets the
        // taken-name alert from the stub server.
        RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.userNameEditText)).setText("mybook");
        ((EditText) again.findViewById(R.id.pwdEditText)).setText("pw2");
        again.findViewById(R.id.registBtn).performClick();
        assertEquals("企业用户名已经被使用,请重新输入!", waitForAlert());
    }

    /**
     * Caller ID toasts use a custom view. The text comes from the layout's last child with spaces
     * removed, and any toast shown so far counts as a match.
     */
    private boolean pecontactToastShown(String text) {
        for (Toast t : shadowOf(app).getShownToasts()) {
            LinearLayout view = (LinearLayout) t.getView();
            if (text.equals(((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString().replace(" ", ""))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void callerIdShowsTheContactsGroupAndNameUnlessTurnedOff() {
        // Setting the call state to ringing makes the receiver treat the broadcast as an incoming
        // call.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13600000000");
        app.sendBroadcast(ring);
        ShadowLooper.idleMainLooper();
        // The toast text is a header line, the group and the name, separated by blank lines.
        assertTrue(pecontactToastShown("Demo通讯录来电捕获\n\n同学\n\n王小明"));

        // "-1" turns caller ID off. The call state is still ringing, so only the setting can
        // explain the second call showing no toast.
        app.getSharedPreferences("econtactPref2", 0).edit().putString("incallcatch", "-1").commit();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13600000001"));
        ShadowLooper.idleMainLooper();
        assertFalse(pecontactToastShown("Demo通讯录来电捕获\n\n\n\n李红"));
    }

    @Test
    public void monitorReimportsChangedContactsWithTheirNumbersForCallerId() throws Exception {
        // The service is started before the phone contact is added so it sees the change. The
        // contact is stored with dashes, yet the later lookup of the digits alone must match it.
        Robolectric.buildService(MonitorContactersService.class).create().startCommand(0, 1);
        PhoneData.addContact(app.getContentResolver(), "周星", "135-0000-0000");
        ShadowLooper.idleMainLooper();
        // The reimport replaces the two contacts stored by book, leaving only the phone's one
        // contact.
        waitFor(() -> dm.getContacterListFromDB().size() == 1);
        assertEquals("周星", dm.getContacterListFromDB().get(0).getName().replace(" ", ""));
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13500000000"));
        ShadowLooper.idleMainLooper();
        assertTrue(pecontactToastShown("Demo通讯录来电捕获\n\n\n\n周星"));
    }

    @Test
    public void directoryServiceImportsWhenStartedAndSyncsWhenAskedOverHttps() throws Exception {
        logInAsDemo();
        PhoneData.addContact(app.getContentResolver(), "周星", "13500000000");
        EcontactMainActivity main = Robolectric.buildActivity(EcontactMainActivity.class).setup().get();
        // Clearing "CONTACTER_TO_DATABASE" makes the service import when it starts. Afterwards the
        // flag is "yes" and the database holds only the phone's single contact.
        app.getSharedPreferences("econtactPref2", 0).edit().putString("CONTACTER_TO_DATABASE", "").commit();
        dm.newContacter(contact("王小明", "13600000000", "同学"));
        DataUpdateService service = Robolectric.buildService(DataUpdateService.class).create().startCommand(0, 1).get();
        assertEquals(1, dm.getContacterListFromDB().size());
        assertEquals("yes", app.getSharedPreferences("econtactPref2", 0).getString("CONTACTER_TO_DATABASE", ""));

        // onBind gives the account name, and the update task runs on the test thread with the
        // service's handler. Completion is seen only through the alert text.
        service.onBind(new Intent().putExtra("userName", "demo"));
        new CheckLatestUpdateTask(service.handler, service).run();
        waitForAlert("完成  4 位同事通讯录信息更新,数据保持最新.请放心使用!");
        // The synced directory goes into "contacttable", recorded in "econtactPref". Mobiles are
        // stored encrypted, and decryptPhone must give back the plain number.
        assertEquals("contacttable", app.getSharedPreferences("econtactPref", 0).getString("currentTable", ""));
        Cursor rows = app.openOrCreateDatabase("econtact_db", 0, null)
                .rawQuery("select workername, mobile from contacttable where workername = ?", new String[] { "王五" });
        assertTrue(rows.moveToFirst());
        assertEquals("13800000003", com.ixmevan.econtact.CipherUtils.decryptPhone(rows.getString(1)));
        rows.close();
    }

    @Test
    public void listArraysRoundedNumbersAndIdentityNumbers() {
        MyUtil u = new MyUtil();
        // The list is copied into an array, and the leading and trailing elements are added only
        // when they are not null.
        assertEquals(java.util.Arrays.asList("a", "b"), java.util.Arrays.asList(u.list2StringArray(java.util.Arrays.asList("a", "b"), null, null)));
        assertEquals(java.util.Arrays.asList("--", "a", "end"), java.util.Arrays.asList(u.list2StringArray(java.util.Arrays.asList("a"), "--", "end")));
        // Rounds to the given number of decimals: 1234.567 with 2 gives 1234.57.
        assertEquals(1234.57, MyUtil.formatNumber(1234.567, 2), 0);
        // Accepted forms are 15 digits, 18 digits, and 17 digits plus a lowercase x. A
        // 10-character string is refused.
        assertTrue(u.validateIdentityID("110101800101001"));
        assertTrue(u.validateIdentityID("110101198001010011"));
        assertTrue(u.validateIdentityID("11010119800101001x"));
        assertFalse(u.validateIdentityID("1101011980"));
    }

    @Test
    public void departmentTableIncomingCallAndNoticeShowWhatTheyAreGiven() {
        ArrayList<Worker> workers = new ArrayList<Worker>();
        Worker w = new Worker();
        w.setName("张三");
        w.setDepartment("研发部");
        w.setMobile("13800000001");
        w.setShortphonnumber("601");
        workers.add(w);
        // The table is built from a parcelable worker list. It must show one row per worker, with
        // the short number in column 3.
        SearchByZZJGActivity table = Robolectric.buildActivity(SearchByZZJGActivity.class,
                new Intent().putParcelableArrayListExtra("workerlist", workers)).setup().get();
        TableLayout rows = table.findViewById(R.id.contacttable);
        assertEquals(1, rows.getChildCount());
        android.widget.TableRow row = (android.widget.TableRow) rows.getChildAt(0);
        assertEquals("601", ((TextView) row.getChildAt(3)).getText().toString());
        // Clicking the "a" index button puts that letter into textView1.
        table.findViewById(R.id.aIndex).performClick();
        assertEquals("a", ((TextView) table.findViewById(R.id.textView1)).getText().toString());
        Spinner departments = table.findViewById(R.id.departmentSpinner);
        // The first spinner entry is a prompt, not a department.
        assertEquals("--请选择部门--", departments.getItemAtPosition(0));
        assertEquals("同学", departments.getItemAtPosition(1));

        IncomingCallShowActivity call = Robolectric.buildActivity(IncomingCallShowActivity.class,
                new Intent().putExtra("incoming_name", "王小明").putExtra("incoming_depart", "同学")).setup().get();
        // The call screen puts name and group on separate lines and ends with a missed-call line.
        // Reject replaces that last line, and close finishes the activity.
        assertEquals("王小明 \n 同学\n未接来电", ((TextView) call.findViewById(R.id.incomingTextView)).getText().toString());
        call.findViewById(R.id.rejectCallBtn).performClick();
        assertEquals("王小明 \n 同学 \n ", ((TextView) call.findViewById(R.id.incomingTextView)).getText().toString());
        call.findViewById(R.id.closeBtn).performClick();
        assertTrue(call.isFinishing());

        MyDialogActivity notice = Robolectric.buildActivity(MyDialogActivity.class).setup().get();
        // Built with no extras, the notice screen shows this fixed message.
        assertEquals("更新100位同事通讯录!", ((TextView) notice.findViewById(R.id.alertmsgTextView)).getText().toString());
    }
}
