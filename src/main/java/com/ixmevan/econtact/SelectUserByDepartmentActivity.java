/*
 * Lets the user tick workers, grouped under a leading "我的联系人" group followed by the departments
 * from DataManager, and returns the choice to the caller. The incoming "selectedId" and
 * "selectedPhones" extras seed the selection. Groups load their workers on first click, and each
 * child row shows two workers side by side, each with a checkbox. Three lists, holding worker ids,
 * phone numbers and formatted email addresses, are kept in step as rows bind and as boxes are
 * clicked. The OK button returns the emails joined into one string, together with the id and phone
 * lists.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.List;

public class SelectUserByDepartmentActivity extends Activity implements ExpandableListView.OnGroupClickListener, OnClickListener
{

	private ExpandableListView eListView;
	private List<String> departments;
	/**
	 * One slot per entry in departments, in the same order; a slot stays null until that group is
	 * first clicked.
	 */
	private List<List> workersByDep;// 工作人员列表
	private MyExpandedAdapter adapter;
	/**
	 * Worker ids as strings; checkbox state on every bind is read from this list.
	 */
	private ArrayList<String> selectedWorker;// 选择的联系人
	/**
	 * Entries take the form "\"AB\"<x@y>" for the name "A B" and the email x@y, with the spaces
	 * removed from the name. This list is not seeded from the intent, so it holds only workers
	 * bound or clicked on this screen.
	 */
	private List<String> selectedEmails;
	private ArrayList<String> selectedPhones;
	private List<String> myGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getParameter();
		hideTitle();
		initData();
		initView();
	}

	/**
	 * 隐藏标题
	 */
	private void hideTitle()
	{
		// requestWindowFeature must come before setContentView, which is why onCreate calls this
		// before initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 初始化界面
	 */
	private void initView()
	{
		setContentView(R.layout.econtanct_workerfilter_layout);
		Button okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		eListView = (ExpandableListView) findViewById(R.id.expandableListView);
		adapter = new MyExpandedAdapter(this);
		eListView.setAdapter(adapter);
		eListView.setOnGroupClickListener(this);
	}

	/**
	 * 将传递过来的参数保存到内存中
	 */
	private void getParameter()
	{
		// Either extra may be absent and give null; initData replaces a null with an empty list.
		selectedWorker = getIntent().getStringArrayListExtra("selectedId");
		selectedPhones = getIntent().getStringArrayListExtra("selectedPhones");
	}

	/**
	 * 初始化数据 查询数据库
	 */
	private void initData()
	{
		DataManager dm = new DataManager(this);
		if (selectedWorker == null)
		{
			selectedWorker = new ArrayList<String>();
		}
		selectedEmails = new ArrayList<String>();
		if (selectedPhones == null)
		{
			selectedPhones = new ArrayList<String>();
		}
		// Group 0 is the personal contacts group, so department groups start at position 1.
		myGroup = new ArrayList<String>();// 加入我的联系人组放在最前面
		myGroup.add("我的联系人");
		departments = dm.getDepartment();
		myGroup.addAll(departments);
		departments = myGroup;
		workersByDep = new ArrayList<List>();
		for (int i = 0; i < departments.size(); i++)
		{
			// A null slot marks a group whose workers are not loaded yet; onGroupClick replaces it
			// with the loaded list.
			workersByDep.add(null);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
		MyUtil.Log("Status", "onGroupClick ");
		String department = departments.get(groupPosition);
		if (workersByDep.get(groupPosition) == null)// 如果该组未加载数据
		{
			DataManager dm = new DataManager(this);// 查询该组用户
			// The group position is passed along with the name; for group 0 the name is "我的联系人"
			// rather than a department.
			List<Worker> workers = dm.getWorkerlist(department, groupPosition);
			workersByDep.set(groupPosition, workers);// 设置到该组
			// Refreshing the adapter makes the child counts reflect the newly loaded list before
			// the group expands.
			adapter.notifyDataSetChanged();// 刷新
		}
		// Returning false keeps the default expand and collapse behaviour.
		return false;
	}

	class MyExpandedAdapter extends BaseExpandableListAdapter
	{
		private Context context;

		public MyExpandedAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			MyUtil.Log("Status", "getChild Obj");
			return workersByDep.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			MyUtil.Log("Status", "getChildId ");
			// Group 2, child 3 gives the id 23.
			return groupPosition * 10 + childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			MyUtil.Log("Status", "getChildView ");
			MyUtil.Log("Status", childPosition + "");

			ViewHolder viewholder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.econtanct_workerfilter_item, null);
				viewholder = new ViewHolder();

				viewholder.workerCheckBox1 = (CheckBox) convertView.findViewById(R.id.workerCheckBox1);
				viewholder.workerCheckBox2 = (CheckBox) convertView.findViewById(R.id.workerCheckBox2);

				convertView.setTag(viewholder);
			}
			else
			{
				viewholder = (ViewHolder) convertView.getTag();
			}

			// Row childPosition shows the workers at indexes 2*childPosition and
			// 2*childPosition+1. With 5 workers there are rows 0, 1 and 2, and row 2 shows only
			// the worker at index 4.
			final Worker worker1 = (Worker) workersByDep.get(groupPosition).get(childPosition * 2);
			String workerName1 = worker1.getName();
			viewholder.workerCheckBox1.setText(workerName1);
			final String uuid1 = worker1.getId() + "";
			String t = "";
			Worker worker2 = null;
			// Binding also brings selectedPhones in line with selectedWorker, adding the phone of
			// each ticked worker and removing it for unticked ones; a ticked worker's email is
			// added too, so pre-selected workers are in the returned emails.
			if (selectedWorker.contains(uuid1))
			{
				// For the personal group the Worker's mobile is replaced by the first number from
				// getPhoneNumber before that number is stored.
				if (groupPosition == 0)// 是我的联系人组
				{
					DataManager dm = new DataManager(SelectUserByDepartmentActivity.this);
					List<String> phone = dm.getPhoneNumber(worker1.getId() + "");
					worker1.setMobile(phone.get(0));
				}
				if (!selectedPhones.contains(worker1.getMobile()))
				{
					selectedPhones.add(worker1.getMobile());
				}
				String email1 = "\"" + worker1.getName().replaceAll(" ", "") + "\"<" + worker1.getEmail() + ">";
				if (!selectedEmails.contains(email1))
				{
					selectedEmails.add(email1);
				}

				viewholder.workerCheckBox1.setChecked(true);
			}
			else
			{
				
				selectedPhones.remove(worker1.getMobile());
				viewholder.workerCheckBox1.setChecked(false);
			}

			int size = workersByDep.get(groupPosition).size();
			if ((childPosition * 2 + 1) < size)
			{
				worker2 = (Worker) workersByDep.get(groupPosition).get(childPosition * 2 + 1);

				String workerName2 = worker2.getName();

				viewholder.workerCheckBox2.setText(workerName2);
				viewholder.workerCheckBox2.setVisibility(View.VISIBLE);
				t = worker2.getId() + "";
			}
			else
			{
				// With no second worker, worker2 stays null and uuid2 stays empty.
				viewholder.workerCheckBox2.setVisibility(View.GONE);
			}

			final Worker worker3 = worker2;
			final String uuid2 = t;
			if (selectedWorker.contains(uuid2))
			{
				viewholder.workerCheckBox2.setChecked(true);
				if (groupPosition == 0)// 如果是我的联系人组
				{
					DataManager dm = new DataManager(SelectUserByDepartmentActivity.this);
					List<String> phone = dm.getPhoneNumber(worker3.getId() + "");
					worker3.setMobile(phone.get(0));
				}
				if (!selectedPhones.contains(worker3.getMobile()))
				{
					selectedPhones.add(worker3.getMobile());
				}
				String email3 = "\"" + worker3.getName().replaceAll(" ", "") + "\"<" + worker3.getEmail() + ">";
				if (!selectedEmails.contains(email3))
				{
					selectedEmails.add(email3);
				}
			}
			else
			{
				viewholder.workerCheckBox2.setChecked(false);
				if (worker3 != null)
				{
					selectedPhones.remove(worker3.getMobile());
				}
			}

			// Listeners are set again on every bind because row views are recycled; each one
			// captures this row's workers and ids.
			viewholder.workerCheckBox1.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// The box toggles by checking membership in selectedWorker, not by reading the
					// box's checked state. It removes the id, email and phone, or adds them,
					// fetching the personal group's phone number before adding.
					if (selectedWorker.contains(uuid1))
					{
						selectedWorker.remove(uuid1);
						selectedEmails.remove("\"" + worker1.getName().replaceAll(" ", "") + "\"<" + worker1.getEmail() + ">");
						selectedPhones.remove(worker1.getMobile());
					}
					else
					{
						if (groupPosition == 0)// 如果是我的联系人组
						{
							DataManager dm = new DataManager(SelectUserByDepartmentActivity.this);
							List<String> phone = dm.getPhoneNumber(worker1.getId() + "");
							worker1.setMobile(phone.get(0));
						}
						selectedWorker.add(uuid1);
						selectedEmails.add("\"" + worker1.getName().replaceAll(" ", "") + "\"<" + worker1.getEmail() + ">");
						selectedPhones.add(worker1.getMobile());
					}
				}
			});

			viewholder.workerCheckBox2.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					if (selectedWorker.contains(uuid2))
					{
						selectedWorker.remove(uuid2);
						selectedEmails.remove("\"" + worker3.getName().replaceAll(" ", "") + "\"<" + worker3.getEmail() + ">");
						selectedPhones.remove(worker3.getMobile());
					}
					else
					{
						if (groupPosition == 0)// 如果是我的联系人组
						{
							DataManager dm = new DataManager(SelectUserByDepartmentActivity.this);
							List<String> phone = dm.getPhoneNumber(worker3.getId() + "");
							worker3.setMobile(phone.get(0));
						}
						selectedWorker.add(uuid2);
						selectedEmails.add("\"" + worker3.getName().replaceAll(" ", "") + "\"<" + worker3.getEmail() + ">");
						selectedPhones.add(worker3.getMobile());
					}
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			MyUtil.Log("Status", "getChildrenCount ");
			int childCount = workersByDep.get(groupPosition).size();
			// Two workers per row, rounded up: 5 workers give ceil(2.5) = 3 rows.
			return (int) Math.ceil(childCount / 2.0);
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return departments.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return departments.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			TextView departName;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.econtanct_workerfilter_group_item, null);
				departName = (TextView) convertView.findViewById(R.id.department);
				// The TextView itself is stored as the tag and reused when a view is recycled.
				convertView.setTag(departName);
			}
			else
			{
				departName = (TextView) convertView.getTag();
			}
			departName.setText(departments.get(groupPosition));
			return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}

	class ViewHolder
	{
		public CheckBox workerCheckBox1 = null;
		public CheckBox workerCheckBox2 = null;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = getIntent();
		String emails = "";
		String phones = "";
		for (String s : selectedEmails)
		{
			// Each email is followed by a comma, so two entries give "e1,e2,".
			emails += s + ",";
		}
		for (String s : selectedPhones)
		{
			phones += s + ",";
		}

		intent.putExtra("emails", emails);
		intent.putStringArrayListExtra("selectedPhones", selectedPhones);
		intent.putStringArrayListExtra("selectedId", selectedWorker);

		// The intent that started this screen is sent back with the new extras added to it.
		setResult(RESULT_OK, intent);
		finish();
	}
}
