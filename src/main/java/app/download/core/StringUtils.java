/*
 * Null-or-empty checks; isAnyEmpty is true if any argument is null or empty, and false when called
 * with no arguments.
 */
package app.download.core;

class StringUtils {
	
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
	
	public static boolean isAnyEmpty(String... strings) {
		for (String s : strings) {
			if (isEmpty(s))
				return true;
		}
		return false;
	}
}
