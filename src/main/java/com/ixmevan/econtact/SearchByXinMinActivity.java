/*
 * Shows every worker in a scrolling list with letter headers, a side index from "#" to "Z", and an
 * auto-complete field for finding workers by name. The headers and the floating overlay use the
 * first character of each worker's pinyin. The overlay is a TextView added straight to the
 * WindowManager, which shows the letter of the middle visible row while the list is being dragged.
 * Tapping an index letter scrolls to the first worker with that initial. Choosing a worker from
 * the list or from the suggestions builds a CallLogs from the call log and opens CallActivity. The
 * scroll position is saved to SharedPreferences on pause and restored after each build of the
 * view, which onResume repeats when EcontactMainActivity.uifreshFlag_XINMIN is set.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchByXinMinActivity extends Activity implements AdapterView.OnItemClickListener,
AbsListView.OnScrollListener {
	
	private Handler handler;
	private ListView list;
	private ListView listview;
	private MyListAdapter adapter;
	private TextView txtOverlay;
	private WindowManager windowManager;
	private DisapearThread disapearThread;
	/**
	 * The last state reported by onScrollStateChanged. DisapearThread reads it to decide whether
	 * to hide the overlay.
	 */
	private int scrollState;  
	private List<Worker> workers;
	/**
	 * Index letters in display order. onItemClick passes the tapped letter to binSearch.
	 */
	private String[] py = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, which looks up views in this layout.
		setContentView(R.layout.econtanct_search_by_xinmin_layout);
		initView();
		initAutoCompleteListener();
		restoreStatus();
	}
	
	/**
	 * 隐藏标题
	 */
	private void hideTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void initView() {
		// A rebuild replaces the overlay that an earlier initView added.
		if (txtOverlay != null) {
			windowManager.removeView(txtOverlay);
		}
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.econtanct_list_popup_char_hint, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		// The overlay is neither focusable nor touchable, so it never takes input away from the
		// list beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);

		handler = new Handler();
		disapearThread = new DisapearThread();
		//获取人员列表
		workers = new DataManager(this).getWorkerlist2();

		list = (ListView) findViewById(R.id.list);
		listview = (ListView) findViewById(R.id.listview);
		// 255 is the top of the alpha range, which makes the index background fully opaque.
		listview.getBackground().setAlpha(255);
		
		adapter = new MyListAdapter(this);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				Worker worker = (Worker) l.getItemAtPosition(position);
				startCallLog(worker);
			}
		});
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.econtanct_textview, py);
		listview.setAdapter(adapter);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview.setOnItemClickListener(this);
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Picks the middle visible row. For example, if the first visible row is 10 and 7 rows are
		// visible, t is 10 + 3 = 13, and the overlay shows that worker's pinyin initial in upper
		// case.
		int t = firstVisibleItem + (visibleItemCount >> 1);
		if (workers.size() > 0) {
			Worker worker = workers.get(t);
			txtOverlay.setText(String.valueOf(Character.toUpperCase(worker.getPinyin().charAt(0))));
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;  
		// The overlay shows only while a finger drags the list. Both idle and fling hide it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			txtOverlay.setVisibility(View.INVISIBLE);
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			txtOverlay.setVisibility(View.INVISIBLE);
		} else {
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each index row is a TextView whose text is the letter itself.
		String s = ((TextView) view).getText().toString();
		txtOverlay.setText(s);
		txtOverlay.setVisibility(View.VISIBLE);
		// Removing the pending runnable means only the latest tap's 300 ms timer runs. When it
		// fires, it hides the overlay only if the list is idle.
		handler.removeCallbacks(disapearThread);
		handler.postDelayed(disapearThread, 300L);
		// -1 means no worker has that initial, and the list stays where it is.
		int localPosition = binSearch(s);
		if (localPosition != -1)
			list.setSelection(localPosition);
	}
	
	/**
	 * 查找拼音首字母与 s 相同的第一个位置，找不到返回 -1
	 */
	public int binSearch(String s) {
		Worker worker = null;
		// A linear scan from the start that compares the first pinyin character without regard to
		// case. "A" matches a pinyin of "an", and the first such index is returned.
		for (int i = 0; i < workers.size(); i++) {
			worker = workers.get(i);
			if (s.equalsIgnoreCase(worker.getPinyin().charAt(0) + "")) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		txtOverlay.setVisibility(View.INVISIBLE);
		// The overlay belongs to the WindowManager rather than to the activity's layout, so it has
		// to be removed explicitly.
		windowManager.removeView(txtOverlay);
	}
	
	private class DisapearThread implements Runnable {

		@Override
		public void run() {
			// If the list is still scrolling, the overlay stays up, and onScrollStateChanged hides
			// it once the list becomes idle.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
				txtOverlay.setVisibility(View.INVISIBLE);  
			}  
		}
	}
	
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
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.econtanct_list_item, null);
				holder = new ViewHolder();
				
				holder.firstCharHintTextView = (TextView) convertView
						.findViewById(R.id.text_first_char_hint);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.name);
				holder.mobileTextView = (TextView) convertView
						.findViewById(R.id.mobile);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Worker worker = workers.get(position);
			String workerName = worker.getName();
			workerName = workerName.trim();
			holder.nameTextView.setText(workerName);
			holder.mobileTextView.setText(worker.getMobile());
			// A blank stands in for the row before row 0, so the first row gets a header unless
			// its pinyin begins with a space.
			char previewChar = ' ';
			int idx = position - 1;
			if (idx >= 0) {
				previewChar = workers.get(idx).getPinyin().charAt(0);
			}
			char currentChar = worker.getPinyin().charAt(0);
			previewChar = Character.toUpperCase(previewChar);
			currentChar = Character.toUpperCase(currentChar);
			// For pinyins "li", "liu" and "ma", row 0 shows the header "L", row 1 shows none, and
			// row 2 shows "M".
			if (currentChar != previewChar) {
				holder.firstCharHintTextView.setVisibility(View.VISIBLE);
				holder.firstCharHintTextView.setText(String.valueOf(currentChar));
			} else {
				holder.firstCharHintTextView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView firstCharHintTextView;
		public TextView nameTextView;
		public TextView mobileTextView;
		public TextView shortNumberView;
	}
	
	// 姓名
	public static final String NAME = "name";
	// 手机
	public static final String PHONE = "phone";
	// 部门
	public static final String DEPT = "dept";
	// 部门详情
	public static final String DEPT_DETAIL = "dept_detail";
	// 短号
	public static final String SHORT_NUM = "shortNum";
	// 拼音
	public static final String PINYIN = "pinyin";
	
	
	// 自动完成器的数据,从数据库获取
	private List<Map<String, String>> getSuggestionData() {
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		List<Worker> list = new DataManager(this).getWorkerlist();

		int count = list.size();
		
		for (int i = 0; i < count; i++) {
			
			Map<String, String> item = new HashMap<String, String>();
			Worker worker = list.get(i);
			// Spaces are removed from the name so the suggestion shows the name without gaps.
			item.put(NAME, worker.getName().replace(" ", ""));
			
			String dept = worker.getDepartment();
			if (dept == null) {
				dept = "";
			}
			item.put(DEPT, dept);
			item.put(PHONE, worker.getMobile());
			String shortNum = worker.getShortphonnumber();
			// A missing short number or the text "null" is stored as an empty string.
			if (shortNum == null || shortNum.equals("null")) {
				shortNum = "";
			}
			item.put(SHORT_NUM, shortNum);
			String pinyinString = worker.getPinyin();
			if (pinyinString == null) {
				pinyinString = "";
			}
			// A pinyin of "zeng|ceng" produces two suggestions with the same name and phone but
			// different PINYIN values. A null or empty pinyin produces a single entry with an
			// empty PINYIN.
			String[] split = pinyinString.split("\\|");
			for (String string : split) {
				// Each variant gets a copy of the map, because datas keeps references. Reusing one
				// map would give every entry the last variant.
				item = new HashMap<String, String>(item);
				item.put(PINYIN, string.trim());
				datas.add(item);
			}
			
			
		}
		
		return datas;
	}
	
	public void initAutoCompleteListener() {
		final AutoCompleteTextView auto = (AutoCompleteTextView) findViewById(R.id.xinMinEditText);
		MyAdapter simpleAdapter = new MyAdapter(this,
				getSuggestionData(), R.layout.econtanct_suggestion_item, new String[] {
			NAME, PHONE, DEPT },
				new int[] { android.R.id.text1, android.R.id.text2,
					R.id.textViewSuggDept },
				new String[] { NAME, PINYIN, PHONE });
		auto.setAdapter(simpleAdapter);
		// Suggestions start appearing after the first typed character.
		auto.setThreshold(1);
		auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) l.getItemAtPosition(position);
				
				// The field takes the chosen entry's pinyin. The worker is rebuilt from the map,
				// so it has no id or email set.
				auto.setText(item.get(PINYIN));
				Worker w = new Worker();
				w.setDepartment(item.get(DEPT));
				w.setMobile(item.get(PHONE));
				w.setName(item.get(NAME));
				w.setShortphonnumber(item.get(SHORT_NUM));
				w.setPinyin(item.get(PINYIN));
				
				startCallLog(w);
			}
		});
	}

	private void startCallLog(Worker worker) {
		Intent intent = new Intent(SearchByXinMinActivity.this, CallActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("callLogs",
				getCallLogs(worker));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private CallLogs getCallLogs(Worker worker) {
		ContentResolver contentResolver = getContentResolver();
		String where = (Calls.NUMBER + " = ? OR " + Calls.NUMBER + " = ?");
		Cursor cursor = contentResolver.query(Calls.CONTENT_URI,
				new String[] { Calls.NUMBER, Calls.DURATION, Calls.DATE, Calls.TYPE },
				where,
				new String[] { worker.getMobile(),
						MyUtil.resolveShortNumber(worker.getShortphonnumber()) }, "date DESC");
		CallLogs callLogs = new CallLogs(worker.getMobile(), worker.getName(),
				worker.getDepartment(), worker.getMobile(),
				worker.getShortphonnumber(), worker.getEmail());
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);

			callLogs.addCallLog(cursor.getInt(3),
					Long.parseLong(cursor.getString(2)), cursor.getLong(1));
		}
		cursor.close();
		
		return callLogs;
	}
	
	@Override
	protected void onPause() {
		saveStatus();
		super.onPause();
	}

	private void saveStatus() {
		SharedPreferences.Editor ed = getSharedPreferences("econtactPref", MODE_PRIVATE).edit();
		// Stores the first visible row under a key shared with restoreStatus, which falls back to
		// 0 when nothing has been stored.
		ed.putInt("firstVisiblePositionXinMin", list.getFirstVisiblePosition());
		ed.commit();
	}
	
	@Override
	protected void onResume() {
		// When the static flag is set, the list, the suggestions and the scroll position are
		// rebuilt. The flag is then cleared, so the rebuild happens once for each time it is set.
		if (EcontactMainActivity.uifreshFlag_XINMIN) {
			initView();
			initAutoCompleteListener();
			restoreStatus();
			EcontactMainActivity.uifreshFlag_XINMIN = false;
		}
		super.onResume();
	}

	public void restoreStatus() {
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		if (pref != null) {
			int firstVisiblePosition = pref.getInt("firstVisiblePositionXinMin", 0);
			list.setSelection(firstVisiblePosition);
		}
	}
}
