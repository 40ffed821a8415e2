/*
 * Shows contacts from a local database in a list whose rows get a letter header wherever the
 * uppercased pinyin initial changes, beside a column of letters that jumps to the first matching
 * contact. A floating overlay window shows the middle row's initial while the list is dragged. An
 * autocomplete field offers one suggestion per pinyin reading of each contact. Tapping a contact
 * in the list or the suggestions resolves its numbers, reads the device call log for them and
 * opens CallActivity. The list position is saved in onPause and restored in onCreate, and a
 * download menu item reloads the shared contacters list through a main-thread Handler after a
 * fixed delay.
 */
package com.ixmevan.pecontact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevan.R;
import com.ixmevan.econtact.MyAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchByXinMinActivity extends Activity implements OnItemClickListener,OnScrollListener {
	

	/**
	 * Keys of the suggestion maps built by getSuggestionData and read back in the autocomplete
	 * click handler; the map also carries an unnamed "id" key.
	 */
	public static final String NAME = "name";
	public static final String PHONE = "phone";
	public static final String DEPT = "dept";
	public static final String DEPT_DETAIL = "dept_detail";
	public static final String PINYIN = "pinyin";
	public static final String SHORT_NUM = "shortNum";
		
	/**
	 * Read by the list adapter, onScroll, binSearch and the handler; a reload replaces the whole
	 * list, so the adapter only has to be notified.
	 */
	private List<Contacter> contacters;
	private ListView list;
	private WindowManager windowManager;
    private TextView txtOverlay;
    private MyListAdapter adapter;
    /**
     * Last state from onScrollStateChanged, checked by DisapearThread before it hides the overlay.
     */
    private int scrollState;
    private DisapearThread disapearThread;
    private Handler handler;
	
    /**
     * Index column entries, "#" and then A to Z; a tapped entry's text goes to binSearch.
     */
    private String[] py = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private ListView listview;
	private ProgressDialog progressDialog;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before content is added, so it must stay ahead of
		// setContentView.
		hideTitle();
		getParameters();
		setContentView(R.layout.pecontanct_search_by_xinmin_layout);
		initView();
		initAutoCompleteListener();
		// Runs after initView because it positions list, which initView looks up.
		restoreStatus();
		
		
		MyUtil.Log("Status", "SearchByXinMinActivity onCreate()");
	}


	private void getParameters() {
		
	}


	private void hideTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	
	
	public void initView() {
		// A rebuild replaces the overlay that an earlier initView added.
		if (txtOverlay != null) {
			windowManager.removeView(txtOverlay);
		}
		// Inflated without a parent because it is added to the window manager as its own window,
		// not to the layout.
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.pecontanct_list_popup_char_hint, null);
        txtOverlay.setVisibility(View.INVISIBLE);
        
        // Not focusable and not touchable, so the overlay never takes input from the list beneath
        // it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
        		WindowManager.LayoutParams.WRAP_CONTENT,
        		WindowManager.LayoutParams.WRAP_CONTENT,
        		WindowManager.LayoutParams.TYPE_APPLICATION, 
        		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        		PixelFormat.TRANSLUCENT);
        
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);

		// Created during onCreate, so it is bound to the main thread's looper and may touch the
		// adapter.
		handler = new Handler() {
			// The download's message: close its progress dialog and reload the list.
			public void handleMessage(Message msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				contacters = new DataManager(SearchByXinMinActivity.this).getContacterListFromDB();
				SearchByXinMinActivity.this.adapter.notifyDataSetChanged();
			}
		};
        disapearThread = new DisapearThread();
        
        
        // loading contacter list from local db
        getSharedPreferences("econtactPref2", MODE_PRIVATE);
       	DataManager dm = new DataManager(this);
       	contacters = dm.getContacterListFromDB();
      
       	
        list = (ListView) findViewById(R.id.list);
        listview = (ListView)findViewById(R.id.listview);
        adapter = new MyListAdapter(this);
        list.setAdapter(adapter);
        list.setOnScrollListener(this);
        
        
        // letter index list
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.pecontanct_textview, py);


        listview.setAdapter(adapter);
        
        
      
        
        

     list.setOnItemClickListener(new OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
               
              Contacter contacter =  (Contacter) parent.getItemAtPosition(position);
              DataManager dm = new DataManager(SearchByXinMinActivity.this);
              // A contact added in the app has no phone id: it keeps the number it was saved with.
              List<String> phoneNumber = contacter.getId() == null ? Arrays.asList(contacter.getMobile())
                      : dm.getPhoneNumber(contacter.getId());
              // The second number is copied before the first replaces mobile, so the saved number
              // stays first when there is no id.
              if (phoneNumber.size()>1) {
            	  contacter.setMobile2(phoneNumber.get(1));
              }
              contacter.setMobile(phoneNumber.get(0));
              
              startCallLog(contacter);

          }
        });
     
     // With no dividers the letter rows sit flush in one column.
     listview.setDivider(null);
     listview.setDividerHeight(0);
     
     // Index taps go to this activity's own onItemClick.
     listview.setOnItemClickListener(this);
     
	}


	



	public void initAutoCompleteListener() {
		AutoCompleteTextView auto = (AutoCompleteTextView) findViewById(R.id.xinMinEditText);
				
		MyAdapter adapter = new MyAdapter(this,
				getSuggestionData(), R.layout.pecontanct_suggestion_item,
				new String[] { "name", "phone", "dept" }, 
				new int[] { android.R.id.text1,
						android.R.id.text2, R.id.textViewSuggDept },
				new String[] {NAME, PINYIN, PHONE });
		
		auto.setAdapter(adapter);
		// A threshold of 1 shows suggestions from the first typed character.
		auto.setThreshold(1);
		auto.setOnItemClickListener(new OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
				// The field shows the chosen pinyin reading, not the name.
				auto.setText(item.get(PINYIN));
				
				
				Contacter contacter = new Contacter();
				DataManager dm = new DataManager(SearchByXinMinActivity.this);
				// Same rule as the list: a suggestion without an id keeps the stored phone.
				List<String> phoneNumber = item.get("id") == null ? Arrays.asList(item.get(PHONE))
						: dm.getPhoneNumber(item.get("id"));
				contacter.setMobile(phoneNumber.get(0));
				
				if (phoneNumber.size()>1) {
					contacter.setMobile2(phoneNumber.get(1));
	            }
				contacter.setId(item.get("id"));
				contacter.setDepartment(item.get(DEPT));
				contacter.setName(item.get(NAME));
				contacter.setPinyin(item.get(PINYIN));
				
				startCallLog(contacter);

				
			}

		});
		
		
		
	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The middle visible row picks the overlay letter: first visible 10 with 7 visible gives
        // 10 + 3 = 13.
        int t = firstVisibleItem + (visibleItemCount >> 1);
        
        // get selected contacter
        if(contacters.size()>0) {
	        Contacter worker = contacters.get(t);
	        txtOverlay.setText(String.valueOf(Character.toUpperCase(worker.getPinyin().charAt(0))));
        }
    }
    
    
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // The overlay shows only while the user drags; both idle and fling hide it.
        if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            txtOverlay.setVisibility(View.INVISIBLE);
        } else if (this.scrollState == OnScrollListener.SCROLL_STATE_FLING) {
        	txtOverlay.setVisibility(View.INVISIBLE);
        } else {
            txtOverlay.setVisibility(View.VISIBLE);
        }
        
        
    }
	
	/**
	 * Reads the outer contacters field on every call, so reassigning it and calling
	 * notifyDataSetChanged is enough to refresh.
	 */
	private class MyListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MyListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return contacters.size();
        }

        @Override
        public Object getItem(int position) {
            return contacters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
  

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Contacter worker = contacters.get(position);
            // A recycled row keeps its ViewHolder in its tag, so the findViewById lookups run once
            // per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pecontanct_list_item, null);
                holder = new ViewHolder();
                holder.firstCharHintTextView = (TextView) convertView.findViewById(R.id.text_first_char_hint);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
                holder.mobileTextView =  (TextView) convertView.findViewById(R.id.mobile);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            String workerName = worker.getName();
            workerName = workerName.trim();
            
            holder.nameTextView.setText(workerName);
            
            holder.mobileTextView.setText(worker.getMobile());

          
            // 将联系人姓名的拼音第一个字母不同的项，标签显示
            char previewChar,currentChar;
            // A header shows when the row's uppercased initial differs from the row before; row 0
            // compares with a space, so it shows one. For pinyin "li", "Liu", "ma" the header
            // reads L on row 0, is hidden on row 1 and reads M on row 2.
            int idx = position-1;
            if (idx >= 0) {
            	previewChar = contacters.get(idx).getPinyin().charAt(0);
			} else {
				previewChar = ' ';
			}
            
            currentChar = worker.getPinyin().charAt(0);
            
            previewChar = Character.toUpperCase(previewChar);
            currentChar = Character.toUpperCase(currentChar);
            
            if ( currentChar != previewChar ) {
                holder.firstCharHintTextView.setVisibility(View.VISIBLE);
                holder.firstCharHintTextView.setText(String.valueOf(currentChar));
            } else {
                // Must be reset on every call, because a recycled view may still show the header
                // of the row it came from.
                holder.firstCharHintTextView.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

	
    
    private final class ViewHolder {
        public TextView firstCharHintTextView;
        public TextView nameTextView;

		public TextView mobileTextView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on each index row's root view being a TextView.
        String s = ((TextView) view).getText().toString();
        txtOverlay.setText(s);
        txtOverlay.setVisibility(View.VISIBLE);
        // Removing the pending hide first means repeated taps restart the 300 ms window instead of
        // stacking hides.
        handler.removeCallbacks(disapearThread);
        handler.postDelayed(disapearThread, 300);
        // -1 means no contact starts with that letter, and the list then stays where it is.
        int localPosition = binSearch(s);
        if (localPosition != -1) {
            list.setSelection(localPosition);
        }
    }

    /**
     * A Runnable posted to the main-thread handler, not a thread of its own; it leaves the overlay
     * up if a scroll has started meanwhile.
     */
    private class DisapearThread implements Runnable {

        @Override
        public void run() {
            if(scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            	txtOverlay.setVisibility(View.INVISIBLE);
            }
        }

    }
    
    /**
     * Scans from the top and returns the first index whose pinyin initial equals s ignoring case,
     * so it lands on a section start only when the list is grouped by initial.
     */
    public int binSearch(String s) {
        // 顺序查找字母对应的第一个位置
        for (int i = 0; i < contacters.size(); i++) {
            Contacter worker = contacters.get(i);
            if (s.equalsIgnoreCase(String.valueOf(worker.getPinyin().charAt(0)))) {
                return i;
            }
        }
        return -1;
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        txtOverlay.setVisibility(View.INVISIBLE);
        // The overlay was added straight to the window manager, so it has to be removed here or
        // its window outlives the activity.
        windowManager.removeView(txtOverlay);
    }
	
	private List<Map<String, String>> getSuggestionData() {
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		DataManager dm = new DataManager(this);
		List<Contacter> list = dm.getContacterlist();
		int count = list.size();

		for (int i = 0; i < count; i++) {
			Map<String, String> item = new HashMap<String, String>();
			Contacter worker = list.get(i);

			// All spaces are stripped from the name, not just the ends.
			String name = worker.getName().replace(" ", "");
			item.put(NAME, name);
			String dept = worker.getDepartment();
			if (dept == null) dept="";
			item.put("id", worker.getId());
			item.put(DEPT, dept);
			item.put(PHONE, worker.getMobile());
			
			String shortNum = worker.getMobile2();
			// The text "null" counts as no short number, like a real null.
			if (shortNum==null || shortNum.equals("null")) {
				shortNum="";
			}
			item.put(SHORT_NUM, shortNum);

			String pinyinString = worker.getPinyin();
			if (pinyinString == null) {
				pinyinString = "";
			}

			// 存在多音字时，分别生成多个记录
			String[] split = pinyinString.split("\\|");
			for (String s : split) {
				// Each reading gets a fresh copy; reusing one map would leave every added entry
				// showing the last reading.
				item = new HashMap<String, String>(item);
				item.put(PINYIN, s.trim());
				datas.add(item);
			}
		}

		return datas;
	}



	protected void onPause() {
		saveStatus();
		super.onPause();
	}
 

	private void saveStatus() {
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		Editor editor = pref.edit();
		// commit writes synchronously before onPause continues.
		editor.putInt("firstVisiblePositionXinMin", list.getFirstVisiblePosition());
		editor.commit();
	}


	protected void onResume() {
		
		super.onResume();
	}
	
	
	public void restoreStatus() {
		SharedPreferences pref = getSharedPreferences("econtactPref", MODE_PRIVATE);
		if (pref != null) {
			// With nothing saved the list starts at position 0.
			int firstVisiblePosition = pref.getInt("firstVisiblePositionXinMin", 0);
			list.setSelection(firstVisiblePosition);
		}
	}


	private void startCallLog(Contacter contacter) {
		Intent intent = new Intent(this, CallActivity.class);
		Bundle bundle = new Bundle();
		// The call log is read synchronously before the activity starts.
		bundle.putParcelable("callLogs", getCallLogs(contacter));
		MyUtil.Log("Status", "before  "+contacter.getDepartment());
		bundle.putParcelable("contacter", contacter);
		intent.putExtras(bundle);
		startActivity(intent);
		
		
	}
	
	
	
	private CallLogs getCallLogs(Contacter contacter) {
		ContentResolver contentResolver = getContentResolver();
		// Matches calls to either the mobile or the resolved short number, newest first.
		String where = "number = ? OR number = ?";
		Cursor cursor = contentResolver.query(
				CallLog.Calls.CONTENT_URI, new String[] { "number",
						"duration", "date", "type" }, where,
				new String[] {contacter.getMobile(),MyUtil.resolveShortNumber(contacter.getMobile2()) },
				"date DESC");
		CallLogs logs = new CallLogs(contacter.getMobile(), contacter.getName(),
				contacter.getDepartment(),contacter.getMobile(),contacter.getMobile2());
				
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);

			// Column indexes follow the projection: 3 is type, 2 is date parsed from its string, 1
			// is duration.
			logs.addCallLog(cursor.getInt(3), Long.parseLong(cursor
					.getString(2)), cursor.getLong(1));
		}
		cursor.close();

		return logs;
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pecontact_layout, menu);
		return true;
		
		
		
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.newContacter){
			// ACTION_INSERT on the contacts URI opens the system's new-contact screen.
			Uri insertUri = ContactsContract.Contacts.CONTENT_URI;
			Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
			startActivity(intent);
			
		}else if(item.getItemId() == R.id.upload){
			Intent intent = new Intent(this, UploadContacterActivity.class);
			startActivity(intent);
		}else if(item.getItemId() == R.id.download){
			
			// Indeterminate and cancelable; the handler dismisses it when the delay ends.
			progressDialog = ProgressDialog.show(this, "", "数据加载,请稍候...", true,true);
			final List<Contacter> list=new ArrayList<Contacter>();
			
			DataManager dm = new DataManager(getBaseContext());
			String url="https://www.contacts.example/pcontact/download.jsp?userID=10000000000";
			// Download and insert are called directly here, before the delay thread starts; the
			// thread only waits and then signals.
			dm.insertContacter(dm.downLoadContacterList(url));
			// After 5 s this sends an empty message to the main-thread handler, which closes the
			// dialog and reloads the list.
			new Thread() {
				public void run() {
					try{
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					
					// The message carries no data; handleMessage reacts to any message it
					// receives.
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
					
				}
			}.start();
			
		}
		
		// Returns true for every item, including ids not matched above.
		return true;
	}
    

}
