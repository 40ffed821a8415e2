/*
 * Tests the econtact screens that read the colleague directory: settings, search, the organisation
 * tree, the call history and the contact detail. Before each test, three colleagues in two
 * departments are written straight into contacttable. Each test drives the real activity in
 * Robolectric and checks what it shows, what it stores in econtactPref, or which activity it
 * starts; startedDetail captures the CallActivity a tap opens and returns the CallLogs it was
 * given.
 */
package com.ixmevan.econtact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmevan.HostTest;
import com.ixmevan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PhoneData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab screen's screens over a directory that DataManager.updateWorks filled (E6-E10). */
public class DirectoryTest extends HostTest {

    private Context context;

    @Before
    public void fill() throws Exception {
        context = RuntimeEnvironment.getApplication();
        fillDirectory(context);
    }

    /** Three colleagues in two departments, as a sync leaves them. */
    static void fillDirectory(Context context) throws Exception {
        // Each row is name, department, mobile and short number. 研发部 has two members and 市场部 one,
        // which the organisation test's group labels count.
        String[][] rows = { { "张三", "研发部", "13800000001", "601" }, { "李四", "研发部", "13800000002", "602" },
                { "王五", "市场部", "13800000003", "603" } };
        List<Worker> workers = new ArrayList<Worker>();
        for (String[] r : rows) {
            Worker w = new Worker();
            w.setName(r[0]);
            w.setDepartment(r[1]);
            w.setMobile(r[2]);
            w.setShortphonnumber(r[3]);
            w.setEmail("");
            workers.add(w);
        }
        new DataManager(context).updateWorks(workers, "contacttable");
        context.getSharedPreferences("econtactPref", 0).edit().putString("currentTable", "contacttable").commit();
    }

    private static CallLogs startedDetail(android.app.Activity from) {
        // Takes the next started activity, so each call uses up one start. Asserting its class
        // first makes a wrong target fail here rather than on the missing extra.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("callLogs");
    }

