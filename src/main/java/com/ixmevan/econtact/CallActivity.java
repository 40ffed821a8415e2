/*
 * Shows one colleague's call history, received as a CallLogs extra named callLogs: name,
 * department, mobile, short number, an optional email and a list of individual calls. It also
 * wires the call and SMS buttons. onCreate must hide the title before setting the layout. initView
 * reads the extra and then hands it to initListener, which captures the mobile and short number
 * for the click handlers. The call button either dials the mobile directly or, when a distinct
 * short number exists, asks through a dialog which of the two to dial.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixmevan.R;

/**
 * 电话详细Activity
 */
public class CallActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature only works before content is added, so hideTitle has to run ahead
        // of setContentView; swapping the two throws at runtime.
        hideTitle();
        setContentView(R.layout.econtanct_call_layout);
        
        initView();
    }
    
    /**
     * 隐藏标题
     */
    private void hideTitle(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    /**
     * 初始化界面
     */
    private void initView(){
        this.setTitle("企业通讯录  (www.company.example)");
        
        // The extra is required: CallLogActivity puts it under this same key, and every later line
        // dereferences it without a null check.
        final CallLogs callLogs = getIntent().getParcelableExtra("callLogs");
        
        //[开始]姓名
        TextView callViewName = (TextView)findViewById(R.id.callViewName);
        callViewName.setText(callLogs.getName());
        //[结束]姓名
        
        //[开始]部门
        TextView callViewDept = (TextView)findViewById(R.id.callViewDept);
        callViewDept.setText(callLogs.getDept());
        //[结束]部门
        
        //[开始]手机号码
        TextView callViewNum = (TextView)findViewById(R.id.callViewNum);
        callViewNum.setText(callLogs.getPhone());
        //[结束]手机号码
        
        //[开始]短号码
        TextView callViewShort = (TextView)findViewById(R.id.callViewShort);
        callViewShort.setText(callLogs.getShortNum());
        TextView email = (TextView) findViewById(R.id.email);
        // The email row is shown only for a non-null, non-empty address; otherwise it is set to
        // GONE, so it takes no space instead of showing blank.
        if(callLogs.getEmail() != null && !"".equals(callLogs.getEmail())){
            email.setText(callLogs.getEmail());
            email.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                }
            });
        }else{
            email.setVisibility(View.GONE);
        }
        //[结束]短号码
        
        callViewShort.setText(callLogs.getShortNum());
        
        //[开始]共有x条记录
        TextView callViewTotal = (TextView)findViewById(R.id.callViewTotal);
        // The count is the number of CallLog entries gathered for this contact, e.g. three calls
        // gives 共有3条记录.
        callViewTotal.setText("共有" + callLogs.getCallLogCount() + "条记录");
        //[结束]共有x条记录
        
        //[开始]电话记录列表
        ListView listView = (ListView)findViewById(R.id.callViewList);
        
        // Each row map from getCallLogs carries callDate, callDuration and callIcon; the from and
        // to arrays are matched by position, so the third key fills the icon view with a drawable
        // id.
        ListAdapter listAdapter = new SimpleAdapter(this, 
                callLogs.getCallLogs(),
                R.layout.econtanct_call_item, 
                new String[]{"callDate", "callDuration", "callIcon"}, 
                new int[]{R.id.callDate, R.id.callDuration, R.id.callIcon});
        listView.setAdapter(listAdapter);
        //[结束]电话记录列表
        
        initListener(callLogs);
    }
    /**
     * 开始拨打电话
     * @param num 电话号码
     */
    private void startPhoneCall(String num){
        // ACTION_CALL places the call at once without the dialer asking for confirmation, which
        // the platform allows only with the call-phone permission.
        Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:"+num));
        startActivity(myIntentDial);
    }
    /**
     * 初始化界面的监听器
     */
    private void initListener(CallLogs callLogs){
        final String phone = callLogs.getPhone();
        final String shortNum = callLogs.getShortNum();
        
        ImageView call = (ImageView)findViewById(R.id.callViewCall);
        call.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                //如果短号码存在，则让用户选择拨打哪个号码
                if(shortNum != null && !shortNum.equals("") && !shortNum.equals("null") && ! shortNum.equals(phone)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(CallActivity.this);
                    builder.setTitle("选择拨打电话");
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The item order fixes the meaning of which in the callback: index 0 is the
                    // mobile and index 1 is the short number.
                    builder.setItems(new String[]{phone, shortNum}, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String num = phone;
                            if(which == 1){
                                num = shortNum;
                            }
                            startPhoneCall(num);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog s = builder.create();
                    s.show();
                }else{
                    startPhoneCall(phone);
                }
            }
        });
        ImageView sms = (ImageView)findViewById(R.id.callViewSms);
        sms.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // SENDTO with an smsto URI opens a messaging app addressed to the mobile number;
                // the short number is not used for SMS here.
                Intent myIntentDial = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:"+phone));
                startActivity(myIntentDial);
            }
        });
        
    }
}
