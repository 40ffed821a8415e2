/*
 * Shows a registration form and submits it. A click handler checks the form's fields in a fixed
 * order and shows the first failure in an alert. When every check passes it shows a progress
 * dialog and starts a worker thread, which sends the MD5-hashed passwords and URL-encoded names in
 * an HTTP request and stores the reply's "type" code in registRst. The thread then always posts
 * DEAL_REGIST to the main-thread handler, which closes the dialog and maps the code to a result
 * alert. On success the username and plain client password go back to the caller before the
 * activity finishes.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmevan.R;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class RegistActivity extends Activity {

    /**
     * Message code the worker thread posts when registration ends; handleMessage only reacts to
     * this value.
     */
    private static final int DEAL_REGIST = 1;

    private static final int DISSMISS_DIALOG = -1;

    private EditText pwdEditText1;

    private EditText pwdEditText2;

    private EditText pwdEditText3;

    private EditText pwdEditText4;

    private EditText userNameTextView;
    
    private EditText companyEditText;
    
    private Button registBtn;
    
    /**
     * Written by the click handler and then read by the worker thread; pwd2 holds the value of
     * pwdEditText3, not pwdEditText2. registRst is written on the worker thread and read on the
     * main thread only after the handler message arrives.
     */
    private String pwd1,pwd2,userName,registRst,company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Set before teardown so a handler message from a request that is still running does
        // nothing once the activity is gone.
        destroyed = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private ProgressDialog progressDialog;
    /**
     * Read by the handler, so a request that finishes after onDestroy shows no dialogs on a dead
     * window.
     */
    private boolean destroyed;

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs on the
     * main looper and may touch views. It dismisses the progress dialog before dispatching on
     * msg.what.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
          
                case DEAL_REGIST:
                    dealRegistRst() ;
                    break;
                default:
                    break;
            }
        }

    };
    
    private void initView() {
        setContentView(R.layout.econtanct_register_layout);
        userNameTextView= (EditText)findViewById(R.id.userNameEditText);
        pwdEditText1 = (EditText)findViewById(R.id.pwdEditText1);
        pwdEditText2= (EditText)findViewById(R.id.pwdEditText2);
        pwdEditText3 = (EditText)findViewById(R.id.pwdEditText3);
        pwdEditText4= (EditText)findViewById(R.id.pwdEditText4);
        companyEditText=(EditText)findViewById(R.id.companyNameText);
        registBtn=(Button)findViewById(R.id.registBtn);
        
        // Checks run in order and only the first failure is reported: empty username, empty client
        // password, empty admin password, either confirmation mismatch, then identical client and
        // admin passwords. Because pwdEditText2 must equal a non-empty pwdEditText1, the
        // confirmation fields cannot be empty once the mismatch check passes.
        View.OnClickListener registLster =new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if("".equals(userNameTextView.getText().toString())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
                    builder.setTitle("错误");
                    builder.setMessage("企业用户名不能为空!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
                    builder.show();
                }else if("".equals(pwdEditText1.getText().toString())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
                    builder.setTitle("错误");
                    builder.setMessage("手机客户端密码不能为空!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
                    builder.show();
                }else if("".equals(pwdEditText3.getText().toString())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
                    builder.setTitle("错误");
                    builder.setMessage("后台管理密码不能为空!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
                    builder.show();
                }else if(!pwdEditText1.getText().toString().equals(pwdEditText2.getText().toString())
                        || !pwdEditText3.getText().toString().equals(pwdEditText4.getText().toString())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
                    builder.setTitle("错误");
                    builder.setMessage("两次输入的密码不一致!");
                    builder.setPositiveButton("确定", null);
                    builder.show();
                }else if(pwdEditText1.getText().toString().equals(pwdEditText3.getText().toString())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
                    builder.setTitle("错误");
                    builder.setMessage("手机客户端密码和后台管理密码不能相同!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
                    builder.show();
                }
                else{
                    userName=userNameTextView.getText().toString();
                    pwd1=pwdEditText1.getText().toString();
                    pwd2=pwdEditText3.getText().toString();
                    company=companyEditText.getText().toString();
                    // All four inputs are joined and lowercased so that one MyUtil.sqlInjectCheck
                    // call covers every field. A true result aborts before any dialog or thread
                    // starts.
                    String tmptStr=userName + pwd1 + pwd2+company;
                    tmptStr=tmptStr.toLowerCase();
                    if(new MyUtil().sqlInjectCheck(tmptStr)){
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
                        builder.setTitle("错误");
                        builder.setMessage("输入包含非法字符!");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                
                            }
                        });
                        builder.show();
                        return;
                    }
                    // Indeterminate and not cancelable (last argument false), so the user cannot
                    // leave the dialog until the handler dismisses it.
                    progressDialog = ProgressDialog.show(RegistActivity.this, "注册", "注册当中,请稍候...", true, false);
                    
                    // The request runs off the main thread. Its result is handed back only through
                    // registRst and the handler message sent in the finally block.
                    new Thread() {
                        public void run() {
                            DataManager dm = new DataManager(RegistActivity.this);
                            
                                try {
                                    // Only the MD5 hashes of both passwords go into the request.
                                    // The plain pwd1 stays in the field and is later returned by
                                    // afterRegiste.
                                    String code_clientpwd=CipherUtils.MD5Encode(pwd1);
                                    String code_serverpwd=CipherUtils.MD5Encode(pwd2);
                                    // Spaces are stripped from the shared field, so the request
                                    // and the later result extra both use the stripped name, e.g.
                                    // "acme co" becomes "acmeco".
                                    userName=userName.replace(" ", "");
                                    // Username and company are URL-encoded as UTF-8. The hashes
                                    // are put in as they are.
                                    String url="https://www.contacts.example/registerUser.do?username=" + URLEncoder.encode(userName, "UTF-8")+ "&company=" + URLEncoder.encode(company, "UTF-8")+ "&clientPassword=" + code_clientpwd + "&password="+ code_serverpwd;
                                    
                                    String content = dm.request(url);
                                    JSONObject jsonObject = new JSONObject(content);
                                    // The reply must be a JSON object with a string "type". A
                                    // parse failure or a missing key falls through to the generic
                                    // catch and becomes "-3".
                                    String result = jsonObject.getString("type");
                                    registRst=result;
                                    Log.i("Application MSG", result);
                                }catch(ConnectException e){
                                    registRst="-2";
                                }catch(UnknownHostException e){
                                    registRst="-2";
                                }catch(SocketException e){
                                    registRst="-2";
                                }catch(ConnectTimeoutException e){
                                    registRst="-2";
                                }catch(NoSuchAlgorithmException e){
                                    registRst="-2";
                                }catch (Exception e) {
                                    e.printStackTrace();
                                    registRst="-3";
                                }finally {
                                    Message msg = handler.obtainMessage();
                                    msg.what = DEAL_REGIST;
                                    handler.sendMessage(msg);
                                }
                            
                        }
                    }.start();
                }
            } 
               
        };
        registBtn.setOnClickListener(registLster);
    }
    
    /**
     * Puts the extras on the intent that started this activity and returns it with result code 1,
     * so the caller's onActivityResult receives the stripped username and plain client password.
     */
    private void afterRegiste(){
        Intent intent = getIntent();  
        intent.putExtra("username", userName);  
        intent.putExtra("pwd", pwd1);
        setResult(1, intent);  
        finish();
    }
    /**
     * Runs on the main thread after the progress dialog is dismissed. "1" means success, and only
     * that alert's button calls afterRegiste to finish. "-1" is a taken username, "-2" a network
     * failure and "-3" anything else. Any other code, such as "0", shows no dialog and leaves the
     * form open.
     */
    private void dealRegistRst(){
        if("1".equals(registRst)){
            AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
            builder.setTitle("注册成功");
            builder.setMessage("请登录 www.contacts.example 提交通讯录文件.");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    afterRegiste();
                }
            });
            builder.show();
        }else if("-1".equals(registRst)){
            AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
            builder.setTitle("注册失败");
            builder.setMessage("企业用户名已经被使用,请重新输入!");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            });
            builder.show();
        }else if("-2".equals(registRst)){
            AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
            builder.setTitle("注册失败");
            builder.setMessage("网络异常!");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            });
            builder.show();
        }else if("-3".equals(registRst)){
            AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
            builder.setTitle("注册失败");
            builder.setMessage("未知错误!");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            });
            builder.show();
        }
    }
}
