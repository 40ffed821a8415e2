/*
 * Shows a list of workers who match one or more names and opens a worker's call history when a row
 * is tapped. Names come from three places: the "result" extra of the starting intent, the speech
 * recognizer's answers, and text typed into the edit field. Each one starts a SearchAsync, which
 * runs search on a background thread through DataManager. On the UI thread, onPostExecute puts the
 * found list into workers, but only for the most recently started task, and then refreshes
 * MyListAdapter. A tap fills in missing phone numbers, raises the worker's search count, reads the
 * matching call log rows into a CallLogs and starts CallActivity with it.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.List;

public class SearchByVoiceActivity extends Activity implements
		View.OnClickListener, TextWatcher {
	
	
	/**
	 * Typing here runs afterTextChanged, which starts a new search for the whole field text.
	 */
	private EditText xinMinEditText;
	private MyListAdapter adapter;
	private ListView list;
	/**
	 * Backing list of MyListAdapter. onPostExecute replaces it with a new list, while new searches
	 * clear it in place first so the old matches disappear.
	 */
	private List<Worker> workers = new ArrayList<Worker>();
	/**
	 * Names for the next search. A null value makes search return the most-searched entries
	 * instead of name matches.
	 */
	private ArrayList<String> result = null;
	/** The search started last: only its result fills the list. */
	private SearchAsync lastSearch;
	/**
	 * True while the list shows the most-searched entries, and getView shows the count column only
	 * then. It starts true and is set by each accepted search result.
	 */
	private boolean flag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, because requestWindowFeature is only accepted before
		// setContentView.
		hideTitle();
		getParameters();
		initView();
	}

	/**
	 * 隐藏标题
	 */
	private void hideTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 获取传入的搜索条件
	 */
	private void getParameters() {
		// If the extra is absent, result stays null and the first search lists the most-searched
		// workers.
		if (getIntent() != null) {
			//识别结果
			result = getIntent().getStringArrayListExtra("result");
		}
	}


	/**
	 * 初始化视图
	 */
	private void initView() {
		this.setContentView(R.layout.econtanct_voicesearch_layout);
		xinMinEditText = (EditText) findViewById(R.id.xinMinEditText);
		xinMinEditText.addTextChangedListener(this);

		Button speakBtn = (Button) findViewById(R.id.speakBtn);
		speakBtn.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new MyListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				DataManager dm = new DataManager(SearchByVoiceActivity.this);
				Worker worker = (Worker) l.getItemAtPosition(position);
				// An empty mobile means the numbers were not loaded. The first stored number
				// becomes the mobile, and a second one, if present, becomes the short number.
				if ("".equals(worker.getMobile())) {
					List<String> phones = dm.getPhoneNumber(worker.getId() + "");
					worker.setMobile(phones.get(0));
					if (phones.size() > 1) {
						worker.setShortphonnumber(phones.get(1));
					}
				}
				//更新这个人的搜索次数
				dm.updateSearchCounts(worker);
				
				// Runs after the count update, so the CallLogs is built from the worker with its
				// numbers filled in.
				startCallLog(worker);
			}
		});
		
		// The empty view shows whenever workers is empty, including the gap between clearing it
		// and a search result arriving.
		list.setEmptyView(findViewById(R.id.empty));
		//执行异步查询任务
		new SearchAsync().execute(result);
	}

	
	/* 唤醒 Voice Recognition 客户端 */
	private void startVoiceRecognitionActivity() {
		PackageManager pm = getPackageManager();
		// Counts the activities that can handle speech recognition. When there are none, the
		// plug-in installer is offered instead of starting an intent that nothing could handle.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"【企业通讯录】语音搜索,直接呼喊姓名\n例:张三");
			// The answer comes back through onActivityResult, which recognizes it by this request
			// code.
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} else {
			HebeUpdateCheckUtil hebeCheck = new HebeUpdateCheckUtil(this);
			hebeCheck.installVoiceSearchPlugIn();
		}
	}

	/**
	 * Runs on the AsyncTask background thread and returns a new list, which onPostExecute puts in
	 * workers if no newer search has started. A null list gives the most-searched entries.
	 */
	private List<Worker> search(List<String> names) {
		List<Worker> found = new ArrayList<Worker>();
		if (names == null) {
			//如果姓名判断是空，直接查询最常搜索
			found.addAll(new DataManager(this).searchIndex());
		} else {
			
			// One name uses the single-string lookup. Two or more names, or an empty list, use the
			// list overload.
			if (names.size() == 1) {
				found.addAll(new DataManager(this).findWorker(names.get(0)));
			} else {
				found.addAll(new DataManager(this).findWorker(names));
			}
		}
		return found;
	}

	@Override
	public void onClick(View v) {
		startVoiceRecognitionActivity();
	}

	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled recognitions and other request codes leave the list and the query unchanged.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			com.ixmevan.pecontact.MyUtil myUtil = new com.ixmevan.pecontact.MyUtil();
			// i counts the matches, so only matches 1 to 5 are converted. Two matches that
			// cn2FirstName maps to the same string add only one entry; for example, seven matches
			// yield at most five names.
			int i = 0;
			if (result == null) result = new ArrayList<String>();
			result.clear();
			for (String name : matches) {
				i++;
				if (i < 6) { // 只取前5个识别结果
					com.ixmevan.pecontact.MyUtil.Log("Status", "firtName:" + myUtil.cn2FirstName(name));
					String r = myUtil.cn2FirstName(name);
					if (!result.contains(r)) {
						result.add(r);
					}
				}
			}
			
			// The previous matches are cleared while the search runs.
			workers.clear();
			adapter.notifyDataSetChanged();
			new SearchAsync().execute(result);
		}
	}
	
	private void beginTask() {
	}

	private void endTask() {
		// Runs after workers has been replaced, so the adapter redraws from the new list.
		adapter.notifyDataSetChanged();
	}


	private void startCallLog(Worker worker) {
		Intent intent = new Intent(SearchByVoiceActivity.this, CallActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("callLogs",
				getCallLogs(worker));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private CallLogs getCallLogs(Worker worker) {
		ContentResolver contentResolver = getContentResolver();
		// Matches call log rows whose number equals either the mobile or the resolved short
		// number, and the sort order puts the newest call first.
		String where = (Calls.NUMBER + " = ? OR " + Calls.NUMBER + " = ?");
		Cursor cursor = contentResolver.query(Calls.CONTENT_URI,
				new String[] { Calls.NUMBER, Calls.DURATION, Calls.DATE, Calls.TYPE },
				where,
				new String[] { worker.getMobile(),
						com.ixmevan.pecontact.MyUtil.resolveShortNumber(worker.getShortphonnumber()) }, "date DESC");
		CallLogs callLogs = new CallLogs(worker.getMobile(), worker.getName(),
				worker.getDepartment(), worker.getMobile(),
				worker.getShortphonnumber(), worker.getEmail());
		// Column indexes follow the projection: 3 is TYPE, 2 is DATE (read as a string and parsed
		// to a long), and 1 is DURATION. NUMBER at 0 is not read.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);

			callLogs.addCallLog(cursor.getInt(3),
					Long.parseLong(cursor.getString(2)), cursor.getLong(1));
		}
		cursor.close();
		
		return callLogs;
	}
	
	/**
	 * Reads the outer workers field on every call, so reassigning that field and then calling
	 * notifyDataSetChanged is enough to show a new result.
	 */
	private class MyListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return workers.size();
		}

		@Override
		public Object getItem(int position) {
			return workers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the view lookups happen
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.econtanct_search_item, null);
				holder = new ViewHolder();
				holder.pinyin = (TextView) convertView.findViewById(R.id.pinyin);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.name);
				holder.mobileTextView = (TextView) convertView
						.findViewById(R.id.phoneNum);
				holder.email = (TextView) convertView.findViewById(R.id.email);
				holder.department = (TextView) convertView
						.findViewById(R.id.department);
				holder.counts = (TextView) convertView.findViewById(R.id.counts);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (workers.size() > 0) {
				Worker worker = workers.get(position);
				holder.nameTextView.setText(worker.getName());
				holder.mobileTextView.setText(worker.getMobile());
				holder.email.setText(worker.getEmail());
				holder.department.setText(worker.getDepartment());
				holder.pinyin.setText(worker.getPinyin());
				if (flag) {
					holder.counts.setVisibility(View.VISIBLE);
				} else {
					holder.counts.setVisibility(View.GONE);
				}
				// A worker searched 3 times shows "(3)".
				holder.counts.setText("(" + worker.getSearchcounts() + ")");
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView pinyin;
		public TextView nameTextView;
		public TextView mobileTextView;
		public TextView email;
		public TextView department;
		public TextView counts;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// A query list created for each edit means that clearing or reusing it later cannot change
		// the names held by a task that is still queued.
		String str = xinMinEditText.getText().toString();
		// Each edit gets a new query list with the whole field text as a single name, so a task
		// still queued keeps its own.
		result = new ArrayList<String>();
		workers.clear();
		adapter.notifyDataSetChanged();
		result.add(str);
		
		new SearchAsync().execute(result);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * params[0] is a list of names or null. index records which it was, so that onPostExecute can
	 * set flag to match the result.
	 */
	class SearchAsync extends AsyncTask {
		private boolean index;

		@Override
		protected Object doInBackground(Object... params) {
			index = params[0] == null;
			return search((List<String>) params[0]);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Searches may run side by side and an older one may end later; its result is dropped.
			if (this != lastSearch) return;
			workers = (List<Worker>) result;
			flag = index;
			endTask();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread inside execute(), so lastSearch always names the
			// task that was started last.
			lastSearch = this;
			beginTask();
		}
	}
}
