package com.ixmevan.mail;

import java.util.regex.Pattern;

/**
 * Checks that a text is one bare e-mail address (no display name).
 */
public class EmailAddressValidator {

	private static final Pattern ADDRESS = Pattern.compile(
			"[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+");

	public boolean isValidAddressOnly(CharSequence text) {
		return ADDRESS.matcher(text).matches();
	}
}
