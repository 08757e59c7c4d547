/*
 * Serializable record describing one storage server: an ID, a host name, a storage port, a servlet
 * port, and a public master flag with no accessor. The ID defaults to -1 until set, the storage
 * port to the shared default in StorageConstants, and the servlet port to 6501. toString joins the
 * ID, host and storage port with label strings that decode builds once at class load.
 */
package alrarix.storage;

import java.io.Serializable;

/**
 * Storage Server Information
 */
public class SSInfo implements Serializable
{
    private static final long   serialVersionUID     = 60100L;
    private static final long   serialDataVersionUID = 60100L;

    /**
     * Storage ID
     */
    private int                 m_nID                = -1;

    /**
     * Host Name
     */
    private String              m_szHostName;

    /**
     * Storage Server Host Port (Default: 6500)
     */
    private int                 m_nHostPort          = StorageConstants.STORAGE_SERVER_DEFAULT_PORT;

    /**
     * Servlet Port (Default: 6501)
     */
    private int                 m_nServletPort       = 6501;

    /**
     * Master Storage Server Flag
     */
    public boolean              m_bIsMaster          = false;

    // Strings
    private static final String strings[]            = {
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")) };

    /**
     * Leaves the ID at -1 and the host null until the setters run.
     */
    public SSInfo() {
    }

    /**
     * SSInfo Constructor
     * 
     * @param nID - Storage ID
     * @param strHostName - Host Name
     * @param nHostPort - Host Port
     */
    public SSInfo(int nID, String strHostName, int nHostPort) {

        // The servlet port is not a parameter here and keeps its 6501 default.
        m_nID = nID;
        m_szHostName = strHostName;
        m_nHostPort = nHostPort;
    }

    /**
     * Storage ID
     * 
     * @return Storage ID
     */
    public int getID() {

        return m_nID;
    }

    /**
     * Host Name
     * 
     * @return Host Name
     */
    public String getHostName() {

        return m_szHostName;
    }

    /**
     * Host Port
     * 
     * @return Host Port
     */
    public int getHostPort() {

        return m_nHostPort;
    }

    /**
     * Servlet Port
     * 
     * @return Servlet Port
     */
    public int getServletPort() {

        return m_nServletPort;
    }

    public void setID(int nID) {

        m_nID = nID;
    }

    public void setHostName(String szHostName) {

        m_szHostName = szHostName;
    }

    public void setHostPort(int nHostPort) {

        m_nHostPort = nHostPort;
    }

    public void setServletPort(int nServletPort) {

        m_nServletPort = nServletPort;
    }

    @Override
    public String toString() {

        StringBuffer sbSSInfo = new StringBuffer();
        // The servlet port and master flag are not included in this text.
        sbSSInfo.append(strings[1] + m_nID + strings[0] + m_szHostName + strings[2] + m_nHostPort);

        return sbSSInfo.toString();
    }

    /**
     * Only a one-character input is pre-XORed with 107. Combined with decode's index-0 key of 124,
     * that character's net key is 124 ^ 107 = 23.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 107);
        }
        return chars;
    }

    /**
     * Cycles keys 124, 66, 53, 79, 107 by index modulo 5 and overwrites the array; for example,
     * index 6 gives 6 % 5 = 1 and key 66. The result is interned, so equal labels share one
     * instance.
     */
    private static String decode(char[] encoded) {
        for (int i1 = 0, index = encoded.length; i1 < index; i1++) {
            char c = encoded[i1];
            int key;
            switch (i1 % 5) {
                case 0:
                    key = 124;
                    break;

                case 1:
                    key = 66;
                    break;

                case 2:
                    key = 53;
                    break;

                case 3:
                    key = 79;
                    break;

                default:
                    key = 107;
                    break;
            }
            encoded[i1] = (char) (c ^ key);
        }

        return new String(encoded).intern();
    }
}
