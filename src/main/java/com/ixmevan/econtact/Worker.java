/*
 * Plain data holder for one colleague: name, department, mobile, short number, pinyin, e-mail, a
 * search count and an id, with a getter and setter for each. A Worker can be copied field by field
 * or passed between components as a Parcel. The private Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them: the six strings first, then searchcounts and id.
 */
package com.ixmevan.econtact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 员工: one colleague of the company directory, as the contact tables hold it.
 */
public class Worker implements Parcelable {
	private String name;
	private String department;
	private String mobile;
	private String shortphonnumber;
	private String pinyin;
	private String email;
	private int searchcounts;
	private int id;

	public Worker() {
	}

	/**
	 * Copies all eight fields. A new field has to be added here, in the Parcel constructor and in
	 * writeToParcel.
	 */
	public Worker(Worker worker) {
		name = worker.name;
		department = worker.department;
		mobile = worker.mobile;
		shortphonnumber = worker.shortphonnumber;
		pinyin = worker.pinyin;
		email = worker.email;
		searchcounts = worker.searchcounts;
		id = worker.id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getShortphonnumber() {
		return shortphonnumber;
	}
	public void setShortphonnumber(String shortphonnumber) {
		this.shortphonnumber = shortphonnumber;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getSearchcounts() {
		return searchcounts;
	}
	public void setSearchcounts(int searchcounts) {
		this.searchcounts = searchcounts;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Reading out of order would shift values silently, for example putting the department into
	 * name, because every string slot reads the same way.
	 */
	private Worker(Parcel in) {
		name = in.readString();
		department = in.readString();
		mobile = in.readString();
		shortphonnumber = in.readString();
		pinyin = in.readString();
		email = in.readString();
		searchcounts = in.readInt();
		id = in.readInt();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(department);
		dest.writeString(mobile);
		dest.writeString(shortphonnumber);
		dest.writeString(pinyin);
		dest.writeString(email);
		dest.writeInt(searchcounts);
		dest.writeInt(id);
	}
	public static final Parcelable.Creator<Worker> CREATOR = new Parcelable.Creator<Worker>() {
		@Override
		public Worker createFromParcel(Parcel in) {
			return new Worker(in);
		}
		@Override
		public Worker[] newArray(int size) {
			return new Worker[size];
		}
	};
}
