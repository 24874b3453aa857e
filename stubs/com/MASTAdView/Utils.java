package com.MASTAdView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * REPLACEMENT for the ad library's Utils.md5, the one member the game calls.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * @return the MD5 of the text's UTF-8 bytes, 32 lower-case hex digits
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
