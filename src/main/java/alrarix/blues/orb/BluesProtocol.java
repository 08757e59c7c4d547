/*
 * Protocol constants shared by both ends: one-byte opcodes, a buffer size and string constants
 * unmasked at class load. Field initializers run in textual order, then the static block assigns
 * the seven remaining final strings, each exactly once. ServiceObject writes OP_INVOKE or
 * OP_TRANSFER first, then OP_GET or OP_PUT for transfers, and compares replies against OP_OK and
 * OP_EXCEPTION.
 */
package alrarix.blues.orb;

public class BluesProtocol {

	private static final long serialVersionUID = 2000L;
	
	public static final byte[] ENCODED_BYTES = 
		decode(toKeyChars("")).getBytes();
    /**
     * Each opcode travels as a single byte, so the values must stay distinct, fit in a byte and
     * match the peer's numbers.
     */
    public static final byte OP_HANDSHAKE = 3;
    public static final byte OP_SINGLE_CALL = 16;
    public static final byte OP_KEEP_ALIVE = 17;
    public static final byte OP_ACCEPTED = 18;
    public static final byte OP_REFUSED = 19;
    public static final byte OP_OK = 33;
    public static final byte OP_EXCEPTION = 34;
    public static final byte OP_PING = 35;
    public static final byte OP_PONG = 36;
    public static final byte OP_INVOKE = 37;
    public static final byte OP_TRANSFER = 38;
    public static final byte OP_CLOSE = 39;
    public static final byte OP_GET = 48;
    public static final byte OP_PUT = 49;
    public static final String PREFIX;
    public static final String SUFFIX;
    public static final String SEPARATOR;
    /**
     * 65536 bytes, that is 64 KiB.
     */
    public static final int BUFFER_SIZE = 65536;
    public static final String VERSION;
    public static final String NAMESPACE;
    public static final String DEFAULT_HOST = decode(toKeyChars(""));
    public static final String ADDITIONAL_INFO = decode(toKeyChars(""));
    public static final String CHARSET;
    public static final String ENCODING;
    
    private static char[] toKeyChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x44);
        return chars;
    }

    /**
     * XORs each char in place with a key picked by pos % 5 and interns the result.
     */
    private static String decode(char chars[])
    {
        int count = chars.length;
        for(int pos = 0; pos < count; pos++)
        {
            char c = chars[pos];
            char key;
            switch(pos % 5)
            {
            case 0:
                key = '\f';
                break;

            case 1:
                key = '9';
                break;

            case 2:
                key = 'W';
                break;

            case 3:
                key = 'x';
                break;

            default:
                key = 'D';
                break;
            }
            c = (char)(c ^ key);
            chars[pos] = c;
        }

        return (new String(chars)).intern();
    }

    /**
     * Runs after the field initializers above, so decode and toKeyChars are already usable here.
     */
    static 
    {
        PREFIX = decode(toKeyChars(""));
        ENCODING = decode(toKeyChars(""));
        VERSION = decode(toKeyChars(""));
        NAMESPACE = decode(toKeyChars(""));
        SUFFIX = decode(toKeyChars(""));
        CHARSET = decode(toKeyChars(""));
        SEPARATOR = decode(toKeyChars(""));
    }

}
