package com.ixmevan.mail.helper;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class Utility {

	/** True when the field holds more than white space. */
	public static boolean requiredFieldValid(TextView view) {
		return view.getText() != null && view.getText().toString().trim().length() > 0;
	}

	/** Sets the alpha (0-255) of the view's compound drawables. */
	public static void setCompoundDrawablesAlpha(TextView view, int alpha) {
		for (Drawable drawable : view.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.setAlpha(alpha);
			}
		}
	}
}
