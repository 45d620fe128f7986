package motive.utilities;

/**
 * String helpers.
 */
public class StringUtilities {

	/** The string cut to at most maxLength characters; null stays null. */
	public static String getTruncatedString(String s, int maxLength) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		return s.substring(0, maxLength);
	}
}
