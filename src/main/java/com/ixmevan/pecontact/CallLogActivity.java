/*
 * Lists recent calls grouped by number, newest first, and opens CallActivity for a tapped row.
 * Each onResume clears the rows and starts a thread that reads the system call log, matches
 * numbers against a cached contact map and builds fresh collections. That thread posts a Runnable
 * that copies them into the fields the adapter and click listener read. It then sends message 2,
 * which refreshes the list and closes the loading dialog. Both go to the same main-thread queue,
 * so the copy always lands first.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 呼叫记录页面
 */
public class CallLogActivity extends Activity {
	
	private Map<String, CallLogs> callLogs = new HashMap<String, CallLogs>();
	private ArrayList<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	private BaseAdapter listAdapter;
	private List callLoglist;
	
	/**
	 * Cached for the whole process once the first load fills it; element 0 is a map looked up by
	 * phone number.
	 */
	public static List<Map<String,Contacter>> list;
	
	private ProgressDialog dialog;
	
	@Override
	protected void onDestroy(){
        super.onDestroy();
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.setContentView(R.layout.pecontanct_call_log_layout);
		dialog = ProgressDialog.show(this, "加载呼叫记录", "请稍候...", true,false);
	}
	protected void onResume(){
		super.onResume();
		// Clearing these in place rather than replacing them keeps the adapter and the click
		// listener bound to the same objects.
		callLogs.clear();
		data.clear();
		initView();
		new Thread(new Runnable(){
			@Override
			public void run(){
				initData();
				dataHandler.sendEmptyMessage(2);
			}}
		).start();
	}

	private Handler dataHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 2 :
			 		listAdapter.notifyDataSetChanged();
			 		if(dialog!=null) dialog.dismiss();
			 		break;
			}
		}
	};

	private void initData(){
		 // Built on this loading thread; the list's own map, rows and contacters change on the UI thread.
		 final Map<String, CallLogs> callLogs = new HashMap<String, CallLogs>();
		 final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		 ContentResolver contentResolver = getContentResolver();
		 // Sorted by date descending, so the first call added to each number's CallLogs is its
		 // newest, which toDisplayItem and compareTo rely on.
		 Cursor cursor = contentResolver.query(android.provider.CallLog.Calls.CONTENT_URI, new String[]{android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.DURATION, android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.TYPE}, null, null, android.provider.CallLog.Calls.DATE + " DESC");
		 if(CallLogActivity.list==null){
			 DataManager dm = new DataManager(this);
			 CallLogActivity.list = dm.getContacterMap();
		 }
		 // A number with no entry in this map gets an unknown-number contact holding only the
		 // number.
		 Map<String,Contacter> mapMobile = CallLogActivity.list.get(0);
		 Map<String,Contacter> contacterByNumber = new HashMap<String,Contacter>();
		 final List callLoglist = new ArrayList();
		 for(int i = 0; i < cursor.getCount(); i++){
			  cursor.moveToPosition(i);
			  String callNumber = cursor.getString(0);
			
			  Contacter contacter = mapMobile.get(callNumber);
			  
			  if (contacter==null){
				  contacter = new Contacter();
				  contacter.setName("未知号码");
				  contacter.setMobile(callNumber);
			  }
			  
			  contacterByNumber.put(callNumber, contacter);
			  
			  CallLogs logs = callLogs.get(callNumber);
			  if(logs == null){
				  logs = new CallLogs(callNumber, contacter.getName(), contacter.getDepartment(), contacter.getMobile(), contacter.getMobile2());
				  callLogs.put(callNumber, logs);
			  }
			  // Column indexes follow the projection: 3 is the type, 2 the date in milliseconds
			  // read as text, 1 the duration.
			  logs.addCallLog(cursor.getInt(3), Long.parseLong(cursor.getString(2)), cursor.getLong(1));
		 }
		 cursor.close();

		 List<CallLogs> values = new ArrayList<CallLogs>(callLogs.values());
		 // Orders numbers by their latest call, newest first, through CallLogs.compareTo.
		 Collections.sort(values);
		 
		 Calendar nowDate = Calendar.getInstance();
		 for(CallLogs logs : values){
			 Map<String, Object> item = logs.toDisplayItem(nowDate);
			 data.add(item);
			 // contacters follow the order of the displayed rows
			 callLoglist.add(contacterByNumber.get(item.get("num")));
		 }
		 dataHandler.post(new Runnable(){
			 public void run(){
				 CallLogActivity.this.callLogs.clear();
				 // The click listener holds this same map object, so it is refilled rather than
				 // reassigned.
				 CallLogActivity.this.callLogs.putAll(callLogs);
				 CallLogActivity.this.data.clear();
				 CallLogActivity.this.data.addAll(data);
				 // The contacter list is replaced whole; the listener reads this field at click
				 // time, and position i matches data row i because both were filled in one loop.
				 CallLogActivity.this.callLoglist = callLoglist;
			 }
		 });
	}
	
	private void initView(){
		 setTitle("www.contacts-demo.example");
		 ListView callLogListView = (ListView)this.findViewById(R.id.callLogListView);
		 listAdapter = new SimpleAdapter(this, data, R.layout.pecontanct_call_log_item2, new String[] {"num", "name", "time", "count", "type", "dept"}, new int[] {R.id.callLogNum, R.id.callLogName, R.id.callLogTime, R.id.callLogCount, R.id.callLogIcon, R.id.callLogDept});
		 callLogListView.setAdapter(listAdapter);
		 initListViewListener(callLogListView, callLogs);
	}
	
	private void initListViewListener(ListView callLogListView, final Map<String, CallLogs> callLogs){
		callLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent(CallLogActivity.this, CallActivity.class);
				
				Bundle bundle = new Bundle();
				// The row's num key finds the grouped CallLogs, and the contacter comes from the
				// same position in callLoglist; CallActivity reads both from these extras.
				bundle.putParcelable("callLogs", callLogs.get(item.get("num").toString()));
				bundle.putParcelable("contacter", (Contacter)callLoglist.get(position));
				intent.putExtras(bundle);
				CallLogActivity.this.startActivity(intent);
			}});
	}
	
}
