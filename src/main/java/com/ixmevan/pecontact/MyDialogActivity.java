/*
 * Displays a fixed update message in a dialog-style layout; the text is hard-coded, not read from
 * the intent.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixmevan.R;

public class MyDialogActivity extends Activity {   
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pecontanct_my_dialog_activity);
		TextView alermsgTextView=(TextView) this.findViewById(R.id.alertmsgTextView);
		
		alermsgTextView.setText("更新100位同事通讯录!");
	}
	
}
