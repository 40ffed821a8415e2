/*
 * Main screen with three tabs: by name, by group and call log. On creation it imports device
 * contacts when the CONTACTER_TO_DATABASE flag is empty, starts MonitorContactersService, builds
 * the tabs and restores the saved tab. It publishes itself in c and a static handler so
 * DataUpdateService can post REFRESH. A REFRESH sets per-tab flags and switches away and back so
 * the tab listener rebuilds views. The "quit" flag in econtactPref2 is set to "quit" in
 * onPause/onStop and cleared in restoreStatus/onResume; any result text the service left under
 * "msg" is shown once and cleared.
 */
package com.ixmevan.pecontact;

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
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.ixmevan.R;

import java.util.List;

public class EcontactMainActivity extends TabActivity {

	/**
	 * Latest created instance, set in onCreate; DataUpdateService uses it as the context for its
	 * dialogs.
	 */
	public static EcontactMainActivity c = null;
	/**
	 * Set by REFRESH and cleared by the tab listener once that tab's views are rebuilt.
	 */
	public static boolean uifreshFlag_XINMIN = false;// whether existing layout need to refresh
	public static boolean uifreshFlag_ZZJG = false;

	public static Context MAINCONTEXT;

	/**
	 * First-run progress dialog made on a helper thread in onCreate; handler dismisses it on any
	 * message, and the upload and download menu items show it again.
	 */
	public static  ProgressDialog p;
	public static TabHost tab_host;
	

	// wait the thread finish and then update the ui
	public static Handler handler = new Handler() {

		// Every message closes p; only REFRESH also reloads tabs. onResume and the menu threads
		// send messages without setting what, to close the dialog.
		public void handleMessage(Message msg) {
			if (p != null) {
				p.dismiss();
			}

			// -1 before the tabs exist, which matches neither branch below.
			int tabId = tab_host == null ? -1 : tab_host.getCurrentTab();

			switch (msg.what) {
			case Constant.REFRESH: // 更新界面
			

			
				uifreshFlag_XINMIN = true;
				uifreshFlag_ZZJG = true;
				// Moving to the other tab and back fires onTabChanged for the current tab with its
				// flag set, rebuilding it; on the call log tab nothing switches and the flags wait
				// until a search tab is next opened.
				if (tabId == 0) {
					tab_host.setCurrentTab(1);
					tab_host.setCurrentTab(0);
				} else if (tabId == 1) {
					tab_host.setCurrentTab(0);
					tab_host.setCurrentTab(1);

				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideTitle();
		c = this;

		MAINCONTEXT = this;
		
		// Read before the import in startDataUpdateServiceByStart, so the dialog appears only on a
		// first run.
		String writeToDatabase = this.getSharedPreferences("econtactPref2",MODE_PRIVATE).getString("CONTACTER_TO_DATABASE", "");
     	// show the progress dialog from a separate looper thread on first run
		if(("").equals(writeToDatabase)){
		
		// The dialog gets its own thread and Looper, apart from the main thread, which goes on to
		// run the import synchronously; Looper.loop() blocks until the dismiss listener quits it.
		new Thread() {
			public void run() {
			 Looper.prepare();
		    p = ProgressDialog.show(EcontactMainActivity.this, "模块初始化", "第一次运行初始化,请稍候...", true, true);
			// Dismissing the dialog ends this thread's loop.
			p.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					Looper.myLooper().quit();
				}
			});
				
		
				Looper.loop();
			}
		}.start();
		}
		startDataUpdateServiceByStart();
		startMonitorContactersService();
		
		startBottomTab();// initial the bottom tab host view.

		MyUtil.Log("Status", "EcontactMainActivity onCreate()");
		// Must follow startBottomTab, because restoreStatus uses tab_host.
		this.restoreStatus();// restore the tab status and tell the user data is updated.
		
	}

