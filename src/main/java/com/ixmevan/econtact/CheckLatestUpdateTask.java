/*
 * Timer task that signs in with the stored username and password and checks the server's update
 * time against the stored one. When the server data is newer, it runs the data update on the timer
 * thread and then sends UPDATE_DATA to the handler. The context passed to the constructor must be
 * a DataUpdateService, because update is called through a cast. A failed sign-in, marked by result
 * -1, stores -1 under isremenberme instead.
 */
package com.ixmevan.econtact;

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

/**
 * 定时请求数据库信息是否有更新
 *
 */
public class CheckLatestUpdateTask extends TimerTask {
    
    private Context context;
    
    private Handler handler;
    
    private String username;
    private String pwd;
    
    public CheckLatestUpdateTask(Handler _handler, Context _context){
        this.handler = _handler;
        this.context = _context;
    }
    
    @Override
    public void run() {
        boolean needUpdate = false;
        
        // Credentials are re-read on every run, so a changed login applies from the next run.
        SharedPreferences pref = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
        username= pref.getString("username", "");
        pwd = pref.getString("pwd", "");
        
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        String url = "https://www.company.example/clientLogIn.do?username=" + Uri.encode(username)
                + "&pwd=" + Uri.encode(pwd);
        
        
        DataManager dm = new DataManager(context);
        try {
            String userInf = dm.request(url);
            
            JSONObject jsonObject = new JSONObject(userInf);
            String result = jsonObject.getString("result");
            SharedPreferences.Editor editor=pref.edit();
            if("-1".equals(result)){
                editor.putString("isremenberme", "-1");
                editor.commit();
            }else{
                
                String serverlatestUpdate = jsonObject.getString("latestupdate");
                String clientLatestUpdateTime = pref.getString("latestUpdateTime", "");
                
                SimpleDateFormat format = new SimpleDateFormat(dateFormat);
                // An empty stored time means no update has run yet, so an update is forced without
                // parsing.
                if("".equals(clientLatestUpdateTime)){
                    //还没有更新过
                    needUpdate = true;
                }else{
                    Date localUpdateDate = format.parse(clientLatestUpdateTime);
                    Date serverUpdateDate = format.parse(serverlatestUpdate);
                    // Both strings use the same pattern; e.g. local 08:00:00 and server 09:30:00
                    // on the same day compare below zero and trigger an update, while equal times
                    // do not.
                    if(localUpdateDate.compareTo(serverUpdateDate) < 0){
                        needUpdate = true;
                    }
                }
                if(needUpdate){
                    // The download runs here on the timer's thread; the handler only reports it.
                    ((DataUpdateService) context).update();
                    Message msg = handler.obtainMessage();
                    msg.what = Constant.UPDATE_DATA;
                    handler.sendMessage(msg);
                    Log.i("ApplicationStatus", "Sended update msg.");
                }
            }
        } catch (Exception e) {
            // Network, JSON, date parse and cast failures all end up here; the run stops and no
            // message is sent.
            e.printStackTrace();
        }
    }

}
