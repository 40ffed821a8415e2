/*
 * Shows departments as groups of an expandable list, loads each department's workers only when its
 * group is first clicked, and opens a call screen with the chosen worker's call history.
 * fillMainLayout builds the parallel lists department, parentArray and childrenArrays, plus the
 * per-group isLoaded and expandGroupIndex flags, and wires the listeners that fill and track them.
 * saveStatus runs from onPause and writes the expanded group positions and the first visible row
 * to preferences. restoreStatus reads them back, loads the workers of those groups and expands
 * them. onResume rebuilds and restores the list when EcontactMainActivity.uifreshFlag_ZZJG is set.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchByZZJGExpandLstActivity extends Activity{

	/**
	 * Department names passed to DataManager.getWorkerlist, indexed by group position.
	 */
	private List								department;
	/**
	 * Display labels for the groups, in the same order as department.
	 */
	private List								departmentDesp;
	/**
	 * One mutable child list per group, handed to the adapter, so rows appended here appear when
	 * the group is drawn.
	 */
	private List								childrenArrays;				//children's data
	private Spinner								departmentSp;
	private ScrollView							scroll;
	private TextView[]							index;
	private View.OnClickListener				indexlster;
	private TableLayout							nameTableLayout;
	private TextView							testView;
	private int[]								heights					= new int[26];
	public SimpleExpandableListAdapter	adapter					= null;
	private List								parentArray				= null;
	/**
	 * Per group, 1 once its workers have been appended to childrenArrays, else 0; this keeps a
	 * group from being loaded twice.
	 */
	private int[]								isLoaded					= null;
	/**
	 * Per group, 1 when expanded, -1 when collapsed and 0 if never expanded; saveStatus stores
	 * only the groups marked 1.
	 */
	private int[]								expandGroupIndex			= null;
	private ExpandableListView				expandlistview;
	/**
	 * Set by getCallLogs and read right after it by the child click listener, so the same contact
	 * goes to CallActivity.
	 */
	private Contacter							contacter;
	private Handler							handler					= new Handler() {

																		@Override
																		public void handleMessage(Message msg) {
																			if ("quit".equals(msg.what)) {
																				saveStatus();
																			}
																		};
																	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initView();
		fillMainLayout();// 绑定expandlistview
		// Must run after fillMainLayout, because the saved positions index into department,
		// childrenArrays and isLoaded, which that method builds.
		restoreStatus();
	}


	/**
	 * 恢复扩展列表状态
	 * */
	public void restoreStatus() {
		SharedPreferences pref = this.getSharedPreferences("econtactPref", MODE_PRIVATE);

		if (pref != null) {
			// restore the expand group
			String status = pref.getString("expandedGroup", "");
			int firstVisiblePosition = pref.getInt("firstVisiblePosition", 0);

			// The value is stored as positions each followed by a comma, e.g. "0,3,": the last
			// comma is cut to give "0,3", which splits into groups 0 and 3.
			if (!"".equals(status)) {
				status = status.substring(0, status.length() - 1);
				String[] expandedGroup = status.split(",");

				for (int i = 0; i < expandedGroup.length; i++) {
					int groupPosition = Integer.parseInt(expandedGroup[i]);
					// Each saved position must be below department.size(), or get throws.
					List childrenArray = (List) childrenArrays.get(groupPosition);

					// 1. 加载该部门的人员
					String department = (String) this.department.get(groupPosition);
					DataManager dm = new DataManager(this);
					// Same loading as the group click listener; appending before expandGroup makes
					// the rows visible when the group opens.
					List<Contacter> children = dm.getWorkerlist(department);

					for (int j = 0; j < children.size(); j++) {
						HashMap childrenNode = new HashMap();
						Contacter contacter = children.get(j);

						childrenNode.put("name", contacter.getName());
						childrenNode.put("mobile", contacter.getMobile());
						childrenNode.put("shortphone", contacter.getMobile2());

						childrenArray.add(childrenNode);
					}

					// Marks the group as loaded so a later click on it does not append the same
					// workers again.
					isLoaded[groupPosition] = 1;
					// 2. 扩展
					expandlistview.expandGroup(groupPosition);
					// Repeated for every restored group with the same saved value, so the list
					// ends at the saved top row.
					expandlistview.setSelection(firstVisiblePosition);
				}

			}

		}
	}


	/**
	 * 保持扩展列表状态
	 * */
	private void saveStatus() {
		SharedPreferences pref = this.getSharedPreferences("econtactPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// save the expand group sequence
		String expandedStr = "";

		// Example: flags {1,-1,0,1} give "0,3,"; collapsed and untouched groups are left out.
		for (int i = 0; i < expandGroupIndex.length; i++) {
			if (expandGroupIndex[i] == 1) {
				expandedStr = expandedStr + i + ",";
			}
		}

		editor.putString("expandedGroup", expandedStr);
		// Flat position of the top visible row, counting both group rows and child rows.
		editor.putInt("firstVisiblePosition", expandlistview.getFirstVisiblePosition());
		editor.commit();
	}

	// 索引滚动
	private void scroll(String alph, View v) {
		expandlistview = (ExpandableListView) findViewById(R.id.workerlist);

		// Offset of the tapped index view from noIndex, used directly as a flat list position: the
		// view with id noIndex + 2 selects row 2.
		int index = v.getId() - R.id.noIndex;

		expandlistview.setSelection(index);

	}

	// 索引滚动
	private void scroll(int index) {
		int height = 0;
		ExpandableListView scroll = (ExpandableListView) findViewById(R.id.workerlist);

		for (int i = 0; i < index; i++) {
			height += this.heights[i];
		}

		if (height > 0) height -= 5;

		height = index * 30;
		scroll.scrollTo(0, height);
	}

	/**
	 * Looks up the contact for number through DataManager and stores it in contacter, then
	 * collects each call log entry whose number equals the contact's mobile or its resolved short
	 * number.
	 */
	private CallLogs getCallLogs(String number) {
		CallLogs logs;

		DataManager dm = new DataManager(this);
		this.contacter = dm.getContacter(number);
		String where = android.provider.CallLog.Calls.NUMBER + " = ? OR " + android.provider.CallLog.Calls.NUMBER
				+ " = ?";

		ContentResolver contentResolver = getContentResolver();
		// The projection order fixes the column indexes read below: 0 is number, 1 duration, 2
		// date and 3 type.
		Cursor cursor = contentResolver.query(android.provider.CallLog.Calls.CONTENT_URI, new String[] {
				android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.DURATION,
				android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.TYPE }, where, new String[] {
				this.contacter.getMobile(), MyUtil.resolveShortNumber(this.contacter.getMobile2()) },
				android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
		logs = new CallLogs(number, this.contacter.getName(), this.contacter.getDepartment(),
				this.contacter.getMobile(), this.contacter.getMobile2());

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			// Passes type, date (parsed from its string form as epoch milliseconds) and duration
			// for each row.
			logs.addCallLog(cursor.getInt(3), Long.parseLong(cursor.getString(2)), cursor.getLong(1));
		}
		cursor.close();
		return logs;
	}

	private void initView() {
		setContentView(R.layout.pecontanct_search_by_zzjg_expandlstview_lyt);

		// 给索引上面的字母设置点击事件 -- 点击后滚动到对应的列表位置
		View.OnClickListener indexlster = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchByZZJGExpandLstActivity.this.scroll(((TextView) v).getText() + "", v);
			}
		};

		// Wires 27 index views with ids noIndex to noIndex + 26. Each of those ids must exist in the
		// layout.
		for (int i = 0; i < 27; i++) {
			// Ids are reached by adding to R.id.noIndex, so they must be numbered consecutively;
			// scroll subtracts the same base.
			TextView view = (TextView) findViewById(R.id.noIndex + i);

			view.setOnClickListener(indexlster);
		}
	}

	public void fillMainLayout() {
		expandlistview = (ExpandableListView) findViewById(R.id.workerlist);

		DataManager dm = new DataManager(this);

		department = new ArrayList();
		// department goes in empty and the loop below runs on its size afterwards, so groups exist
		// only for names this call adds, and departmentDesp needs at least as many entries.
		departmentDesp = dm.getDepartmentDesp(department);
		parentArray = new ArrayList();
		childrenArrays = new ArrayList();

		for (int i = 0; i < department.size(); i++) {
			HashMap departNode = new HashMap();

			departNode.put("department", departmentDesp.get(i));
			parentArray.add(departNode);

			List childrenArray = new ArrayList();

			// Stays empty until the group is first clicked or restored.
			childrenArrays.add(childrenArray);
		}

		// add adapter to expandlistview
		isLoaded = new int[department.size()];
		// Both arrays are rebuilt on each call, so earlier flags are dropped together with the old
		// child lists.
		expandGroupIndex = new int[department.size()];

		adapter = new SimpleExpandableListAdapter(this, parentArray, android.R.layout.simple_expandable_list_item_1,
				new String[] { "department" }, new int[] { android.R.id.text1 }, childrenArrays,
				R.layout.pecontanct_search_by_zzjg_item, new String[] { "name", "mobile", "shortphone" }, new int[] {
						R.id.name, R.id.mobile, R.id.shortNum });

		expandlistview.setAdapter(adapter);

		// addListenerOnChild
		ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				LinearLayout linearLayout = (LinearLayout) v;
				TextView mobileView = (TextView) linearLayout.findViewById(R.id.mobile);
				// The mobile number shown in the row is the key used to find the contact and its
				// calls.
				String phone = mobileView.getText().toString();

				// 跳转页面到 日志拨打页面
				Intent intent = new Intent(SearchByZZJGExpandLstActivity.this, CallActivity.class);
				Bundle bundle = new Bundle();

				// getCallLogs must run first, because it sets contacter, which the next line
				// reads.
				bundle.putParcelable("callLogs", getCallLogs(phone));
				bundle.putParcelable("contacter", SearchByZZJGExpandLstActivity.this.contacter);
				intent.putExtras(bundle);
				startActivity(intent);

				return true;
			}
		};
		// addListenerOnGroup,for dynamic load data
		ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Workers are fetched only on the first click; later clicks only toggle the group.
				if (isLoaded[groupPosition] != 1) {
					List childrenArray = (List) childrenArrays.get(groupPosition);

					// 1. 加载该部门的人员
					String department = (String) SearchByZZJGExpandLstActivity.this.department.get(groupPosition);
					DataManager dm = new DataManager(SearchByZZJGExpandLstActivity.this);
					List<Contacter> children = dm.getWorkerlist(department);

					for (int j = 0; j < children.size(); j++) {
						HashMap childrenNode = new HashMap();
						Contacter contacter = children.get(j);

						childrenNode.put("name", contacter.getName());
						childrenNode.put("mobile", contacter.getMobile());
						childrenNode.put("shortphone", contacter.getMobile2());

						childrenArray.add(childrenNode);
					}

					// 2. 扩展
					isLoaded[groupPosition] = 1;
				}

				// Returning false lets the list carry out its normal expand or collapse after the
				// children are appended.
				return false;
			}
		};

		ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				expandGroupIndex[groupPosition] = 1;
			}
		};

		ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// Collapse stores -1 rather than 0; saveStatus treats any value other than 1 as
				// not expanded.
				expandGroupIndex[groupPosition] = -1;
			}
		};

		expandlistview.setOnChildClickListener(childClickListener);
		expandlistview.setOnGroupClickListener(groupClickListener);
		expandlistview.setOnGroupExpandListener(groupExpandListener);
		expandlistview.setOnGroupCollapseListener(groupCollapseListener);
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();
	}


	@Override
	protected void onPause() {

		super.onPause();

		// save the expand group sequence
		saveStatus();
	}


	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the static flag is true, the list is rebuilt from DataManager and the saved state
		// is reapplied; the flag is then cleared so later resumes skip this.
		if (EcontactMainActivity.uifreshFlag_ZZJG) {
			fillMainLayout();
			restoreStatus();
			EcontactMainActivity.uifreshFlag_ZZJG = false;
		}


		// Sends an empty message (what 0) to EcontactMainActivity's handler on every resume.
		Message msg = EcontactMainActivity.handler.obtainMessage();

		EcontactMainActivity.handler.sendMessage(msg);


	}

	@Override
	protected void onStart() {

		super.onStart();
	}


	@Override
	protected void onStop() {

		super.onStop();
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);


	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

	}
}
