/*
 * Shows the call history of one number passed in by the call log list, and lets the user dial it,
 * text it, add it as a contact in a chosen group, edit it or delete it from the system contacts.
 * onCreate runs hideTitle, initView and initData in that order. The window feature must be
 * requested before the layout is set. initData needs the spinner and the department that initView
 * stores in fields. The intent must carry a CallLogs under "callLogs" and a Contacter under
 * "contacter", and the listeners read those objects and the views found in initView.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.List;

public class CallActivity extends Activity{
	
		private TextView contacterName;
		private TextView phoneNumber;
		private TextView phoneNumber2;
		private Button deleteContacterBtn;
		private Button newContacterBtn;
		private Button editBtn;
		private Spinner callViewDept;
		private String groupName;
		private Contacter contacter;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			//隐藏标题栏
			this.hideTitle();
			//初始化模板
			this.initView();
			
			this.initData();
		}
		
		private void hideTitle(){
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		private void initAdView(){
			LinearLayout layout = (LinearLayout)this.findViewById(R.id.adLayout);
		}
		private void initView(){
			this.setContentView(R.layout.pecontanct_call_layout);
			
			// Both extras are Parcelables put in a Bundle by the call log list; getParcelableExtra
			// returns null for a missing key, which makes the calls below throw.
			CallLogs callLogs = this.getIntent().getParcelableExtra("callLogs");
			contacter = this.getIntent().getParcelableExtra("contacter");
			
			// The contacter's mobile is replaced with the number from the call log, so later code
			// uses the number that actually appeared in the log.
			contacter.setMobile(callLogs.getPhone());
			groupName = contacter.getDepartment();
			// Only this second assignment lasts: groupName holds the call log's department, which
			// initData looks up to preselect the group spinner.
			groupName=callLogs.getDept();
			TextView callViewName = (TextView)this.findViewById(R.id.callViewName);
			callViewName.setText(callLogs.getName());
			callViewDept = (Spinner)this.findViewById(R.id.callViewDept);
			newContacterBtn = (Button)this.findViewById(R.id.newContacterBtn);
			deleteContacterBtn=(Button)this.findViewById(R.id.deleteContacterBtn);
			MyUtil.Log("Status", callLogs.getName()+"");
			// The create button is enabled only for numbers the call log list could not match to a
			// contact, which it labels with this unknown-number placeholder.
			if ("未知号码".equals(callLogs.getName())){
				newContacterBtn.setEnabled(true);
			}
			else{
				newContacterBtn.setEnabled(false);
			}
			this.contacterName = (TextView)this.findViewById(R.id.callViewName);
			this.phoneNumber = (TextView)this.findViewById(R.id.callViewNum);
			this.phoneNumber2 = (TextView)this.findViewById(R.id.callViewNum);
			this.editBtn = (Button)this.findViewById(R.id.editBtn);
			
			final TextView callViewNum = (TextView)this.findViewById(R.id.callViewNum);
			callViewNum.setText(callLogs.getPhone());
			final TextView callViewNum2 = (TextView)this.findViewById(R.id.callViewNum2);
			// Concatenation turns a null short number into the text "null" instead of failing.
			callViewNum2.setText(callLogs.getShortNum()+"");

			deleteContacterBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The contact URI is the contacts base URI plus the contacter's id; delete
					// returns the number of rows removed, so any count above zero is reported as
					// success.
					String uri = ContactsContract.Contacts.CONTENT_URI + "/" + contacter.getId(); 
		        	Uri u = Uri.parse(uri); 
		        	int deleted = CallActivity.this.getContentResolver().delete(u, null, null);
		        	Toast toast = Toast.makeText(CallActivity.this.getBaseContext(), deleted > 0 ? "操作成功!" : "操作失败!", Toast.LENGTH_LONG);
					toast.show();
				}});
			newContacterBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Contacter contacter = new Contacter();
					MyUtil u = new MyUtil();
					
					String phoneNumber = callViewNum.getText().toString();
					String name = callViewName.getText().toString();
					
					// Rejects an empty number or a name still equal to the unknown-number
					// placeholder, so no contact is saved under that label.
					if ("".equals(phoneNumber) || "未知号码".equals(name)){
						Toast toast = Toast.makeText(CallActivity.this.getBaseContext(), "姓名或电话不能为空!", Toast.LENGTH_LONG);
						toast.show();
						return;
					}
					
					Spinner groupName = (Spinner)CallActivity.this.findViewById(R.id.callViewDept);
					
					contacter.setMobile(phoneNumber);
					contacter.setName(name);
					contacter.setPinyin(u.cn2FirstName(name));
					String groupStr = (String)groupName.getSelectedItem();
					// The default group is the entry initData always puts first, and it is stored
					// as an empty department.
					if ("我的联系人".equals(groupStr)){
						groupStr="";
					}
					contacter.setDepartment(groupStr);
					
					DataManager dm = new DataManager(CallActivity.this.getBaseContext());
					// Only on success is the main activity's static handler sent a REFRESH
					// message; a false result just shows the failure toast.
					boolean flag = dm.newContacter(contacter);
					if (flag){
						Toast toast = Toast.makeText(CallActivity.this.getBaseContext(), "操作成功!", Toast.LENGTH_LONG);
						toast.show();
						Message msg3 = EcontactMainActivity.handler.obtainMessage();
						msg3.what = Constant.REFRESH;
						EcontactMainActivity.handler.sendMessage(msg3);
					}
					else{
						Toast toast = Toast.makeText(CallActivity.this.getBaseContext(), "操作失败!", Toast.LENGTH_LONG);
						toast.show();
					}
					
				}});
			
			editBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String uri = ContactsContract.Contacts.CONTENT_URI + "/" + contacter.getId(); 
		        	Uri insertUri = Uri.parse(uri);
					// ACTION_EDIT on the contact's URI hands editing to whichever contacts app
					// handles it; startActivity is used, so no result comes back to
					// onActivityResult.
					Intent intent = new Intent(  android.content.Intent.ACTION_EDIT, insertUri);
					CallActivity.this.startActivity(intent);
				}});
			
			TextView callViewTotal = (TextView)this.findViewById(R.id.callViewTotal);
			// The total is the number of calls stored for this number, e.g. five log entries show
			// 共有5条记录.
			callViewTotal.setText("共有"+callLogs.getCallLogCount()+"条记录");
			
			ListView listView = (ListView)this.findViewById(R.id.callViewList);
			// Each row map from getCallLogs has the keys callDate, callDuration and callIcon,
			// bound in that order to the three views of the item layout.
			ListAdapter listAdapter = new SimpleAdapter(this, callLogs.getCallLogs(), R.layout.pecontanct_call_item, new String[] {"callDate", "callDuration", "callIcon"}, new int[] {R.id.callDate, R.id.callDuration, R.id.callIcon});
			listView.setAdapter(listAdapter);
			
			initListener(callLogs);
		} 
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
              super.onActivityResult(requestCode, resultCode, data);
         }
		@Override
		protected void onResume() {
			super.onResume();
		}
		
		private void initData(){
			SharedPreferences preferences = this.getSharedPreferences(
					"econtactPref2", MODE_PRIVATE);
			
			// Groups are stored as one semicolon-separated string; an absent key yields an empty
			// string.
			String group = preferences.getString("groups", "");
			
			MyUtil.Log("Status", "GroupAdminActivity groups "+groupName);
			List groups = new ArrayList();
			// The default group always sits at index 0, then each stored group follows once.
			// Splitting an empty string gives one empty element, which the check on the whole
			// string keeps out. Example: "A;B;A" gives [我的联系人, A, B].
			String t[] = group.split(";");
			groups.add("我的联系人");
			for (String i : t){
				if (!groups.contains(i) && !"".equals(group))
					groups.add(i);
			}
			// A department not in the list, including null, selects the default group at index 0.
			int index = groups.indexOf(groupName);
			if (index == -1)
				index = 0;
			ArrayAdapter adapter = new ArrayAdapter<String>(this.getBaseContext(), android.R.layout.simple_spinner_item, groups);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.callViewDept.setAdapter(adapter);
			this.callViewDept.setSelection(index);
		}
		
		
		private void startPhoneCall(String num){
			// ACTION_CALL dials at once without the dialer's confirmation step and needs the
			// CALL_PHONE permission.
			Intent myIntentDial = new Intent("android.intent.action.CALL",Uri.parse("tel:"+num)); 
			this.startActivity(myIntentDial);
		}
		
		private void initListener(final CallLogs callLogs){
			final String phone = callLogs.getPhone();
			final String shortNum = callLogs.getShortNum();
			
			
			ImageView call = (ImageView)this.findViewById(R.id.callViewCall); 
			call.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A short number that is null, empty, the text "null" or equal to the main
					// number leaves nothing to choose, so the main number is dialled directly.
					if (shortNum == null || shortNum.equals("") || shortNum.equals("null") || shortNum.equals(phone)){
						startPhoneCall(phone);
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(CallActivity.this);
						builder.setTitle("选择拨打电话");
						builder.setPositiveButton("取消", new AlertDialog.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}});
						// Item order sets the mapping used in the click handler: index 0 is the
						// main number and index 1 the short number.
						builder.setItems(new String[]{phone,shortNum}, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								String num = phone;
								if (which == 1)
								{
									num = shortNum;
								}
								startPhoneCall(num);
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}});
			
			ImageView sms = (ImageView)this.findViewById(R.id.callViewSms);
			sms.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// SENDTO with an smsto: URI opens a message composer addressed to the main
					// number only.
					Intent myIntentDial = new Intent("android.intent.action.SENDTO",Uri.parse("smsto:"+phone)); 
					CallActivity.this.startActivity(myIntentDial);
				}});
		}
}
