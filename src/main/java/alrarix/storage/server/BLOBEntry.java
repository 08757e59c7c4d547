/*
 * Holds one storage volume's settings: an ID, a number, and separate root paths for pages, PDFs
 * and thumbnails, plus a free-space margin, a disk type and a read-only flag. Callers pick a root
 * by object type through getBLOBPath(StorageObject) and ask isBLOBWritable before storing. Free
 * space is cached in m_nFreeSpace and re-read from FileSystem only when the check interval has
 * passed or the margin looks exceeded. The used-space and file-presence checks walk the BLOB root
 * recursively.
 */
package alrarix.storage.server;

import alrarix.storage.StorageObject;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.File;
import java.util.Date;

//BLOB Full Path 저장정보 
public class BLOBEntry {
	
	/**
	 * Set once in the static block from two decoded strings, so every entry shares one logger.
	 */
	protected static Logger logger;
    static
    {
        logger = LoggerFactory.getLogger(
                decodeString(toCharBuffer("뾩訩ꐩ뼣")),
                decodeString(toCharBuffer("뾐뾖뾜뾚")));
    }
	
	private String m_szID;
	private int m_nIDNumber = 0;
	private String m_szBLOBPath;
	private String m_szPDFBLOBPath;
	
	//마진 디스크 
	private int m_nMarginalDiskSpace;
	private String m_szDiskType;
	
	//디스크 Read/Only 
	private boolean m_bReadOnly = false;
	
	private String m_szThumbnailPath;
	
	/**
	 * Cached free-space figure: subtractFreeSpace lowers it between refreshes, and each FileSystem
	 * read replaces it.
	 */
	private int m_nFreeSpace = 0;
	/**
	 * Read from a system property named by strings[0]; with the property unset this is false, and
	 * getFreeSpace then reports Integer.MAX_VALUE.
	 */
	private boolean m_bDiskCheck = Boolean.getBoolean(strings[0]);
	/**
	 * Compared with a difference of currentTimeMillis values, so it is in milliseconds: the
	 * default 30 * 60 * 100 is 180000 ms, three minutes.
	 */
	private int m_nDiskCheckInterval = Integer.getInteger(strings[1], 30 * 60 * 100).intValue();
	/**
	 * Starting at 0 makes the first getFreeSpace call with checking on always read the disk.
	 */
	private long m_lDiskCheckTime = 0;

	public BLOBEntry(String szID, int nIDNumber, String szBLOBPath,
			String szPDFBLOBPath, int nMarginalDiskSpace, String szDiskType, boolean bReadOnly, String szThumbnailPath) {

		m_szID = szID;
		m_nIDNumber = nIDNumber;
		m_szBLOBPath = szBLOBPath;
		m_szPDFBLOBPath = szPDFBLOBPath;
		m_nMarginalDiskSpace = nMarginalDiskSpace;
		m_szDiskType = szDiskType;
		m_bReadOnly = bReadOnly;
		m_szThumbnailPath = szThumbnailPath;
		
	}

	public String getID() {
		return m_szID;
	}

	public int getIDNumber() {
		return m_nIDNumber;
	}
	
	public String getBLOBPath() {
		return m_szBLOBPath;
	}

	// 객체 타입(1: 페이지, 2: PDF, 4: 썸네일)에 따른 저장 경로
	public String getBLOBPath(StorageObject aStorageObject){
		// Types other than 1, 2 and 4 fall back to the page root.
		String szPath = m_szBLOBPath;
		switch (aStorageObject.getType()) {
		case 1:
			szPath = m_szBLOBPath;
			break;
		case 2:
			szPath = m_szPDFBLOBPath;
			break;
		case 4:
			szPath = m_szThumbnailPath;
			break;
		}
		return szPath;
	}

	public String getPDFBLOBPath() {
		return m_szPDFBLOBPath;
	}

	public int getMarginalDiskSpace() {
		return m_nMarginalDiskSpace;
	}

	public String getDiskType() {
		return m_szDiskType;
	}

	public boolean IsReadOnly() {
		return m_bReadOnly;
	}
	
	public String getThumbnailPath() {
		return m_szThumbnailPath;
	}

	public void setMarginalDiskSpace(int nMarginalDiskSpace) {
		m_nMarginalDiskSpace = nMarginalDiskSpace;
	}

	public void setDiskType(String szDiskType) {
		m_szDiskType = szDiskType;
	}

	public void setReadOnly(boolean bReadOnly) {
		m_bReadOnly = bReadOnly;
	}
	
	public void setThumbnailPath(String szThumbnailPath){
		m_szThumbnailPath = szThumbnailPath;
	}

	public boolean existsDir(String szDirName) {
		// The name is appended with no separator added, so the root or szDirName must supply one.
		File fd = new File(m_szBLOBPath + szDirName);
		return fd.exists();//파일 디렉토리 존재 유무 
	}
	
