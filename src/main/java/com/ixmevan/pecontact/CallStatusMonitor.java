/*
 * On a phone-state broadcast during a non-idle call state, looks up the incoming number and, for a
 * known contact, shows a large toast at the top right with its department and name. The feature
 * stays on unless the "incallcatch" preference is "-1". A timer thread keeps re-showing the toast
 * so it stays visible longer than one long toast.
 */
package com.ixmevan.pecontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class CallStatusMonitor extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences pref = context.getSharedPreferences("econtactPref2", Context.MODE_PRIVATE);
		String incallCatch = pref.getString("incallcatch", "1");
		// The default "1" keeps the feature on when the preference was never written.
		if (!"-1".equals(incallCatch))
		{
			TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int status = TelephonyMgr.getCallState();
			Log.i("Broadcast receiver", status + "");
			if (status != TelephonyManager.CALL_STATE_IDLE)
			{
				if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
				{
					String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					DataManager dm = new DataManager(context);
					Contacter contacter = dm.searchContacter(incomingNumber);
					if (contacter != null)
					{
						String showMsg = "Demo通讯录来电捕获";
						Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
						// Relies on the default toast view being a LinearLayout, to which the
						// contact text view is added.
						LinearLayout toastView = (LinearLayout) toast.getView();
						toast.setGravity(Gravity.TOP | Gravity.RIGHT, 12, 40);

						TextView content = new TextView(context);
						showMsg = showMsg + "\n\n" + contacter.getDepartment() + "\n\n" + contacter.getName();
						content.setText(showMsg);
						content.setGravity(Gravity.CENTER);

						content.setTextSize(23);
						content.setLayoutParams(new LinearLayout.LayoutParams(400, 300));
						toastView.addView(content);
						execToast(toast);
						toast.show();
					}
				}
			}
		}
	}

	private void execToast(final Toast toast)
	{
		final Timer timer = new Timer();

			timer.schedule(new TimerTask() {
				public void run() {
					// One second after scheduling, show is called over and over for ten seconds,
					// then the timer thread ends and the toast is hidden.
					long end = System.currentTimeMillis() + 10 * 1000;
					while (System.currentTimeMillis() <= end) {
						toast.show();
					}
					timer.cancel();
					toast.cancel();
				}
			}, 1000);

	}
}
