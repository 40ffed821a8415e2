/*
 * Keeps a local copy of the colleague directory in step with a remote server. On start, if the
 * "CONTACTER_TO_DATABASE" flag in econtactPref2 is empty, it copies the device contacters into the
 * database and sets the flag. A bound client gets the service object and calls update(). update()
 * asks the server whether its data is newer than the stored latestUpdateTime, downloads the list,
 * writes it to whichever of two tables is not current, and records that table and the time. On
 * UPDATE_DATA, handler reads the counter left by update() and reports to the main activity at once
 * or through a stored "msg" string, depending on the "quit" flag.
 */
package com.ixmevan.pecontact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixmevan.econtact.Worker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DataUpdateService extends Service {
	
	private String username;
	private String pwd;
	private IBinder binder = new DataUpdateServiceBinder();
	/**
	 * Number of workers parsed by the last update(); reset to 0 at its start and on any failure,
	 * and read by handler to decide whether anything is reported.
	 */
	private int counter=0;
	private  ProgressDialog p;

	public Handler handler=new Handler(){
		
	@Override
	public void handleMessage(Message msg){
		
		
	
		switch(msg.what){
		case Constant.UPDATE_DATA:
			SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
			// CheckLatestUpdateTask has already run update() on its own thread.
			if(counter!=0){
				// A REFRESH is posted to EcontactMainActivity.handler, so its tabs reload, only
				// while the activity has not written "quit" in onPause/onStop.
				String quit = pref.getString("quit", "");	
				if("quit".equals(quit)){
				}else{
				Message msg2 = EcontactMainActivity.handler.obtainMessage();
				msg2.what = Constant.REFRESH; // 重现开启界面
				EcontactMainActivity.handler.sendMessage(msg2);
				}
			}
			break;
			
			
		default:
			break;
		}
		
		// Any message closes the first-run progress dialog if one was shown.
		if(p!=null){
			p.dismiss();
		}
		
		
		// An empty quit flag means the activity is in the foreground, so the result is shown at
		// once on EcontactMainActivity.c; any other value stores the text under "msg", which the
		// activity's onResume or restoreStatus shows and clears.
		SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
		String quit = pref.getString("quit", "");	
		if("".equals(quit)){
	
	    if(counter!=0){
		AlertDialog.Builder builder = new AlertDialog.Builder(EcontactMainActivity.c);
		builder.setTitle("通知");
		builder.setMessage("完成  " + counter + " 位同事通讯录信息更新,数据保持最新.请放心使用!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	  }
		}else{
		if(counter!=0){			
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("msg", "完成  " + counter + " 位同事信息更新,数据保持最新.请放心使用!");
			editor.commit();
		}
		}

	}
	};
	/*
	 * Called by the system when the service is first created. Do not call this method directly.
	*/
	@Override
	public void onCreate(){
	 super.onCreate();	
	 initService();
	}
	
    /**
     * Loads the saved credentials from econtactPref; onBind and update() later overwrite them.
     */
    private void initService(){
    	
    	SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
    	username = pref.getString("username", "");
    	pwd=pref.getString("pwd","");
    }
	// 返回一个IBinder对象客户端与Service之间进行通信.
	@Override
	public IBinder onBind(Intent intent) {
	    // The binding intent's extras replace the stored credentials, giving null when an extra is
	    // absent; update() reloads them from preferences before any request.
	    this.username = intent.getStringExtra("userName");
	    this.pwd = intent.getStringExtra("pwd");
	   
		return binder;
	}
	
	@Override
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
		
	}
	
	public int onStartCommand(Intent intent,int flags, int startId){
		
			MyUtil.Log("Status", "DataUpdateService onStartCommand()");
			
			int rst = super.onStartCommand(intent, flags, startId);
			
			SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
			
			
			String writeToDatabase = pref.getString("CONTACTER_TO_DATABASE", "");
			
			// The flag is set to "yes" only after writeContacterToDB returns, so a failed import
			// is retried on the next start.
			if("".equals(writeToDatabase)){
				MyUtil.Log("Status", "DataUpdateService  write to database");
				// Uses the activity held in EcontactMainActivity.c as the window context, so that
				// activity must have been created first.
				p = ProgressDialog.show(EcontactMainActivity.c, "程序初始化", "第一次运行初始化,请稍候...", true, true);
				DataManager dm = new DataManager(this);
			    dm.removeAllWorkers();
			    try{
			    	  List<Contacter> contacterList = dm.getContacterList(getBaseContext());
			    	  dm.writeContacterToDB(contacterList);
			      SharedPreferences.Editor editor = pref.edit();
					editor.putString("CONTACTER_TO_DATABASE", "yes");
					editor.commit();
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
			    if(p!=null){
					p.dismiss();
				}
			}
			
			MyUtil.Log("Status", "DataUpdateService writeToDatabase " + writeToDatabase);
		  return rst;
	} 

	

	
	// use for bind service only
	public class DataUpdateServiceBinder extends Binder{
    	/*
    	 * return instance of DataUpdateService so client can call
    	 * public method
    	 * */
        public DataUpdateService getService(){
        	
        	return DataUpdateService.this;
        }	
    }
	

	
	/**
	 * Returns true when no local time is stored, or when the local time parses earlier than the
	 * server's "latestupdate", both in yyyy-MM-dd HH:mm:ss; e.g. a local time one second earlier
	 * gives compareTo < 0 and true. Any request, JSON or parse failure returns false, so no update
	 * happens.
	 */
	private boolean confiremUpdate(){
		boolean flag=false;
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		// Credentials are URI-encoded so characters such as & or spaces cannot break the query
		// string.
		String url="https://contacts.example/clientLogIn.do?username="+Uri.encode(username)+"&pwd="+Uri.encode(pwd);
			DataManager dm =new DataManager(this);
				try {
					String userInf = dm.request(url);
					JSONObject jsonObject = new JSONObject(userInf);
					String serverlatestUpdate = jsonObject.getString("latestupdate");
					SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
			        String clientLatestUpdateTime = pref.getString("latestUpdateTime", "");
			        SimpleDateFormat format = new SimpleDateFormat(dateFormat);		        
			        if("".equals(clientLatestUpdateTime)){
			        	flag=true;
			        }else{
			        Date localUpdateDate = format.parse(clientLatestUpdateTime);
			        Date serverUpdateDate = format.parse(serverlatestUpdate);
			        if(localUpdateDate.compareTo(serverUpdateDate)<0){
			        	flag=true;
			        }
			       }
				} catch (Exception e) {
					e.printStackTrace();
		
				}
			
		return flag;
	}
	
	
	/**
	 * Resets counter, reloads the credentials, and downloads and stores the list only when
	 * confiremUpdate() reports newer server data.
	 */
	public void update() {
		
		// clear the counter
		counter=0;
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);	
		username = pref.getString("username", "");
		pwd = pref.getString("pwd", "");
		
		
		if(confiremUpdate()){
		String url="https://contacts.example/query.do?username="+Uri.encode(username)+"&pwd="+Uri.encode(pwd);
		DataManager dm =new DataManager(this);
		try{      
		
			String usingTable="";// indicate current using table
		    
			String content = dm.requestWithDecompress(url);
			
			JSONObject jsonObject = new JSONObject(content);
			String serverlatestUpdate = jsonObject.getString("latestupdate");
			// These values are discarded, but getString throws when a key is missing, which aborts
			// the update before anything is written.
			jsonObject.getString("result");
			jsonObject.getString("isavailble");	
			String contactlist = jsonObject.getString("contactlist");
		
			// update database
			SharedPreferences.Editor editor = pref.edit();
			
		
			// The two tables alternate: empty or "contacttablestandby" selects "contacttable", and
			// "contacttable" selects "contacttablestandby", so new data goes into the table not in
			// use.
			String currentTable = pref.getString("currentTable", "");
			
			if("".equals(currentTable)){
			usingTable="contacttable";
					}else if("contacttable".equals(currentTable)){
					usingTable="contacttablestandby";
					}else if("contacttablestandby".equals(currentTable)){
					usingTable="contacttable";
			}
			
			// Records are split on ";" and fields on ","; a record needs at least five fields or
			// it is skipped uncounted, e.g. "A,B,1,2,p;bad" yields one worker and counter 1.
			String[] workers = contactlist.split(";");
			if(workers!=null){
				List<Worker> workerlist = new ArrayList<Worker>(workers.length);
				for(int i=0;i<workers.length;i++){
					Worker worker = new Worker();
					String tmpt[] = workers[i].split(",");
					if(tmpt.length>4){
					counter++;
					worker.setName(tmpt[0]);
					worker.setDepartment(tmpt[1]);
					worker.setMobile(tmpt[2]);
					worker.setShortphonnumber(tmpt[3]);
					worker.setPinyin(tmpt[4]);
					workerlist.add(worker);
			}
					}
			
			dm.updateWorks(workerlist,usingTable);
			
			// Rebuilds CallLogActivity.list from the database on a separate thread, so update()
			// does not wait for it.
			new Thread(new Runnable(){
				public void run(){
					CallLogActivity.list  = new DataManager(DataUpdateService.this).getContacterMap();  
				}
				}).start();
				
		}

			
			// The time and table are saved only after the write succeeds; an exception skips them
			// and zeroes counter, so handler reports nothing.
			editor.putString("latestUpdateTime", serverlatestUpdate);
			editor.putString("currentTable", usingTable);
			editor.commit();
	} catch (Exception e) {
		counter=0;
		e.printStackTrace();
	}
		}
		
	}
}
