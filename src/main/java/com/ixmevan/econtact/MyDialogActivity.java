/*
 * Shows a dialog-style layout with a fixed update message, in which the count 100 is a literal
 * joined into the text.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixmevan.R;

public class MyDialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.econtanct_my_dialog_activity);
		TextView textView = (TextView)findViewById(R.id.alertmsgTextView);
		textView.setText("更新" + 100 + "位同事通讯录,请放心使用!");
	}
}
