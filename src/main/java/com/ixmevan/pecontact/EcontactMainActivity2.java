/*
 * Shows a first-run progress dialog on a helper thread while the contact list is imported into the
 * local database, starts the background services, then opens SearchByXinMinActivity and finishes.
 * The preference file econtactPref2 holds the one-time CONTACTER_TO_DATABASE flag, the selected
 * tab and a quit marker. Static fields let other classes reach the tab host, the progress dialog
 * and two refresh flags. The static handler closes the dialog on any message, and on REFRESH it
 * marks both tabs stale and flips the current tab away and back so the tab-change listener
 * rebuilds them. Upload and download menu items post an empty message five seconds later to close
 * the dialog.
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
import android.widget.TabHost;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.List;

public class EcontactMainActivity2 extends TabActivity{
	/**
	 * Assigned by startBottomTab; read by the handler and by the status save and restore methods.
	 */
	public static TabHost tab_host;
	/**
	 * Both point at this activity from onCreate on, so other classes can reach it without a
	 * reference.
	 */
	public static EcontactMainActivity2 c;
	public static Context MAINCONTEXT;
	/**
	 * Created on the helper thread in onCreate, shown again by the upload and download menu items,
	 * and dismissed by onCreate, by the handler or by its own isFinishing check.
	 */
	public static ProgressDialog p;
	
	/**
	 * Set by the handler on a REFRESH message and cleared by the tab-change listener after it
	 * rebuilds that tab's screen, so each stale tab is rebuilt once.
	 */
	public static boolean uifreshFlag_XINMIN = false;
	public static boolean uifreshFlag_ZZJG = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this comes first.
		hideTitle();
		c = this;
		MAINCONTEXT = this;
	    
        //判断是否需要初始化数据库
        SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
	    // The flag is read here, before the import below stores "yes", so the dialog appears only
	    // on a launch that actually runs the import.
	    String writeToDBFlag = pref.getString("CONTACTER_TO_DATABASE", "");
        if("".equals(writeToDBFlag)){
	    	// ProgressDialog.show builds a Handler on the calling thread, so this thread needs its
	    	// own Looper. Looper.loop then keeps the thread alive until the dialog is dismissed.
	    	new Thread(){
				public void run() {
					Looper.prepare();
						p = ProgressDialog.show(EcontactMainActivity2.this, "模块初始化", "第一次运行初始化,请稍候...", true, true);
						p.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								Looper.myLooper().quit();
							}
						});
						// The import may have ended and this screen finished before the dialog came up.
						if (isFinishing()) {
							p.dismiss();
						}
					Looper.loop();
				}
			}.start();
	    }
	    
        //开启更新数据的进程
        startDataUpdateServiceByStart();
        startMonitorContactersService();
        
        Intent intent = new Intent(EcontactMainActivity2.this, SearchByXinMinActivity.class);
		startActivity(intent);
		// Finishing right after the hand-off keeps this screen out of the back stack.
		finish();
		// The import is done and this screen has finished, so its dialog goes too.
		if (p != null) {
			p.dismiss();
		}
        
        MyUtil.Log("Status", "EcontactMainActivity onCreate()");
	}

	private void hideTitle(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	 //开启后台监控联动记录监控程序
    private void startMonitorContactersService(){
        Intent i = new Intent(EcontactMainActivity2.this, MonitorContactersService.class);
        startService(i);
    }
	
    /**
     * Runs only while the flag is empty: it removes the existing workers, reads the contacts, and
     * writes them to the database. The flag becomes "yes" only after both steps succeed, so an
     * exception leaves it empty and the whole import runs again on the next launch.
     */
    private void startDataUpdateServiceByStart(){
    	SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
	    String writeToDBFlag = pref.getString("CONTACTER_TO_DATABASE", "");
        if("".equals(writeToDBFlag)){
        	MyUtil.Log("Status", "DataUpdateService  write to database");
        	DataManager dm = new DataManager(EcontactMainActivity2.this);
        	dm.removeAllWorkers();
    		List<Contacter> contacter_list;
			try {
				contacter_list = dm.getContacterList(getBaseContext());
				dm.writeContacterToDB(contacter_list);
				
				SharedPreferences.Editor myeditor = pref.edit();
		        myeditor.putString("CONTACTER_TO_DATABASE", "yes");
		        myeditor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    
	private void restoreStatus(){
		SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
		int selectedTab = pref.getInt("selectedTab", 0);
		String msg = pref.getString("msg", "");
		
		tab_host.setCurrentTab(selectedTab);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("quit", "");
		
		if(!"".equals(msg)){
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("通知");
			b.setMessage(msg);
			b.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			b.show();
			editor.putString("msg", "");
		}
		editor.commit();
	}
	
	private void saveStatus() {
		SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("selectedTab", tab_host.getCurrentTab());
		editor.putString("quit", "quit");
		editor.commit();
	}
	
    private void startBottomTab(){
    	setContentView(R.layout.pecontanct_main_layout_bottomtab);
    	
    	tab_host = getTabHost();
        TabHost.TabSpec ts1 = tab_host.newTabSpec("TAB_XINMIN");
        //在TAB标签可以添加图标
        ts1.setIndicator("按姓名",this.getResources().getDrawable(R.drawable.contacts_xingmin));
         //创建使用activity1做为内容，intent可以跳转到另外一个activity
        Intent intent1 = new Intent(this, SearchByXinMinActivity.class);
        ts1.setContent(intent1);
        tab_host.addTab(ts1);
        
        TabHost.TabSpec ts2 = tab_host.newTabSpec("TAB_ZZJG");
        //在TAB标签可以添加图标
        ts2.setIndicator("按分组",this.getResources().getDrawable(R.drawable.contacts_dept));
         //创建使用activity1做为内容，intent可以跳转到另外一个activity
        Intent intent2 = new Intent(this, SearchByZZJGExpandLstActivity.class);
        ts2.setContent(intent2);
        tab_host.addTab(ts2);
        
        TabHost.TabSpec ts3 = tab_host.newTabSpec("TAB_HIS");
        ts3.setIndicator("呼叫记录",super.getResources().getDrawable(R.drawable.call_log));
        Intent intent3 = new Intent(this,CallLogActivity.class);
        ts3.setContent(intent3);
        tab_host.addTab(ts3);
        
        tab_host.setCurrentTab(0);
        TabHost.OnTabChangeListener lst_ontabchg = new TabHost.OnTabChangeListener(){
        	public void onTabChanged(String tabId) {
        		if("TAB_ZZJG".equals(tabId)){
        			if(uifreshFlag_ZZJG){
        				MyUtil.Log("Status", " tab onchange");
        				uifreshFlag_ZZJG = false;
        				SearchByZZJGExpandLstActivity act = (SearchByZZJGExpandLstActivity) getCurrentActivity();
        				act.fillMainLayout();
        				act.restoreStatus();
        			}
        		}
        		
        		if("TAB_XINMIN".equals(tabId)){
        			if(uifreshFlag_XINMIN){
        				uifreshFlag_XINMIN = false;
        				SearchByXinMinActivity act = (SearchByXinMinActivity) getCurrentActivity();
        				act.initView();
        				act.initAutoCompleteListener();
        				act.restoreStatus();
        			}
        		}
        	}
        };
        tab_host.setOnTabChangedListener(lst_ontabchg);
    }

	/**
	 * A Handler built with no looper binds to the looper of the thread that creates it, here the
	 * thread that first loads this class.
	 */
	public static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Every message closes the dialog, including the empty ones (what 0) sent by the menu
			// threads.
			if(p != null) p.dismiss();
			int tabId = tab_host.getCurrentTab();
			
			//更新UI
			if(Constant.REFRESH == msg.what){
				uifreshFlag_XINMIN = true;
				uifreshFlag_ZZJG = true;
				// Example: on tab 0 the host switches to 1 and back to 0, firing onTabChanged
				// twice. That rebuilds the group tab, then the name tab, and clears both flags. On
				// tab 2 nothing switches, so the flags stay set until those tabs are opened.
				if(tabId == 0){
					tab_host.setCurrentTab(1);
					tab_host.setCurrentTab(0);
				}else if(tabId == 1){
					tab_host.setCurrentTab(0);
					tab_host.setCurrentTab(1);
				}
			}
		}
	};
    
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.pecontact_layout, menu);
	    // Returning true makes the inflated menu visible.
	    return true;
	}
	
	/**
	 * Only id 1 builds a dialog: the About layout with a Close button that cancels it.
	 */
	protected Dialog onCreateDialog(int id){
		AlertDialog.Builder builder = null;
		LayoutInflater factory = LayoutInflater.from(this);
		final View settingView = factory.inflate(R.layout.pecontanct_about_layout, null);
		
		switch(id){
			case 1:
				builder = new AlertDialog.Builder(this);
				builder.setTitle("关于");
				builder.setView(settingView);
				builder.setNegativeButton("关闭", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
		        }) ; 
				break;
			default:
				break;
		}
		return builder.create();
	}
	
	/**
	 * Upload and download do their DataManager work on the main thread after showing p. A thread
	 * then waits five seconds and sends an empty message, whose only effect in the handler is
	 * dismissing p.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.newContacter){
			Intent intent = new Intent(this, NewContacterActivity.class);
			startActivity(intent);
		}else if(item.getItemId() == R.id.upload){
			p.show();
			DataManager dataManager = new DataManager(this.getBaseContext());
			String userid = "12300000000";
			dataManager.uploadContacter(userid);
			
			//睡眠5秒，去掉progressdialog
			new Thread(){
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
		}else if(item.getItemId() == R.id.download){
			p.show();
			List<Contacter> contacter_list = new ArrayList<>();
			DataManager dataManager = new DataManager(this.getBaseContext());
			//下载地址
			String urlPager = "https://contacts.example/pcontact/download.jsp?userID=";
			String userid = "12300000000";
			urlPager = urlPager + userid;
			// The downloaded list goes straight into the database through insertContacter.
			dataManager.insertContacter(dataManager.downLoadContacterList(urlPager));
			
			//睡眠5秒，去掉progressdialog
			new Thread(){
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
	}
	
	
	/**
	 * The quit marker is written on every stop; saveStatus writes the same value and restoreStatus
	 * clears it.
	 */
	protected void onStop() {
		SharedPreferences pref = getSharedPreferences("econtactPref2",
				MODE_PRIVATE);
		SharedPreferences.Editor myeditor = pref.edit();
        myeditor.putString("quit", "quit");
        myeditor.commit();
		
		super.onStop();
	}
	
}
