package alrarix.storage.servlet;

import alrarix.storage.server.BlobIDCrypt.ICryptor;

public class URLCryptorFactory {
    private static final String URL_CRYPTOR_IMPL_KEY = decodeStrings(toXorChars(""));
    private static final String DEFAULT_URL_CRYPTOR = decodeStrings(toXorChars(""));
    private static ICryptor m_iURLCryptor = null;
    private static boolean m_bURLCryptUse = false;

    public static ICryptor getURLCryptor() {
        if (m_iURLCryptor != null) {
            return m_iURLCryptor;
        }

        if (System.getProperty(strings[7], strings[6]).equalsIgnoreCase(strings[1])) {
            m_bURLCryptUse = true;
        } else {
            m_bURLCryptUse = false;
        }

        try {
            if (m_bURLCryptUse) {
                if (m_iURLCryptor == null) {
                    String default_cryptor = DEFAULT_URL_CRYPTOR;
                    m_iURLCryptor = (ICryptor) Class.forName(default_cryptor).newInstance();
                    System.out.println(strings[2] + default_cryptor + strings[4]);
                }

            } else if (m_iURLCryptor == null) {
                String java31_cryptor = strings[0];
                m_iURLCryptor = (ICryptor) Class.forName(java31_cryptor).newInstance();
                System.out.println(strings[3] + java31_cryptor + strings[4]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.out.println(strings[5]);
        return m_iURLCryptor;
    }


    public static boolean getURLCryptUse() {
        return m_bURLCryptUse;
    }


    private URLCryptorFactory() {
    }

    private static final String[] strings = {decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars(""))};

    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\u000b');
        }

        return chars;
    }

    // XOR-decodes the string constants with a repeating five-value mask
    private static String decodeStrings(char[] chars) {
        int i = 0;
        int j = chars.length;

        while (i < j) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 98;
                    break;
                default:
                    mask = 11;
            }

            chars[i] = (char) (chars[i] ^ mask);
            ++i;
        }

        return (new String(chars)).intern();
    }
}
