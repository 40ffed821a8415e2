/*
 * Lets the user choose which contacts belong to the group named in the launching intent, then
 * writes that membership back through DataManager. onCreate reads the group name, builds the
 * contact list, the letter index and a floating hint window, then restores the saved scroll
 * position. Two collections track the choice: selectedMobile starts with the group's current
 * mobiles and is what okButton stores, while selectedContacts fills as rows are drawn and sets
 * each checkbox. The scroll and index-tap callbacks share scrollState and the overlay, so the hint
 * letter shows during a drag and briefly after an index tap.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchByXinMinActivity2 extends Activity implements OnItemClickListener, OnScrollListener {
	private List<Contacter> contacters;// 显示在ListView中的联系人

	/**
	 * A single Runnable is reused for every index tap, so onItemClick can cancel the pending hide
	 * with removeCallbacks before it schedules a new one.
	 */
	private DisapearThread disapearThread;
	private Handler handler;
	private MyListAdapter adapter;
	/**
	 * The letter hint is added to the WindowManager as a non-touchable, non-focusable floating
	 * view rather than to the layout, so onDestroy must remove it.
	 */
	private TextView txtOverlay;
	private WindowManager windowManager;
	/**
	 * list shows the contacts, and listview is the letter index whose taps move list.
	 */
	private ListView list;
	private ListView listview;
	/**
	 * Holds the last state from onScrollStateChanged, and DisapearThread reads it so a delayed
	 * hide does not cut off the hint during a drag.
	 */
	private int scrollState;
	/**
	 * Holds the group's mobiles, read once in initView. getView uses it to pre-tick members, and
	 * the checkbox listener uses it to keep okButton enabled at zero.
	 */
	private List<String> selected;

	private String groupName;

	/**
	 * Labels for the index list; onItemClick passes the tapped label to binSearch, so "#" only
	 * matches contacts whose pinyin begins with that character.
	 */
	private String[] py = new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private Button okButton;

	/**
	 * Drives each checkbox's state.
	 */
	private ArrayList<Contacter> selectedContacts = new ArrayList<Contacter>();

	/**
	 * This is what okButton saves and counts. It starts with every mobile already in the group, while
	 * selectedContacts gets those members only as their rows are drawn.
	 */
	private ArrayList<String> selectedMobile = new ArrayList<String>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParameters must run before initView, which reads groupName, and restoreStatus must
		// follow initView because it positions list.
		getParameters();
		setContentView(R.layout.pecontanct_search_by_xinmin_layout2);
		initView();
		restoreStatus();

	}

	private void getParameters() {
		// getExtras returns null when the intent has no extras, so the caller must always supply
		// groupName.
		Bundle bundle = getIntent().getExtras();
		groupName = bundle.getString("groupName");
	}

	public void initView() {

		txtOverlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.pecontanct_list_popup_char_hint, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);
		handler = new Handler();
		disapearThread = new DisapearThread();
		DataManager dm = new DataManager(getBaseContext());

		selected = dm.getMobile(groupName);

		// The mobiles are copied rather than aliased, so ticking and unticking change only
		// selectedMobile while selected keeps the membership as it was when the screen opened.
		for (String t : selected)
			selectedMobile.add(t);

		contacters = dm.getContacterListFromDB();
		list = (ListView) findViewById(R.id.list);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MyListAdapter(this);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.pecontanct_textview, py);
		listview.setAdapter(adapter1);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview.setOnItemClickListener(this);

		okButton = (Button) findViewById(R.id.okButton);

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DataManager dm = new DataManager(getBaseContext());

				// Stores selectedMobile as the member list of groupName, then posts REFRESH to
				// EcontactMainActivity's handler. This screen stays open.
				dm.updateGroupMember(selectedMobile, groupName);

				Message msg3 = EcontactMainActivity.handler.obtainMessage();
				msg3.what = Constant.REFRESH;
				EcontactMainActivity.handler.sendMessage(msg3);

			}
		});

		View cancelButton = findViewById(R.id.cancelButton);
		// Cancel returns RESULT_OK with an empty selectedContacts list and closes the screen;
		// nothing is written through DataManager on this path.
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putParcelableArrayListExtra("selectedContacts",
						new ArrayList<Contacter>());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Picks the row in the middle of the visible range: firstVisibleItem 10 and
		// visibleItemCount 7 give 10 + 3 = 13. The text is refreshed on every scroll, but
		// onScrollStateChanged decides whether it is shown.
		int t = firstVisibleItem + (visibleItemCount >> 1);

		if (contacters.size() > 0) {
			Contacter worker = contacters.get(t);
			txtOverlay.setText(String.valueOf(Character.toUpperCase(worker.getPinyin().charAt(0))));
		}
	}

	/**
	 * The hint is visible only during a touch drag; both idle and fling hide it, so a fast fling
	 * never shows the letter.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) { // 拖动完毕
			txtOverlay.setVisibility(View.INVISIBLE);
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			txtOverlay.setVisibility(View.INVISIBLE);
		} else {
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Index rows are plain TextViews inflated from pecontanct_textview, so the clicked view's
		// text is the letter itself.
		String s = ((TextView) view).getText().toString();
		txtOverlay.setText(s);
		txtOverlay.setVisibility(View.VISIBLE);
		// Cancelling first means rapid taps keep the hint up until 300 ms after the last tap, not
		// the first.
		handler.removeCallbacks(disapearThread);
		handler.postDelayed(disapearThread, 300);
		int localPosition = binSearch(s);
		// A result of -1 means no contact has that initial, and the list stays where it is.
		if (localPosition != -1)
			list.setSelection(localPosition);
	}

	public int binSearch(String s) {
		// Scans in list order and returns the first contact whose pinyin initial equals s,
		// ignoring case.
		for (int i = 0; i < contacters.size(); i++) {
			Contacter worker = contacters.get(i);
			if (s.equalsIgnoreCase(String.valueOf(worker.getPinyin().charAt(0)))) {
				return i;
			}
		}
		return -1;
	}

	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {

			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return contacters.size();
		}

		public Object getItem(int position) {

			return contacters.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		/**
		 * Rows are recycled through ViewHolder, so each step below must reset the checkbox, header
		 * and listener instead of assuming a fresh view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final Contacter worker = contacters.get(position);
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.pecontanct_list_item2, null);
				holder = new ViewHolder();

				holder.firstCharHintTextView = (TextView) convertView
						.findViewById(R.id.text_first_char_hint);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
				holder.mobileTextView = (TextView) convertView.findViewById(R.id.mobile);

				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Group members join selectedContacts the first time their row is drawn, unless they
			// were unticked. The contains check stops repeated scrolling from adding duplicates.
			if (selected.contains(worker.getMobile())
					&& selectedMobile.contains(worker.getMobile())
					&& !selectedContacts.contains(worker)) {
				selectedContacts.add(worker);
			}
			// Both contains and the remove in the listener depend on Contacter's equals.
			boolean ctain = selectedContacts.contains(worker);

			holder.checkBox.setChecked(ctain);

			String workerName = worker.getName();
			workerName = workerName.trim();

			holder.nameTextView.setText(workerName);
			holder.mobileTextView.setText(worker.getMobile());

			// A new listener is set on each bind because a recycled row now shows a different
			// worker. The setChecked call above does not fire this OnClickListener; only a user
			// click does.
			holder.checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean checked = ((CheckBox) v).isChecked();

					if (checked) {
						selectedContacts.add(worker);
						selectedMobile.add(worker.getMobile());

					} else {

						selectedContacts.remove(worker);
						selectedMobile.remove(worker.getMobile());

					}

					// Counts selectedMobile, so members whose rows were never drawn are included.
					int size = selectedMobile.size();

					if (size > 0) {
						okButton.setEnabled(true);
						okButton.setText("完成(" + size + ")");
					} else {
						// A group that had members can still be saved empty.
						okButton.setEnabled(!selected.isEmpty());
						okButton.setText("完成");
					}

				}
			});

			char previewChar = ' ';
			// The header letter shows when this row's upper-cased pinyin initial differs from the
			// previous row's. Row 0 is compared with a space, so it normally gets a header: for
			// initials a, B, b the headers are A, B, then hidden.
			int idx = position - 1;

			if (idx >= 0) {

				previewChar = contacters.get(idx).getPinyin().charAt(0);
			}
			char currentChar = worker.getPinyin().charAt(0);

			previewChar = Character.toUpperCase(previewChar);

			currentChar = Character.toUpperCase(currentChar);

			if (currentChar != previewChar) {

				holder.firstCharHintTextView.setVisibility(View.VISIBLE);

				holder.firstCharHintTextView.setText(String.valueOf(currentChar));

			} else {

				holder.firstCharHintTextView.setVisibility(View.GONE);

			}

			return convertView;
		}
	}

	/**
	 * Keeps a row's child views in the row's tag so getView skips findViewById on recycled rows.
	 */
	private final class ViewHolder {
		public TextView firstCharHintTextView;
		public TextView nameTextView;
		public TextView mobileTextView;
		public CheckBox checkBox;
	}

	/**
	 * Runs on the main thread through handler.postDelayed and hides the hint only when scrolling
	 * is idle, leaving it up while the user drags.
	 */
	private class DisapearThread implements Runnable {
		public void run() {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		txtOverlay.setVisibility(View.INVISIBLE);
		// The overlay was attached directly to the WindowManager, so it has to be removed here or
		// it would stay attached after the activity is gone.
		windowManager.removeView(txtOverlay);
	}

	/**
	 * Map keys for the entries that getSuggestionData builds.
	 */
	public final static String NAME = "name";
	public final static String PINYIN = "pinyin";
	public final static String DEPT = "dept";
	public final static String PHONE = "phone";
	public final static String SHORT_NUM = "shortNum";
	public final static String DEPT_DETAIL = "dept_detail";

	private List<Map<String, String>> getSuggestionData() {

		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		List<Contacter> list = new DataManager(this).getContacterlist();

		int count = list.size();

		for (int i = 0; i < count; i++) {
			Map<String, String> item = new HashMap<String, String>();
			Contacter worker = list.get(i);
			item.put(NAME, worker.getName().replace(" ", ""));
			String dept = worker.getDepartment();
			// A missing department and a missing short number, including the literal text "null",
			// are stored as empty strings.
			if (dept == null) {
				dept = "";
			}

			item.put(DEPT, dept);
			item.put(PHONE, worker.getMobile());
			String shortNum = worker.getMobile2();
			if (shortNum == null || shortNum.equals("null")) {
				shortNum = "";
			}
			item.put(SHORT_NUM, shortNum);
			String pinyinString = worker.getPinyin();
			if (pinyinString == null) {
				pinyinString = "";
			}

			// Adds one map per '|'-separated pinyin reading: "zhang|chang" gives two entries with
			// the same name, dept and phone and PINYIN values zhang and chang. An empty pinyin
			// still yields one entry with an empty PINYIN.
			String[] pinyinArray = pinyinString.split("\\|");
			for (String py : pinyinArray) {
				// Copying before each put keeps the entries independent; reusing one map would
				// leave every entry holding the last reading.
				item = new HashMap<String, String>(item);
				item.put(PINYIN, py.trim());
				datas.add(item);
			}
		}
		return datas;
	}

	protected void onPause() {

		// Saves the list's first visible position on every pause so restoreStatus can reopen the
		// screen at the same place.
		saveStatus();
		super.onPause();
	}

	private void saveStatus() {
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Every group uses the same key, so opening any group restores the position last saved by
		// any of them.
		editor.putInt("firstVisiblePositionXinMin", list.getFirstVisiblePosition());
		editor.commit();
	}

	protected void onResume() {
		super.onResume();
	}

	public void restoreStatus() {
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		if (pref != null) {
			// If nothing has been saved yet, the default 0 opens the list at the top.
			int firstVisiblePosition = pref.getInt("firstVisiblePositionXinMin", 0);
			list.setSelection(firstVisiblePosition);
		}
	}
}
