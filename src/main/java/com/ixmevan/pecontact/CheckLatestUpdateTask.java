/*
 * Timer task that logs in with the stored credentials and compares the server's latest update time
 * with the one saved on the device. If the server's data is newer, it runs the update on the timer
 * thread and then sends UPDATE_DATA to the handler. The context passed in must be a
 * DataUpdateService, since update() is called on it after a cast.
 */
package com.ixmevan.pecontact;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

import org.json.JSONObject;

public class CheckLatestUpdateTask extends TimerTask
{
	private Handler handler;
	private Context context;
	private String username;
	private String pwd;
	
	public CheckLatestUpdateTask(Handler _handler,Context _context){
		handler=_handler;
		context=_context;
	}
	@Override
	public void run() {
		boolean flag=false;
		SharedPreferences pref = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE); 
		username=pref.getString("username", "");
	    pwd=pref.getString("pwd", "");
		String dateFormat="yyyy-MM-dd HH:mm:ss";
		
		// Credentials come from the econtactPref file, defaulting to empty strings, and Uri.encode
		// escapes them for the query string.
		String url="https://www.contacts-demo.example/clientLogIn.do?username="+Uri.encode(username)+"&pwd="+Uri.encode(pwd);
		DataManager dm = new DataManager(context);
	    try {
			String userInf = dm.request(url);
			JSONObject jsonObject=new JSONObject(userInf);
			String result=jsonObject.getString("result");
			SharedPreferences.Editor editor = pref.edit();
			// A result of -1 means the login was rejected; the remember-me flag is switched off
			// and no update check follows.
			if("-1".equals(result)){
				editor.putString("isremenberme", "-1");
				editor.commit();
			}else{
				String serverlatestUpdate=jsonObject.getString("latestupdate");
				String clientLatestUpdateTime = pref.getString("latestUpdateTime", "");
				SimpleDateFormat format=new SimpleDateFormat(dateFormat);
				// An empty local timestamp means data was never fetched, so the update runs.
				// Otherwise both strings are parsed with the same pattern, and only a strictly
				// older local time triggers the update.
				if ("".equals(clientLatestUpdateTime)){
					flag=true;
				}
				else{
					Date localUpdateDate=format.parse(clientLatestUpdateTime);
					Date serverUpdateDate=format.parse(serverlatestUpdate);
					//localUpdateDate.compareTo(serverUpdateDate)  CompareTo: Value less than 0这个object小于传入到CompareTo里面的object 
					if(localUpdateDate.compareTo(serverUpdateDate)<0){
						flag=true;
					}
				}
				if(flag){
					// The download runs here, off the main thread; the handler only reports it.
					((DataUpdateService) context).update();
					Message msg = handler.obtainMessage();
					msg.what = Constant.UPDATE_DATA;
					handler.sendMessage(msg);
					Log.i("ApplicationStatus", "Sended update msg.");
				}
			}
		} catch (Exception e) {
			// Any failure from the request, JSON parsing, date parsing or the cast is printed and
			// ends the run without sending a message.
			e.printStackTrace();
		}
	}
}
