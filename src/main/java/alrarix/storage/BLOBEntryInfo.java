package alrarix.storage;

import java.io.Serializable;

public class BLOBEntryInfo implements Serializable {
    private static final long   serialVersionUID     = 60000L;
    private static final long   serialDataVersionUID = 60000L;

    private String              m_szBLOBID;

    private String              m_szBLOBPath;

    private String              m_szPDFBLOBPath;

    private String              m_szDiskType;

    private int                 m_nMarginDiskSpace;

    private boolean             m_bReadOnly;

    private String              m_szThumbnailPath;

    private long                m_lUsedSpace;

    private long                m_lFreeSpace;

    private long                m_lTotalSpace;

    private boolean             m_bFileExist;

    // Strings
    private static final String strings[]            = {
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")) };

    public BLOBEntryInfo() {
    }

    /**
     * 
     * @param strBLOBID BLOB Id
     * @param strBLOBPath BLOB Path
     * @param nMarginalDiskSpace Marginal Disk Space
     * @param strDiskType Disk Type
     * @param bReadOnly Read Only
     */
    public BLOBEntryInfo(String strBLOBID, String strBLOBPath, int nMarginalDiskSpace, String strDiskType, boolean bReadOnly) {

        this(strBLOBID, strBLOBPath, "", nMarginalDiskSpace, strDiskType, bReadOnly, "");
    }

    /**
     * 
     * @param strBLOBID BLOB Id
     * @param strBLOBPath BLOB Path
     * @param strPDFBLOBPath PDF BLOB Path
     * @param nMarginalDiskSpace Marginal Disk Space
     * @param strDiskType Disk Type
     * @param bReadOnly Read Only
     * @param strThumbnailPath Thumbnail Path
     */
    public BLOBEntryInfo(String strBLOBID, String strBLOBPath, String strPDFBLOBPath, int nMarginalDiskSpace, String strDiskType, boolean bReadOnly, String strThumbnailPath) {

        m_szBLOBID = strBLOBID;
        m_szBLOBPath = strBLOBPath;
        m_szPDFBLOBPath = strPDFBLOBPath;
        m_nMarginDiskSpace = nMarginalDiskSpace;
        m_szDiskType = strDiskType;
        m_bReadOnly = bReadOnly;
        m_szThumbnailPath = strThumbnailPath;
    }

    /**
     * BLOB Id
     * 
     * @return BLOB Id
     */
    public String getBLOBID() {

        return m_szBLOBID;
    }

    /**
     * BLOB Path
     * 
     * @return BLOB Path
     */
    public String getBLOBPath() {

        return m_szBLOBPath;
    }

    /**
     * PDF BLOB Path
     * 
     * @return PDF BLOB Path
     */
    public String getPDFBLOBPath() {

        return m_szPDFBLOBPath;
    }

    /**
     * @return Marginal Disk Space
     */
    public int getMarginalDiskSpace() {

        return m_nMarginDiskSpace;
    }

    /**
     * @return Disk Type
     */
    public String getDiskType() {

        return m_szDiskType;
    }

    /**
     * Read Only mode?
     * 
     * @return Read Only ? True : False
     */
    public boolean IsReadOnly() {

        return m_bReadOnly;
    }

    /**
     * Thumbnail Path
     * 
     * @return Thumbnail Path
     */
    public String getThumbnailPath() {

        return m_szThumbnailPath;
    }

    /**
     * Used Space
     * 
     * @return Used Space
     */
    public long getUsedSpace() {

        return m_lUsedSpace;
    }

    /**
     * Free Space
     * 
     * @return Free Space
     */
    public long getFreeSpace() {

        return m_lFreeSpace;
    }

    /**
     * Total Space
     * 
     * @return Total Space
     */
    public long getTotalSpace() {

        return m_lTotalSpace;
    }

    /**
     * File Exist?
     * 
     * @return Exist ? True : False
     */
    public boolean isFileExist() {

        return m_bFileExist;
    }

    public void setBLOBID(String szBLOBID) {

        m_szBLOBID = szBLOBID;
    }

    public void setBLOBPath(String szBLOBPath) {

        m_szBLOBPath = szBLOBPath;
    }

    public void setPDFBLOBPath(String szPDFBLOBPath) {

        m_szPDFBLOBPath = szPDFBLOBPath;
    }

    public void setMarginalDiskSpace(int nMarginSpaceInMB) {

        m_nMarginDiskSpace = nMarginSpaceInMB;
    }

    public void setDiskType(String szDiskType) {

        m_szDiskType = szDiskType;
    }

    public void setReadOnly(boolean bReadOnly) {

        m_bReadOnly = bReadOnly;
    }

    public void setThumbnailPath(String szThumbnailPath) {

        m_szThumbnailPath = szThumbnailPath;
    }

    public void setUsedSpace(long usedSpace) {

        m_lUsedSpace = usedSpace;
    }

    public void setFreeSpace(long freeSpace) {

        m_lFreeSpace = freeSpace;
    }

    public void setTotalSpace(long totalSpace) {

        m_lTotalSpace = totalSpace;
    }

    public void setFileExist(boolean fileExist) {

        m_bFileExist = fileExist;
    }

    @Override
    public String toString() {

        StringBuffer sbBLOBEntryInfo = new StringBuffer();

        sbBLOBEntryInfo.append(strings[2] + m_szBLOBID + strings[0] + m_szBLOBPath + strings[3] + m_nMarginDiskSpace + strings[1] + m_szThumbnailPath);

        return sbBLOBEntryInfo.toString();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 73);
        }
        return chars;
    }

    private static String decode(char[] encoded) {
        for (int i1 = 0, index = encoded.length; i1 < index; i1++) {
            char c = encoded[i1];
            int key;
            switch (i1 % 5) {
                case 0:
                    key = 119;
                    break;

                case 1:
                    key = 3;
                    break;

                case 2:
                    key = 42;
                    break;

                case 3:
                    key = 11;
                    break;

                default:
                    key = 73;
                    break;
            }
            encoded[i1] = (char) (c ^ key);
        }

        return new String(encoded).intern();
    }
}