    @Test
    public void settingsAreSavedWhereReceiverAndServiceReadThem() {
        // A fresh preference file has no incallcatch value, so the box starts ticked.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox incall = setting.findViewById(R.id.incallCatch);
        assertTrue(incall.isChecked());
        incall.setChecked(false);
        ((SeekBar) setting.findViewById(R.id.syncPeriod)).setProgress(30);
        // 30 is above the one-minute floor, so the label and the saved value both read 30.
        assertEquals("同步周期: 30 分钟", ((TextView) setting.findViewById(R.id.syncPeriodText)).getText().toString());
        setting.findViewById(R.id.settingDoneBtn).performClick();
        SharedPreferences pref = context.getSharedPreferences("econtactPref", 0);
        // The done button stores the untick as -1 and the period as an int under syncperiod; the
        // 15 is only this lookup's fallback.
        assertEquals("-1", pref.getString("incallcatch", ""));
        assertEquals(30, pref.getInt("syncperiod", 15));
        assertTrue(setting.isFinishing());

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.incallCatch)).isChecked());
        ((CheckBox) again.findViewById(R.id.incallCatch)).setChecked(true);
        // Ticking the box and then closing without done must leave the stored -1 untouched.
        again.findViewById(R.id.settingCloseBtn).performClick();
        assertEquals("-1", pref.getString("incallcatch", ""));
    }

    @Test
    public void searchFindsByNameInitialsAndNumberAndCountsTheTap() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView edit = search.findViewById(R.id.xinMinEditText);
        ListView list = search.findViewById(R.id.list);
        // Each pair is the typed text and the one name expected: a full name, pinyin initials (ww
        // for 王五) and a mobile number.
        String[][] cases = { { "李四", "李四" }, { "ww", "王五" }, { "13800000001", "张三" } };
        for (String[] c : cases) {
            edit.setText(c[0]);
            // The search finishes asynchronously, so waitFor idles the looper until exactly that
            // one row is shown.
            waitFor(() -> list.getAdapter().getCount() == 1
                    && c[1].equals(((Worker) list.getItemAtPosition(0)).getName()));
        }
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CallLogs detail = startedDetail(search);
        assertEquals("张三", detail.getName());
        assertEquals("13800000001", detail.getPhone());
        // searchIndex lists the most searched colleagues first. The one tap put 张三 on top with a
        // count of 1.
        List<Worker> mostSearched = new DataManager(context).searchIndex();
        assertEquals("张三", mostSearched.get(0).getName());
        assertEquals(1, mostSearched.get(0).getSearchcounts());
        // A search that ends after a newer one leaves the newer one's result.
        typeWithSearchesEndingNewestFirst(() -> {
            edit.setText("李四");
            edit.setText("ww");
        });
        assertEquals("王五", ((Worker) list.getItemAtPosition(0)).getName());
    }

    @Test
    public void organisationListsDepartmentsAndMembersAndRemembersOpenGroups() {
        ActivityController<EcontactMainActivity> tabs = Robolectric.buildActivity(EcontactMainActivity.class).setup();
        tabs.get().getTabHost().setCurrentTab(1);
        SearchByZZJGExpandLstActivity org = (SearchByZZJGExpandLstActivity) tabs.get().getCurrentActivity();
        ExpandableListView tree = org.findViewById(R.id.workerlist);
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("研发部(2人)", ((Map<?, ?>) adapter.getGroup(0)).get("department"));
        assertEquals("市场部(1人)", ((Map<?, ?>) adapter.getGroup(1)).get("department"));

        // Flat position 0 is the first group header, so this click expands 研发部.
        tree.performItemClick(null, 0, 0);
        assertTrue(tree.isGroupExpanded(0));
        assertEquals(2, adapter.getChildrenCount(0));
        // Child 1 of group 0 is 李四, the department's second member.
        assertEquals("李四", ((Map<?, ?>) adapter.getChild(0, 1)).get("name"));
        View row = adapter.getChildView(0, 1, false, null, tree);
        // With group 0 open, flat position 0 is its header, 1 its first child and 2 its second, so
        // this click opens 李四's detail.
        tree.performItemClick(row, 2, 0);
        assertEquals("李四", startedDetail(org).getName());
        // The letter index uses 27 consecutive ids from noIndex to zzIndex, so a letter's view is
        // found by offset: noIndex + 26 is Z.
        assertEquals(27, R.id.zzIndex - R.id.noIndex + 1);
        assertEquals("Z", ((TextView) org.findViewById(R.id.noIndex + 26)).getText().toString());

        // After pause and stop, a new tab screen opens on the tree with group 0 still expanded.
        tabs.pause().stop();
        EcontactMainActivity again = Robolectric.buildActivity(EcontactMainActivity.class).setup().get();
        assertTrue(again.getCurrentActivity() instanceof SearchByZZJGExpandLstActivity);
        assertTrue(((ExpandableListView) again.getCurrentActivity().findViewById(R.id.workerlist)).isGroupExpanded(0));

        // A later sync left fewer departments than were open: the ones still there open again.
        context.getSharedPreferences("econtactPref", 0).edit().putString("expandedGroup", "0,5,").commit();
        // expandedGroup lists open group positions separated by commas. Position 5 is past the two
        // groups, yet the screen must still open and expand group 0.
        EcontactMainActivity third = Robolectric.buildActivity(EcontactMainActivity.class).setup().get();
        assertTrue(((ExpandableListView) third.getCurrentActivity().findViewById(R.id.workerlist)).isGroupExpanded(0));
    }

    @Test
    public void callHistoryShowsColleaguesCallsFromThePhone() throws Exception {
        long now = System.currentTimeMillis();
        // Two calls come from 李四's mobile: an incoming 75 s call an hour ago and a missed call a
        // minute ago. A third comes from a number outside the directory.
        PhoneData.addCall(context.getContentResolver(), "13800000002", Calls.INCOMING_TYPE, 75, now - 3600000);
        PhoneData.addCall(context.getContentResolver(), "13800000002", Calls.MISSED_TYPE, 0, now - 60000);
        PhoneData.addCall(context.getContentResolver(), "13999999999", Calls.OUTGOING_TYPE, 20, now - 120000);
        CallLogActivity history = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        ListView list = history.findViewById(R.id.callLogListView);
        // Only one row: the unknown number is dropped, and 李四's two calls merge into one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        Map<?, ?> item = (Map<?, ?>) list.getItemAtPosition(0);
        assertEquals("李四", item.get("name"));
        assertEquals("研发部", item.get("dept"));
        assertEquals("(2)", item.get("count"));
        // The row's icon is that of the newest call, the missed one.
        assertEquals(R.drawable.call_log_type_missed, item.get("type"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CallLogs detail = startedDetail(history);
        assertEquals(2, detail.getCallLogCount());
        // Index 1 is the older incoming call, so the detail lists the newest call first. Its 75 s
        // reads as 1分15秒, that is 60 s plus 15 s.
        assertEquals(R.drawable.call_log_type_incoming, detail.getCallLogs().get(1).get("callIcon"));
        assertEquals("1分15秒", detail.getCallLogs().get(1).get("callDuration"));
    }

    @Test
    public void detailCallsTheChosenNumberAndTexts() {
        CallLogs logs = new CallLogs("13800000001", "张三", "研发部", "13800000001", "601", "zs@company.example");
        logs.addCallLog(Calls.OUTGOING_TYPE, System.currentTimeMillis(), 30);
        CallActivity detail = Robolectric.buildActivity(CallActivity.class,
                new Intent().putExtra("callLogs", logs)).setup().get();
        assertEquals("张三", ((TextView) detail.findViewById(R.id.callViewName)).getText().toString());
        assertEquals("共有1条记录", ((TextView) detail.findViewById(R.id.callViewTotal)).getText().toString());

        detail.findViewById(R.id.callViewCall).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The call button offers a choice of numbers; item 1 dials the short number 601.
        shadowOf(choice).clickOnItem(1);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:601", call.getDataString());

        // SMS goes straight to the mobile, with no choice.
        detail.findViewById(R.id.callViewSms).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000001", sms.getDataString());

        // When the short number equals the mobile, the call button dials at once, so the next
        // started activity is already the call.
        CallLogs same = new CallLogs("13800000004", "赵六", "行政部", "13800000004", "13800000004", "");
        CallActivity direct = Robolectric.buildActivity(CallActivity.class,
                new Intent().putExtra("callLogs", same)).setup().get();
        direct.findViewById(R.id.callViewCall).performClick();
        assertEquals("tel:13800000004", shadowOf(direct).getNextStartedActivity().getDataString());
    }
}
