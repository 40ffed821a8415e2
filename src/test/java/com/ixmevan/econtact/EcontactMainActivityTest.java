/*
 * Robolectric tests of the tab-based main screen. The first test checks three things: each of the
 * three tabs hosts its own activity, a tab index and message stored in "econtactPref" before
 * launch pick the opening tab and appear as an alert, and pausing writes the current tab back. The
 * second drives the options menu to open settings and to switch account. Both start from
 * logInAsDemo and share the preferences file returned by getPref.
 */
package com.ixmevan.econtact;

import android.content.SharedPreferences;

import com.ixmevan.HostTest;
import com.ixmevan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EcontactMainActivityTest extends HostTest {

    @Test
    public void tabsStartTheirScreensAndTheLastTabComesBack() throws Exception {
        logInAsDemo();
        SharedPreferences pref = getPref();
        // Both values are committed before the activity is built because setup reads them. Index 2
        // is the third tab, which the next assertions expect to be the call log screen.
        pref.edit().putInt("selectedTab", 2).putString("msg", "完成  3 位同事信息更新").commit();
        EcontactMainActivity main = Robolectric.buildActivity(EcontactMainActivity.class).setup().get();
        assertEquals(3, main.getTabWidget().getChildCount());
        assertTrue(main.getCurrentActivity() instanceof CallLogActivity);
        assertEquals("完成  3 位同事信息更新", waitForAlert());

        main.getTabHost().setCurrentTab(0);
        assertTrue(main.getCurrentActivity() instanceof SearchActivity);
        main.getTabHost().setCurrentTab(1);
        assertTrue(main.getCurrentActivity() instanceof SearchByZZJGExpandLstActivity);
        // onPause is invoked directly. The stored index 1 shows that the tab selected last is
        // saved, not the one the screen opened on.
        main.onPause();
        assertEquals(1, pref.getInt("selectedTab", 0));
    }

    @Test
    public void menuOpensSettingsAndChangesAccount() {
        logInAsDemo();
        EcontactMainActivity main = Robolectric.buildActivity(EcontactMainActivity.class).setup().get();
        shadowOf((android.app.Activity) main).clickMenuItem(R.id.setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf((android.app.Activity) main).getNextStartedActivity().getComponent().getClassName());
        shadowOf((android.app.Activity) main).clickMenuItem(R.id.changeAcount);
        // The "x" default tells an empty value apart from a missing key, so this proves the
        // remember-me flag was overwritten with an empty string before the login screen started.
        assertEquals("", getPref().getString("isremenberme", "x"));
        assertEquals(Main.class.getName(), shadowOf((android.app.Activity) main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Mode 0 is private mode, and "econtactPref" is the file the activities under test read and
     * write.
     */
    private static SharedPreferences getPref() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("econtactPref", 0);
    }
}
