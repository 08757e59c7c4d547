/*
 * Value holder for one file's name, path and size. The public constants give three indexes and
 * four string keys. KEY_UNUSED is produced by the class's own decode pair during field
 * initialisation, and the other three keys in the static block at the end.
 */
package alrarix.storage.blobextend;

public class FileEntry {

    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;
    public static final int INDEX_TWO = 2;
    public static final String KEY_NAME;
    public static final String KEY_VALUE;
    public static final String KEY_UNUSED = decode(decode(""));
    public static final String KEY_PATH;

    // file name
    private String fileName;
    // file path
    private String path;
    // file size
    private long size;

    /**
     * Size is not set here and stays 0 until setSize is called.
     */
    public FileEntry(final String cFileName, final String cPath) {
        fileName = cFileName;
        path = cPath;
    }

    /**
     * set file name
     */
    public void setFileName(final String pFileName) {
        fileName = pFileName;
    }

    /**
     * set path
     */
    public void setPath(final String pPath) {
        path = pPath;
    }

    /**
     * @param pSize the size to set
     */
    public void setSize(final long pSize) {
        size = pSize;
    }

    /**
     * get file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * get path
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * Returns the chars of the string; a one-character input also has that char XORed with 0x23.
     */
    private static char[] decode(final String pString) {
        final char [] t_chars = pString.toCharArray ();
        if (t_chars.length == 1) {
            t_chars[0] ^= 0x23;
        }
        return t_chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5, then interns the result; index
     * 4 or 9 gets 0x23, index 0 or 5 gets 0x40.
     */
    private static String decode(final char [] pChars) {
        for (int i = 0, t_keygen = 0, t_length = pChars.length; i < t_length; i++) {
            switch (i % 5) {
            case 0: t_keygen = 0x40; break;
            case 1: t_keygen = 0x30; break;
            case 2: t_keygen = 0x4a; break;
            case 3: t_keygen = 0x64; break;
            default: t_keygen = 0x23; break;
            }
            pChars[i] ^= t_keygen;
        }
        return new String(pChars).intern();
    }

    static {
        // Static initialisers run in text order, so these are assigned after KEY_UNUSED; the
        // decode methods are static and need no instance.
        KEY_NAME = decode(decode(""));
        KEY_VALUE = decode(decode(""));
        KEY_PATH = decode(decode(""));
    }
}
