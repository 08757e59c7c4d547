/*
 * Holds one text constant, decoded when the class is first initialized, using the same scheme as
 * the other classes but with a different key.
 */
package alrarix.storage.massstorage.hitachi;

public class XorStrings {
	/**
	 * Computed once during class initialization and interned, so every reader gets the same
	 * instance.
	 */
	public final static String decoded = xorDecode(toXorChars(""));

    // Applies the single-character key to literals shorter than two chars
    private static char[] toXorChars(String p) {
        char[] chars = p.toCharArray();
        if (chars.length == 1) {
            char c = chars[0];
            // A one-character input is XORed with the same value that xorDecode uses for index 4,
            // before the rotation is applied at index 0.
            c ^= '\u0011';
            chars[0] = c;
        }

        return chars;
    }

    // XORs each character with a five-value rotating key
    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; i++) {
            int key;
            // Position modulo 5 picks the key, so indexes 0, 5 and 10 all use the first value.
            switch (i % 5) {
                case 0:
                    key = '\u0056';
                    break;
                case 1:
                    key = '\u006f';
                    break;
                case 2:
                    key = '\u007c';
                    break;
                case 3:
                    key = '\u0018';
                    break;
                default:
                    key = '\u0011';
                    break;
            }
            char c = chars[i];
            c ^= key;
            chars[i] = c;
        }

        return new String(chars).intern();
    }

}
