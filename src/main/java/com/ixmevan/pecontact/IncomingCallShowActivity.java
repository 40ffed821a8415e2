/*
 * Shows the caller's name and department from the launching intent's extras, with answer, end-call
 * and close buttons that act on the phone call. Each button listener first updates the status text
 * and the talk timer, then calls answerCall or hangUp, and both of these end in doAction. doAction
 * reaches the telephony service's internal interface by reflection and invokes the method chosen
 * by an int code. Any reflection failure is only printed, so the screen changes state even when
 * the call action did not happen.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevan.R;

import java.lang.reflect.Method;

public class IncomingCallShowActivity extends Activity {
	private TextView incomingText;
	private Button answerCallBtn,rejectCallBtn,closeBtn;
	/**
	 * Status line shown under the caller details; it starts as the missed-call text and is cleared
	 * as soon as any button is pressed.
	 */
	private String responseOrNot="未接来电";
	private Chronometer onPhoneTime;
	private String showMsg;
	private String callDetailStr;
	
	/**
	 * Action codes for doAction; a value other than these three matches no case in its switch and
	 * does nothing.
	 */
	private static final int ANSWER_RINGING_CALL = 1;
	private static final int SILENCE_RINGER = 2;
	private static final int HANG_UP = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pecontanct_incoming_call_layout);
		initView();
		initAdView();
	}
	
	private void initView(){
		this.setTitle("www.contacts-app.example");
		incomingText=(TextView) this.findViewById(R.id.incomingTextView);
		// getExtras() returns null when the intent carries no extras, so the launcher must supply
		// them; a missing single key yields null, which concatenation prints as "null".
		String incoming_name=this.getIntent().getExtras().getString("incoming_name");
		String incoming_depart=this.getIntent().getExtras().getString("incoming_depart");
		String msg=incoming_name+" \n " + incoming_depart;
		callDetailStr=msg;
		showMsg=callDetailStr+"\n"+responseOrNot;
		incomingText.setText(showMsg);
		answerCallBtn=(Button) this.findViewById(R.id.answerCallBtn);
		rejectCallBtn=(Button) this.findViewById(R.id.rejectCallBtn);
		closeBtn=(Button) this.findViewById(R.id.closeBtn);
		onPhoneTime=(Chronometer) this.findViewById(R.id.onPhoneTime);
		
		OnClickListener answerLster=new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling answer blocks a second answer attempt until the end-call button
				// re-enables it.
				v.setEnabled(false);
				rejectCallBtn.setEnabled(true);
				responseOrNot="";
				incomingText.setText(callDetailStr+" \n "+responseOrNot);
				// Moving the base to the current elapsed time makes the displayed talk time start
				// from zero.
				onPhoneTime.setBase(SystemClock.elapsedRealtime());
				onPhoneTime.start();
				answerCall(IncomingCallShowActivity.this);
				rejectCallBtn.setText("结束通话");
			}
		};
		OnClickListener rejectLster=new OnClickListener() {
			@Override
			public void onClick(View v) {
				responseOrNot="";
				incomingText.setText(callDetailStr+" \n "+responseOrNot);
				answerCallBtn.setEnabled(true);
				// The timer is stopped but not reset; the base is reset only when answer is
				// pressed again.
				onPhoneTime.stop();
				hangUp(IncomingCallShowActivity.this);
			}
		};
		
		OnClickListener closeLster=new OnClickListener() {
			@Override
			public void onClick(View v) {
				responseOrNot="";
				incomingText.setText(callDetailStr+" \n "+responseOrNot);
				// Hangs up before finishing, so closing the screen also ends a ringing or active
				// call.
				hangUp(IncomingCallShowActivity.this);
				IncomingCallShowActivity.this.finish();
			}
		};
		
		answerCallBtn.setOnClickListener(answerLster);
		rejectCallBtn.setOnClickListener(rejectLster);
		closeBtn.setOnClickListener(closeLster);
	}
	
	
	 private void initAdView(){
		 	LinearLayout layout = (LinearLayout) findViewById(R.id.onPhoneAdLayout);
		 	
	    }
	 
	 public static void answerCall(Activity currentActivity) {
	     doAction(currentActivity, ANSWER_RINGING_CALL);
	 }
	 
	 public static void silenceRinger(Activity currentActivity) {
	     doAction(currentActivity, SILENCE_RINGER);
	 }
	 
	 public static void hangUp(Activity currentActivity) {
	     doAction(currentActivity, HANG_UP);
	 }	 
	 // Calls the hidden ITelephony interface through reflection
	 private static void doAction(Activity current, int what) {
		 TelephonyManager phoneManager = (TelephonyManager) current.getSystemService(current.TELEPHONY_SERVICE);
		 Class phoneManagerClass = phoneManager.getClass();
		 try {
			 // getDeclaredMethod searches only the manager's own runtime class, and setAccessible
			 // allows a non-public method to be called; if the method is absent, the
			 // NoSuchMethodException goes to the catch below.
			 Method getITelephony = phoneManagerClass.getDeclaredMethod("getITelephony");
			 getITelephony.setAccessible(true);
			   Object telephony     = getITelephony.invoke(phoneManager);
			   // Methods on the returned object are found with getMethod, so they must be public
			   // on its runtime class.
			   Class telephonyClass = telephony.getClass();
				  switch (what) {
				    case ANSWER_RINGING_CALL: {
				      Method answerRingingCall = telephonyClass.getMethod("answerRingingCall");
				      answerRingingCall.invoke(telephony);
				      break;
				    }
				    case SILENCE_RINGER: {
				      Method silenceRinger = telephonyClass.getMethod("silenceRinger");
				      silenceRinger.invoke(telephony);
				      break;
				    }
				    
				    case HANG_UP: {
				      Method endCall = telephonyClass.getMethod("endCall");
				      endCall.invoke(telephony);
				      break;
				    }
				  }	 
		    }catch (Exception e) {
		      e.printStackTrace();
		    }
		  }
}
