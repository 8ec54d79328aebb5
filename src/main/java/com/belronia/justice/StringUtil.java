package com.belronia.justice;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods for strings.
 */
public class StringUtil {
	/**
	 * @return true if the string is null or has no characters.
	 */
	public static boolean isEmpty(String s) {
		return (s == null) || s.isEmpty();
	}

	/**
	 * @return the string, or an empty string in place of null.
	 */
	public static String nullToEmpty(String s) {
		return (s == null) ? "" : s;
	}

	/**
	 * Splits the string on the separator. Empty tokens at the end are dropped, so the last
	 * element is the last non-empty token.
	 */
	public static String[] parseStringList(String s, char separator) {
		List<String> list = new ArrayList<String>();
		int start = 0;
		// The bound is inclusive so the token after the last separator is still added. "a,,b,,"
		// gives a, "", b, "", "" before trimming.
		for (int i = 0; i <= s.length(); i++) {
			if ((i == s.length()) || (s.charAt(i) == separator)) {
				list.add(s.substring(start, i));
				start = i + 1;
			}
		}
		// At least one element is kept, so "" and ",," both give [""]. A null string throws.
		while (list.size() > 1 && list.get(list.size() - 1).isEmpty()) {
			list.remove(list.size() - 1);
		}
		return list.toArray(new String[list.size()]);
	}
}
