/*
 * Hosts the three tabs (search, organization structure, call log) and starts DataUpdateService,
 * which reaches back through the static c and handler fields. Lifecycle callbacks keep the
 * econtactPref "quit" flag: cleared in restoreStatus and onResume, set in onPause and onStop, so
 * the service knows whether to show its notice or store it under "msg" for the next resume. The
 * static handler dismisses the shared progress dialog p and, on REFRESH, toggles tabs so
 * onTabChanged reloads views. onStart uploads usage data on some days, and onDestroy records the
 * session length through DataManager.
 */
package com.ixmevan.econtact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.ixmevan.R;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件TabActivity
 */
public class EcontactMainActivity extends TabActivity {

	/** 搜索Tab的刷新标记 */
	public static boolean uifreshFlag_XINMIN = false;

	/** 按组织结构Tab的刷新标记 */
	public static boolean uifreshFlag_ZZJG = false;

	// 启动时间，用于记录用户使用时长
	private long startTime;
	/** Tab host manager */
	public static TabHost tab_host;
	/**
	 * Set in onCreate; DataUpdateService builds its dialogs on this instance, so they need this
	 * activity to have been created.
	 */
	public static EcontactMainActivity c;
	public static Context MAINCONTEXT;
	/** 程序正在加载数据时 显示的进度条 */
	public static ProgressDialog p;
	/** 用于通信的handler */
	public static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses p, including the empty what-0 messages sent by onResume and
			// by the sync delay thread.
			if (p != null) {
				p.dismiss();
			}
			int tabId = tab_host.getCurrentTab();
			switch (msg.what) {
			case Constant.REFRESH:// 数据已刷新，重新加载当前Tab
				uifreshFlag_XINMIN = true;
				uifreshFlag_ZZJG = true;
				// Switching away and back fires onTabChanged for the current tab so its refresh
				// flag is consumed; the call log tab at index 2 is not toggled.
				if (tabId == 0) {
					tab_host.setCurrentTab(1);
					tab_host.setCurrentTab(0);
				} else if (tabId == 1) {
					tab_host.setCurrentTab(0);
					tab_host.setCurrentTab(1);
				}
				break;
			}
		}
	};
	
	/**
	 * 启动该Activity
	 * 
	 * @param context
	 */
	public static void startEcontactMainActivity(Context context) {
		Intent mainIntent = new Intent(context, EcontactMainActivity.class);
		context.startActivity(mainIntent);
	}

	/**
	 * Overwrite Activity onCreate method,called by system
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Taken first so the session recorded in onDestroy starts at creation.
		startTime=new Date().getTime();
		// requestWindowFeature must run before content is set, so this precedes super.onCreate and
		// startBottomTab.
		hideTitle();
		super.onCreate(savedInstanceState);
		c = this;
		MAINCONTEXT = this;
		// 启动底部Tab
		startBottomTab();
		// Uses tab_host, so it must follow startBottomTab.
		restoreStatus();
		// The service is started off the UI thread; its onStartCommand may use c, which is already
		// set above.
		new Thread(new Runnable() {

			@Override
			public void run() {
				startDataUpdateServiceByStart();
			}
		}).start();
	}

	/**
	 * 隐藏系统标题栏
	 */
	private void hideTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void initAdView() {
		// 获取要嵌入广告条的布局
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		setTitle("企业通讯录  (www.contacts-server.example)");
	}

	private void startDataUpdateServiceByStart() {
		Intent intent = new Intent(this, DataUpdateService.class);
		startService(intent);
	}

	/**
	 * 恢复上次退出时的状态
	 */
	private void restoreStatus() {
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		int selectedTab = pref.getInt("selectedTab", 0);
		String msg = pref.getString("msg", "");
		tab_host.setCurrentTab(selectedTab);
		SharedPreferences.Editor editor = pref.edit();
		// Clearing "quit" marks the activity as visible for the service's handler.
		editor.putString("quit", "");
		// A notice stored while the app was in the background is shown once, then cleared in the
		// same commit.
		if (!"".equals(msg)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("通知");
			builder.setMessage(msg);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});

			builder.show();
			editor.putString("msg", "");
		}
		editor.commit();
	}

	/**
	 * 保存程序退出前的状态
	 */
	private void saveStatus() {
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Read back by restoreStatus on the next creation.
		editor.putInt("selectedTab", tab_host.getCurrentTab());
		editor.putString("quit", "quit");
		editor.commit();
	}

	/**
	 * 用于初始化底部Tab
	 */
	private void startBottomTab() {
		// set the content include tabhost bar as main content
		setContentView(R.layout.econtanct_main_layout_bottomtab);
		tab_host = getTabHost();
		// 搜索tab
		TabHost.TabSpec ts1 = tab_host.newTabSpec("TAB_XINMIN");
		ts1.setIndicator("搜索",
				getResources().getDrawable(R.drawable.contacts_xingmin));
		Intent intent1 = new Intent(this, SearchActivity.class);
		ts1.setContent(intent1);
		tab_host.addTab(ts1);

		// 按组织结构tab
		TabHost.TabSpec ts2 = tab_host.newTabSpec("TAB_ZZJG");
		ts2.setIndicator("按组织结构",
				getResources().getDrawable(R.drawable.contacts_dept));
		Intent intent2 = new Intent(this, SearchByZZJGExpandLstActivity.class);
		ts2.setContent(intent2);
		tab_host.addTab(ts2);

		// 呼叫记录tab
		TabHost.TabSpec ts3 = tab_host.newTabSpec("TAB_HIS");
		ts3.setIndicator("呼叫记录",
				getResources().getDrawable(R.drawable.call_log));
		ts3.setContent(new Intent(this, CallLogActivity.class));
		tab_host.addTab(ts3);

		// set default tab view
		tab_host.setCurrentTab(0);

		// listen tab changed events
		TabHost.OnTabChangeListener lst_ontabchg = new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The flag makes the organization tab rebuild once per refresh; getCurrentActivity
				// already returns the tab just switched to.
				if ("TAB_ZZJG".equals(tabId) && uifreshFlag_ZZJG) {
					uifreshFlag_ZZJG = false;
					SearchByZZJGExpandLstActivity zzjgAct = (SearchByZZJGExpandLstActivity) getCurrentActivity();
					zzjgAct.fillMainLayout();
					zzjgAct.restoreStatus();
				}
				// The search tab only consumes its flag here without reloading anything.
				if ("TAB_XINMIN".equals(tabId) && uifreshFlag_XINMIN) {
					uifreshFlag_XINMIN = false;
				}
			}
		};
		tab_host.setOnTabChangedListener(lst_ontabchg);
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveStatus();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This empty message (what 0) serves to dismiss p if a sync dialog is still open.
		Message msg2 = handler.obtainMessage();
		handler.sendMessage(msg2);
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		String msg = pref.getString("msg", "");
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("quit", "");
		if (!"".equals(msg)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("通知");
			builder.setMessage(msg);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});

			builder.show();
			editor.putString("msg", "");
			// A pending notice means data changed while away, so the visible tab is reloaded as
			// well.
			Message msg4 = handler.obtainMessage();
			msg4.what = Constant.REFRESH;
			handler.sendMessage(msg4);
		}
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.preference_layout, menu);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		View settingView = LayoutInflater.from(this).inflate(
				R.layout.econtanct_about_layout, null);
		switch (id) {
		// Id 1, shown from the About menu item, is the only dialog built here.
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("关于");
			builder.setView(settingView);
			builder.setNegativeButton("关闭",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			break;
		}
		return builder.create();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.setting) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.about) {
			showDialog(1);
		} else if (item.getItemId() == R.id.changeAcount) {
			SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("isremenberme", "");
			editor.commit();
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
			finish();
		} else if (item.getItemId() == R.id.sync) {
			// Not cancelable by the user; it is dismissed by the empty message sent 5000 ms later,
			// or sooner by any other message to handler.
			p = ProgressDialog.show(this, "加载数据", "请稍候...", true,
					false);
			// Starting the service again reschedules its timer, so a check runs almost at once.
			startDataUpdateServiceByStart();
			// 5秒后关闭进度条
			new Thread() {

				@Override
				public void run() {
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}

			}.start();

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkAndSendDataToServer();
	}

	/**
	 * 启动时判断是否上传用户数据：条件1：日期为5的倍数，条件2：当天还没有上传过
	 * */
	private void checkAndSendDataToServer() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int date = c.get(Calendar.DATE);
		// The stored day names the year and the day of the year, so the same date of the next
		// month is not taken for a day already done.
		int day = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
		// True on dates 5, 10, 15, 20, 25 and 30; the stored day defaults to 0, so the first such
		// day always sends.
		if (date % 5 == 0 && getDataSyncDay() != day) {
			sendData(this, day);
		}
	}

	/**
	 * 获取上次上传数据的日期
	 * **/
	private int getDataSyncDay() {
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		return pref.getInt("dataSyncDay", 0);
	}

	/**
	 * 上传用户数据，服务器返回true时清空本地数据并记录上传日期
	 * */
	private void sendData(Context context, int day) {
		// The upload runs off the UI thread with its own HttpClient.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				DataManager dm = new DataManager(context);
				JSONObject data = new JSONObject();
				try {
					data.put("userData", dm.getUserData());
					JSONObject phoneInfo = UserDataUtil
							.getPhoneInfo(context);
					phoneInfo.put("applicationId", Constant.HEBE_APPLICATION_ID);
					data.put("phoneInfo", phoneInfo);
				} catch (JSONException e) {
				}
				HttpPost post = new HttpPost(
						"https://www.upload-server.example/inews/uploadData");
				try {
					HttpEntity httpentity = new StringEntity(data.toString(),
							"utf8");
					post.setEntity(httpentity);
					HttpResponse httpResponse = httpClient.execute(post);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils
								.toString(httpResponse.getEntity());
						// Only a 200 response whose trimmed body is "true", in any letter case,
						// clears local usage rows and stores the day key; otherwise nothing
						// changes and the next onStart that day tries again.
						if (strResult.trim().equalsIgnoreCase("true")) {
							dm.clearUserData();
							SharedPreferences pref = context
									.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putInt("dataSyncDay", day);
							editor.commit();
						}
					}
				} catch (Exception e) {
				} finally {
					// Runs in finally so the connection manager is shut down whether the post
					// succeeded or threw.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	private void writeToUserDataTable() {
		// Adds one row spanning startTime to now, which getUserData later returns for upload.
		long stopTime=new Date().getTime();
		DataManager dm = new DataManager(this);
		dm.addUserData(startTime, stopTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		writeToUserDataTable();
	}

	@Override
	protected void onStop() {
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Set before super.onStop so the service stores its notice instead of showing a dialog
		// while the activity is hidden.
		editor.putString("quit", "quit");
		editor.commit();
		super.onStop();
	}
}
