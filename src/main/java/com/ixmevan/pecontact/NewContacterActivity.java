/*
 * Collects a new contact's name, phone number and group, saves it through DataManager and tells
 * the main screen to reload. The group spinner is filled from a semicolon-separated "groups"
 * preference, with the default group always listed first. When the button is clicked, the handler
 * checks that name and phone are not empty, builds a Contacter, and reports success or failure
 * with a toast. On success it posts Constant.REFRESH to the static handler of
 * EcontactMainActivity.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.List;

public class NewContacterActivity extends Activity {
	private EditText name;
	private EditText phoneNumber;
	private Spinner groupName;
	private Button newContacterBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData fills the spinner that initView looks up.
		initView();
		initData();
	}
	
	private void initView() {
		setContentView(R.layout.pecontanct_new_contacter_layout);
		name = (EditText)findViewById(R.id.callViewName);
		phoneNumber = (EditText)findViewById(R.id.callViewNum);
		groupName = (Spinner)findViewById(R.id.callViewDept);
		newContacterBtn = (Button)findViewById(R.id.newContacterBtn);
		newContacterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nameStr = name.getText().toString();
				String phoneNumberStr = phoneNumber.getText().toString();
				String groupNameStr = (String) groupName.getSelectedItem();
				// the default group is stored as an empty department
				if("我的联系人".equals(groupNameStr)) {
					groupNameStr = "";
				}
				// Only an exactly empty string is rejected, so a name or number made only of
				// spaces is still saved.
				if(!"".equals(nameStr) && !"".equals(phoneNumberStr)) {
					Contacter contacter = new Contacter();
					contacter.setDepartment(groupNameStr);
					contacter.setMobile(phoneNumberStr);
					contacter.setMobile2("");
					contacter.setName(nameStr);
					MyUtil u = new MyUtil();
					// The pinyin field holds whatever cn2FirstName derives from the name, for use
					// wherever contacts are sorted or searched by it.
					contacter.setPinyin(u.cn2FirstName(nameStr));
					DataManager dm = new DataManager(getBaseContext());
					boolean flag = dm.newContacter(contacter);
					if(flag) {
						Toast toast = Toast.makeText(getBaseContext(), "操作成功!", Toast.LENGTH_LONG);
						toast.show();
						// Reaches the main activity only through its static handler, so the main
						// list reloads once the contact is written.
						Message msg3 = EcontactMainActivity.handler.obtainMessage();
						msg3.what = Constant.REFRESH;
						EcontactMainActivity.handler.sendMessage(msg3);
					} else {
						Toast toast = Toast.makeText(getBaseContext(), "操作失败!", Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(getBaseContext(), "姓名或电话不能为空!", Toast.LENGTH_LONG);
					toast.show();
				}
				
			}
		});
	}
	
	private void initData() {
		List<String> groups = new ArrayList<String>();
		SharedPreferences settings = getSharedPreferences("econtactPref2", MODE_PRIVATE);
		String group = settings.getString("groups", "");
		// Splitting an empty preference yields one empty element, which the check on the whole
		// string below filters out.
		String[] t = group.split(";");
		groups.add("我的联系人");
		for(String i:t) {
			// contains() drops duplicates and any stored entry equal to the default label, so
			// "A;B;A" gives the default, A, B.
			if(!groups.contains(i) && !"".equals(group)) {
				groups.add(i);
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_spinner_item, groups);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupName.setAdapter(adapter);
	}
}
