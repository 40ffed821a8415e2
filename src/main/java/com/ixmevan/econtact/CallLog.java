/*
 * Holds one phone call (its time, duration and call type) and carries it between Android
 * components as a Parcel. writeToParcel writes the three values in a fixed order, and CREATOR
 * reads them back in that same order.
 */
package com.ixmevan.econtact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条电话记录: time (ms), duration (s) and type (android.provider.CallLog.Calls types).
 */
public class CallLog implements Parcelable {
	private long time;
	private long duration;
	private int type;

	public CallLog(long time, long duration, int type) {
		this.time = time;
		this.duration = duration;
		this.type = type;
	}

	public long getTime() {
		return time;
	}
	public long getDuration() {
		return duration;
	}
	public int getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(time);
		dest.writeLong(duration);
		dest.writeInt(type);
	}
	public static final Parcelable.Creator<CallLog> CREATOR = new Parcelable.Creator<CallLog>() {
		@Override
		public CallLog createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads run time, duration, type, which
			// matches the order writeToParcel writes them.
			return new CallLog(in.readLong(), in.readLong(), in.readInt());
		}
		@Override
		public CallLog[] newArray(int size) {
			return new CallLog[size];
		}
	};
}
