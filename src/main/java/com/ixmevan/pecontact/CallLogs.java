/*
 * Groups every call to or from one number with the contact's name, department and both numbers,
 * and turns them into row maps for the two list screens. CallLogActivity adds calls newest first,
 * so toDisplayItem and compareTo treat element 0 of the list as the latest call. The object moves
 * between activities as a Parcelable, written and read field by field in the same order.
 */
package com.ixmevan.pecontact;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevan.R;
import com.ixmevan.econtact.CallLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 呼叫通用实体
 */
public class CallLogs implements Parcelable,Comparable<CallLogs> {
	
	private String calledNumber;
	private String phone;
	private List<CallLog> callLogs;
	private String name;
	private String dept;
	private String mobile2;//短号
	
	public CallLogs(String calledNumber, String name, String dept, String phone, String mobile2) {
		this.calledNumber = calledNumber;
		this.phone = phone;
		this.name = name;
		this.dept = dept;
		this.mobile2=mobile2;
		this.callLogs = new ArrayList<CallLog>();
	}
	
	public CallLogs(Parcel in){
		calledNumber = in.readString();
		phone = in.readString();
		name = in.readString();
		dept = in.readString();
		mobile2= in.readString();
		// Fields must be read in exactly the order writeToParcel writes them; any mismatch shifts
		// every later value.
		callLogs = in.readArrayList(CallLogs.class.getClassLoader());
	}
	
	public String getPhone(){
		return phone;
	}
	
	public String getName(){
		return name;
	}
	public String getDept(){
		return dept;
	}
	public String getShortNum(){
		return mobile2;
	}
	
	public void addCallLog(int type, long time, long duration){
		// The argument order here differs from the CallLog constructor, which takes time,
		// duration, then type.
		callLogs.add(new CallLog(time, duration, type));
	}
	
	public int getCallLogCount(){
		return callLogs.size();
	}
	
	public List<Map<String,Object>> getCallLogs(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		for(CallLog log : callLogs){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("callIcon", getDisplayType(log));
			item.put("callDate", sdf.format(new Date(log.getTime())));
			long duration = log.getDuration();
			// Duration is in seconds and is split into minutes and seconds, e.g. 125 gives 2分5秒.
			int minu = (int)(duration/60);
			int secs = (int)(duration%60);
			item.put("callDuration", minu + "分" + secs + "秒");
			list.add(item);
		}
		return list;
	}

	public Map<String, Object> toDisplayItem(Calendar nowDate){
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("num", calledNumber);
		item.put("name", name);
		item.put("dept", dept);
		// The count shows in brackets, e.g. three calls give (3). The time and type keys are set
		// only when at least one call exists.
		item.put("count", "(" + callLogs.size() + ")");
		if(!callLogs.isEmpty()){
			CallLog callLog = callLogs.get(0);
			item.put("time", getTimeString(callLog.getTime(), nowDate));
			item.put("type", getDisplayType(callLog));
		}
		return item;
	}
	
	private int getDisplayType(CallLog callLog){
		// Any type other than outgoing or missed, not only incoming, gets the incoming icon.
		int type = R.drawable.call_log_type_incoming;
		switch(callLog.getType()){
			case android.provider.CallLog.Calls.OUTGOING_TYPE : type = R.drawable.call_log_type_outgoing;break;
			case android.provider.CallLog.Calls.MISSED_TYPE : type = R.drawable.call_log_type_missed;break;
		}
		return type;
	}
	
	private String getTimeString(long callTime, Calendar nowDate){
		Calendar callDate = Calendar.getInstance();
		callDate.setTimeInMillis(callTime);
		int diffUnit = 0;
		String s = "";
		// Reports the difference in the largest calendar field that differs, not the elapsed time.
		// A call at 23:50 on a year's last day, viewed at 00:10 the next day, reads 1年前. A call in
		// the current minute reads 0分钟前.
		diffUnit = nowDate.get(Calendar.YEAR) - callDate.get(Calendar.YEAR);
		if(diffUnit != 0){
			s = diffUnit + "年前";
		}else{
			diffUnit = nowDate.get(Calendar.MONTH) - callDate.get(Calendar.MONTH);
			if(diffUnit != 0){
				s = diffUnit + "月前";
			}else{
				diffUnit = nowDate.get(Calendar.DAY_OF_MONTH) - callDate.get(Calendar.DAY_OF_MONTH);
				if(diffUnit != 0){
					s = diffUnit + "天前";
				}else{
					diffUnit = nowDate.get(Calendar.HOUR_OF_DAY) - callDate.get(Calendar.HOUR_OF_DAY);
					if(diffUnit != 0){
						s = diffUnit + "小时前";
					}else{
						diffUnit = nowDate.get(Calendar.MINUTE) - callDate.get(Calendar.MINUTE);
						s = diffUnit + "分钟前";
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
		dest.writeString(calledNumber);
		dest.writeString(phone);
		dest.writeString(name);
		dest.writeString(dept);
		dest.writeString(mobile2);
		dest.writeList(callLogs);
	}
	
	public static final Parcelable.Creator<CallLogs> CREATOR = new Parcelable.Creator<CallLogs>(){
		@Override
		public CallLogs createFromParcel(Parcel in) {
			return new CallLogs(in);
		}
		@Override
		public CallLogs[] newArray(int size) {
			return new CallLogs[size];
		}
	};

	@Override
	public int compareTo(CallLogs another) {
		int i = 0;
		if(!callLogs.isEmpty() && !another.callLogs.isEmpty()){
			CallLog callLog1 = callLogs.get(0);
			CallLog callLog2 = another.callLogs.get(0);
			// The arguments are reversed to sort newest first. If this object's latest time is
			// 2000 and the other's is 1000, Long.compare(1000, 2000) returns -1, so this object
			// comes first. If either has no calls, the two compare as equal.
			i = Long.compare(callLog2.getTime(), callLog1.getTime());
		}
		return i;
	}
}
