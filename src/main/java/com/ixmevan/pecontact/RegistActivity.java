/*
 * Registers a user account from a username and password, then returns those credentials to the
 * calling activity. The click handler rejects empty fields and input flagged by sqlInjectCheck,
 * then shows a modal progress dialog and starts a worker thread. The worker hashes the password,
 * calls the registration URL, and stores the JSON "type" value, or an error code, in registRst.
 * Its finally block always posts DEAL_REGIST to the handler. On the UI thread the handler
 * dismisses the dialog and dealRegistRst shows the matching alert. The fields registRst, userName
 * and pwd1 are shared between the two threads.
 */
package com.ixmevan.pecontact;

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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ixmevan.R;
import com.ixmevan.econtact.CipherUtils;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class RegistActivity extends Activity {

	private EditText userNameTextView;
	private EditText pwd;
	private Button registBtn;
	private ProgressDialog p;
	private String registRst;
	private String pwd1;
	private String pwd2;
	private String userName;
	private String company;
	/**
	 * Message codes for the handler. Any what value, including DISSMISS_DIALOG, still dismisses
	 * the progress dialog first.
	 */
	private static final int DEAL_REGIST = 1;
	private static final int DISSMISS_DIALOG = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		initView();
		
	}
	
	private void hideTitle() {
		// requestWindowFeature has to be called before setContentView, which is why onCreate runs
		// hideTitle before initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * The handler is created while the activity is being built on the main thread, so
	 * handleMessage runs there and can touch dialogs and views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// p stays null until a registration has started, so this check avoids dismissing a
			// dialog that was never shown.
			if(p!= null) {
				p.dismiss();
			}
			switch(msg.what) {
			case DEAL_REGIST:
				dealRegistRst();
				break;
			case DISSMISS_DIALOG:
				break;
			default : break;
			}
        }
	};
	
	private void initView() {
		setContentView(R.layout.pecontanct_register_layout);
		userNameTextView = (EditText)findViewById(R.id.userNameEditText);
		pwd = (EditText)findViewById(R.id.pwdEditText);
		registBtn = (Button)findViewById(R.id.registBtn);
		View.OnClickListener registLster = new View.OnClickListener() {
			public void onClick(View v) {
				if("".equals(userNameTextView.getText().toString())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
					builder.setTitle("错误");
					builder.setMessage("用户名不能为空!");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					builder.show();
				}
				else
				if("".equals(pwd.getText().toString())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
					builder.setTitle("错误");
					builder.setMessage("密码不能为空!");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					builder.show();
				}
				else {
					userName = userNameTextView.getText().toString();
					pwd1 = pwd.getText().toString();
					// Both fields are joined and lowercased, so one case-insensitive check covers
					// the username and the password together.
					String tmptStr = userName + pwd1;
					tmptStr = tmptStr.toLowerCase();
					MyUtil u = new MyUtil();
					// sql injection check
					if(u.sqlInjectCheck(tmptStr)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
						builder.setTitle("错误");
						builder.setMessage("输入包含非法字符!");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
						builder.show();
						return;
					}

					// The dialog is indeterminate and cannot be cancelled. Only the handler
					// dismisses it, after the worker posts its message.
					p = ProgressDialog.show(RegistActivity.this, "注册", "注册当中,请稍候...", true, false);
					new Thread() {
						public void run() {
							DataManager dm = new DataManager(RegistActivity.this);
							try {
								String code_pwd = CipherUtils.MD5Encode(pwd1);
								CipherUtils.MD5Encode(pwd2);
								// This rewrites the shared userName field, so afterRegiste returns
								// the name without spaces, not the text as typed.
								userName = userName.replace(" ","");
								// The username is URL-encoded, and the password is sent only as
								// its MD5Encode result.
								String url = "https://www.contacts.example/registerUser.do?username="+URLEncoder.encode(userName, "UTF-8")+"&password="+code_pwd;
								String result;
								String content = dm.request(url);
								JSONObject json = new JSONObject(content);
								// The server's "type" string becomes the result code:
								// dealRegistRst reads "1" as success and "-1" as a username
								// already taken.
								result = json.getString("type");
								registRst = result;
								Log.i("Application MSG", result);
							} catch(ConnectException e) {
								registRst = "-2";
								return;
							} catch(UnknownHostException e) {
								registRst = "-2";
								return;
							} catch(SocketException e) {
								registRst = "-2";
								return;
							} catch(ConnectTimeoutException e){
								registRst = "-2";
								return;
							} catch(NoSuchAlgorithmException e) {
								registRst = "-2";
								return;
							} catch (Exception e) {
								e.printStackTrace();
								registRst = "-3";
								return;
							} finally {
								// finally runs even after the catch blocks return, so the handler
								// always gets DEAL_REGIST and the progress dialog is always
								// dismissed.
								Message msg = handler.obtainMessage();
					            msg.what=DEAL_REGIST;
					            handler.sendMessage(msg);
							}
						}
					}.start();
				}
			}
		};
		registBtn.setOnClickListener(registLster);
	}
	
	private void afterRegiste() {
		// Reuses the launching intent to carry the new username and the plain password back to the
		// caller.
		Intent intent = getIntent();
		intent.putExtra("username", userName);
		intent.putExtra("pwd", pwd1);
		// Result code 1 tells the caller that registration succeeded and that the extras hold
		// usable credentials.
		setResult(1, intent);		
		finish();
	}
	
	/**
	 * Any code other than "1", "-1", "-2" or "-3" shows no alert; the progress dialog has already
	 * been dismissed by then.
	 */
	private void dealRegistRst() {
		if("1".equals(registRst)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
			builder.setTitle("注册成功");
			builder.setMessage("请登录 www.contacts.example 提交通讯录文件.");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					afterRegiste();
				}
			});
			builder.show();
		} else if("-1".equals(registRst)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
			builder.setTitle("注册失败");
			builder.setMessage("企业用户名已经被使用,请重新输入!");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			builder.show();
		} else if("-2".equals(registRst)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
			builder.setTitle("注册失败");
			builder.setMessage("网络异常!");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			builder.show();
		} else if("-3".equals(registRst)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
			builder.setTitle("注册失败");
			builder.setMessage("未知错误!");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			builder.show();
		}
	}
}
