/*
 * Reacts to phone state broadcasts. When the line goes idle it stops MonitorContactersService. For
 * a ringing or active call it looks the caller up first among workers, then among contacts, and
 * shows a large toast with department and name. Storing -1 under incallcatch switches all of this
 * off. execToast keeps re-showing the toast from a timer thread for about ten seconds after a
 * one-second delay.
 */
package com.ixmevan.econtact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevan.pecontact.Contacter;
import com.ixmevan.pecontact.MonitorContactersService;

import java.util.Timer;
import java.util.TimerTask;

public class CallStatusMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
        // A missing preference defaults to 1, so caller lookup stays on until -1 is stored.
        String incallCatch = pref.getString("incallcatch", "1");
        if("-1".equals(incallCatch)){
            return;
        }
        
        TelephonyManager phoneManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The state comes from TelephonyManager rather than the intent, so the idle branch runs
        // for any broadcast this receiver gets.
        int state=phoneManager.getCallState();  //得到当前通话状态         
        MyUtil.Log("Status", state + "...");
        if(state == TelephonyManager.CALL_STATE_IDLE){
            Intent mService = new Intent(context, MonitorContactersService.class);
            context.stopService(mService);
        }else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {  

            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);  //获得来电号码
            DataManager dataManager = new DataManager(context);
            Worker worker = dataManager.searchWorker(incomingNumber);
            Contacter contacter = null;
            // Contacts are searched only when no worker matches, so a worker's name and department
            // take priority.
            if(worker == null){
                contacter = dataManager.searchContacter(incomingNumber);
            }
            
            
            String department = "";
            String name = "";
            if(worker != null){
                name = worker.getName();
                department = worker.getDepartment();
            }else if(contacter != null){
                name = contacter.getName();
            }
            // Unknown numbers get no toast; for a contact the department line stays empty.
            if(worker != null || contacter != null){
                String showMsg = "";
                //设定Toast的一些属性
                Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
                LinearLayout toastView = (LinearLayout) toast.getView();
                toastView.setBackgroundColor(Color.TRANSPARENT);//设置Toast背景
                toast.setGravity(Gravity.TOP | Gravity.LEFT, 12, 180);//设置位置
                
                TextView content = new TextView(context);
                // Two blank lines before each part push the text down inside the 400 by 300 box.
                showMsg = showMsg + "\n\n" + department + "\n\n" + name;
                content.setText(showMsg);//toast显示的内容
                content.setGravity(Gravity.CENTER);//居中
                content.setTextSize(25);//文字大小
                content.setTextColor(Color.MAGENTA);//文字颜色
                content.setLayoutParams(new LayoutParams(400, 300));//文本框大小比例为400 *300
                toastView.addView(content);
                execToast(toast);
                toast.show();
            }
        }
    }
    /**
     * toast的显示时间为指定时间(默认10秒)
     *
     * @param toast Toast
     */
    private void execToast(final Toast toast){
        final Timer timer= new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                long start = System.currentTimeMillis(); // 获取开始时间
                long delay = 10000; // 延迟时间
                // Calls show repeatedly until ten seconds have passed since the task began, then
                // cancels the timer and the toast; the task itself starts 1000 ms after
                // scheduling.
                do {
                    // 显示toast
                    toast.show();
                    if (System.currentTimeMillis() > start + delay) {
                        break;
                    }
                } while (true);
                timer.cancel();
                toast.cancel();
            }
       },1000);
    }
}
