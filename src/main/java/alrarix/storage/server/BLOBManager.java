/*
 * Keeps the storage areas listed in a properties file, picks a writable area for new files, issues
 * numeric file IDs and maps each ID back to a directory and a file name. One instance is built
 * when the class loads, and initialize must run before other calls: it loads the areas and resumes
 * the directory sequence from today's date directory. getFileBaseDir uses findFreeBLOB and
 * generateFileID for new objects, while retrieveBaseDir searches the areas for an existing file.
 * Both derive the relative path from the ID through getBaseDirSuffix. The directory and file
 * sequences, the current area index and a full-disk latch are instance state shared by these
 * calls.
 */
package alrarix.storage.server;

import alrarix.common.util.IOUtils;
import alrarix.common.util.Utils;
import alrarix.storage.StorageException;
import alrarix.storage.StorageMsgID;
import alrarix.storage.StorageObject;
import alrarix.storage.server.BlobIDCrypt.BlobIDCryptorFactory;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Manages the configured BLOB storage areas and the directories and IDs of
 * the files stored in them.
 */
public class BLOBManager implements IBLOBManager
{

	public static final String s_LoggerName;

	public static String EXTENDED_BLOB_USE;
	public static String EXTENDED_BLOB_MODULE_NAME;
	public static String EXTENDED_BLOB_BASE_PATH;
	public static String EXTENDED_BLOB_TARGET_PATH;

	protected static Logger logger;

	protected static String s_szDateDirPattern;

	/**
	 * The singleton; it is set both here in the static block and by the constructor, so any later
	 * construction replaces it.
	 */
	protected static IBLOBManager m_blobManager;

	/**
	 * Upper bound and default for files per sequence directory; it keeps the file sequence below
	 * 1000 so it stays under the dirSeq * 1000 field of an ID.
	 */
	private final static int MAX_FILE_NUMBER = 1000;
	/**
	 * Also used by setServerID as the exclusive upper bound for server IDs.
	 */
	private final static int MIN_FILE_NUMBER = 10;
	/**
	 * Default marginal disk space, used when an area's entry gives no value.
	 */
	private final static int FREE_DISK_SPACE = 100;
	/**
	 * Separates area IDs in the list property, both when reading it and when writing it back.
	 */
	private final static String BLOB_LIST_DELIMITER = " ";

	private static String m_szPropertiesBlobPathFormat;
	private static String m_szPropertiesBlobListFormat;
	private static String m_szPropertiesBlobEntryFormat;
	private static String m_szThumbnailFileType;

	/**
	 * Entries in configuration order; each entry's list index is the number it was built with,
	 * which m_nCurrentBLOBID indexes.
	 */
	private ArrayList m_alBlob = new ArrayList();
	private String m_szBLOBSystemPath;
	private String m_szBLOBTempPath = "";

	/**
	 * Read from system properties when the instance is built; initialize clamps the maximum
	 * afterwards.
	 */
	private int m_nMaxFileNumber = Integer.getInteger(stringTable[50], MAX_FILE_NUMBER);
	private int m_nInitFileNumber = Integer.getInteger(stringTable[51], 0);
	private boolean m_bDiskCheck = Boolean.getBoolean(stringTable[49]);

