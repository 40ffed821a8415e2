/*
 * Shows an incoming caller's name and department, read from the intent extras "incoming_name" and
 * "incoming_depart", with buttons to answer, end or close. Answering starts a chronometer from
 * zero and relabels the reject button as the end-call button. Rejecting stops the timer, hangs up
 * and re-enables answering. Closing hangs up and finishes the activity. The static answerCall,
 * silenceRinger and hangUp helpers all go through doAction, which gets the telephony service's
 * internal ITelephony object by reflection and invokes one method on it.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevan.R;

import java.lang.reflect.Method;

public class IncomingCallShowActivity extends Activity {
	private Button answerCallBtn;
    private Button rejectCallBtn;
    private Button closeBtn;
    private Chronometer onPhoneTime;
    
    private TextView incomingText;
    
    private String showMsg;
    /**
     * Status line shown under the caller details. Each button handler clears it to an empty string
     * once the user responds.
     */
    private String responseOrNot = "未接来电";
    private String callDetailStr;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.econtanct_incoming_call_layout);
    	initView();
    	initAdView();
	}
    
    private void initView() {
    	this.setTitle("企业通讯录  (www.econtact.example)");
    	
    	this.incomingText = (TextView)this.findViewById(R.id.incomingTextView);
    	
    	// getExtras() must be non-null, so the activity has to be started with an intent carrying
    	// extras. A missing key gives null, which the concatenation shows as the text "null".
    	String incoming_name = this.getIntent().getExtras().getString("incoming_name");
        String incoming_depart = this.getIntent().getExtras().getString("incoming_depart");
    	callDetailStr = incoming_name + " \n " + incoming_depart;
    	showMsg = callDetailStr + "\n" + responseOrNot;
    	this.incomingText.setText(showMsg);
    	
    	answerCallBtn = (Button)findViewById(R.id.answerCallBtn);
    	rejectCallBtn = (Button)findViewById(R.id.rejectCallBtn);
    	closeBtn = (Button)findViewById(R.id.closeBtn);
    	onPhoneTime = (Chronometer)findViewById(R.id.onPhoneTime);
    	
    	View.OnClickListener answerLster =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the answer button blocks a second answer request until reject
				// re-enables it.
				v.setEnabled(false);
				rejectCallBtn.setEnabled(true);
				responseOrNot = "";
				incomingText.setText(callDetailStr + " \n " + responseOrNot);
				// Setting the base to the current elapsed time makes the display count from 00:00
				// at the moment of answering.
				onPhoneTime.setBase(SystemClock.elapsedRealtime());
				onPhoneTime.start();
				answerCall(IncomingCallShowActivity.this);
				// The same button and listener serve to end the answered call; only the label
				// changes.
				rejectCallBtn.setText("结束通话");
			}
		};
		
		View.OnClickListener rejectLster =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				responseOrNot = "";
				incomingText.setText(callDetailStr + " \n " + responseOrNot);
				answerCallBtn.setEnabled(true);
				onPhoneTime.stop();
				// The chronometer is stopped before hanging up, so the shown duration freezes at
				// the moment the user pressed the button.
				hangUp(IncomingCallShowActivity.this);
			}
		};
		
		View.OnClickListener closeLster =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				responseOrNot = "";
				incomingText.setText(callDetailStr + " \n " + responseOrNot);
				// The hang-up is requested before finish(), so the call is also ended when the
				// screen is closed rather than rejected.
				hangUp(IncomingCallShowActivity.this);
				finish();
			}
		};
				
    	answerCallBtn.setOnClickListener(answerLster);
    	rejectCallBtn.setOnClickListener(rejectLster);
    	closeBtn.setOnClickListener(closeLster);
    }
    
    private void initAdView() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.onPhoneAdLayout);
    }
    
	/**
	 * Action codes passed to doAction; each selects one ITelephony method in its switch.
	 */
	private static final int ANSWER_RINGING_CALL = 1;
	private static final int SILENCE_RINGER = 2;
	private static final int HANG_UP = 3;

	/**
	 * 接听来电
	 * @param currentActivity 当前活动窗口
	 */
	public static void answerCall(Activity currentActivity) {
		doAction(currentActivity, ANSWER_RINGING_CALL);
	}

	/**
	 * 取消铃音
	 * @param currentActivity 当前活动窗口
	 */
	public static void silenceRinger(Activity currentActivity) {
		doAction(currentActivity, SILENCE_RINGER);
	}

	/**
	 * 挂断通话
	 * @param currentActivity 当前活动窗口
	 */
	public static void hangUp(Activity currentActivity) {
		doAction(currentActivity, HANG_UP);
	}

	/**
	 * 处理与接听电话相关的动作
	 * @param current 当前活动窗口
	 * @param what 种类分别为ANSWER_RINGING_CALL、SILENCE_RINGER跟HANG_UP
	 */
	private static void doAction(Activity current, int what) {
		TelephonyManager phoneManager = (TelephonyManager) current
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> phoneManagerClass = phoneManager.getClass();
		try {
			// getDeclaredMethod searches only TelephonyManager's exact runtime class, not its
			// superclasses, and the method is not public, so setAccessible(true) is needed before
			// invoke.
			Method getITelephony = phoneManagerClass
					.getDeclaredMethod("getITelephony");
			getITelephony.setAccessible(true);
			Object insITelephony = getITelephony.invoke(phoneManager);
			// The action methods are looked up with getMethod on the returned object's runtime
			// class, so they must be public there.
			Class<?> ITelephony = insITelephony.getClass();
			// A code other than the three constants matches no case and does nothing.
			switch (what) {
			case ANSWER_RINGING_CALL:// 接听电话
				Method answerRingingCall = ITelephony
						.getMethod("answerRingingCall");
				answerRingingCall.invoke(insITelephony);
				break;
			case SILENCE_RINGER:// 取消铃音
				Method silenceRinger = ITelephony.getMethod("silenceRinger");
				silenceRinger.invoke(insITelephony);
				break;
			case HANG_UP://结束通话
				Method endCall = ITelephony.getMethod("endCall");
				endCall.invoke(insITelephony);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
