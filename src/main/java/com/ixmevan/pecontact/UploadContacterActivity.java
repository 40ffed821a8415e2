/*
 * Lets the user enter an e-mail address and password, checks them over POP3 through
 * EmailValidation, and on success calls DataManager.uploadContacter with the address. A
 * TextWatcher on both fields enables the button only when both are filled and the address is
 * valid. The button starts UploadAsync, whose onPreExecute, onProgressUpdate and onPostExecute run
 * on the UI thread. Those callbacks drive the progress dialog held in p and end with a success or
 * failure toast.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmevan.R;
import com.ixmevan.mail.EmailAddressValidator;
import com.ixmevan.mail.helper.Utility;
import com.ixmevan.util.EmailValidation;

public class UploadContacterActivity extends Activity implements TextWatcher{
	private EditText 						mEmailView;
	private EditText 						mPasswordView;
	private Button 							mNextButton;
	private EmailAddressValidator 	mEmailValidator	= new EmailAddressValidator();
	/**
	 * Progress dialog currently shown; it is replaced on each progress step and dismissed in
	 * endTask and onDestroy.
	 */
	private ProgressDialog p;
	/**
	 * Set in onDestroy so that late progress updates from UploadAsync do not open a dialog on a
	 * finished activity.
	 */
	private boolean destroyed;
	
	/**
	 * Outcome of the last upload, written by onPostExecute just before endTask reads it.
	 */
	private boolean exeResult = false;
	private Handler handler = new Handler(){
	
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					ProgressDialog.show(UploadContacterActivity.this, "", msg.getData()
							.getString("msg"));
					break;
				case 2:
					if (p != null) {
						p.dismiss();
					}
					break;
	
				default:
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		if (p != null) {
			p.dismiss();
		}
		super.onDestroy();
	}


	private void initView() {

		setContentView(R.layout.email_account_check);

		mNextButton = (Button) findViewById(R.id.nextBtn);
		mEmailView = (EditText) findViewById(R.id.account_email);
		mPasswordView = (EditText) findViewById(R.id.account_password);

		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String email = mEmailView.getText().toString();
				String password = mPasswordView.getText().toString();

				// Each click starts a new task; params[0] is the address and params[1] the
				// password.
				new UploadAsync().execute(email, password);
			}
		});

		mEmailView.addTextChangedListener(this);
		mPasswordView.addTextChangedListener(this);
	}
	private void beginTask() {

		p = ProgressDialog.show(UploadContacterActivity.this, "", "正在验证电子邮件帐户,请稍候...");
	}

	private void endTask() {
		if (p != null) {
			p.dismiss();
		}
		if (exeResult) {
			Toast.makeText(UploadContacterActivity.this, "个人通讯录备份成功!", Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(UploadContacterActivity.this, "个人通讯录备份失败!", Toast.LENGTH_SHORT).show();
	}

	

	/**
	 * Dismisses the current dialog before showing the new message, so only one stays open.
	 */
	private void onProgress(String msg) {
		if (destroyed) {
			return;
		}

		if (p != null) {
			p.dismiss();
		}
		p = ProgressDialog.show(UploadContacterActivity.this, "", msg);
	}
	
	private boolean uploadTask(String emailAddress) {

		DataManager dm = new DataManager(getBaseContext());
		return dm.uploadContacter(emailAddress);
	}

	
	
	private void validateFields() {

		boolean valid = true;
		String email = mEmailView.getText().toString();

		// The button is enabled only when both fields pass requiredFieldValid and the validator
		// accepts the address.
		if (!Utility.requiredFieldValid(mEmailView) || !Utility.requiredFieldValid(mPasswordView)
				|| !mEmailValidator.isValidAddressOnly(email)) {
			valid = false;
		}

		mNextButton.setEnabled(valid);
		// Dims the button's drawables to half alpha (128 of 255) while it is disabled.
		Utility.setCompoundDrawablesAlpha(mNextButton, mNextButton.isEnabled() ? 255 : 128);
	}


	@Override
	public void afterTextChanged(Editable s) {

		validateFields();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}



	class UploadAsync extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			EmailValidation ev = new EmailValidation();
			boolean pop3Pass=false,result = false;
			
			MyUtil.Log("Status","check pop3...");
			// The upload runs only if the POP3 check passes; otherwise result stays false and the
			// failure toast follows.
			pop3Pass = ev.checkEmailByPOP3((String)params[0], (String)params[1]);
			
			if (pop3Pass) {
				// Shown through onProgressUpdate, which replaces the checking dialog.
				publishProgress("正在备份,请稍后...");
			
				MyUtil.Log("Status","upload...");
				
				result = uploadTask((String)params[0]);
				
			} else 
			{
				MyUtil.Log("Status","pop3 failed...");
				publishProgress("电子邮件帐户验证失败!");
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {

			super.onProgressUpdate(values);
			onProgress((String)values[0]);
		}
		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);
			// doInBackground always returns a boxed boolean, so this cast holds.
			exeResult = (Boolean)result;	
			endTask();
		}
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			beginTask();
		}
	
	}
}