	/**
	 * Index of the area that new files go to; findFreeBLOB advances it round-robin.
	 */
	private int m_nCurrentBLOBID = 0;
	private int m_nBlobCount = 0;
	private int m_nDirSeq = 0;
	/**
	 * Starts at the initial file number, which depends on m_nInitFileNumber being declared above
	 * it.
	 */
	private int m_nNumSeq = m_nInitFileNumber;
	private int m_nServerID = 0;
	/**
	 * Once set by findFreeBLOB, every later request fails at once; nothing in this class resets
	 * it.
	 */
	private boolean m_bAllTheBLOBsDiskFull = false;
	/**
	 * Must stay declared before the static block, because that block constructs the instance and
	 * its field initializers read this table.
	 */
	private static final String[] stringTable = {
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))
	};

	/**
	 * Runs in textual order. The logger and date pattern are set before the instance is created,
	 * and the property-file formats are set after it.
	 */
	static
	{
		s_LoggerName = System.getProperty(decodeString(toCharArray("")),
				decodeString(toCharArray("")));

		EXTENDED_BLOB_USE = decodeString(toCharArray(""));
		EXTENDED_BLOB_MODULE_NAME = decodeString(toCharArray(""));
		EXTENDED_BLOB_BASE_PATH = decodeString(toCharArray(""));
		EXTENDED_BLOB_TARGET_PATH = decodeString(toCharArray(""));

		logger = LoggerFactory.getLogger(s_LoggerName);

		// The pattern ends with File.separator, so a formatted date directory can be appended
		// straight to an area path.
		s_szDateDirPattern = decodeString(toCharArray(""))
				+ File.separator + decodeString(toCharArray("")) + File.separator;

		m_blobManager = new BLOBManager();

		// Used as MessageFormat patterns by createBLOBPropertiesFile, which passes them two, one
		// and six arguments respectively.
		m_szPropertiesBlobPathFormat = decodeString(toCharArray(""))
				+ System.getProperty(decodeString(toCharArray("")))
				+ decodeString(toCharArray("")) + System.getProperty(decodeString(toCharArray("")))
				+ System.getProperty(decodeString(toCharArray("")));
		m_szPropertiesBlobListFormat = decodeString(toCharArray(""))
				+ System.getProperty(decodeString(toCharArray("")))
				+ System.getProperty(decodeString(toCharArray("")));
		m_szPropertiesBlobEntryFormat = decodeString(toCharArray(""))
				+ System.getProperty(decodeString(toCharArray("")))
				+ decodeString(toCharArray("")) + System.getProperty(decodeString(toCharArray("")))
				+ decodeString(toCharArray("")) + System.getProperty(decodeString(toCharArray("")))
				+ decodeString(toCharArray("")) + System.getProperty(decodeString(toCharArray("")))
				+ decodeString(toCharArray("")) + System.getProperty(decodeString(toCharArray("")))
				+ decodeString(toCharArray("")) + System.getProperty(decodeString(toCharArray("")))
				+ System.getProperty(decodeString(toCharArray("")));
		m_szThumbnailFileType = System.getProperty(decodeString(toCharArray("")),
				decodeString(toCharArray("")));
	}

	/**
	 * Loads the areas, then restores the sequences. Exceptions from initSequenceInfo are only
	 * printed, so startup continues with sequence zero.
	 */
	public void initialize()
	{

		// Out-of-range values fall back to the maximum, not the nearest bound; for example, a
		// property of 5 becomes 1000.
		if (m_nMaxFileNumber > MAX_FILE_NUMBER
				|| m_nMaxFileNumber < MIN_FILE_NUMBER)
		{
			m_nMaxFileNumber = MAX_FILE_NUMBER;
		}

		logger.info(stringTable[1] + m_nMaxFileNumber);

		createBLOBEntry();

		try
		{
			initSequenceInfo();
		} catch (StorageException e)
		{
			e.printStackTrace();
		}
		logger.info(stringTable[0]);

		// Assumes at least one area was loaded; an empty list makes get throw
		// IndexOutOfBoundsException.
		printBLOBStatus((BLOBEntry) m_alBlob.get(m_nCurrentBLOBID));

	}

	public static IBLOBManager getInstance()
	{
		return m_blobManager;
	}

	public String getSystemPath()
	{
		return m_szBLOBSystemPath;
	}

	public String getTempPath()
	{
		return m_szBLOBTempPath;
	}

	// seconds * 10^9 + server ID * 10^7 + directory sequence * 1000 + file sequence
	public long generateFileID()
	{
		// For example, at second T with server 3, dirSeq 12 and numSeq 45, the ID is T * 10^9 +
		// 30,000,000 + 12,000 + 45. The file sequence is read and then incremented. Each field
		// fits below the next because the server ID is at most 9, dirSeq is at most 9999 and
		// numSeq stays under 1000.
		return System.currentTimeMillis() / 1000 * (long) 1000000000
				+ m_nDirSeq * 1000 + (m_nNumSeq++) + 10000000 * m_nServerID;
	}

	/**
	 * Finds the area that already holds the object's file. It tries the current area first and
	 * then walks backwards through the others.
	 */
	public File retrieveBaseDir(StorageObject soObj) throws StorageException
	{
		String szBaseDirSuffix = getBaseDirSuffix(soObj);
		File fileBaseDir = null;
		File fileObject = null;

		// With 3 areas and current index 1, newID starts at 4, and the visits go 1, then (3 % 3) =
		// 0, then (2 % 3) = 2.
		int n = m_nCurrentBLOBID;
		int newID = n + m_nBlobCount;
		StringBuffer szLogInfo = new StringBuffer();

		for (int i = 0; i < m_nBlobCount; i++)
		{
			BLOBEntry blob = (BLOBEntry) m_alBlob.get(n);
			String szBaseDir = blob.getBLOBPath(soObj);
			if (logger.isDebugEnabled())
			{
				szLogInfo.append(szBaseDir + "");
			}

			fileBaseDir = new File(szBaseDir + szBaseDirSuffix);
			fileObject = new File(fileBaseDir, getFileName(soObj));
			if (fileObject.exists())
			{
				return fileBaseDir;
			}

			else
			{
				szLogInfo.append(stringTable[47] + fileObject.getAbsolutePath()
						+ "\n");
				n = (--newID) % m_nBlobCount;
			}
		}
		szLogInfo.append(szBaseDirSuffix);

		// A thumbnail that is not found anywhere is not an error. The object is marked so that
		// getFileName substitutes a fixed name, and the system path is returned.
		if (soObj.getType() == 4)
		{
			soObj.addFileHeaderItem(StorageObject.TAG_FILE_NOT_FOUND,
					stringTable[48]);
			return new File(getSystemPath());
		}

		else
		{
			throw new StorageException(new MessageFormat(
					StorageMsgID.getMsg(StorageMsgID.BASE_DIRECTORY_NOT_FOUND))
					.format(new Object[]
					{ szLogInfo.toString() }),
					33);
		}
	}

	/**
	 * Synchronized because it reads and advances the shared sequences. It chooses the area,
	 * records it on the object, and for new objects also assigns the ID before building the
	 * directory.
	 */
	public synchronized File getFileBaseDir(StorageObject soObj)
			throws StorageException
	{
		long fileId = soObj.getID();
		byte fileType = soObj.getType();

		BLOBEntry entry = findFreeBLOB();
		String szBaseDir = entry.getBLOBPath(soObj);
		soObj.setBLOBEntry(entry);

		// a new file ID is generated only when none was given
		if (fileId == -1 && fileType == 1)
		{
			SimpleDateFormat fmt = new SimpleDateFormat(s_szDateDirPattern);
			String szDirName = fmt.format(new Date());
			try
			{
				// If encryption fails, the error is logged and the plain formatted name is used.
				szDirName = BlobIDCryptorFactory.getBlobIDCryptor()
						.getEncryptDir(szDirName);
			} catch (Exception e)
			{
				logger.error(e.getMessage());
			}

			File fileDateDir = new File(szBaseDir + szDirName);
			if (!fileDateDir.exists())
			{
				// A new date directory on this area restarts the file numbers. dirSeq returns to 0
				// only if no area has that date directory yet, so sequences already used on
				// another area that day are not reused.
				m_nNumSeq = m_nInitFileNumber;

				if (countSameDir(szDirName) == 0)
					m_nDirSeq = 0;

				fileDateDir.mkdirs();
			}

			// Checked before the ID is built, because dirSeq must stay at most 9999 to fit the ID
			// layout.
			if (m_nDirSeq >= 10000)
			{
				throw new StorageException(StorageMsgID.getMsg(StorageMsgID.DIRECTORY_SEQUENCE_OVERFLOW));
			}

			soObj.setID(generateFileID());
			// The roll happens after issuing, so the numbers used run from the initial number to
			// max - 1; with max 1000, issuing 999 moves to the next dirSeq and restarts at the
			// initial number.
			if (m_nMaxFileNumber <= m_nNumSeq)
			{
				m_nDirSeq++;
				m_nNumSeq = m_nInitFileNumber;
			}
		}

		// For an object that already has an ID, only this path is built; the sequences are left
		// alone.
		File fileBaseDir = new File(szBaseDir + getBaseDirSuffix(soObj));

		if (!fileBaseDir.exists())
		{
			fileBaseDir.mkdirs();
		}

		return fileBaseDir;
	}

	/**
	 * Throws IndexOutOfBoundsException if called before initialize has filled the list.
	 */
	public BLOBEntry getCurrentBLOBEntry()
	{
		return (BLOBEntry) m_alBlob.get(m_nCurrentBLOBID);
	}

	public BLOBEntry getBLOBEntry(int i)
	{
		return (BLOBEntry) m_alBlob.get(i);
	}

	public int getBLOBEntryCount()
	{
		return m_nBlobCount;
	}

	/**
	 * Rereads the configuration without creating directories. It returns null if the file or the
	 * list property is missing, and derived thumbnail paths are not filled in.
	 */
	public ArrayList getBLOBEntryFromFile()
	{
		return loadBLOBEntry(false);
	}

	public void setBLOBEntryToFile(ArrayList alEntryList)
			throws StorageException
	{
		createBLOBPropertiesFile(alEntryList);
	}

	/**
	 * Only 0 to 9 are accepted, which keeps server ID * 10^7 below the seconds field of an ID.
	 */
	public void setServerID(int newId)
	{
		if (newId >= MIN_FILE_NUMBER || newId < 0)
		{
			throw new IllegalArgumentException(stringTable[34] + newId);
		} else
		{
			m_nServerID = newId;
			return;
		}
	}

	public int getServerID()
	{
		return m_nServerID;
	}

	public String getBLOBName()
	{
		return stringTable[13];
	}

	/**
	 * Builds the name from the encrypted ID, an optional postfix from the header and an extension
	 * from the file type. If encryption throws, the ID part stays empty.
	 */
	public String getFileName(StorageObject soObj)
	{
		String postfix = soObj.getFileHeaderItem(StorageObject.TAG_POSTFIX);
		if (postfix == null)
		{
			postfix = "";
		}

		String szReqID = "";
		String fileNotFoundPostfix = soObj
				.getFileHeaderItem(StorageObject.TAG_FILE_NOT_FOUND);
		// This marker is set by retrieveBaseDir for missing thumbnails.
		if (fileNotFoundPostfix != null
				&& fileNotFoundPostfix.equals(stringTable[48]))
		{
			szReqID = stringTable[55];
		} else
		{
			try
			{
				szReqID = BlobIDCryptorFactory.getBlobIDCryptor().encValue(
						String.valueOf(soObj.getID()));
			} catch (Exception e)
			{
				logger.debug(e.getMessage());
			}
		}

		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(szReqID).append(postfix).append("").append(
				convertFileType(soObj.getType()));
		return strBuffer.toString();
	}

	/**
	 * Type 2 and type 4 have their own extensions; every other type gets the default from
	 * stringTable[46].
	 */
	protected static String convertFileType(byte fileType)
	{
		String fileTypeStr = stringTable[46];
		switch (fileType)
		{
		case 2:
			fileTypeStr = stringTable[45];
			break;
		case 4:
			fileTypeStr = m_szThumbnailFileType;
			break;
		}
		return fileTypeStr;
	}

	/**
	 * Compares with String.compareTo, so the order is lexical, and on ties the later index wins.
	 * An empty array makes astr[0] throw ArrayIndexOutOfBoundsException.
	 */
	protected String getMaxString(String astr[])
	{
		int max = 0;
		for (int n = 0; n < astr.length; n++)
		{
			if (astr[n].compareTo(astr[max]) >= 0)
			{
				max = n;
			}
		}
		return astr[max];
	}

	/**
	 * Values below 10 get stringTable[14] in front; the other branches return the decimal digits.
	 */
	protected String convertDirSeq(int seq)
	{
		String strSeq = String.valueOf(seq);
		if (seq < 10)
			return stringTable[14] + strSeq;
		else if (seq < 100)
			return "" + strSeq;
		else
			return strSeq;
	}

	/**
	 * Restores the sequences after a restart. Among the writable areas that have today's date
	 * directory, it takes the lexically greatest child name, parses it as dirSeq and makes its
	 * area current.
	 */
	private void initSequenceInfo() throws StorageException
	{
		File fileObject = null;
		boolean bExistWritableBLOB = false;
		for (int n = 0; n < m_nBlobCount; n++)
		{
			if (((BLOBEntry) m_alBlob.get(n)).isBLOBWritable())
			{
				bExistWritableBLOB = true;
				break;
			}
		}
		// With no writable area it only logs the condition and carries on.
		if (bExistWritableBLOB == false)
			SLogWriter.println(StorageMsgID.DISK_FULL);
		SimpleDateFormat fmt = new SimpleDateFormat(s_szDateDirPattern);
		String szDirName = fmt.format(new Date());

		try
		{
			szDirName = BlobIDCryptorFactory.getBlobIDCryptor().getEncryptDir(
					szDirName);
		} catch (Exception e)
		{
			logger.debug(e.getMessage());
		}

		// Keyed by the greatest child name on each area; if two areas share that name, the area
		// listed later replaces the earlier one.
		HashMap childMap = new HashMap();
		for (int n = 0; n < m_nBlobCount; n++)
		{
			BLOBEntry blob = (BLOBEntry) m_alBlob.get(n);
			fileObject = new File(blob.getBLOBPath() + szDirName);
			if (fileObject.exists())
			{
				String dirList[] = fileObject.list();
				try
				{
					// A null listing throws inside this try and is logged. If decryption fails
					// partway, the remaining names keep their raw form.
					for (int i = 0; i < dirList.length; i++)
						dirList[i] = BlobIDCryptorFactory.getBlobIDCryptor()
								.decValue(dirList[i]);
				} catch (Exception e)
				{
					logger.debug(e.getMessage());
				}

				if (dirList == null || dirList.length == 0
						|| !(blob.isBLOBWritable()))
				{
					continue;
				} else
				{
					childMap.put(getMaxString(dirList), blob);
				}
			}
		}
		if (childMap.size() > 0)
		{
			String maxNum = getMaxString((String[]) Utils
					.toArray(childMap.keySet().toArray()));
			// A child name that is not numeric throws NumberFormatException, which the
			// StorageException handler in initialize does not catch.
			m_nDirSeq = Integer.parseInt(maxNum);
			BLOBEntry blob = (BLOBEntry) childMap.get(maxNum);
			m_nCurrentBLOBID = blob.getIDNumber();
			String szDir = "";

			try
			{
				szDir = BlobIDCryptorFactory.getBlobIDCryptor().encValue(
						convertDirSeq(m_nDirSeq));
			} catch (Exception e)
			{
				logger.debug(e.getMessage());
			}

			fileObject = new File(blob.getBLOBPath() + szDirName + szDir);

			// New files continue in the highest existing sequence directory, with the file number
			// restarted.
			m_nNumSeq = m_nInitFileNumber;
		}
	}

	/**
	 * Used by getFileBaseDir to decide whether a date directory is new on every area.
	 */
	protected int countSameDir(String szDirName)
	{
		int nCnt = 0;
		BLOBEntry blob = null;
		for (int n = 0; n < m_nBlobCount; n++)
		{
			blob = (BLOBEntry) m_alBlob.get(n);
			if (blob.existsDir(szDirName))
			{
				nCnt++;
			}
		}
		return nCnt;
	}

	/**
	 * Fills the area list from the properties file named by a system property. Failure to load the
	 * file or a missing system path is fatal and raised as RuntimeException.
	 */
	protected void createBLOBEntry()
	{
		String szConfigName = System.getProperty(stringTable[2]);
		Properties props = null;

		try
		{
			props = IOUtils.loadProperties(szConfigName, false,
					stringTable[9], true);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		m_szBLOBSystemPath = props.getProperty(stringTable[5]);
		// The temp path has a default, unlike the system path.
		m_szBLOBTempPath = props.getProperty(stringTable[3],
				stringTable[11]);

		// the system path must already exist
		if (!(new File(m_szBLOBSystemPath).exists()))
		{
			String errMsg = stringTable[8] + m_szBLOBSystemPath
					+ stringTable[4] + new Date();

			System.err.println(errMsg);
			throw new RuntimeException(errMsg);
		}

		// the temp path is created when missing
		File fileTempPath = new File(m_szBLOBTempPath);

		if (!fileTempPath.exists())
		{
			System.err.println(stringTable[7]);

			System.err.println(stringTable[6] + m_szBLOBTempPath
					+ stringTable[12] + new Date());

			// mkdir creates only the last level, and a failure is only printed.
			boolean isCreatedTempDir = fileTempPath.mkdir();

			if (!isCreatedTempDir)
			{
				System.err.println(stringTable[10]);
			}
		}

		// The count is cached here; other methods loop over m_nBlobCount rather than the list
		// size.
		m_alBlob = loadBLOBEntry(true);
		m_nBlobCount = m_alBlob.size();
	}

	/**
	 * The flag also sets strictness: true throws on missing configuration and creates directories,
	 * while false returns null and touches no files.
	 */
	protected ArrayList loadBLOBEntry(boolean bCreateDirIfNotExist)
	{
		String szConfigName = System.getProperty(stringTable[2]);
		Properties props = null;

		try
		{
			props = IOUtils.loadProperties(szConfigName, false,
					stringTable[9], true);
		} catch (Exception e)
		{
			e.printStackTrace();
			if (bCreateDirIfNotExist)
			{
				throw new RuntimeException(e);
			} else
			{
				return null;
			}
		}

		// A space-separated list of area IDs; each area's own keys are its ID followed by a fixed
		// suffix.
		String szBlobList = props.getProperty(
				stringTable[27], null);
		if (szBlobList == null)
		{
			if (bCreateDirIfNotExist)
			{
				System.err.println(stringTable[21]
						+ new Date());
				throw new RuntimeException(stringTable[21]
						+ new Date());
			} else
			{
				return null;
			}
		}

		StringTokenizer blobEntries = new StringTokenizer(szBlobList,
				BLOB_LIST_DELIMITER, false);

		int nBLOBCount = blobEntries.countTokens();

		BLOBEntry blob = null;
		File dir = null;
		File dirForThumb = null;

		ArrayList alBlobs = new ArrayList(nBLOBCount);
		for (int n = 0; n < nBLOBCount; n++)
		{
			String blobID = blobEntries.nextToken();
			// The list position n becomes the entry's number. A non-numeric marginal space value
			// throws NumberFormatException, and read-only is false unless its property parses as
			// true.
			blob = new BLOBEntry(
					blobID,
					n,
					props.getProperty(blobID
							+ stringTable[16],
							null), // SystemPath
					props.getProperty(blobID
							+ stringTable[26],
							null), // PDFPath
					Integer
							.parseInt(props
									.getProperty(
											blobID
													+ stringTable[25],
											String
													.valueOf(FREE_DISK_SPACE))),
					props.getProperty(blobID
							+ stringTable[28],
							stringTable[24]), // DiskType
					Boolean.valueOf(props
							.getProperty(blobID
									+ stringTable[19])),
					props.getProperty(blobID
							+ stringTable[31], null) // ThumbnailPath
					);
			printBLOBStatus(blob);
			alBlobs.add(n, blob);
			if (bCreateDirIfNotExist)
			{
				String szBlobPath = blob.getBLOBPath();
				if (szBlobPath == null)
				{
					System.err.println(blobID
							+ stringTable[18]);
				}
				dir = new File(szBlobPath);
				if (!dir.exists())
				{
					System.out.print(stringTable[17]
							+ szBlobPath + stringTable[33]);
					// The system path is created with all parents, but the PDF and thumbnail
					// directories below use mkdir, so their parents must already exist.
					boolean bCreate = dir.mkdirs();
					System.out
							.println(stringTable[30]
									+ (bCreate ? stringTable[22]
											: stringTable[29]));
				}

				String szBlobPDFPath = blob.getPDFBLOBPath();
				if (szBlobPDFPath != null)
				{
					dir = new File(szBlobPDFPath);
					if (!dir.exists())
					{
						System.out
								.print(stringTable[32]
										+ szBlobPDFPath
										+ stringTable[33]);
						boolean bCreate = dir.mkdir();
						System.out
								.println(stringTable[23]
										+ (bCreate ? stringTable[22]
												: stringTable[29]));
					}
				}

				String szBlobThumbnailPath = blob.getThumbnailPath();
				if (szBlobThumbnailPath != null)
				{
					dirForThumb = new File(szBlobThumbnailPath);
					if (!dirForThumb.exists())
					{
						System.out
								.print(stringTable[15]
										+ szBlobThumbnailPath
										+ stringTable[33]);
						boolean bCreate = dirForThumb.mkdir();
						System.out
								.println(stringTable[23]
										+ (bCreate ? stringTable[22]
												: stringTable[29]));
					}

				} else
				{

					// without a thumbnail path, one is derived from the system path
					szBlobPath = blob.getBLOBPath();
					if (szBlobPath.endsWith(""))
					{
						szBlobPath = szBlobPath.substring(0, szBlobPath
								.length() - 1);
					} else if (szBlobPath.endsWith(""))
					{
						szBlobPath = szBlobPath.substring(0, szBlobPath
								.length() - 2);
					}
					// The derived thumbnail path is set only on this creating pass.
					blob.setThumbnailPath(szBlobPath
							+ stringTable[20]
							+ File.separator);
				}
			}
		}

		return alBlobs;
	}

	/**
	 * Overwrites the configuration file with the given entries. The thumbnail path is not among
	 * the written values, so on the next load it is derived again.
	 */
	protected synchronized void createBLOBPropertiesFile(
			ArrayList alEntry) throws StorageException
	{
		String szConfigName = System.getProperty(stringTable[2]);
		String szExtBLOBUse = System.getProperty(stringTable[54],
				null);
		if (szConfigName != null && szConfigName.length() > 0)
		{
			try
			{
				BufferedWriter writer = new BufferedWriter(
						new FileWriter(szConfigName));
				writer.write(MessageFormat.format(
						m_szPropertiesBlobPathFormat, new Object[]
						{ m_szBLOBSystemPath, m_szBLOBTempPath }));
				int l = alEntry.size();
				StringBuffer szBlobList = new StringBuffer();
				// IDs are joined with a single delimiter and no trailing one, matching the
				// tokenizer in loadBLOBEntry.
				for (int i = 0; i < l; i++)
				{
					szBlobList
							.append(((BLOBEntry) alEntry.get(i)).getID())
							.append(i < l - 1 ? BLOB_LIST_DELIMITER : "");
				}
				writer.write(MessageFormat.format(
						m_szPropertiesBlobListFormat, new Object[]
						{ szBlobList.toString() }));
				BLOBEntry blob;
				String szID;
				String szBlobPath;
				String szPDFBlobPath;
				String szMarginalDiskSpace;
				String szDiskType;
				String szReadOnly;
				for (int i = 0; i < l; i++)
				{
					blob = (BLOBEntry) alEntry.get(i);
					szID = blob.getID();
					// Null values are replaced so that the written file has no null text; an entry
					// without an ID is named from stringTable[53] plus its index.
					if (szID == null)
					{
						szID = stringTable[53]
								+ String.valueOf(i);
					}
					szBlobPath = blob.getBLOBPath();
					if (szBlobPath == null)
					{
						szBlobPath = "";
					}
					szPDFBlobPath = blob.getPDFBLOBPath();
					if (szPDFBlobPath == null)
					{
						szPDFBlobPath = "";
					}

					szMarginalDiskSpace = String.valueOf(blob
							.getMarginalDiskSpace());
					szDiskType = blob.getDiskType();
					if (szDiskType == null)
					{
						szDiskType = "";
					}
					szReadOnly = String.valueOf(blob.IsReadOnly());
					writer.write(MessageFormat.format(
							m_szPropertiesBlobEntryFormat, new Object[]
							{ szID, szBlobPath, szPDFBlobPath,
									szMarginalDiskSpace, szDiskType,
									szReadOnly }));
				}
				writer.flush();
				writer.close();
			} catch (IOException ioExp)
			{
				// Any write error and a missing configuration name raise the same
				// StorageException.
				throw new StorageException(stringTable[52]);
			}
		} else
		{
			throw new StorageException(stringTable[52]);
		}
	}

	// returns the first writable BLOB, moving on to the next one when full
	protected BLOBEntry findFreeBLOB() throws StorageException
	{
		// Makes further requests fail fast after every area has been found full once.
		if (m_bAllTheBLOBsDiskFull)
		{
			throw new StorageException(StorageMsgID.getMsg(StorageMsgID.DISK_FULL));
		}
		BLOBEntry blob = null;
		// Saved so that the sequences can be restored if every area proves full.
		int nOldDirSeq = m_nDirSeq;
		int nOldNumSeq = m_nNumSeq;
		for (int i = 0; i < m_nBlobCount; i++)
		{
			blob = (BLOBEntry) m_alBlob.get(m_nCurrentBLOBID);
			if (blob.isBLOBWritable())
			{
				return blob;
			} else
			{

				// if full, the directory number is shifted.
				if (m_nDirSeq == nOldDirSeq)
				{
					// The directory sequence rises at most once per call, so IDs issued on the new
					// area use a higher directory sequence than before the switch.
					m_nDirSeq++;
				}

				// if full, the file number is reset.
				m_nNumSeq = m_nInitFileNumber;
				int oldBlobId = m_nCurrentBLOBID % m_nBlobCount;
				// For example, with 3 areas, current 2 full and area 0 writable, dirSeq goes from
				// 5 to 6, numSeq resets, current becomes 0 and area 0 is returned.
				m_nCurrentBLOBID = (++m_nCurrentBLOBID) % m_nBlobCount;
				if (m_nBlobCount != 1)
				{
					BLOBEntry oldBlob = (BLOBEntry) m_alBlob.get(oldBlobId);
					BLOBEntry newBlob = (BLOBEntry) m_alBlob
							.get(m_nCurrentBLOBID);
					String msg = stringTable[35]
							+ oldBlob.getID()
							+ stringTable[36]
							+ newBlob.getID()
							+ stringTable[37]
							+ new Date();
					logger.info(msg);
					printBLOBStatus(oldBlob);
					printBLOBStatus(newBlob);
				}
			}
		}
		// After a full cycle the current index is back where it started, and only the sequences
		// need undoing.
		m_nDirSeq = nOldDirSeq;
		m_nNumSeq = nOldNumSeq;
		m_bAllTheBLOBsDiskFull = true;
		throw new StorageException(StorageMsgID.getMsg(StorageMsgID.DISK_FULL));
	}

	/**
	 * Returns the relative directory of the object's file, built from the
	 * date and the directory sequence held in the file ID.
	 */
	protected String getBaseDirSuffix(StorageObject soObj)
	{
		// The reverse of generateFileID. Dividing by 10^6 turns seconds * 10^9 into milliseconds,
		// with the lower fields adding under 100 ms. For fileId % 10^7 = 12,045, the server field
		// drops out and seq = 12.
		long fileId = soObj.getID();
		long msDate = fileId / 1000000;
		int seq = (int) (fileId % 10000000 / 1000);

		SimpleDateFormat fmt = new SimpleDateFormat(s_szDateDirPattern);
		String szDataDir = fmt.format(new Date(msDate));
		String sz3BitSeq = convertDirSeq(seq);
		String szEncDataDir = "";
		String szReqID = "";

		try
		{
			// If encryption throws, the trace is printed and the empty parts give a suffix of just
			// the separator.
			szEncDataDir = BlobIDCryptorFactory.getBlobIDCryptor().getEncryptDir(
					szDataDir);
			szReqID = BlobIDCryptorFactory.getBlobIDCryptor().encValue(
					sz3BitSeq);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return szEncDataDir + szReqID + File.separator;
	}

	/**
	 * Logs an area's ID, path, current dirSeq and numSeq, and also the free and marginal space
	 * when the disk check property is set.
	 */
	private void printBLOBStatus(BLOBEntry blob)
	{
		StringBuffer msg = new StringBuffer(stringTable[42]);
		msg.append(blob.getID());
		msg.append(stringTable[41] + blob.getBLOBPath());
		if (m_bDiskCheck)
		{
			msg.append(stringTable[40]).append(blob.getFreeSpace())
					.append(stringTable[38]).append(stringTable[44])
					.append(blob.getMarginalDiskSpace()).append(
							stringTable[38]);
		}
		msg.append(stringTable[39]).append(m_nDirSeq).append(
				stringTable[43]).append(m_nNumSeq);
		logger.info(msg.toString());
	}

	/**
	 * Registers itself with both the static field and BLOBManagerFactory, so the most recently
	 * built instance is the one returned.
	 */
	protected BLOBManager()
	{
		m_blobManager = this;
		BLOBManagerFactory.setBLOBManager(this);
	}

	/**
	 * A one-character string has its character XORed with 89 before decodeString applies its own
	 * key; other lengths pass through unchanged.
	 */
	private static char[] toCharArray(String string) {
		char[] charArray = string.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= 89;
		}
		return charArray;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, then returns the
	 * interned result.
	 */
	private static String decodeString(char[] value) {
		char[] decodeArray = value;
		int length = decodeArray.length;
		for (int index = 0; index < length; index++) {
			int xorKey;
			switch (index % 5) {
			case 0:
				xorKey = 37;
				break;
			case 1:
				xorKey = 74;
				break;
			case 2:
				xorKey = 91;
				break;
			case 3:
				xorKey = 17;
				break;
			default:
				xorKey = 89;
				break;
			}
			decodeArray[index] = (char)(decodeArray[index] ^ xorKey);
		}
		return new String(decodeArray).intern();
	}

}
