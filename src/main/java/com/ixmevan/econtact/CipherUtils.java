package com.ixmevan.econtact;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码摘要与手机号解密. The server sends each mobile number DES-encrypted (ECB, PKCS5 padding)
 * with PHONE_KEY, as hex.
 */
public class CipherUtils {

	private static final String PHONE_KEY = "econtact";

	/**
	 * MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits; null is taken as the text "null".
	 */
	public static String MD5Encode(String text) throws NoSuchAlgorithmException {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8")));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new NoSuchAlgorithmException(e);
		}
	}

	/**
	 * The plain number of an encrypted one; text that is not a cipher comes back as it is.
	 */
	public static String decryptPhone(String encrypted) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PHONE_KEY.getBytes("UTF-8"), "DES"));
			byte[] bytes = new byte[encrypted.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher.doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			return encrypted;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
