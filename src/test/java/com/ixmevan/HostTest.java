package com.ixmevan;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ContactServer;
import stubs.HostRunner;
import stubs.PhoneData;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test under the host with the contact server stand-in up. */
@RunWith(HostRunner.class)
public abstract class HostTest {

    @Before
    public void startStandIns() throws Exception {
        // Each test starts as a fresh process would: no screen or dialog of an earlier test is
        // left in the apps' static fields.
        com.ixmevan.econtact.EcontactMainActivity.p = null;
        com.ixmevan.econtact.CallLogActivity.list = null;
        com.ixmevan.pecontact.EcontactMainActivity.p = null;
        com.ixmevan.pecontact.EcontactMainActivity.c = null;
        com.ixmevan.pecontact.EcontactMainActivity.tab_host = null;
        com.ixmevan.pecontact.EcontactMainActivity2.p = null;
        com.ixmevan.pecontact.CallLogActivity.list = null;
        ContactServer.start();
        PhoneData.install();
    }

    @After
    public void stopStandIns() throws Exception {
        ContactServer.stop();
        ContactServer.dataDir = new File("stubs");
        PhoneData.clear();
    }

    /** What econtact's login leaves in econtactPref for the server's demo account. */
    public static void logInAsDemo() {
        RuntimeEnvironment.getApplication().getSharedPreferences("econtactPref", 0).edit()
                .putString("username", "demo").putString("pwd", "e10adc3949ba59abbe56e057f20f883e")
                .putString("isremenberme", "1").commit();
    }

    /** Waits for an alert other than a progress dialog and returns its message. */
    public static String waitForAlert() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Waits for an alert with this message. */
    public static void waitForAlert(String message) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /**
     * Types with the AsyncTasks it starts held, then runs them newest first and idles the main
     * looper: on a device (target SDK 8, a pool of threads) an older search can end last.
     */
    public static void typeWithSearchesEndingNewestFirst(Runnable typing) throws InterruptedException {
        List<Runnable> held = new ArrayList<Runnable>();
        AsyncTask.setDefaultExecutor(held::add);
        try {
            typing.run();
        } finally {
            AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        Collections.reverse(held);
        Thread runner = new Thread(() -> held.forEach(Runnable::run));
        runner.start();
        runner.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's threads post back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", false);
    }
}
