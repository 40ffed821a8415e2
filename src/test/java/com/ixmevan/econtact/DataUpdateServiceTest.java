/*
 * Tests the directory sync end to end against ContactServer. The tab screen starts
 * DataUpdateService, which downloads the roster into the contact tables; a later timer run with a
 * newer roster then replaces the directory instead of adding to it. A second test checks that a
 * refused login during that check clears the remembered login.
 */
package com.ixmevan.econtact;

import android.app.Application;
import android.content.Intent;

import com.ixmevan.HostTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ContactServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DataUpdateServiceTest extends HostTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Logs in, opens the tab screen and runs the service it starts; returns the service. */
    static DataUpdateService syncFromTabScreen() throws Exception {
        logInAsDemo();
        Robolectric.buildActivity(EcontactMainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the service start and does not run it, so the test builds the
        // service from the captured intent and drives create and startCommand itself.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DataUpdateService.class.getName(), intent.getComponent().getClassName());
        DataUpdateService service = Robolectric.buildService(DataUpdateService.class, intent).create()
                .startCommand(0, 1).get();
        waitForAlert("完成  4 位同事通讯录信息更新,数据保持最新.请放心使用!");
        return service;
    }

    @Test
    public void syncFillsTheDirectoryAndANewerRosterReplacesIt() throws Exception {
        File roster = folder.newFile("roster.txt");
        // The roster is copied to a temporary folder and the server is pointed there, so rewriting
        // it below leaves stubs/roster.txt unchanged; stopStandIns points the server back at
        // stubs.
        Files.copy(new File("stubs/roster.txt").toPath(), roster.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ContactServer.dataDir = folder.getRoot();
        DataUpdateService service = syncFromTabScreen();
        DataManager dm = new DataManager(service);
        List<Worker> workers = dm.getWorkerlist();
        assertEquals(4, workers.size());
        Worker zhang = dm.getWorker("13800000001");
        assertEquals("张三", zhang.getName().replace(" ", ""));
        assertEquals("研发部", zhang.getDepartment());
        assertEquals("601", zhang.getShortphonnumber());

        // The header's later time marks this roster as newer. Its third row has only three fields,
        // and the count of 2 below requires that this row be left out.
        Files.write(roster.toPath(), ("[示例公司|2010-06-01 09:00:00]\n"
                + "孙七,研发部,13800000007,607,sq,sunqi@company.example\n"
                + "周八,财务部,13800000008,608,zb,zhouba@company.example\n"
                + "吴九,财务部,13800000009\n").getBytes(StandardCharsets.UTF_8));
        // The timer's thread does the download; the main looper has not run yet.
        Thread timer = new Thread(new CheckLatestUpdateTask(service.handler, service));
        timer.start();
        timer.join();
        // Checked before the alert: the table is already replaced when the timer thread ends, and
        // the dialog only appears once waitForAlert idles the main looper.
        assertEquals(2, dm.getWorkerlist().size());
        waitForAlert("完成  2 位同事通讯录信息更新,数据保持最新.请放心使用!");
        assertEquals("孙七", dm.getWorker("13800000007").getName().replace(" ", ""));
        // The earlier colleague is gone, so the new roster replaced the table rather than merging
        // into it.
        assertEquals(null, dm.getWorker("13800000001"));
    }

    @Test
    public void refusedLoginClearsRememberMe() throws Exception {
        logInAsDemo();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("econtactPref", 0).edit().putString("pwd", "wrong").commit();
        // Runs on the test thread with a fresh Handler; only the preference it writes is checked.
        new CheckLatestUpdateTask(new android.os.Handler(), app).run();
        assertEquals("-1", app.getSharedPreferences("econtactPref", 0).getString("isremenberme", ""));
    }
}
