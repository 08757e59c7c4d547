/*
 * Reads per-thread string values from the map held by the inherited tlValue, using three keys
 * built once at class load by unmasking char arrays. Each getter returns an empty string instead
 * of null when its key is absent from that map.
 */
package alrarix.blues;

import alrarix.common.util.ThreadContext;

import java.util.Map;

public class BluesContext extends ThreadContext {

	public static final String CLIENT_HOST = unmaskChars(maskChars(""));
	public static final String SERVICE_SIGNATURE = unmaskChars(maskChars(""));
	public static final String ADDITIONAL_LOG_INFO = unmaskChars(maskChars(""));

	public static String getClientHost() {
		String value = (String) ((Map) tlValue.get()).get(CLIENT_HOST);
		return value != null ? value : "";
	}

	public static String getServiceSignature() {
		String value = (String) ((Map) tlValue.get()).get(SERVICE_SIGNATURE);
		return value != null ? value : "";
	}

	public static String getAdditionalLogInfo() {
		String value = (String) ((Map) tlValue.get()).get(ADDITIONAL_LOG_INFO);
		return value != null ? value : "";
	}

	protected BluesContext() {
	}

	/**
	 * Only a one-character input is changed, by XOR with 0x74; longer input comes back as its
	 * plain char array.
	 */
	private static char[] maskChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x74);
		return chars;
	}

	/**
	 * XORs each char in place with one of five key chars picked by pos % 5, so positions 0 and 5
	 * share a key, then returns the interned string.
	 */
	private static String unmaskChars(char[] chars) {
		int count = chars.length;
		char[] pattern = chars;
		for (int pos = 0; pos < count; pos++) {
			char c = pattern[pos];
			char key;
			switch (pos % 5) {
			case 0:
				key = 'D';
				break;
			case 1:
				key = 'C';
				break;
			case 2:
				key = '\007';
				break;
			case 3:
				key = '^';
				break;
			case 4:
			default:
				key = 't';
				break;
			}
			c = (char) (c ^ key);
			pattern[pos] = c;
		}

		return new String(pattern).intern();
	}

}
