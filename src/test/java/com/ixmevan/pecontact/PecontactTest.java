package com.ixmevan.pecontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixmevan.HostTest;
import com.ixmevan.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.PhoneData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal address book's screens over the phone's contacts (P1-P8). */
public class PecontactTest extends HostTest {

    private Application app;

    private long chen;

    private long fang;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        chen = PhoneData.addContact(app.getContentResolver(), "陈明", "13900000001");
        fang = PhoneData.addContact(app.getContentResolver(), "刘芳", "13900000002", "059187654321");
    }

    private static String startedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private EcontactMainActivity tabScreen() {
        return Robolectric.buildActivity(EcontactMainActivity.class).setup().get();
    }

    @Test
    public void loginOpensTheTabScreenAndARememberedLoginSkipsTheForm() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.softBtn).performClick();
        assertEquals("关于", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        main.findViewById(R.id.SignAcountBtn).performClick();
        assertEquals(RegistActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ((EditText) main.findViewById(R.id.userNameEditText)).setText("me");
        main.findViewById(R.id.loginBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals(EcontactMainActivity.class.getName(), startedClass(main));

        app.getSharedPreferences("econtactPref", 0).edit().putString("isremenberme", "1").commit();
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        assertNull(again.findViewById(R.id.loginBtn));
        assertEquals(EcontactMainActivity.class.getName(), startedClass(again));
    }

    @Test
    public void quickStartImportsThenShowsTheListAloneAndNeedsNoTabScreen() throws Exception {
        Main2 main2 = Robolectric.buildActivity(Main2.class).setup().get();
        assertEquals(EcontactMainActivity2.class.getName(), startedClass(main2));
        EcontactMainActivity2 quick = Robolectric.buildActivity(EcontactMainActivity2.class).setup().get();
        assertEquals(MonitorContactersService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("yes", app.getSharedPreferences("econtactPref2", 0).getString("CONTACTER_TO_DATABASE", ""));
        Intent next = shadowOf((Activity) quick).getNextStartedActivity();
        assertEquals(SearchByXinMinActivity.class.getName(), next.getComponent().getClassName());
        SearchByXinMinActivity list = Robolectric.buildActivity(SearchByXinMinActivity.class, next).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());

        CallLogs unknown = new CallLogs("13700000000", "未知号码", "", "13700000000", "");
        Contacter nobody = new Contacter();
        nobody.setName("未知号码");
        CallActivity detail = Robolectric.buildActivity(CallActivity.class,
                new Intent().putExtra("callLogs", unknown).putExtra("contacter", nobody)).setup().get();
        ((EditText) detail.findViewById(R.id.callViewName)).setText("新朋友");
        detail.findViewById(R.id.newContacterBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("新朋友", new DataManager(app).searchContacter("13700000000").getName());
    }

    @Test
    public void tabScreenImportsOnceStartsTheMonitorAndHasTheContactMenu() {
        EcontactMainActivity main = tabScreen();
        assertEquals(3, main.getTabWidget().getChildCount());
        assertTrue(main.getCurrentActivity() instanceof SearchByXinMinActivity);
        assertEquals(MonitorContactersService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(2, new DataManager(app).getContacterListFromDB().size());
        Contacter chenming = new DataManager(app).getContacterListFromDB().get(0);
        assertEquals("陈明", chenming.getName().replace(" ", ""));
        assertEquals("cm", chenming.getPinyin());
        assertEquals(String.valueOf(chen), chenming.getId());

        shadowOf((Activity) main).clickMenuItem(R.id.newContacter);
        assertEquals(NewContacterActivity.class.getName(), startedClass(main));
        SearchByXinMinActivity byName = (SearchByXinMinActivity) main.getCurrentActivity();
        shadowOf(byName).clickMenuItem(R.id.newContacter);
        assertEquals(Intent.ACTION_INSERT, shadowOf(byName).getNextStartedActivity().getAction());
        assertNull(shadowOf(byName).getNextStartedActivity());
        main.getTabHost().setCurrentTab(1);
        assertTrue(main.getCurrentActivity() instanceof SearchByZZJGExpandLstActivity);
        main.getTabHost().setCurrentTab(2);
        assertTrue(main.getCurrentActivity() instanceof CallLogActivity);
    }

    @Test
    public void byNameListHasHeadersSuggestionsAndOpensTheContactWithItsNumbers() throws Exception {
        tabScreen();
        addFriend("王小明", "13600000000", "同学");
        SearchByXinMinActivity list = Robolectric.buildActivity(SearchByXinMinActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.list);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("C", ((TextView) first.findViewById(R.id.text_first_char_hint)).getText().toString());
        assertEquals(1, list.binSearch("L"));

        AutoCompleteTextView auto = list.findViewById(R.id.xinMinEditText);
        ListAdapter suggestions = auto.getAdapter();
        ((android.widget.Filterable) suggestions).getFilter().filter("lf");
        waitFor(() -> suggestions.getCount() == 1);
        assertEquals("刘芳", ((Map<?, ?>) suggestions.getItem(0)).get("name"));

        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        Contacter liu = detail.getParcelableExtra("contacter");
        assertEquals("13900000002", liu.getMobile());
        assertEquals("059187654321", liu.getMobile2());

        // 王小明 was added in the app: he has no phone id and opens with the number he was saved with.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertEquals("13600000000", ((Contacter) shadowOf(list).getNextStartedActivity().getParcelableExtra("contacter")).getMobile());
        ((android.widget.Filterable) suggestions).getFilter().filter("wxm");
        waitFor(() -> suggestions.getCount() == 1);
        ListView picks = new ListView(list);
        picks.setAdapter(suggestions);
        auto.getOnItemClickListener().onItemClick(picks, null, 0, 0);
        assertEquals("13600000000", ((Contacter) shadowOf(list).getNextStartedActivity().getParcelableExtra("contacter")).getMobile());

        shadowOf(list).clickMenuItem(R.id.upload);
        assertEquals(UploadContacterActivity.class.getName(), startedClass(list));
        shadowOf(list).clickMenuItem(R.id.newContacter);
        Intent insert = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
    }

    private void addFriend(String name, String number, String group) {
        app.getSharedPreferences("econtactPref2", 0).edit().putString("groups", "同学;同事").commit();
        NewContacterActivity form = Robolectric.buildActivity(NewContacterActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.callViewName)).setText(name);
        ((EditText) form.findViewById(R.id.callViewNum)).setText(number);
        Spinner groups = form.findViewById(R.id.callViewDept);
        for (int i = 0; i < groups.getCount(); i++) {
            if (groups.getItemAtPosition(i).equals(group)) {
                groups.setSelection(i);
            }
        }
        form.findViewById(R.id.newContacterBtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newContactIsSavedWithItsGroupAndEmptyFieldsAreRefused() {
        tabScreen();
        addFriend("", "13600000000", "同学");
        assertEquals("姓名或电话不能为空!", ShadowToast.getTextOfLatestToast());
        addFriend("王小明", "", "同学");
        assertEquals("姓名或电话不能为空!", ShadowToast.getTextOfLatestToast());
        addFriend("王小明", "13600000000", "同学");
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        Contacter wang = new DataManager(app).searchContacter("13600000000");
        assertEquals("同学", wang.getDepartment());
        assertEquals("王小明", wang.getName());

        // A name with no pinyin initials still loads with the rest.
        addFriend("★", "13600000009", "同学");
        assertTrue(new DataManager(app).getContacterListFromDB().stream().anyMatch(c -> "★".equals(c.getName())));
    }

    @Test
    public void byGroupTabListsGroupsWithTheirMembers() {
        EcontactMainActivity main = tabScreen();
        addFriend("王小明", "13600000000", "同学");
        main.getTabHost().setCurrentTab(1);
        SearchByZZJGExpandLstActivity groups = (SearchByZZJGExpandLstActivity) main.getCurrentActivity();
        ExpandableListView tree = groups.findViewById(R.id.workerlist);
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("我的联系人(2人)", ((Map<?, ?>) adapter.getGroup(0)).get("department"));
        assertEquals("同学(1人)", ((Map<?, ?>) adapter.getGroup(1)).get("department"));
        tree.performItemClick(null, 1, 1);
        assertEquals("13600000000", ((Map<?, ?>) adapter.getChild(1, 0)).get("mobile"));
        tree.performItemClick(adapter.getChildView(1, 0, true, null, tree), 2, 0);
        Intent detail = shadowOf(groups).getNextStartedActivity();
        assertEquals("王小明", ((CallLogs) detail.getParcelableExtra("callLogs")).getName());
        assertEquals(27, ((View) groups.findViewById(R.id.zzIndex)).getId() - R.id.noIndex + 1);
    }

    @Test
    public void callLogTabNamesKnownNumbersAndMarksUnknownOnes() throws Exception {
        tabScreen();
        addFriend("王小明", "13600000000", "同学");
        long now = System.currentTimeMillis();
        PhoneData.addCall(app.getContentResolver(), "13600000000", Calls.OUTGOING_TYPE, 61, now - 60000);
        PhoneData.addCall(app.getContentResolver(), "13700000000", Calls.MISSED_TYPE, 0, now - 120000);
        CallLogActivity.list = null;
        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        ListView list = log.findViewById(R.id.callLogListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("王小明", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));
        assertEquals(R.drawable.call_log_type_outgoing, ((Map<?, ?>) list.getItemAtPosition(0)).get("type"));
        assertEquals("未知号码", ((Map<?, ?>) list.getItemAtPosition(1)).get("name"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(log).getNextStartedActivity();
        assertEquals("13700000000", ((Contacter) detail.getParcelableExtra("contacter")).getMobile());
        // A call history passed on in a Parcel keeps its number.
        CallLogs logs = new CallLogs("13700000000", "未知号码", "", "13700000000", "");
        logs.addCallLog(Calls.MISSED_TYPE, now - 120000, 0);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        logs.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("13700000000", CallLogs.CREATOR.createFromParcel(parcel).toDisplayItem(java.util.Calendar.getInstance()).get("num"));
    }

    @Test
    public void contactDetailCallsTextsEditsAndDeletesThePhoneContact() throws Exception {
        app.getSharedPreferences("econtactPref2", 0).edit().putString("groups", "同学;同事").commit();
        CallLogs logs = new CallLogs("13900000002", "刘芳", "同事", "13900000002", "059187654321");
        Contacter liu = new Contacter();
        liu.setName("刘芳");
        liu.setId(String.valueOf(chen));
        CallActivity detail = Robolectric.buildActivity(CallActivity.class,
                new Intent().putExtra("callLogs", logs).putExtra("contacter", liu)).setup().get();
        assertEquals("同事", ((Spinner) detail.findViewById(R.id.callViewDept)).getSelectedItem());
        assertEquals("刘芳", new DataManager(app).getContacter(app, String.valueOf(fang)).getName().replace(" ", ""));
        assertFalse(detail.findViewById(R.id.newContacterBtn).isEnabled());

        detail.findViewById(R.id.callViewCall).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("tel:13900000002", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.callViewSms).performClick();
        assertEquals("smsto:13900000002", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.editBtn).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + chen, edit.getDataString());

        detail.findViewById(R.id.deleteContacterBtn).performClick();
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        android.database.Cursor left = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
    }
}
