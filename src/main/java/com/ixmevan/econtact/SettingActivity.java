/*
 * Screen that edits two shared preferences: whether incoming calls are identified, and the sync
 * period in minutes. onCreate loads both into a check box and a seek bar. The done button writes
 * them back and closes the screen, while the close button closes it without writing.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmevan.R;

/**
 * 设置: caller ID on or off, and the directory sync period in minutes.
 */
public class SettingActivity extends Activity {

	private CheckBox incallCatch;

	private TextView syncPeriodText;

	private SeekBar syncPeriod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.econtanct_setting_layout);
		incallCatch = (CheckBox) findViewById(R.id.incallCatch);
		syncPeriodText = (TextView) findViewById(R.id.syncPeriodText);
		syncPeriod = (SeekBar) findViewById(R.id.syncPeriod);

		final SharedPreferences pref = getSharedPreferences(Constant.SHARED_PREF, MODE_PRIVATE);
		// The box is ticked unless the stored value is the negative one, so a missing setting
		// counts as on.
		incallCatch.setChecked(!Constant.INCALL_CATCH_VAR_VALUE_NEGTIVE.equals(pref.getString(
				Constant.INCALL_CATCH_VAR, Constant.INCALL_CATCH_VAR_VALUE_POSITIVE)));
		// The listener is attached before the stored progress is set, so restoring the progress
		// also refreshes the label.
		syncPeriod.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				syncPeriodText.setText("同步周期: " + getPeriod() + " 分钟");
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		syncPeriod.setProgress(pref.getInt(Constant.SYNC_PERIOD_VAR, Constant.DEFAULT_UPDATE_PERIOD));
		// Set again here because setProgress with the bar's current value fires no change
		// callback, and the listener would then not fill the label.
		syncPeriodText.setText("同步周期: " + getPeriod() + " 分钟");

		findViewById(R.id.settingDoneBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(Constant.INCALL_CATCH_VAR, incallCatch.isChecked()
						? Constant.INCALL_CATCH_VAR_VALUE_POSITIVE : Constant.INCALL_CATCH_VAR_VALUE_NEGTIVE);
				editor.putInt(Constant.SYNC_PERIOD_VAR, getPeriod());
				// commit writes synchronously, so the values are stored before finish runs.
				editor.commit();
				finish();
			}
		});
		findViewById(R.id.settingCloseBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The timer needs a period of at least one minute. */
	private int getPeriod() {
		// A progress of 0 is shown and saved as 1; larger values pass through unchanged, so 30
		// stays 30.
		return Math.max(1, syncPeriod.getProgress());
	}
}
