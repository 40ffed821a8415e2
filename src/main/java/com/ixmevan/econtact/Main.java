/*
 * Login screen that either opens EcontactMainActivity at once when a "remember me" flag was saved,
 * or shows a form whose credentials are checked by a background HTTP request. The worker thread
 * stores the server's "result" string in logInRst and posts LOGIN_DEALWITH to the handler. The
 * handler then dismisses the progress dialog on the main thread and calls dealWithLogInRst. A
 * result of "1" saves the username, the hashed password and the remember flag in the
 * "econtactPref" preferences and opens the main screen. "-1" and "-2" show error dialogs. The
 * registration screen hands a username and password back through onActivityResult.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixmevan.R;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class Main extends Activity {
    private Button btn;

    private EditText nameEditText;

    private EditText pwdEditText;
    
    private CheckBox remberMeCheckBox;
    
    private Button signAcountBtn;

    private String username;

    private String pwd;

    /**
     * Stored password hash loaded in onCreate. logInValidate compares the typed password against
     * it so that a prefilled saved hash is sent unchanged.
     */
    private String md5_pwd;

    /**
     * Username from the previous successful login. dealWithLogInRst compares it with the new one
     * to decide whether cached data must be cleared.
     */
    private String lastUserName;
    
    /**
     * Shown just before each validation thread starts and dismissed by the handler, which assumes
     * it is non-null.
     */
    private ProgressDialog p ;

    /**
     * Written by the worker thread and read on the main thread after the message arrives. "1"
     * means success, "-1" wrong credentials and "-2" a network or parse failure; any other value
     * shows nothing.
     */
    private String logInRst;
    
    /**
     * CANCEL_DIALOG only dismisses the progress dialog, while LOGIN_DEALWITH also processes
     * logInRst.
     */
    private final int CANCEL_DIALOG = 0x01;

    private final int LOGIN_DEALWITH = 0x02;

    private final int AFGER_REGIST = 0x03;

    /**
     * Shows the about dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = null;
        View settingView = LayoutInflater.from(this).inflate(R.layout.econtanct_about_layout, null);
        // Only id 1, requested by the about button in initView, builds a dialog.
        switch (id) {
            case 1:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("关于");
                builder.setView(settingView);
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                break;
        }
        return builder.create();
    }

    private void dealWithLogInRst() {
        if ("1".equals(logInRst)) {
            // lastUserName comes from preferences with a default of "", so it is never null. A
            // different user causes all cached data to be cleared before the new name is saved.
            if (!lastUserName.equals(username)) {
                DataManager dm = new DataManager(Main.this);
                dm.cleanAllVar();
            }
            SharedPreferences pref = getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("username", username);
            // If MD5 is unavailable, an empty string is saved as the password.
            String code_clientpwd="";
            try {
				code_clientpwd = CipherUtils.MD5Encode(pwd);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
            editor.putString("pwd", code_clientpwd);
            // During an auto-login the saved flag is left as it was; otherwise it is set from the
            // checkbox, with "1" meaning remember and "-1" meaning not.
            if (!autoLogIn && remberMeCheckBox.isChecked()) {
                editor.putString("isremenberme", "1");
            } else if(!autoLogIn){
                editor.putString("isremenberme", "-1");
            }
            editor.commit();
            Intent mainIntent = new Intent(this,EcontactMainActivity.class);
            startActivity(mainIntent);
            // finish() removes the login screen, so Back from the main screen does not return to
            // it.
            finish();
        } else if ("-1".equals(logInRst)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("登录失败");
            builder.setMessage("用户名或密码错误!");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else if ("-2".equals(logInRst)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("登录失败");
            builder.setMessage( "网络异常!");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }

    }
    
    /**
     * Set in onCreate when the remember flag was "1"; dealWithLogInRst uses it to keep the stored
     * flag unchanged.
     */
    private boolean autoLogIn = false;
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch dialogs and views.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_DIALOG:
                    p.dismiss();
                    break;
                case LOGIN_DEALWITH:
                    p.dismiss();
                    dealWithLogInRst();
                    break;
                default:
                    break;
            }
        };
    };
    
    private void hideTitle() {
        // requestWindowFeature must run before any setContentView, which is why onCreate calls
        // this before choosing a branch.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitle();
        SharedPreferences pref = this.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
        String isremberMe = pref.getString("isremenberme", "");
        username = pref.getString("username", "");
        lastUserName = pref.getString("username", "");
        md5_pwd = pref.getString("pwd", "");
        // With a saved flag of "1", no server check happens; the main screen opens directly.
        if ("1".equals(isremberMe)) {
            autoLogIn = true;
            noValidateLogin();
        } else {
            setContentView(R.layout.econtanct_login_layout);
            initView();
        }
    }

    public void noValidateLogin() {
        Intent mainIntent = new Intent(this,EcontactMainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    private void autologInValidate() {
        p = ProgressDialog.show(this, "登录", "请稍候...", true, false);
        Thread thread = new Thread(new Runnable() {

            public void run() {
                DataManager dm = new DataManager(Main.this);
                // Only the username is URL-encoded; the password is appended as it is.
                String url = "https://www.econtact.example/clientLogIn.do?" + "username=" + Uri.encode(username)
                        + "&pwd=" + pwd;
                try {
                    String content = dm.request(url);
                    JSONObject jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    logInRst = result;
                    Log.i("Application MSG", result);
                } catch (ConnectException e) {
                    logInRst = "-2";
                    // The return still runs the finally block, so the handler receives
                    // LOGIN_DEALWITH on every path, including failures.
                    return;
                }catch (UnknownHostException e){
                    logInRst = "-2";
                    return;
                }catch (SocketException e){
                    logInRst = "-2";
                    return;
                }catch (ConnectTimeoutException e){
                    logInRst = "-2";
                    return;
                }
                catch (Exception e) {
                    // A malformed answer is reported like a network failure, not as an earlier result.
                    logInRst = "-2";
                    e.printStackTrace();
                }finally{
                    Message msg = handler.obtainMessage();
                    msg.what = LOGIN_DEALWITH;
                    handler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    private void logInValidate() {
        Thread thread = new Thread(new Runnable() {

            public void run() {
                DataManager dm = new DataManager(Main.this);
                // Field values are read on the worker thread; username and pwd are then reused by
                // dealWithLogInRst when the result is handled.
                username = nameEditText.getText().toString();
                String code_pwd = md5_pwd;
                pwd = pwdEditText.getText().toString();
                try {
					// If the field still holds the saved hash prefilled by initView, it is sent as
					// is; typed text is hashed first. For example, typing "secret" sends
					// MD5("secret"), while an untouched prefilled field sends the saved hash
					// unchanged.
					if(!pwd.equals(code_pwd)){
						code_pwd = CipherUtils.MD5Encode(pwd);
					}
					// Spaces are removed after reading, so the name sent and later saved has no
					// spaces.
					username = username.replace(" ", "");
					String url = "https://www.econtact.example/clientLogIn.do?" + "username=" + Uri.encode(username)
					        + "&pwd=" + code_pwd;
					String content = dm.request(url);
					JSONObject jsonObject = new JSONObject(content);
					String result = jsonObject.getString("result");
					logInRst = result;
				}catch (ConnectException e) {
                    logInRst = "-2";
                    return;
                }catch (UnknownHostException e){
                    logInRst = "-2";
                    return;
                }catch (SocketException e){
                    logInRst = "-2";
                    return;
                }catch (ConnectTimeoutException e){
                    logInRst = "-2";
                    return;
                }
                catch (Exception e) {
                    // A malformed answer is reported like a network failure, not as an earlier result.
                    logInRst = "-2";
                    e.printStackTrace();
                }finally{
                    Message msg = handler.obtainMessage();
                    msg.what = LOGIN_DEALWITH;
                    handler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    private void initView() {
    	this.setTitle("企业通讯录  (www.econtact.example)");
        btn = (Button)this.findViewById(R.id.loginBtn);
        nameEditText = (EditText)this.findViewById(R.id.userNameEditText);
        pwdEditText = (EditText)this.findViewById(R.id.pwdEditText);
        remberMeCheckBox = (CheckBox)this.findViewById(R.id.remenberCheckBox);
        
        signAcountBtn = (Button)findViewById(R.id.SignAcountBtn);
        
        Button softBtn = (Button)this.findViewById(R.id.softBtn);
        View.OnClickListener softBtnLst = new View.OnClickListener() {
            
            public void onClick(View v) {
                showDialog(1);
            }
        };
        softBtn.setOnClickListener(softBtnLst);
        SharedPreferences pref = this.getSharedPreferences("econtactPref", Context.MODE_PRIVATE);
        String isremenberme = pref.getString("isremenberme", "");
        if (!pref.getString("username","").equals("")) {
            nameEditText.setText(pref.getString("username",""));
        }
        if ("1".equals(isremenberme)) {
            remberMeCheckBox.setChecked(true);
            pwdEditText.setText(pref.getString("pwd",""));
        }
        View.OnClickListener lst = new View.OnClickListener() {

            public void onClick(View v) {
                Button btn = (Button) v;
                btn.setEnabled(false);
                // The progress dialog is shown here, on the main thread, because logInValidate
                // only starts a thread and shows nothing itself.
                p = ProgressDialog.show(Main.this, "登录", "请稍候...", true, false);
                logInValidate();
                // logInValidate returns as soon as the thread starts, so the button is re-enabled
                // almost immediately. The non-cancelable progress dialog is what blocks further
                // input.
                btn.setEnabled(true);
            }
        };
        btn.setOnClickListener(lst);
        
        View.OnClickListener signAcountLst = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Main.this,RegistActivity.class);
                // Request code 1 is not checked in onActivityResult; only a non-null result intent
                // matters there.
                startActivityForResult(intent,1);
            }
        };
        signAcountBtn.setOnClickListener(signAcountLst);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null){
            // The returned password differs from md5_pwd, so logInValidate hashes it before
            // sending.
            String username = data.getExtras().getString("username");
            String pwd = data.getExtras().getString("pwd");
            nameEditText.setText(username);
            pwdEditText.setText(pwd);
        }
    };
    
    
}
