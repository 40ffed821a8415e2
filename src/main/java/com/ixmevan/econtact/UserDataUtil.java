/*
 * Builds a JSON object describing the phone: the maker, model and Android release from Build, and
 * the network operator name and country code from TelephonyManager.
 */
package com.ixmevan.econtact;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机信息, sent with the usage record.
 */
public class UserDataUtil {

	public static JSONObject getPhoneInfo(Context context) throws JSONException {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		JSONObject info = new JSONObject();
		info.put("manufacturer", Build.MANUFACTURER);
		info.put("model", Build.MODEL);
		info.put("release", Build.VERSION.RELEASE);
		info.put("operator", tm.getNetworkOperatorName());
		info.put("country", tm.getNetworkCountryIso());
		return info;
	}
}
