/*
 * Entry activity that never shows its login form: onCreate starts EcontactMainActivity2, calls the
 * empty initAD and finishes at once. It keeps the same form-building, result-code and handler
 * machinery as the other login screen, with "1", "-1" and "-2" in logInRst routed by the handler
 * after LOGIN_DEALWITH. Nothing in onCreate calls initView or either validation method, so those
 * paths run only if something else invokes them.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixmevan.R;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class Main2 extends Activity {
	private String username,pwd,md5_pwd;
	private Button btn,signAcountBtn;
	private EditText nameEditText,pwdEditText;
	private CheckBox remberMeCheckBox;
	private ProgressDialog p;
	private final int CANCEL_DIALOG=1;
	private final int LOGIN_DEALWITH=2;
	private final int AFGER_REGIST=3;
	private String lastUserName;
	private String logInRst;
	private boolean autoLogIn=false;
	
	/**
	 * Handler tied to the constructing thread; any LOGIN_DEALWITH it receives dismisses p, so p
	 * has to be showing first.
	 */
	public Handler handler=new  Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case CANCEL_DIALOG:
    			p.dismiss();
				break;
    		case LOGIN_DEALWITH:    			
    			p.dismiss();
    			dealWithLogInRst();
    		// The LOGIN_DEALWITH case falls through into this no-op default.
    		default:
				break;
			}
    	}
    };
    
    /**
     * Codes outside "1", "-1" and "-2", null included, produce no navigation and no alert.
     */
    private void dealWithLogInRst(){
    	if("1".equals(logInRst)){
    		Intent mainIntent=new Intent(Main2.this, EcontactMainActivity.class);
			startActivity(mainIntent);
			Main2.this.finish(); 
    	}
    	else if("-1".equals(logInRst)){
    		Builder builder=new AlertDialog.Builder(Main2.this);
    		builder.setTitle("登录失败");
    		builder.setMessage("用户名或密码错误!");
    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
    		builder.show();
    	}
    	else if("-2".equals(logInRst)){
    		Builder builder=new AlertDialog.Builder(Main2.this);
    		builder.setTitle("登录失败");
    		builder.setMessage("网络异常!");
    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
    		builder.show();
    	} 	
    }
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The next screen starts before finish(), so the task is never left without an activity;
		// this activity sets no content view of its own.
		Intent mainIntent=new Intent(Main2.this, EcontactMainActivity2.class);
		startActivity(mainIntent);
		initAD();
		Main2.this.finish(); 
	}
	
	/**
	 * Unlike onCreate, this method goes to EcontactMainActivity rather than EcontactMainActivity2.
	 */
	public void noValidateLogin(){
		Intent mainIntent=new Intent(Main2.this, EcontactMainActivity.class);
		startActivity(mainIntent);
		Main2.this.finish(); 
	}
	
	private void autologInValidate(){
		p = ProgressDialog.show(Main2.this,"登录", "请稍候...", true, false);
		// The finally block posts the result message on every exit, including the early returns in
		// the network catches. Exceptions other than those four only print a trace and keep the
		// previous logInRst.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataManager dm=new DataManager(Main2.this);
				String url="https://www.contacts-app.example/clientLogIn.do?username="+username+"&pwd="+pwd;
				try {
					JSONObject jo = null;
			    	String content=dm.request(url);
					jo = new JSONObject(content);
					String result=jo.getString("result");
					logInRst=result;
					Log.i("Application MSG", result);				
				} catch (ConnectException e) {
					logInRst="-2";
					return;
				}catch (UnknownHostException e) {
					logInRst="-2";
					return;
				}catch (SocketException e) {
					logInRst="-2";
					return;
				} catch (ConnectTimeoutException e) {
					logInRst="-2";
					return;
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					Message msg=handler.obtainMessage();
					msg.what=LOGIN_DEALWITH;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void logInValidate(){
		// Hard-coded success, posted straight to the handler, with no request made.
		logInRst="1";
		Message msg=handler.obtainMessage();
		msg.what=LOGIN_DEALWITH;
		handler.sendMessage(msg);
	}
	
	private void initAD(){
		
		
	}
	
	private void initView(){
		this.setTitle("www.contacts-app.example");
		btn=(Button) this.findViewById(R.id.loginBtn);
		nameEditText = (EditText)this.findViewById(R.id.userNameEditText); 
		pwdEditText = (EditText)this.findViewById(R.id.pwdEditText); 
		remberMeCheckBox=(CheckBox) this.findViewById(R.id.remenberCheckBox);
		signAcountBtn=(Button) this.findViewById(R.id.SignAcountBtn);
		Button softBtn = (Button)this.findViewById(R.id.softBtn); 
		
		OnClickListener softBtnLst=new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(CANCEL_DIALOG);	
			}
		};
		
		softBtn.setOnClickListener(softBtnLst);
		
		SharedPreferences pref=this.getSharedPreferences("econtactPref", Activity.MODE_PRIVATE);
		String isremenberme=pref.getString("isremenberme", "");
		
		// An empty stored user name leaves the field untouched.
		if(!pref.getString("username", "").equals(""))
			nameEditText.setText(pref.getString("username", ""));
		
		// The stored password is filled in only when the flag is exactly "1".
		if("1".equals(isremenberme)){
			remberMeCheckBox.setChecked(true);
			pwdEditText.setText(pref.getString("pwd", ""));
		}
		
		OnClickListener lst=new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Button btn=(Button)v;
				// The button is disabled and re-enabled within one click, because logInValidate
				// returns right after posting.
				btn.setEnabled(false);
				p = ProgressDialog.show(Main2.this,"登录", "请稍候...", true, false);
				logInValidate();
				btn.setEnabled(true);
			}
		};
		
		btn.setOnClickListener(lst);
		
		OnClickListener signAcountLst=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Main2.this, RegistActivity.class);
				Main2.this.startActivityForResult(intent,1);
			}
		};
		
		signAcountBtn.setOnClickListener(signAcountLst);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both fields are overwritten from the returned extras for any request or result code.
		if(null!=data){
			String username=data.getExtras().getString("username");
			String pwd=data.getExtras().getString("pwd");
			nameEditText.setText(username);
			pwdEditText.setText(pwd);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Builder builder=null;
		// The about view is inflated on every call, even though only CANCEL_DIALOG uses it.
		View settingView = LayoutInflater.from(this).inflate(R.layout.pecontanct_about_layout, null);
		switch (id) {
		case CANCEL_DIALOG:
			builder=new AlertDialog.Builder(this);
			builder.setTitle("关于");
			builder.setView(settingView);
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		break;
		default:
			break;
		}		
		// Callers must pass CANCEL_DIALOG; any other id leaves builder null here.
		return builder.create();
	}
}
