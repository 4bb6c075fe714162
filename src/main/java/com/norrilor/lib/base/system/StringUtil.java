/*
 * Three independent text helpers; the only shared state is the precompiled number pattern, and the
 * highlighter also needs the EMApplication instance for its colour.
 */
package com.norrilor.lib.base.system;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.norrilor.R;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * An integer, or a decimal with digits on both sides of the point: in "pay 12.50 or 3." it
	 * matches "12.50" and "3".
	 */
	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

	/**
	 * Hex text of the MD5 of the UTF-8 bytes.
	 */
	public static String MD5EnCode(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes each signed byte 0..255, so -1 prints as "ff"; two
				// digits per byte give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The numbers in the text, in the highlight colour.
	 */
	public static CharSequence getHighLightNumInString(String str) {
		SpannableString result = new SpannableString(str);
		int color = EMApplication.getInstance().getResources().getColor(R.color.text_hight_light);
		Matcher m = NUMBER.matcher(str);
		while (m.find()) {
			result.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return result;
	}

	/**
	 * Full-width characters to half-width.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uff00' && c[i] < '\uff5f') {
				// Full-width U+FF01..U+FF5E sit 0xFEE0 above ASCII 0x21..0x7E: full-width 'A'
				// (U+FF21) becomes 'A' (0x41).
				c[i] = (char) (c[i] - 0xfee0);
			}
		}
		return new String(c);
	}
}
