/*
 * Runs a background service that periodically checks a contacts server for a newer directory and
 * downloads it into one of two local tables. onStartCommand schedules a CheckLatestUpdateTask on a
 * Timer and hands it this service and its handler. update() calls confiremUpdate() to compare
 * timestamps, parses the contact list and sets counter to the number of records stored. The
 * handler then reads counter to ask the main activity to refresh, and either shows a notice or,
 * when the "quit" preference is set, saves it as "msg" for the activity to show later. The
 * econtactPref preferences are the state shared with EcontactMainActivity.
 */
package com.ixmevan.econtact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 后台同步通讯录数据的 Service
 * */
public class DataUpdateService extends Service {
	// 登录用户信息
	private String username;
	private String pwd;
	private ProgressDialog progressDialog;

	/**
	 * Number of contact records accepted by the last update(). Zero suppresses both the refresh
	 * and the notice, and a failed update resets it to 0.
	 */
	private int counter = 0;
	private Timer timer;
	/**
	 * The dismiss, dialog and preference logic after the switch runs for every message, not only
	 * UPDATE_DATA.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.UPDATE_DATA:
				/* CheckLatestUpdateTask has already run update() on its timer thread */
				/* 有数据更新时通知界面刷新 */
				if (counter != 0) {
					SharedPreferences pref = getSharedPreferences(
							"econtactPref", MODE_PRIVATE);
					String quit = pref.getString("quit", "");
					// The refresh is skipped only when the main activity has recorded "quit" in
					// onPause or onStop.
					if (!"quit".equals(quit)) {
						Message msg2 = EcontactMainActivity.handler
								.obtainMessage();
						msg2.what = Constant.REFRESH;
						EcontactMainActivity.handler.sendMessage(msg2);
					}
				}
				break;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
			String quit = pref.getString("quit", "");
			// An empty "quit" means the main activity is in the foreground, so the notice is shown
			// at once on its static instance.
			if ("".equals(quit)) {
				if (counter != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							EcontactMainActivity.c);
					builder.setTitle("通知");
					builder.setMessage("完成  "
							+ counter
							+ " 位同事通讯录信息更新,数据保持最新.请放心使用!");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							});

					builder.show();
				}
			} else {
				// 程序已退出到后台，保存消息待下次显示
				if (counter != 0) {
					// The saved text is shown and cleared by EcontactMainActivity in restoreStatus
					// or onResume.
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(
							"msg",
							"完成  "
									+ counter
									+ " 位同事信息更新,数据保持最新.请放心使用!");
					editor.commit();
				}
			}
		}
	};
	private IBinder binder = new DataUpdateServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		initService();
	}

	private void initService() {
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		username = pref.getString("username", "");
		pwd = pref.getString("pwd", "");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding replaces the credentials read in onCreate with intent extras, though update()
		// rereads them from preferences.
		username = intent.getStringExtra("userName");
		pwd = intent.getStringExtra("pwd");
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int rst = super.onStartCommand(intent, flags, startId);
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		String currentTable = pref.getString("currentTable", "");
		// No current table means the first run: a progress dialog is shown on the main activity
		// and existing workers are removed before any download, and the handler dismisses the
		// dialog afterwards.
		if ("".equals(currentTable)) {
			progressDialog = ProgressDialog.show(EcontactMainActivity.c,
					"程序初始化", "第一次运行初始化,请稍候...", true, true);
			/* 第一次运行时清空已有数据 */
			DataManager dm = new DataManager(this);
			dm.removeAllWorkers();
		}
		// Cancelling the previous timer keeps a single check schedule when the service is started
		// again, as the sync menu item does.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		CheckLatestUpdateTask updateCheckTask = new CheckLatestUpdateTask(
				handler, this);
		// 同步周期，单位为分钟
		long update_period = pref.getInt("syncperiod", Constant.DEFAULT_UPDATE_PERIOD) * 60 * 1000;
		// The first check runs after 1 ms; with syncperiod 30 the period is 30 * 60 * 1000 =
		// 1,800,000 ms.
		timer.schedule(updateCheckTask, 1, update_period);
		return rst;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 比较服务器与本地的最后更新时间，判断是否需要更新
	 * */
	private boolean confiremUpdate() {
		// Stays false unless no local timestamp exists or the local one is earlier than the
		// server's; any failure in the request, JSON or date parsing leaves it false, so that
		// round downloads nothing.
		boolean flag = false;
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		String url = "https://www.contacts-server.example/clientLogIn.do?username="
				+ URLEncoder.encode(username) + "&pwd=" + URLEncoder.encode(pwd);

		DataManager dm = new DataManager(this);
		try {
			String userInf = dm.request(url);
			JSONObject jsonObject = new JSONObject(userInf);
			String serverlatestUpdate = jsonObject.getString("latestupdate");
			SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
			String clientLatestUpdateTime = pref.getString("latestUpdateTime",
					"");
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			if ("".equals(clientLatestUpdateTime)) {
				flag = true;
			} else {
				Date localUpdateDate = format.parse(clientLatestUpdateTime);
				Date serverUpdateDate = format.parse(serverlatestUpdate);
				if (localUpdateDate.compareTo(serverUpdateDate) < 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 从服务器下载通讯录并写入当前未使用的表
	 * */
	public void update() {
		// Reset first so a skipped round reports zero to the handler.
		counter = 0;
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		username = pref.getString("username", "");
		pwd = pref.getString("pwd", "");
		if (confiremUpdate()) {
			String url = "https://www.contacts-server.example/query.do?username="
					+ URLEncoder.encode(username)
					+ "&pwd=" + URLEncoder.encode(pwd);
			DataManager dm = new DataManager(this);
			String usingTable = "";
			try {
				String content = dm.requestWithDecompress(url);
				MyUtil.Log("Status", content + "");
				JSONObject jsonObject = new JSONObject(content);
				String serverlatestUpdate = jsonObject.getString("latestupdate");
				// These lookups throw JSONException when a key is absent, aborting before any
				// table or preference is written.
				jsonObject.getString("result");
				jsonObject.getString("isavailble");
				String contactlist = jsonObject.getString("contactlist");
				SharedPreferences.Editor editor = pref.edit();
				String currentTable = pref.getString("currentTable", "");
				// 在两张表之间切换，新数据写入当前未使用的表
				if ("".equals(currentTable)) {
					usingTable = "contacttable";
				} else if ("contacttable".equals(currentTable)) {
					usingTable = "contacttablestandby";
				} else if ("contacttablestandby".equals(currentTable)) {
					usingTable = "contacttable";
				}
				// 每位同事以";"分隔，字段以","分隔
				String[] workers = contactlist.split(";");
				if (workers != null) {
					List<Worker> workerlist = new ArrayList<Worker>(
							workers.length);
					for (int i = 0; i < workers.length; i++) {
						Worker worker = new Worker();
						String[] tmpt = workers[i].split(",");
						// A record needs at least five fields: "a,b,c,d,e" is stored with an empty
						// email and counted, "a,b,c,d,e,f" takes f as email, and "a,b,c,d" is
						// skipped without counting.
						if (tmpt.length > 4) {
							counter++;
							worker.setName(tmpt[0]);
							worker.setDepartment(tmpt[1]);
							/* 手机号码为加密传输，需要解密 */
							worker.setMobile(CipherUtils.decryptPhone(tmpt[2]));
							worker.setShortphonnumber(tmpt[3]);
							worker.setPinyin(tmpt[4]);
							if (tmpt.length > 5) {
								worker.setEmail(tmpt[5]);
							} else {
								worker.setEmail("");
							}
							worker.setSearchcounts(0);
							workerlist.add(worker);
						}
					}
					dm.updateWorks(workerlist, usingTable);
					// The call log's worker map is rebuilt on another thread once the new rows are
					// written.
					new Thread(new Runnable() {

						@Override
						public void run() {
							CallLogActivity.list = new DataManager(
									DataUpdateService.this).getWorkerMap();
						}
					}).start();
				}
				// The timestamp and table switch are committed only after updateWorks returns, so
				// an exception keeps the old table active and the next round tries again.
				editor.putString("latestUpdateTime", serverlatestUpdate);
				editor.putString("currentTable", usingTable);
				editor.commit();
			} catch (Exception e) {
				counter = 0;
				e.printStackTrace();
			}
		}
	}

	/**
	 * 绑定时用于获取 Service 实例
	 * */
	public class DataUpdateServiceBinder extends Binder {

		/**
		 * Lets a bound client reach update() and the handler on this same running instance.
		 */
		public DataUpdateService getService() {
			return DataUpdateService.this;
		}
	}

}
