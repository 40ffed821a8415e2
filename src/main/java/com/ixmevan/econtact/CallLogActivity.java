/*
 * Lists recent calls grouped per number, keeping only numbers that match a known worker, with the
 * most recent contact first. Each onResume clears both lists, rebuilds the adapter and starts a
 * thread. That thread reads the system call log, matches numbers against cached worker maps and
 * builds display rows. The results are posted back to the handler and copied into the fields, and
 * then message 2 refreshes the list and closes the progress dialog. Tapping a row looks up its
 * CallLogs by number and opens CallActivity with it.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * 所有电话记录
 *
 */
public class CallLogActivity extends Activity{
    /**
     * 电话记录
     */
    private Map<String, CallLogs> callLogs = new HashMap<String, CallLogs>();
    /**
     * 给ListView的数据
     */
    private ArrayList<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
    /**
     * 显示用ListView的Adapter
     */
    private BaseAdapter listAdapter;
    /**
     * 在初始化的时候显示进度条
     */
    private ProgressDialog dialog;
    
    /**
     * Created on the UI thread, so both the posted copy runnable and message 2 run there; because
     * they join the same queue in that order, the fields are filled before notifyDataSetChanged.
     */
    private Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                //数据初始化完毕
                listAdapter.notifyDataSetChanged();
                if(dialog != null){
                    dialog.dismiss();
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Static cache of the worker lookup maps, loaded on first use and shared by every instance;
     * entry 0 is read as the mobile map and entry 1 as the short-number map.
     */
    public static List<Map<String, Worker>> list;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.econtanct_call_log_layout);
        
        dialog = ProgressDialog.show(CallLogActivity.this, "加载呼叫记录", "请稍候...", true, false);
    }
    
    /**
     * 隐藏标题
     */
    private void hideTitle(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    /**
     * 每次执行之前初始化数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the loader starts, so a resumed screen does not carry over rows from the
        // previous load.
        callLogs.clear();
        data.clear();
        initView();
        
        //开启线程，载入数据
        new Thread(new Runnable(){
            public void run(){
                initData();
                // Sent after initData has posted its copy runnable to this same handler, so the
                // copy runs first.
                dataHandler.sendEmptyMessage(2);
            }
        }).start();
    }
    
    /**
     * 初始化数据
     */
    private void initData(){
        // Built on this loading thread; the list's own map and data change on the UI thread.
        final Map<String, CallLogs> callLogs = new HashMap<String, CallLogs>();
        final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        /**
         * 读取呼叫历史记录
         */
        final ContentResolver contentResolver = getContentResolver();
        // Sorting by date, newest first, means each CallLogs receives its calls newest first,
        // which toDisplayItem and compareTo rely on when they read entry 0.
        final Cursor cursor = contentResolver.query(android.provider.CallLog.Calls.CONTENT_URI,
              new String[] { android.provider.CallLog.Calls.NUMBER, // 电话号码
                             android.provider.CallLog.Calls.DURATION, //通话时长
                             android.provider.CallLog.Calls.DATE, // 通话日期
                             android.provider.CallLog.Calls.TYPE},// 通话类型
                      null, null, android.provider.CallLog.Calls.DATE + " DESC");// 按通话日期降序排列
        
        
        
        // Loaded only while still null; later loads in any instance reuse the same maps.
        if(list == null){
            list = new DataManager(this).getWorkerMap();
        }
        Map<String, Worker> mapMobile = list.get(0);
        Map<String, Worker> mapShortNumber = list.get(1);
        
        
        for(int i  = 0 ; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            //获取电话号码
            String callNumber = cursor.getString(0);
            
            //看看该号码是否是某个员工
            Worker worker = mapMobile.get(callNumber);
            // The mobile map is checked first, and the short-number map only when the full number
            // is unknown; numbers that match neither are skipped.
            if(worker == null){
                worker = mapShortNumber.get(callNumber);
            }
            
            if(worker != null){
                //如果不是某员工，则抛弃
                //该号码已存在确保只有一条
                CallLogs logs = callLogs.get(callNumber);
                // The key is the raw number from the log, so a colleague called on both the mobile
                // and the short number gets two separate entries.
                if(logs == null){
                    /*
                     * 参数依次是:号码、姓名(没有就是空),Mobile|ShortPhoneNumber
                     */

                    logs = new CallLogs(callNumber, worker.getName(), worker.getDepartment(), 
                            worker.getMobile(), worker.getShortphonnumber(),
                            worker.getEmail());
                    callLogs.put(callNumber, logs);
                }
                
                // Column indexes follow the projection: 3 is the type, 2 is the date in epoch
                // milliseconds read as text, and 1 is the duration; addCallLog takes them in type,
                // time, duration order.
                logs.addCallLog(cursor.getInt(3),//类型
                         Long.parseLong(cursor.getString(2)),//时间
                         cursor.getLong(1));//通话时长 
            }
        }
        cursor.close();
        
        /**
         *  显示
         */
        List<CallLogs> values = new ArrayList<CallLogs>(callLogs.values());
        //列重新排列
        Collections.sort(values);
        //当前日期
        Calendar nowDate = Calendar.getInstance();
        // One Calendar instant is shared, so every row's relative time is measured from the same
        // moment.
        for(CallLogs logs : values){
            data.add(logs.toDisplayItem(nowDate));
        }
        // Rows are built in locals off the UI thread and copied into the fields on the UI thread,
        // where the adapter reads the data list.
        dataHandler.post(new Runnable(){
            public void run(){
                CallLogActivity.this.callLogs.clear();
                CallLogActivity.this.callLogs.putAll(callLogs);
                CallLogActivity.this.data.clear();
                CallLogActivity.this.data.addAll(data);
            }
        });
    }
    
    /**
     * 初始化View
     */
    private void initView(){
        this.setTitle("企业通讯录  (www.company.example)");
        
        ListView callLogListView = (ListView)findViewById(R.id.callLogListView);
        // The adapter wraps the data field itself, which is why loads clear and refill that list
        // in place rather than replacing it; the keys match those made by toDisplayItem.
        this.listAdapter = new SimpleAdapter(this, data, R.layout.econtanct_call_log_item, new String[]{"num",
                "name", "time", "count", "type", "dept"}, new int[] {
                R.id.callLogNum, R.id.callLogName, R.id.callLogTime,
                R.id.callLogCount, R.id.callLogIcon, R.id.callLogDept });
        callLogListView.setAdapter(listAdapter);
        initListViewListener(callLogListView, callLogs);
    }
    
    /**
     * 初始化ListView的个别监听器(主要是关于打开电话详细的响应)
     */
    private void initListViewListener(ListView callLogListView, final Map<String, CallLogs> callLogs){
        //跳转到指定电话的通话明细记录页
        callLogListView.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                
                Intent intent = new Intent(CallLogActivity.this, CallActivity.class);
                Bundle bundle = new Bundle();
                // A row's num value is the calledNumber that also keys callLogs, so the lookup
                // returns the group the row was built from.
                bundle.putParcelable("callLogs", callLogs.get(item.get("num").toString()));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
