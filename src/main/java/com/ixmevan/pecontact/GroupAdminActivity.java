/*
 * Manages contact groups whose names are stored in preferences as one ";"-joined string under
 * "groups" and mirrored in the list that backs the ListView. Adding a group validates the name,
 * rejects duplicates and rewrites the stored string. A long press on a row records which group it
 * is; the context menu then renames it through dialog 0, opens SearchByXinMinActivity2 for it, or
 * deletes it. Rename and delete also update the database through DataManager and send REFRESH to
 * EcontactMainActivity.handler so the tab screens rebuild.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAdminActivity extends Activity {
	/**
	 * Raw list of group-name Strings in stored order; list positions are the indexes the menu
	 * handlers use.
	 */
	private List groups;
	private ListView groupList;
	private Button newBtn;
	private EditText groupNameEdit;
	private MyAdapter adapter;
	
	/**
	 * Set by a long press on a row and -1 until then; the rename and delete handlers index groups
	 * with it.
	 */
	private int onclickItemIndex = -1;
	private String onclickItemNameValue = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
	}

	private void initView(){
		setTitle("分组列表");
		setContentView(R.layout.pecontanct_group_admin_layout);
		
		groupList = (ListView)this.findViewById(R.id.groupListView);
		newBtn = (Button)this.findViewById(R.id.newgroupBtn);
		groupNameEdit = (EditText)this.findViewById(R.id.groupNameEditText);
		
		newBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String groupName = groupNameEdit.getEditableText().toString();
				// Names are checked in this order: empty, the reserved default group name, the
				// separator, then duplicates.
				if("".equals(groupName)){
					Toast toast = Toast.makeText(getBaseContext(),"请输入组名!", Toast.LENGTH_LONG);    
			        toast.show();
				}else if("我的联系人".equals(groupName)){
					Toast toast = Toast.makeText(getBaseContext(),"组名不能为<我的联系人>!", Toast.LENGTH_LONG);    
			        toast.show();
				}else if(groupName.contains(";")){
					// ";" separates the stored group names.
					Toast.makeText(getBaseContext(),"组名不能包含;!", Toast.LENGTH_LONG).show();
				}else{
					if(!groups.contains(groupName)){
						SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
						SharedPreferences.Editor myeditor = pref.edit();
						// Each existing name is followed by ";" and the new name goes last, e.g.
						// [A, B] plus C gives "A;B;C". The string is stored before the list and
						// adapter are updated.
						String g = "";
						for(int it =0; it<groups.size(); it++){
							g = g + groups.get(it) + ";";
						}
						g = g + groupName;
						myeditor.putString("groups", g);
				        myeditor.commit();

						groups.add(groupName);
						adapter.notifyDataSetChanged();
					}else{
						Toast toast = Toast.makeText(getBaseContext(),"组名已经存在!", Toast.LENGTH_LONG);    
				        toast.show();
					}
				}
			}
		});
	}
	
	private void initData(){
		SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
		String group = pref.getString("groups", "");
		MyUtil.Log("Status", "GroupAdminActivity groups "+group);
		groups = new ArrayList();
		if(!"".equals(group)){
			// split drops trailing empty strings, so "A;B;" yields [A, B], while an empty middle
			// such as "A;;B" keeps an empty entry.
			String[] t = group.split(";");
			for(String i : t){
				groups.add(i);
			}
		}
		// The adapter reads groups directly, so notifyDataSetChanged after a list change is enough
		// to redraw.
		adapter = new MyAdapter(getBaseContext());
		groupList.setAdapter(adapter);
	}
	
	//这个是context menu
	public boolean onContextItemSelected(MenuItem item) {
		setTitle("组管理");
		// These ids match the menu.add calls in getView: 0 rename, 1 member management, 2 delete.
		if(item.getItemId() == 0){
			showDialog(0);
		}else if(item.getItemId() == 1){
			Intent intent = new Intent(this, SearchByXinMinActivity2.class);
			intent.putExtra("groupName", onclickItemNameValue);
			startActivity(intent);
		}else if(item.getItemId() == 2){
			// Empty names are skipped and the trailing ";" is cut, e.g. [A, C] gives "A;C;" and
			// then "A;C"; an empty list stores "".
			String groupName = (String)groups.get(onclickItemIndex);
			groups.remove(onclickItemIndex);
			
			SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
			SharedPreferences.Editor myeditor = pref.edit();
			String g = "";
			for(int it =0; it<groups.size(); it++){
				if(!"".equals(groups.get(it))){
					g = g + groups.get(it) + ";";
				}
			}
			//去除最后一个分号
			if(g.length() > 0){
				g = g.substring(0,g.length()-1);
			}
			
			//删除组
			DataManager dm = new DataManager(getBaseContext());
			dm.deleteGroup(groupName);
			
			//更新下面的2个tab
 			Message msg3 = EcontactMainActivity.handler.obtainMessage();
			msg3.what = Constant.REFRESH;
			EcontactMainActivity.handler.sendMessage(msg3);
	        
			adapter.notifyDataSetChanged();
				
			
			MyUtil.Log("Status", "GroupAdminActivity write groups "+g);
			myeditor.putString("groups", g);
	        myeditor.commit();
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Activity caches a dialog per id after its first creation, so this runs once for id 0. The
	 * rename listener reads onclickItemIndex at click time and so acts on the most recently
	 * long-pressed row.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		LayoutInflater factory = LayoutInflater.from(this);
		switch(id){
			case 0://重命名
				final View dialogView = factory.inflate(R.layout.pecontanct_group_admin_rename_layout, null);
				builder = new AlertDialog.Builder(this);
				builder.setTitle("组管理-重命名");
				builder.setView(dialogView);
				final Button renameBtn = (Button)dialogView.findViewById(R.id.renameBtn);
				final EditText newGroupNameEditText = (EditText)dialogView.findViewById(R.id.renameEditText);
				
				renameBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String newName = newGroupNameEditText.getEditableText().toString();
						if("".equals(newName)){
							Toast toast = Toast.makeText(getBaseContext(),"组名不能为空!"+ groups.get(onclickItemIndex), Toast.LENGTH_LONG);    
					        toast.show();
						}else if("我的联系人".equals(newName)){
							Toast toast = Toast.makeText(getBaseContext(),"组名不能为<我的联系人>!", Toast.LENGTH_LONG);    
					        toast.show();
						}else if(newName.contains(";")){
							Toast.makeText(getBaseContext(),"组名不能包含;!", Toast.LENGTH_LONG).show();
						}else{
							if(!groups.contains(newName)){
								//重命名分组
								String oldName = (String)groups.get(onclickItemIndex);
								groups.set(onclickItemIndex, newName);
								
								SharedPreferences pref = getSharedPreferences("econtactPref2",MODE_PRIVATE);
								SharedPreferences.Editor myeditor = pref.edit();
								String g = "";
								for(int it =0; it<groups.size(); it++){
									g = g + groups.get(it) + ";";
								}
								//去除最后一个分号
								g = g.substring(0,g.length()-1);	
								MyUtil.Log("Status", "GroupAdminActivity write groups "+g);
								myeditor.putString("groups", g);
						        myeditor.commit();
						        
						        DataManager dm = new DataManager(getBaseContext());
						        dm.renameGroup(oldName, newName);
						        
								//更新下面的2个tab
					 			Message msg3 = EcontactMainActivity.handler.obtainMessage();
								msg3.what = Constant.REFRESH;
								EcontactMainActivity.handler.sendMessage(msg3);
						        
								adapter.notifyDataSetChanged();
							}else{
								Toast toast = Toast.makeText(getBaseContext(),"组名已经存在!", Toast.LENGTH_LONG);    
						        toast.show();
							}
						}
					}
				});
				break;
			case 1://组成员管理
				builder = new AlertDialog.Builder(this);
				builder.setTitle("组管理-");
				break;
			default:
				break;
		}
		
		return builder.create();
	}
	private final class ViewHolder{
		public TextView groupName;
		public Button renameBtn;
		public Button deleteBtn;
		/**
		 * Set only when the view is first inflated, so a recycled row keeps the index of the row
		 * it was made for.
		 */
		public int index = -1;
	}
	
	private class MyAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		public MyAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			// Returns 0 while groups is null.
			return groups == null ? 0 : groups.size();
		}

		public Object getItem(int position) {
			return groups.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			String group = (String)groups.get(position);
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.pecontanct_group_item_layout, null);
				holder = new ViewHolder();
				holder.groupName = (TextView)convertView.findViewById(R.id.groupName);
				holder.index = position;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupName.setText(group);
			
			 //组item上注册菜单事件
			holder.groupName.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle("菜单");
					menu.add(0, 0, 0, "重命名");
					menu.add(0, 1, 0, "组成员管理");
					menu.add(0, 2, 0, "删除");
				}
			});
			
			holder.groupName.setOnLongClickListener(new View.OnLongClickListener(){
				public boolean onLongClick(View v) {
					onclickItemIndex = holder.index;
					onclickItemNameValue = ((TextView)v).getText().toString();
					// The index is looked up again by the row's text because holder.index can be
					// stale on a recycled view. Add and rename reject duplicate names, so indexOf
					// finds that row's entry.
					onclickItemIndex = groups.indexOf(onclickItemNameValue);
					MyUtil.Log("Status", "GroupAdminActivity index "+onclickItemIndex+" ; "+onclickItemNameValue);
					// Returning false leaves the long press unconsumed, so the context menu still
					// opens after the index is recorded.
					return false;
				}
			});
			return convertView;
		}
	}
}
