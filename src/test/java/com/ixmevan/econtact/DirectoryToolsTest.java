/*
 * Tests econtact's other features over the same three-colleague directory: caller ID on an
 * incoming call, the usage record and its upload, and voice search. It also covers the alphabetic
 * list with its letter index and suggestions, the recipient picker, the incoming-call and
 * update-notice screens, two MyUtil helpers and the mail server lookup. ring simulates the phone's
 * call state broadcast, and toastText reads the caller ID toast.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevan.HostTest;
import com.ixmevan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.ContactServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** econtact's other jobs over the directory (E11-E18). */
public class DirectoryToolsTest extends HostTest {

    private Application app;

    @Before
    public void fill() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DirectoryTest.fillDirectory(app);
    }

    private void ring(String number, int state) {
        // The shadow's call state is set before the broadcast that carries the number. Idling the
        // main looper then runs the work the broadcast queued.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        LinearLayout view = (LinearLayout) toast.getView();
        // The toast's custom layout puts the message in its last child, so that child's text is
        // read.
        return ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void callerIdShowsTheRingingColleagueUnlessTurnedOff() {
        // A short number is enough: 602 finds 李四, shown as department and then name.
        ring("602", TelephonyManager.CALL_STATE_RINGING);
        assertEquals("\n\n研发部\n\n李四", toastText());

        ShadowToast.reset();
        // -1 turns caller ID off, so the same ringing shows nothing.
        app.getSharedPreferences("econtactPref", 0).edit().putString("incallcatch", "-1").commit();
        ring("13800000001", TelephonyManager.CALL_STATE_RINGING);
        assertNull(ShadowToast.getLatestToast());

        app.getSharedPreferences("econtactPref", 0).edit().putString("incallcatch", "1").commit();
        // With caller ID on but the phone idle, no toast appears, and pecontact's
        // MonitorContactersService is stopped.
        ring("13800000001", TelephonyManager.CALL_STATE_IDLE);
        assertNull(ShadowToast.getLatestToast());
        assertEquals("com.ixmevan.pecontact.MonitorContactersService",
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void usageRecordIsUploadedAndEmptiedOnlyWhenTheServerSaysTrue() throws Exception {
        logInAsDemo();
        // ContactServer answers false to uploads in this first part of the test.
        ContactServer.usageAnswer = "false";
        // One open-and-close of the tab screen leaves one entry in the usage record.
        Robolectric.buildActivity(EcontactMainActivity.class).setup().pause().stop().destroy();
        DataManager dm = new DataManager(app);
        assertEquals(1, dm.getUserData().length());
        // The tab screen uploads by itself only on days of the month divisible by 5. So the test
        // expects one upload on those days and, after half a second, none on other days.
        if (java.util.Calendar.getInstance().get(java.util.Calendar.DATE) % 5 == 0) {
            waitFor(() -> ContactServer.usageUploads.size() == 1);
        } else {
            Thread.sleep(500);
            assertEquals(0, ContactServer.usageUploads.size());
        }

        // sendData is private, so it is reached by reflection and called with a day of month, 15.
        java.lang.reflect.Method send = EcontactMainActivity.class.getDeclaredMethod("sendData",
                android.content.Context.class, int.class);
        send.setAccessible(true);
        EcontactMainActivity main = Robolectric.buildActivity(EcontactMainActivity.class).get();
        ContactServer.usageUploads.clear();
        send.invoke(main, app, 15);
        waitFor(() -> ContactServer.usageUploads.size() == 1);
        // The pause gives the upload time to handle the false answer before the record is checked:
        // it still holds one entry.
        Thread.sleep(300);
        assertEquals(1, dm.getUserData().length());
        JSONObject sent = new JSONObject(ContactServer.usageUploads.get(0));
        assertEquals(1, sent.getJSONArray("userData").length());
        // The body pairs the entries under userData with phone details under phoneInfo, which
        // carries applicationId 1 and a model field.
        assertEquals(1, sent.getJSONObject("phoneInfo").getInt("applicationId"));
        assertTrue(sent.getJSONObject("phoneInfo").has("model"));

        ContactServer.usageAnswer = "true";
        send.invoke(main, app, 15);
        // A true answer stores the day passed in, 15, as dataSyncDay and empties the record.
        // Waiting on the stored day shows the answer was handled.
        waitFor(() -> app.getSharedPreferences("econtactPref", 0).getInt("dataSyncDay", 0) == 15);
        assertEquals(0, dm.getUserData().length());
    }

    @Test
    public void voiceSearchFindsTheRecognisedNameOrOffersThePlugIn() throws Exception {
        SearchByVoiceActivity voice = Robolectric.buildActivity(SearchByVoiceActivity.class).setup().get();
        // No activity handles speech recognition yet, so the button offers the plug-in dialog.
        voice.findViewById(R.id.speakBtn).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(voice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Constant.GOOGLE_VOICE_SEARCH_APK, download.getDataString());

        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "voice.recogniser";
        recogniser.activityInfo.name = "Recogniser";
        // Registering a resolver for the recognise intent makes the button start recognition
        // instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        voice.findViewById(R.id.speakBtn).performClick();
        Intent ask = shadowOf(voice).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
        // The recogniser's result is fed back as if spoken; the match 王五 is searched and listed.
        shadowOf(voice).receiveResult(ask, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("王五"))));
        ListView list = voice.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(voice).getNextStartedActivity();
        assertEquals("王五", ((CallLogs) detail.getParcelableExtra("callLogs")).getName());
        // Typed in quick succession, only the last text's colleague is listed.
        android.widget.EditText typed = voice.findViewById(R.id.xinMinEditText);
        // The 张三 search runs after the 李四 one, yet only 李四 must remain; spaces in the stored name
        // are ignored.
        typeWithSearchesEndingNewestFirst(() -> {
            typed.setText("张三");
            typed.setText("李四");
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李四", ((Worker) list.getAdapter().getItem(0)).getName().replace(" ", ""));
    }

    @Test
    public void alphabeticListHasHeadersIndexAndSuggestions() throws Exception {
        SearchByXinMinActivity az = Robolectric.buildActivity(SearchByXinMinActivity.class).setup().get();
        ListView list = az.findViewById(R.id.list);
        // Three rows sorted by initial: 李四 (L), 王五 (W), 张三 (Z), and the first row shows its
        // letter.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("L", ((TextView) first.findViewById(R.id.text_first_char_hint)).getText().toString());
        assertEquals("李四", ((TextView) first.findViewById(R.id.name)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        // The second row also shows its letter header, since its W differs from the L above it.
        assertEquals(View.VISIBLE, second.findViewById(R.id.text_first_char_hint).getVisibility());

        ListView index = az.findViewById(R.id.listview);
        // binSearch gives the row of the first colleague for a letter: 2 for Z, and -1 for a
        // letter no name starts with.
        assertEquals(2, az.binSearch("Z"));
        assertEquals(-1, az.binSearch("A"));
        index.performItemClick(index.getAdapter().getView(26, null, index), 26, 26);

        AutoCompleteTextView auto = az.findViewById(R.id.xinMinEditText);
        ListAdapter suggestions = auto.getAdapter();
        ((android.widget.Filterable) suggestions).getFilter().filter("zs");
        // Suggestions match initials too: zs gives only 张三.
        waitFor(() -> suggestions.getCount() == 1);
        assertEquals("张三", ((Map<?, ?>) suggestions.getItem(0)).get("name"));
        ((android.widget.Filterable) suggestions).getFilter().filter("1380000000");
        // A number fragment shared by all three mobiles lists all three.
        waitFor(() -> suggestions.getCount() == 3);

        // Row 2 is 张三, last in letter order.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("张三", ((CallLogs) shadowOf(az).getNextStartedActivity().getParcelableExtra("callLogs")).getName());
    }

    @Test
    public void recipientPickerReturnsTheTickedColleagues() {
        Intent start = new Intent(app, SelectUserByDepartmentActivity.class);
        SelectUserByDepartmentActivity picker = Robolectric.buildActivity(SelectUserByDepartmentActivity.class, start)
                .setup().get();
        ExpandableListView groups = picker.findViewById(R.id.expandableListView);
        // Group 0 is the fixed 我的联系人 entry, and two more groups follow it.
        assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("我的联系人", groups.getExpandableListAdapter().getGroup(0));
        // With every group closed, flat position 1 is group 1's header, so this click expands it.
        groups.performItemClick(null, 1, 1);
        // The child view is built so its check box can be ticked; child 0 here is 李四.
        View row = groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups);
        CheckBox second = row.findViewById(R.id.workerCheckBox2);
        assertEquals("李四", second.getText().toString());
        second.performClick();
        picker.findViewById(R.id.okBtn).performClick();

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Each ticked colleague becomes "name"<email> followed by a comma; 李四's e-mail is empty,
        // hence <>.
        assertEquals("\"李四\"<>,", result.getStringExtra("emails"));
        assertEquals(Arrays.asList("13800000002"), result.getStringArrayListExtra("selectedPhones"));
        // The phones and ids lists each carry one entry, for the one ticked colleague.
        assertEquals(1, result.getStringArrayListExtra("selectedId").size());

        // Reopened with that choice: the pre-selected colleague's email comes back too.
        SelectUserByDepartmentActivity again = Robolectric.buildActivity(SelectUserByDepartmentActivity.class,
                new Intent(app, SelectUserByDepartmentActivity.class).putExtras(result)).setup().get();
        ExpandableListView groups2 = again.findViewById(R.id.expandableListView);
        groups2.performItemClick(null, 1, 1);
        // Expands the group and builds the row again without ticking; the choice passed in the
        // extras keeps 李四 selected.
        groups2.getExpandableListAdapter().getChildView(1, 0, true, null, groups2);
        again.findViewById(R.id.okBtn).performClick();
        assertEquals("\"李四\"<>,", shadowOf(again).getResultIntent().getStringExtra("emails"));
    }

    @Test
    public void incomingCallScreenAndUpdateNoticeShowWhatTheyAreGiven() {
        Intent intent = new Intent().putExtra("incoming_name", "张三").putExtra("incoming_depart", "研发部");
        IncomingCallShowActivity call = Robolectric.buildActivity(IncomingCallShowActivity.class, intent).setup().get();
        TextView text = call.findViewById(R.id.incomingTextView);
        // The name and department come from the two extras, followed by the fixed 未接来电 line.
        assertEquals("张三 \n 研发部\n未接来电", text.getText().toString());
        call.findViewById(R.id.answerCallBtn).performClick();
        // Answering disables the answer button and turns the reject button into 结束通话.
        assertFalse(call.findViewById(R.id.answerCallBtn).isEnabled());
        assertEquals("结束通话", ((TextView) call.findViewById(R.id.rejectCallBtn)).getText().toString());
        call.findViewById(R.id.closeBtn).performClick();
        assertTrue(call.isFinishing());

        MyDialogActivity notice = Robolectric.buildActivity(MyDialogActivity.class).setup().get();
        // Without extras, the notice shows a fixed count of 100.
        assertEquals("更新100位同事通讯录,请放心使用!",
                ((TextView) notice.findViewById(R.id.alertmsgTextView)).getText().toString());
    }

    @Test
    public void listArraysKeepEveryOptionAndRoundedNumbersParseBack() {
        MyUtil u = new MyUtil();
        // With both extra arguments null the array equals the list; a non-null third argument is
        // appended at the end.
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(u.list2StringArray(Arrays.asList("a", "b"), null, null)));
        assertEquals(Arrays.asList("a", "b", "end"), Arrays.asList(u.list2StringArray(Arrays.asList("a", "b"), null, "end")));
        // 1234.567 to 2 places gives 1234.57, and the zero tolerance requires exactly that double.
        assertEquals(1234.57, MyUtil.formatNumber(1234.567, 2), 0);
    }

    @Test
    public void mailServersOfAUser() throws Exception {
        // The demo user has one mail server, with its ports as strings: pop3 on 110 and smtp on
        // 25.
        JSONArray servers = new JSONArray(new DataManager(app).getMailServers("demo"));
        assertEquals(1, servers.length());
        assertEquals("pop.company.example", servers.getJSONObject(0).getString("pop3"));
        assertEquals("110", servers.getJSONObject(0).getString("pop3port"));
        assertEquals("smtp.company.example", servers.getJSONObject(0).getString("smtp"));
        assertEquals("25", servers.getJSONObject(0).getString("smtpport"));
    }
}
