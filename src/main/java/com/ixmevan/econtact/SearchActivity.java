/*
 * Runs a contact search screen. On start an empty query loads an index list. After each edit of
 * the search box, a query of two or more characters runs a new background SearchAsync. Only the
 * most recently started task may replace the shared workers list, and then both adapters read that
 * list. Tapping a result fills in missing phone numbers from DataManager, raises its search count,
 * and opens CallActivity with the device call-log entries for that person's numbers.
 * initAutoCompleteListener builds a separate suggestion source with one entry per pinyin spelling.
 */
package com.ixmevan.econtact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity implements TextWatcher {
    private EditText xinMinEditText;
    private ListView list;
    /**
     * Shared by MyListAdapter and AutoCompleteAdapter. It is only replaced, never changed in
     * place, by SearchAsync.onPostExecute on the main thread.
     */
    private List<Worker> workers=new ArrayList<Worker>();
    private MyListAdapter adapter;
    private AutoCompleteAdapter autoAdapter=null;
    /**
     * True while the list shows index results from an empty query. MyListAdapter then shows each
     * row's search-count label. It starts true to match the first, empty search.
     */
    private boolean flag=true;
    /** The search started last: only its result fills the list. */
    private SearchAsync lastSearch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.econtanct_search_layout);
        xinMinEditText=(AutoCompleteTextView)findViewById(R.id.xinMinEditText);
        xinMinEditText.addTextChangedListener(this);
        list = (ListView) findViewById(R.id.list);
        adapter = new MyListAdapter(this);
        autoAdapter = new AutoCompleteAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                DataManager dm= new DataManager(SearchActivity.this);
                Worker worker = (Worker) parent.getItemAtPosition(position); 
                // A worker without a mobile number gets its numbers from DataManager by id. The
                // first entry becomes the mobile and a second, if present, the short number.
                if("".equals(worker.getMobile())){
                    List<String> phones=dm.getPhoneNumber(worker.getId()+"");
                    worker.setMobile(phones.get(0));
                    if(phones.size()>1){
                        worker.setShortphonnumber(phones.get(1));
                    }
                }
                // The count is updated before the call-log screen opens, so it counts each tap on
                // a result.
                dm.updateSearchCounts(worker);
                startCallLog(worker);
            }  
        });
        list.setEmptyView(findViewById(R.id.empty));
        new SearchAsync().execute("");
    }

    
    private void startCallLog(Worker worker) {
        Intent intent = new Intent(this,CallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("callLogs", this.getCallLogs(worker));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Finds call-log rows whose number equals either the mobile or the short number after
     * MyUtil.resolveShortNumber, newest first. Each row adds its type, its date parsed from the
     * string column, and its duration. The cursor is closed before the result is returned.
     */
    private CallLogs getCallLogs(Worker worker) {
        ContentResolver localContentResolver = this.getContentResolver();
            String mobile = worker.getMobile();
            String shortMobile = worker.getShortphonnumber();
            String where = android.provider.CallLog.Calls.NUMBER + " = ? OR " + android.provider.CallLog.Calls.NUMBER + " = ?";
            Cursor cursor = localContentResolver.query(android.provider.CallLog.Calls.CONTENT_URI, new String[] {android.provider.CallLog.Calls.NUMBER,android.provider.CallLog.Calls.DURATION,android.provider.CallLog.Calls.DATE,android.provider.CallLog.Calls.TYPE},where,new String[]{mobile,MyUtil.resolveShortNumber(shortMobile)},"date DESC");
            CallLogs callLogs = new CallLogs(mobile, worker.getName(), worker.getDepartment(), worker.getMobile(), worker.getShortphonnumber(), worker.getEmail());
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                callLogs.addCallLog(cursor.getInt(3), Long.parseLong(cursor.getString(2)), cursor.getLong(1));
            }
            cursor.close();
            return callLogs;
    }
    
    /**
     * Suggestions start after two typed characters, the same threshold afterTextChanged uses.
     * Picking one puts that entry's pinyin in the box and opens the call log from the map's fields
     * without a DataManager lookup.
     */
    public void initAutoCompleteListener(){
        AutoCompleteTextView auto=(AutoCompleteTextView)findViewById(R.id.xinMinEditText);
        MyAdapter adapter=new MyAdapter(this, getSuggestionData(), R.layout.econtanct_autofit_item,new String[] { NAME, PHONE, DEPT }, new int[] { R.id.name, R.id.phoneNum,R.id.department },new String[] {NAME, PINYIN, PHONE });
        auto.setAdapter(adapter);
        auto.setThreshold(2);
        auto.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
                auto.setText(item.get(PINYIN));
                Worker w=new Worker();
                w.setDepartment(item.get(DEPT));
                w.setMobile(item.get(PHONE));
                w.setName(item.get(NAME));
                w.setShortphonnumber(item.get(SHORT_NUM));
                w.setPinyin(item.get("pinyin"));
                startCallLog(w);
            }
            
        });
    }
    
    public static final String DEPT_DETAIL="dept_detail";
    public static final String DEPT="dept";
    public static final String PHONE="phone";
    public static final String SHORT_NUM="shortNum";
    public static final String NAME="name";
    public static final String PINYIN="pinyin";
    /**
     * Builds one map per pinyin spelling. Null department and short number become "", and so does
     * a short number stored as the literal text "null". Spaces are removed from names. For
     * example, pinyin "li si|ls" gives two maps alike except for PINYIN "li si" and "ls". A null
     * or empty pinyin gives one map with an empty PINYIN.
     */
    private List<Map<String,String>> getSuggestionData(){
        List<Map<String,String>> datas=new ArrayList<Map<String,String>>();
        DataManager dm=new DataManager(this);
        
        List<Worker> list=dm.getWorkerlist();
        int count = list.size();
        for(int i=0;i< count; i++){
            Map<String,String> item=new HashMap<String,String>();
            Worker worker=list.get(i);
            item.put(NAME, worker.getName().replace(" ", ""));
            String dept=worker.getDepartment();
            if(null==dept){dept="";}
            item.put(DEPT,dept);
            item.put(PHONE, worker.getMobile());
            String shortNum=worker.getShortphonnumber();
            if(null==shortNum||shortNum.equals("null")){shortNum="";}
            item.put(SHORT_NUM,shortNum);
            String pinyinString=worker.getPinyin();
            if(null==pinyinString){pinyinString="";}
            String[] split = pinyinString.split("\\|");
            for(String s:split){
                // Each spelling gets a fresh copy of the map, so the maps already added keep their
                // own PINYIN value.
                item=new HashMap<String, String>(item);
                item.put(PINYIN, s.trim());
                datas.add(item);
            }
        }
        return datas;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = xinMinEditText.getText().toString();
        if(str.length()>=2)
            new SearchAsync().execute(str);
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void beginTask() {
    }

    /**
     * Called on the main thread after workers has been replaced, so the list redraws from the new
     * data.
     */
    private void endTask() {
        adapter.notifyDataSetChanged();
    }

    /** Runs on the AsyncTask thread; onPostExecute puts the result in workers if no newer search has started. */
    private List<Worker> search(String str) {
        if(null!=str&&!"".equals(str)){
            return new DataManager(this).findWorker(str);
        }else{
            return new DataManager(this).searchIndex();
        }
    }

    /**
     * Draws rows from the same workers list as MyListAdapter, using the suggestion row layout. It
     * fills only name, phone and department.
     */
    private class AutoCompleteAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    
    public AutoCompleteAdapter(Context context) {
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

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.econtanct_autofit_item, null);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
            holder.mobileTextView = (TextView) convertView.findViewById(R.id.phoneNum);
            holder.department = (TextView) convertView.findViewById(R.id.department);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The guard skips binding when workers is empty, so a recycled row keeps whatever text it
        // had.
        if(workers.size()>0){
            Worker worker=workers.get(position);
            holder.nameTextView.setText(worker.getName());
            holder.mobileTextView.setText(worker.getMobile());
            holder.department.setText(worker.getDepartment());
        }
        return convertView;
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

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.econtanct_search_item, null);
                holder = new ViewHolder();
                holder.pinyin = (TextView) convertView.findViewById(R.id.pinyin);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
                holder.mobileTextView = (TextView) convertView.findViewById(R.id.phoneNum);
                holder.email = (TextView) convertView.findViewById(R.id.email);
                holder.department = (TextView) convertView.findViewById(R.id.department);
                holder.counts=(TextView) convertView.findViewById(R.id.counts);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if(workers.size()>0){
                Worker worker=workers.get(position);
                holder.nameTextView.setText(worker.getName());
                holder.mobileTextView.setText(worker.getMobile());
                holder.email.setText(worker.getEmail());
                holder.department.setText(worker.getDepartment());
                holder.pinyin.setText(worker.getPinyin());
                // The count label shows only for index results. Rows from a text query hide it,
                // but its text is still set.
                if(flag){
                    holder.counts.setVisibility(View.VISIBLE);
                }else{
                    holder.counts.setVisibility(View.GONE);
                }
                holder.counts.setText("("+worker.getSearchcounts()+")");
            }
            return convertView;
        }

    }

    /**
     * Shared by both adapters. AutoCompleteAdapter leaves email, counts and pinyin null, so only
     * MyListAdapter rows may use those fields.
     */
    public final class ViewHolder {
        public TextView nameTextView;
        public TextView mobileTextView;
        public TextView email;
        public TextView department;
        public TextView counts;
        public TextView pinyin;
    }

    /**
     * Untyped AsyncTask: the single parameter is the query string, and the result is cast back to
     * List<Worker> on the main thread.
     */
    class SearchAsync extends AsyncTask {
        private boolean index;

        @Override
        protected Object doInBackground(Object... params) {
            // Records on the task whether this was an index load, so onPostExecute can set flag
            // along with the results it delivers.
            index = null==params[0]||"".equals(params[0]);
            return search((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Searches may run side by side and an older one may end later; its result is dropped.
            if(this!=lastSearch) return;
            workers=(List<Worker>) result;
            flag=index;
            endTask();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread within execute(), so lastSearch follows the
            // order in which searches were started, not the order in which they finish.
            lastSearch=this;
            beginTask();
        }
    }

}
