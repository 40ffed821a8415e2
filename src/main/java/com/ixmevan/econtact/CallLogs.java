/*
 * Groups every call with one number for a matched colleague, holding the colleague's name,
 * department, mobile, short number and email alongside a list of CallLog entries. CallLogActivity
 * adds entries newest first, so entry 0 is treated as the latest call. toDisplayItem uses that
 * entry for the relative time and icon, and compareTo orders groups by it with the newest first.
 * getCallLogs formats each entry for the detail list, and the Parcelable methods carry the group
 * to CallActivity.
 */
package com.ixmevan.econtact;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电话记录 ，包含一个具体沟通人员的多个电话记录
 *
 */
public class CallLogs implements  Parcelable, Comparable<CallLogs>{
    /**
     * 被呼叫的电话号码
     */
    private String calledNumber;
    
    private String phone;
    
    private String name;
    
    private String dept;
    
    private String shortNum;
    
    private String email;
    /**
     * 该电话的所有记录
     */
    private List<CallLog> callLogs;
    
    /**
     * calledNumber is the number as it appeared in the call log, which may be either the mobile or
     * the short number; phone and shortNum come from the worker record.
     */
    public CallLogs(String calledNumber, String name, String dept, String phone, String shortNum,
            String _email) {
        this.calledNumber = calledNumber;
        this.phone = phone;
        this.name = name;
        this.dept = dept;
        this.shortNum = shortNum;
        this.email = _email;
        
        this.callLogs =  new ArrayList<CallLog>();
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    /**
     * @return the phone
     */
    public String getPhone() {
        return phone;
    }
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * @return the dept
     */
    public String getDept() {
        return dept;
    }
    /**
     * @return the shortNum
     */
    public String getShortNum() {
        return shortNum;
    }
    /**
     * The argument order differs from CallLog's constructor, which takes time, duration, type.
     */
    public void addCallLog(int type, long time, long duration){
        this.callLogs.add(new CallLog(time, duration, type));
    }
    
    /**
     * 获得该电话的记录条数
     * @return
     */
    public int getCallLogCount(){
        return callLogs.size();
    }
    
    /**
     * 返回该沟通人员的所有电话记录
     * @return List<Map<String, Object>>，具体的属性依次为：
     *  callIcon、callDate、callDuration
     */
    public List<Map<String, Object>> getCallLogs(){
        List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
        
        // One formatter serves the whole loop; the pattern shows month, day and 24-hour time
        // without a year.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        for(CallLog callLog : callLogs){
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("callIcon", this.getDisplayType(callLog));
            item.put("callDate", sdf.format(new Date(callLog.getTime())));
            long duration = callLog.getDuration();
            // The duration is split into whole minutes and remaining seconds, e.g. 125 gives 2分5秒.
            int minu = (int)(duration / 60);
            int secs = (int)(duration % 60);
            item.put("callDuration", minu + "分" + secs + "秒");
            list.add(item);
        }
        
        return list;
    }
    
    /**
     * 转化成可显示的格式
     * @return
     */
    public Map<String, Object> toDisplayItem(Calendar nowDate){
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("num", calledNumber);
        item.put("name", name);
        item.put("dept", dept);
        // count is the number of entries in parentheses, e.g. (4).
        item.put("count", "(" + callLogs.size() + ")");
        
        // time and type are left out for an empty group; groups built by CallLogActivity get their
        // first entry right after creation.
        if(!callLogs.isEmpty()){
            CallLog callLog = callLogs.get(0);
            item.put("time", getTimeString(callLog.getTime(), nowDate));
            item.put("type", this.getDisplayType(callLog));
        }
        return item;
    }
    
    private int getDisplayType(CallLog callLog){
        // Unknown call types keep the incoming icon set here as the default.
        int i = R.drawable.call_log_type_incoming;
        switch (callLog.getType()) {
        case android.provider.CallLog.Calls.INCOMING_TYPE:
            i = R.drawable.call_log_type_incoming;
            break;
        case android.provider.CallLog.Calls.MISSED_TYPE:
            i =  R.drawable.call_log_type_missed;
            break;
        case android.provider.CallLog.Calls.OUTGOING_TYPE:
            i = R.drawable.call_log_type_outgoing;
            break;
        }
        return i;
    }
    
    private String getTimeString(long callTime, Calendar nowDate){
        Calendar callDate = Calendar.getInstance();
        callDate.setTimeInMillis(callTime);
        
        String s;
        // Fields are compared from year down to minute, and the first one that differs gives the
        // text. E.g. in the same year and month, a call on day 3 seen on day 5 gives 2天前 whatever
        // the hours; when every field down to the minute matches, the result is 0分钟前.
        int yearDiff = nowDate.get(Calendar.YEAR) - callDate.get(Calendar.YEAR);
        if(yearDiff != 0){
            s =  yearDiff + "年前";
        }else{
            int monthDiff = nowDate.get(Calendar.MONTH) - callDate.get(Calendar.MONTH);
            if(monthDiff != 0){
                s =  monthDiff + "月前";
            }else{
                int dateDiff = nowDate.get(Calendar.DATE) - callDate.get(Calendar.DATE);
                if(dateDiff != 0){
                    s =  dateDiff + "天前";
                }else{
                    int hourDiff = nowDate.get(Calendar.HOUR_OF_DAY) - callDate.get(Calendar.HOUR_OF_DAY);
                    if(hourDiff != 0){
                        s =  hourDiff + "小时前";
                    }else{
                        int minuDiff = nowDate.get(Calendar.MINUTE) - callDate.get(Calendar.MINUTE);
                        s = minuDiff + "分钟前";
                    }
                }
            }
        }
        return s;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order; any new field must go at the same position in both.
        dest.writeString(phone);
        dest.writeString(name);
        dest.writeString(dept);
        dest.writeString(shortNum);
        dest.writeString(email);
        dest.writeList(callLogs);
    }
    
    public static final Parcelable.Creator<CallLogs> CREATOR  = new Parcelable.Creator<CallLogs>(){  
        public CallLogs createFromParcel(Parcel in) {   
             return new CallLogs(in);  
        }  
        public CallLogs[] newArray(int size) {   
             return new CallLogs[size];  
        }  
    }; 
    
    public CallLogs(Parcel in) {
        phone = in.readString();
        name = in.readString();
        dept = in.readString();
        shortNum = in.readString();
        email = in.readString();
        callLogs = in.readArrayList(CallLogs.class.getClassLoader());
    }
    
    /**
     * Returns -1 when this group's latest call is newer, 1 when it is older, and 0 when the times
     * are equal or either group is empty, so Collections.sort puts the most recent contact first.
     */
    public int compareTo(CallLogs another) {
        int i = 0;
        if( !callLogs.isEmpty() && !another.callLogs.isEmpty()){
            CallLog callLog1 = this.callLogs.get(0);
            CallLog callLog2 = another.callLogs.get(0);
            
            if( callLog1.getTime() > callLog2.getTime()){
                i = -1;
            }else if( callLog1.getTime() < callLog2.getTime()){
                i = 1;
            }
        }
        return i;
    }
}