	public boolean isBLOBWritable() {
		if (IsReadOnly()) 
			return false;
		// Short-circuits: with checking off this is always true; otherwise the cached or
		// interval-refreshed value must exceed the margin.
		if (!m_bDiskCheck || m_nMarginalDiskSpace < getFreeSpace())
			return true;
		else{
				// 여유 공간이 부족해 보이면 즉시 다시 확인
				m_nFreeSpace = (int) FileSystem.getFreeSpace(m_szBLOBPath);
				// Resets the timer so the next getFreeSpace call reuses this fresh value.
				m_lDiskCheckTime = System.currentTimeMillis();
			return (m_nMarginalDiskSpace < m_nFreeSpace);
		}
	}
	
	/**
	 * Lets callers lower the estimate after a write without touching the disk until the next
	 * refresh.
	 */
	public void subtractFreeSpace(int size) {
		m_nFreeSpace = m_nFreeSpace - size;
	}
	
	public int getFreeSpace() {
		
		if (!m_bDiskCheck)
			return Integer.MAX_VALUE;
		
		// 지정된 시간이 경과하면  Disk Check
		if ( (System.currentTimeMillis() - m_lDiskCheckTime) > m_nDiskCheckInterval) {
			// The long result is narrowed to int.
			m_nFreeSpace = (int) FileSystem.getFreeSpace(m_szBLOBPath);
			m_lDiskCheckTime = System.currentTimeMillis();
			logger.info(new Date(m_lDiskCheckTime) + strings[3] + m_nFreeSpace + strings[2]);
		}
		
		return m_nFreeSpace;
	}
	
	public long getUsedSpace() {
		File directory = new File(m_szBLOBPath);
		long lUsedSpace = calcUsedSpace(directory, 0L);
		// Integer division converts bytes to whole mebibytes, e.g. 5000000 bytes gives 4.
		lUsedSpace = lUsedSpace / 1024 / 1024;
		return lUsedSpace;
		
	}

	public boolean isFileExist() {
		File directory = new File(m_szBLOBPath);
		return isFileExist(directory);
	}

	// 디렉토리 내의 파일들에 대한 전체 트리
	private long calcUsedSpace(File directory, long lUsedSpace) {

		// 새로운 파일
		File temp;
		// 디렉토리 내 이름들의 배열
		String[] listFile = directory.list();
		// 이름들을 반복
		for (int i = 0; i < listFile.length; i++) {
			temp = new File(directory.getPath() + File.separator
					+ listFile[i]);
			// 디렉토리일 경우
			if (temp.isDirectory()) {
				// 다시 여기로(Recursive call)
				lUsedSpace = lUsedSpace + calcUsedSpace(temp, 0L);
			}
			// 파일일 경우
			else {
				// 전체 크기
				lUsedSpace = lUsedSpace + temp.length();
			}
		}
		// 전체 크기를 리턴
		return lUsedSpace;
	}

	/**
	 * Searches depth-first and stops at the first non-directory entry; a tree holding only
	 * directories gives false.
	 */
	private boolean isFileExist(File aDirectory) {
		File aTemp;
		String[] aListFile = aDirectory.list();

		for (int i = 0; i < aListFile.length; i++) {
			aTemp = new File(aDirectory.getPath() + File.separator + aListFile[i]);
			if (!aTemp.isDirectory()) {
				return true;
			} else {
				if (isFileExist(aTemp))
					return true;
			}
		}
		return false;
	}

  /**
   * Initialized during class initialization, so these are ready before any constructor reads them
   * for m_bDiskCheck and m_nDiskCheckInterval.
   */
  private static final String strings[] = {
          decodeString(toCharBuffer("럲ۯ랭ە뗶")),
          decodeString(toCharBuffer("런ِۺկ똚")),
          decodeString(toCharBuffer("럱ِ귵")),
          decodeString(toCharBuffer("럻ٍۺի밐"))
  };
  private static char[]  toCharBuffer(String aEncodedString)
  {
    char[] chars = aEncodedString.toCharArray();
    // A one-character input gets an extra XOR with 0x38 before the general pass.
    if(chars.length==1) chars[0] ^= (char)(0x38);
    return chars;
  }
  private static String decodeString(char[] aCharBuffer)
  {
    int j= 0;
    int nLen=0;
    for(j=0, nLen=aCharBuffer.length; nLen>j; j++)
    {
      // XORs each char with one of five keys chosen by index modulo 5.
      aCharBuffer[j] = (char)((int)aCharBuffer[j] ^ (int)((j%5==0)?0x71:(j%5==1)?0x44:(j%5==2)?0x67:(j%5==3)?0x3D:0x38));
    }
    return new String(aCharBuffer).intern();
  }

}