	private void hideTitle(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	private void startMonitorContactersService() {
		Intent intent = new Intent(EcontactMainActivity.this,
				MonitorContactersService.class);
		startService(intent);
	}


	private void initAdView() {

		LinearLayout layout = (LinearLayout)findViewById(R.id.AdLayout);

	}

	/**
	 * Runs the first-run import on the calling thread without starting DataUpdateService: clears
	 * workers, copies device contacts and sets the flag to "yes" only if no exception occurs.
	 */
	private void startDataUpdateServiceByStart() {

		SharedPreferences pref = getSharedPreferences("econtactPref2",
				Context.MODE_PRIVATE); // mode private, this preference can
										// only be seen by current app.
		String writeToDatabase = pref.getString("CONTACTER_TO_DATABASE", "");

		if ("".equals(writeToDatabase)) {
			MyUtil.Log("Status", "DataUpdateService  write to database");
			DataManager dm = new DataManager(this);
			dm.removeAllWorkers();
			try {
				List<Contacter> contacterList = dm
						.getContacterList(getBaseContext());
				dm.writeContacterToDB(contacterList);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("CONTACTER_TO_DATABASE", "yes");
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reselects the tab stored by saveStatus (default 0), clears "quit" to mark the screen
	 * visible, and shows and clears any stored msg; all edits are committed together at the end.
	 */
	private void restoreStatus() {
		SharedPreferences pref = this.getSharedPreferences("econtactPref2",
				MODE_PRIVATE);
		int selectedTab = pref.getInt("selectedTab", 0);
		String msg = pref.getString("msg", "");
		tab_host.setCurrentTab(selectedTab); // reset tab status when restart

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("quit", "");

		if ("".equals(msg)) {

		} else {// some message has been store

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("通知");
			builder.setMessage(msg);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();
			editor.putString("msg", "");
		}

		editor.commit();

	}

	// 保存当前界面状态
	private void saveStatus() {

		SharedPreferences pref = this.getSharedPreferences("econtactPref2",
				MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		// Read back by restoreStatus and by DataUpdateService.handler, which stores results under
		// "msg" instead of showing a dialog while "quit" is set.
		editor.putInt("selectedTab", tab_host.getCurrentTab());
		editor.putString("quit", "quit");
		editor.commit();

	}

	/**
	 * Builds the three tabs, each backed by its own activity, and installs the listener that
	 * rebuilds a search tab after a refresh.
	 */
	private void startBottomTab() {
		setContentView(R.layout.pecontanct_main_layout_bottomtab);
		tab_host = this.getTabHost();

		TabHost.TabSpec ts1 = tab_host.newTabSpec("TAB_XINMIN");
		ts1.setIndicator("按姓名", this.getResources().getDrawable(
				R.drawable.contacts_xingmin));
		Intent intent = new Intent(this, SearchByXinMinActivity.class);
		ts1.setContent(intent);
		tab_host.addTab(ts1);

		TabHost.TabSpec ts2 = tab_host.newTabSpec("TAB_ZZJG");
		ts2.setIndicator("按分组", this.getResources().getDrawable(
				R.drawable.contacts_dept));
		Intent intent2 = new Intent(this, SearchByZZJGExpandLstActivity.class);
		ts2.setContent(intent2);
		tab_host.addTab(ts2);

		TabHost.TabSpec ts3 = tab_host.newTabSpec("TAB_HIS");
		ts3.setIndicator("呼叫记录", this.getResources().getDrawable(
				R.drawable.call_log));
		ts3.setContent(new Intent(this, CallLogActivity.class));
		tab_host.addTab(ts3);

		// 选项卡初始设置
		tab_host.setCurrentTab(0);

		// refresh a tab's views when it is selected and its data has changed
		TabHost.OnTabChangeListener lst_ontabchg = new TabHost.OnTabChangeListener() {

			// getCurrentActivity is the selected tab's activity, hence the casts; the flag is
			// cleared first so each refresh rebuilds a tab once.
			public void onTabChanged(String tabId) {
				if ("TAB_ZZJG".equals(tabId)) {
					if (uifreshFlag_ZZJG) {
						MyUtil.Log("Status", " tab onchange");
						uifreshFlag_ZZJG = false;
						// work the view	
						
						SearchByZZJGExpandLstActivity zzjgAct = (SearchByZZJGExpandLstActivity) getCurrentActivity();				
						zzjgAct.fillMainLayout();						
						zzjgAct.restoreStatus();// restore current status
					}
				}

				if ("TAB_XINMIN".equals(tabId)) {
					if (uifreshFlag_XINMIN) {
						uifreshFlag_XINMIN = false;
						// current activity can only be tab activity
						SearchByXinMinActivity xinminAct = (SearchByXinMinActivity) getCurrentActivity();
						xinminAct.initView();
						xinminAct.initAutoCompleteListener();
						xinminAct.restoreStatus();
					}
				}
			}

		};

		// Attached after the initial setCurrentTab(0), so building the tabs triggers no rebuild.
		tab_host.setOnTabChangedListener(lst_ontabchg);

	}

	@Override
	protected void onPause() {
		super.onPause();
		this.saveStatus();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// An empty message, so the handler only closes p if it is still showing.
		Message msg2 = handler.obtainMessage();
		handler.sendMessage(msg2);
		
		SharedPreferences pref = this.getSharedPreferences("econtactPref2",
				MODE_PRIVATE);

		// Text left by DataUpdateService while the screen was hidden; it is shown once, cleared,
		// and followed by a REFRESH so the tabs show the new data.
		String msg = pref.getString("msg", "");

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("quit", "");
		if ("".equals(msg)) {
		} else {// some message has been store

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("通知");
			builder.setMessage(msg);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.show();
			editor.putString("msg", "");
			Message msg3 = handler.obtainMessage();
			msg3.what = Constant.REFRESH; // 重现开启界面
			handler.sendMessage(msg3);
		}

		editor.commit();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		// Read menu file.
		inflater.inflate(R.menu.pecontact_layout, menu);

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Only id 1 configures a dialog: the about view with a Close button that cancels it.
		AlertDialog.Builder builder = null;

		View settingView = LayoutInflater.from(this).inflate(
				R.layout.pecontanct_about_layout, null);

		switch (id) {
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("关于");
			builder.setView(settingView);
			builder.setNegativeButton("关闭",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			break;

		default:
			break;
		}

		return builder.create();

	}

	/**
	 * New contacter opens its form; upload and download show p, call DataManager on the main
	 * thread, then a thread waits 5000 ms and posts an empty message that closes p.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.newContacter) {
			Intent intent = new Intent(EcontactMainActivity.this,
					NewContacterActivity.class);
			this.startActivity(intent);
		}else if(item.getItemId()==R.id.upload){
			
			if (p != null) {
				p.show();
			}
		
			String userId="13900000000";
			new DataManager(this.getBaseContext()).uploadContacter(userId);		
			
			new Thread(){
				public void run(){
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Message msg = EcontactMainActivity.handler.obtainMessage();
					EcontactMainActivity.handler.sendMessage(msg);
					
				}
				
			}.start();	
			
		}else if (item.getItemId()==R.id.download){
				
			if (p != null) {
				p.show();
			}
			
			
			String userId="13900000000";
			DataManager dm = new DataManager(this.getBaseContext());
			String url = "https://contacts.example/pcontact/download.jsp?userID="+userId;
			dm.insertContacter(dm.downLoadContacterList(url));
					
			new Thread(){
				public void run(){
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Message msg = EcontactMainActivity.handler.obtainMessage();
					EcontactMainActivity.handler.sendMessage(msg);
					
				}
				
			}.start();	
				
		}

		// Every item falls through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);

	}
	
	@Override
	protected void onStart(){	
	
		super.onStart();
	}
	@Override
	protected void onStop(){	
		
		SharedPreferences pref = this.getSharedPreferences("econtactPref2",
				MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		// Also marks "quit" here, so a result that arrives after the screen is hidden is stored
		// under "msg" for later display.
		editor.putString("quit", "quit");
		editor.commit();
		super.onStop();
	}
}
