/*
 * Shows the departments as an expandable list, loads each department's workers from DataManager
 * only when its group is first clicked or restored, and opens a call screen for a tapped worker.
 * fillMainLayout builds the group rows and one empty child list per group. The group click
 * listener fills a group's children once and marks it in isLoaded, while the expand and collapse
 * listeners record each group's state in expandGroupIndex. onPause writes the expanded groups and
 * the first visible position to the "econtactPref" preferences, and restoreStatus reads them back;
 * it needs the arrays that fillMainLayout creates, so that method must run first. onResume
 * rebuilds and restores the list when the main activity's refresh flag is set.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchByZZJGExpandLstActivity extends Activity
{
	private TableLayout nameTableLayout;
	private TextView testView;
	private ExpandableListView expandlistview;
	private ScrollView scroll;
	private int[] heights = new int[26];
	private List department;
	/**
	 * Group header labels, filled in step with department, which holds the names passed to
	 * getWorkerlist.
	 */
	private List departmentDesp;
	private SimpleExpandableListAdapter adapter = null;
	private List parentArray = null; // 父级数据
	/**
	 * One child list per department, in the same order as department. The adapter is built over
	 * these same lists, so adding rows to them changes what the expanded groups show.
	 */
	private List childrenArrays;
	/**
	 * A value of 1 marks a department whose workers are already in its child list. Any other value
	 * means the list is still empty and must be loaded before or when the group expands.
	 */
	private int[] isLoaded = null;
	/**
	 * Holds 1 for expanded, -1 for collapsed and 0 for a group not touched since the arrays were
	 * built; saveStatus writes only the groups holding 1.
	 */
	private int[] expandGroupIndex= null;
	private TextView[] index;
	private OnClickListener indexlster;
	private Spinner departmentSp;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if ("quit".equals(msg.what))
			{
				saveStatus();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		fillMainLayout();
		
		restoreStatus();
	}

	public void restoreStatus()
	{

		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		if (null != pref)
		{
			String status = pref.getString("expandedGroup", "");
			int firstVisiblePosition = pref.getInt("firstVisiblePosition", 0);

			if (!"".equals(status))
			{
				// The saved string ends with a comma, so it is cut before splitting: "0,3,"
				// becomes "0,3" and then ["0","3"].
				status = status.substring(0, status.length() - 1);
				String[] expandedGroup = status.split(",");

				for (int i = 0; i < expandedGroup.length; i++)
				{

					int groupPosition = Integer.parseInt(expandedGroup[i]);
					// A sync may have left fewer departments than were saved.
					if (groupPosition >= this.department.size())
					{
						continue;
					}

					// Workers are loaded here as well because expandGroup opens the group without
					// going through the group click listener.
					List childrenArray = (List) childrenArrays.get(groupPosition);

					String department = (String) this.department.get(groupPosition);

					DataManager dm = new DataManager(this);
					List<Worker> children = dm.getWorkerlist(department);

					for (int j = 0; j < children.size(); j++)
					{
						HashMap childrenNode = new HashMap();
						Worker worker = children.get(j);
						childrenNode.put("name", worker.getName());
						childrenNode.put("mobile", worker.getMobile());
						childrenNode.put("shortphone", worker.getShortphonnumber());
						childrenArray.add(childrenNode);
					}

					// 设置一级节点已经加载数据
					isLoaded[groupPosition] = 1;

					expandlistview.expandGroup(groupPosition);
					// Restores the saved flat position; it is set again after each group expands,
					// so the last call wins.
					expandlistview.setSelection(firstVisiblePosition);
				}

			}
		}
	}

	private void saveStatus()
	{
		String expandedStr = "";
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Collects the indexes of expanded groups with a trailing comma each; groups 0 and 3
		// expanded give "0,3,".
		for (int i = 0; i < expandGroupIndex.length; i++)
		{
			if (expandGroupIndex[i] == 1)
			{
				expandedStr += i + ",";
			}
		}
		
		editor.putString("expandedGroup", expandedStr);
		editor.putInt("firstVisiblePosition", expandlistview.getFirstVisiblePosition());
		// commit writes synchronously, so the values are stored before the pause finishes.
		editor.commit();
	}

	private void scroll(String alph, View v)
	{
		expandlistview = (ExpandableListView) findViewById(R.id.workerlist);
		// Relies on the letter views having consecutive ids starting at R.id.noIndex. The letter's
		// offset is used directly as a flat list position.
		int index = v.getId() - R.id.noIndex;

		expandlistview.setSelection(index);

	}

	private void scroll(int index)
	{
		ExpandableListView scroll = (ExpandableListView) findViewById(R.id.workerlist);

		int offset = 0;
		for (int i = 0; i < index; i++)
		{
			offset = offset + heights[i];
		}

		if (offset > 0)
		{
			offset = offset - 5;
		}

		offset = index * 30;

		scroll.scrollTo(0, offset);
	}

	/**
	 * Looks up the worker by the tapped number, queries the system call log for rows matching
	 * either the worker's mobile or the resolved short number, newest first, and packs the calls
	 * into a CallLogs together with the worker's details.
	 */
	private CallLogs getCallLogs(String number)
	{
		DataManager dm = new DataManager(this);
		Worker w = dm.getWorker(number);
		String shortNumber = MyUtil.resolveShortNumber(w.getShortphonnumber());

		String where = "number = ? OR number = ?";
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(android.provider.CallLog.Calls.CONTENT_URI, new String[] { "number", "duration", "date", "type" }, where, new String[] { w.getMobile(), shortNumber }, "date DESC");

		CallLogs logs = new CallLogs(number, w.getName(), w.getDepartment(), w.getMobile(), w.getShortphonnumber(), w.getEmail());

		for (int i = 0; i < cursor.getCount(); i++)
		{
			cursor.moveToPosition(i);

			// The column indexes follow the projection: 3 is type, 2 is date (read as text and
			// parsed to a long) and 1 is duration.
			logs.addCallLog(cursor.getInt(3), Long.parseLong(cursor.getString(2)), cursor.getLong(1));

		}

		cursor.close();
		return logs;

	}

	private void initView()
	{
		this.setContentView(R.layout.econtanct_search_by_zzjg_expandlstview_lyt);

		OnClickListener indexlster = new OnClickListener()
		{
			public void onClick(View v)
			{
				scroll("" + ((TextView) v).getText(), v);
			}
		};

		// Expects 27 index views with ids R.id.noIndex to R.id.noIndex + 26 in sequence.
		for (int i = 0; i < 27; i++)
		{
			TextView view = (TextView) findViewById(R.id.noIndex + i);
			view.setOnClickListener(indexlster);
		}

	}

	public void fillMainLayout()
	{

		expandlistview = (ExpandableListView) findViewById(R.id.workerlist);

		final DataManager dm = new DataManager(this);

		department = new ArrayList();
		// department is passed in empty, and its size then drives the loop below, so
		// getDepartmentDesp is expected to fill it alongside the descriptions it returns.
		departmentDesp = dm.getDepartmentDesp(department);

		parentArray = new ArrayList();
		childrenArrays = new ArrayList();

		for (int i = 0; i < this.department.size(); i++)
		{
			HashMap departNode = new HashMap();

			departNode.put("department", this.departmentDesp.get(i));
			parentArray.add(departNode);

			List childrenArray = new ArrayList();

			childrenArrays.add(childrenArray);

		}

		isLoaded = new int[this.department.size()];
		expandGroupIndex = new int[this.department.size()];

		// Group rows bind the "department" key to R.id.department, and child rows bind "name" and
		// "mobile"; the "shortphone" value stored in each child map is not shown by this adapter.
		adapter = new SimpleExpandableListAdapter(this, this.parentArray, R.layout.econtanct_department_layout_item, new String[] { "department" }, new int[] { R.id.department }, this.childrenArrays, R.layout.econtanct_search_by_zzjg_item, new String[] { "name", "mobile" }, new int[] { R.id.name, R.id.mobile });

		this.expandlistview.setAdapter(adapter);

		OnChildClickListener childClickListener = new OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				Intent intent = new Intent(SearchByZZJGExpandLstActivity.this, CallActivity.class);
				// Takes the mobile number from the clicked child's map; getCallLogs then finds the
				// worker again by that number.
				String phone = (String) ((HashMap) ((List) childrenArrays.get(groupPosition)).get(childPosition)).get("mobile");
				Bundle bundle = new Bundle();
				bundle.putParcelable("callLogs", getCallLogs(phone));
				intent.putExtras(bundle);
				startActivity(intent);

				// Returning true marks the click as handled.
				return true;
			}
		};

		OnGroupClickListener groupClickListener = new OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{

				// Children are read from the database only on the first click of each group;
				// afterwards the stored list is reused.
				if (isLoaded[groupPosition] != 1)
				{
					List childrenArray = (List) childrenArrays.get(groupPosition);

					String department = (String) SearchByZZJGExpandLstActivity.this.department.get(groupPosition);

					DataManager dm = new DataManager(SearchByZZJGExpandLstActivity.this);
					List<Worker> children = dm.getWorkerlist(department);

					for (int i = 0; i < children.size(); i++)
					{
						HashMap childrenNode = new HashMap();

						Worker worker = children.get(i);

						childrenNode.put("name", worker.getName());
						childrenNode.put("mobile", worker.getMobile());
						childrenNode.put("shortphone", worker.getShortphonnumber());
						childrenArray.add(childrenNode);
					}

					isLoaded[groupPosition] = 1;
				}
				// Returning false lets the list expand or collapse the group as usual, so a newly
				// loaded group opens with its rows already in place.
				return false;
			}

		};

		OnGroupExpandListener groupExpandListener = new OnGroupExpandListener()
		{

			@Override
			public void onGroupExpand(int groupPosition)
			{
				expandGroupIndex[groupPosition] = 1;
			}
		};

		OnGroupCollapseListener groupCollapseListener = new OnGroupCollapseListener()
		{

			@Override
			public void onGroupCollapse(int groupPosition)
			{
				expandGroupIndex[groupPosition] = -1;
			}
		};

		this.expandlistview.setOnChildClickListener(childClickListener);
		this.expandlistview.setOnGroupClickListener(groupClickListener);
		this.expandlistview.setOnGroupExpandListener(groupExpandListener);
		this.expandlistview.setOnGroupCollapseListener(groupCollapseListener);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Saving on every pause means the next restoreStatus, whether after creation or after a
		// refresh in onResume, sees the latest expanded groups and scroll position.
		saveStatus();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		// When the main activity has set the refresh flag, the list is rebuilt from the database
		// and the saved state is restored. The flag is then cleared, so this happens once for each
		// time it is set.
		if(EcontactMainActivity.uifreshFlag_ZZJG)
		{
			fillMainLayout();
			restoreStatus();
			EcontactMainActivity.uifreshFlag_ZZJG=false;
		}
		super.onResume();

		// 向主ACTIVITY发送消息
		Message msg = EcontactMainActivity.handler.obtainMessage();
		// Sends an empty message to the main activity's handler every time this screen resumes.
		EcontactMainActivity.handler.sendMessage(msg);
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}
}
