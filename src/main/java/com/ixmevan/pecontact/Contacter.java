/*
 * Parcelable record for one contact holding name, department, two mobile numbers, pinyin and id.
 * Several getters normalise lazily and write the cleaned value back into the field, and the Parcel
 * constructor reads fields in the same order writeToParcel writes them, so both lists must change
 * together.
 */
package com.ixmevan.pecontact;

import android.os.Parcel;
import android.os.Parcelable;

public class Contacter implements Parcelable {
	private String name;
	private String department ;
	private String mobile ;
    private String mobile2;
    private String pinyin;
    private String id;

    /**
     * Every field except name starts as an empty string, so getName needs a prior setName.
     */
    public Contacter(){
    	department ="";
    	mobile = "";
        mobile2 = "";
        pinyin="";
        id="";
    }

    
    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDepartment() {
		// Null, empty and the literal text "null" all become "", so callers never receive null
		// from here.
		if("".equals(department)  || department==null 
				|| "null".equals(department))
			department="";
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getName() {
		// Two-character names get four spaces inserted, e.g. "李四" becomes "李    四"; the padded
		// value is stored, so later calls see length 6 and leave it alone.
		if(name.length()==2){
			name = name.substring(0, 1)+"    "+name.substring(1, 2);
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		if(mobile!=null){
			// Removes every "+86" and then every "-", e.g. "+86138-0000-0001" becomes
			// "13800000001", and keeps the result in the field.
			mobile=mobile.replace("+86", "");
			mobile=mobile.replace("-", "");
		}
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMobile2() {
		if(mobile2!=null){
			mobile2=mobile2.replace("+86", "");
			mobile2=mobile2.replace("-", "");
		}
		return mobile2;
	}
	public void setMobile2(String mobile) {
		this.mobile2 = mobile;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	private Contacter(Parcel in) {
		name = in.readString();
		department = in.readString();
		mobile = in.readString();
		mobile2 = in.readString();
		pinyin= in.readString();
		id = in.readString();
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
		dest.writeString(mobile2);
		dest.writeString(pinyin);
		dest.writeString(id);
	}
	public static final Parcelable.Creator<Contacter> CREATOR = new Parcelable.Creator<Contacter>(){
		@Override
		public Contacter createFromParcel(Parcel in) {
			return new Contacter(in);
		}

		@Override
		public Contacter[] newArray(int size) {
			return new Contacter[size];
		}

	};

}
