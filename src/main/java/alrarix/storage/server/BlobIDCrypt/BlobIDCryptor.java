/*
 * Encrypts or decrypts every file and directory name under a root directory, and keeps a list file
 * of the names it has encrypted so that a rerun skips them and decryption touches only them. init
 * reads the list file into m_vCryptList and loads the key. generateBIDCryptKey serializes a
 * BlobIDCryptKey whose three fields are each encrypted with DataCrypt under a fixed password.
 * loadBIDCryptKey reads that object back, hashes its fields and pads the digest into the static
 * 24-byte m_cbCryptKey used by encBID and decBID. renameCryptFileNameRecursive walks the tree
 * depth first, renaming children before their parent and recording each new name through
 * writeFile; saveEncryptInfo and clear then finish the list file and print totals.
 */
package alrarix.storage.server.BlobIDCrypt;

import alrarix.common.license.LicenseManager;
import alrarix.common.license.ProductLicense;
import alrarix.common.util.DataCrypt;
import alrarix.common.util.IOUtils;
import alrarix.common.util.LicenseException;
import alrarix.common.util.StringUtil;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.Cipher;

public class BlobIDCryptor extends Cryptor{
	/**
	 * Messages, defaults and the digest algorithm name are looked up here by index, and index 4
	 * also serves as a default host name and key argument.
	 */
	private static final String []strings = {
		/* [0] */ decodeString(toCharBuffer("")),
		/* [1] */ decodeString(toCharBuffer("")),
		/* [2] */ decodeString(toCharBuffer("")),
		/* [3] */ decodeString(toCharBuffer("")),
		/* [4] */ decodeString(toCharBuffer("")),
		/* [5] */ decodeString(toCharBuffer("")),
		/* [6] */ decodeString(toCharBuffer("")),
		/* [7] */ decodeString(toCharBuffer("")),
		/* [8] */ decodeString(toCharBuffer("")),
		/* [9] */ decodeString(toCharBuffer("")),
		/* [10] */ decodeString(toCharBuffer("")),
		/* [11] */ decodeString(toCharBuffer("")),
		/* [12] */ decodeString(toCharBuffer("")),
		/* [13] */ decodeString(toCharBuffer("")),
		/* [14] */ decodeString(toCharBuffer("")),
		/* [15] */ decodeString(toCharBuffer("")),
		/* [16] */ decodeString(toCharBuffer("")),
		/* [17] */ decodeString(toCharBuffer("")),
		/* [18] */ decodeString(toCharBuffer("")),
		/* [19] */ decodeString(toCharBuffer("")),
		/* [20] */ decodeString(toCharBuffer("")),
		/* [21] */ decodeString(toCharBuffer("")),
		/* [22] */ decodeString(toCharBuffer("")),
		/* [23] */ decodeString(toCharBuffer("")),
		/* [24] */ decodeString(toCharBuffer("")),
		/* [25] */ decodeString(toCharBuffer(""))

	};

	public static final String s_LoggerName = System.getProperty(
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")));
	protected static Logger logger = LoggerFactory.getLogger(s_LoggerName);

	/**
	 * Name of the system property that overrides the key file path; main sets it before
	 * constructing the cryptor so that init loads from that path.
	 */
	private final static String BLOBID_CRYPTKEY_CLASS_KEY =
		decodeString(toCharBuffer(""));

	/**
	 * Read once when the class loads, so the defaults built from it below do not follow later
	 * changes to the property.
	 */
	private static String HOME_PATH =
		System.getProperty(
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")));

	private static String HOST_NAME =
		System.getProperty(
			decodeString(toCharBuffer("")),
			strings[4]);

	private static String DEFAULT_BLOBID_CRYPTKEY_PATH =
		HOME_PATH + decodeString(toCharBuffer(""));

	private final static String CRYPTOR_FILE =
		decodeString(toCharBuffer(""));

	private static String DEFAULT_ENCRYPT_FILE_PATH =
		System.getProperty(
				decodeString(toCharBuffer("")),
				HOME_PATH + decodeString(toCharBuffer("")));

	private static String DEFAULT_DIRECTORY_ROOT_PATH =
		
		System.getProperty(
				decodeString(toCharBuffer("")),
				HOME_PATH + decodeString(toCharBuffer("")));

	/**
	 * Password for the key file's fields; a key file written under one value cannot have its
	 * sequence number decrypted under another.
	 */
	private static String DESTINY_PASSWD =
		decodeString(toCharBuffer(""));

	/**
	 * Static, so every instance shares the key most recently loaded; encBID and decBID need a
	 * successful load first.
	 */
	private static byte[] m_cbCryptKey;
	/**
	 * Static counters shared by all instances; resetCount clears the file and directory counts but
	 * not the list-line total.
	 */
	private static int m_nConvertedFileCount, m_nConvertedDirCount,
			m_nConvertedTotalListCount;
	private String szBlobRootPath = DEFAULT_DIRECTORY_ROOT_PATH;
	/**
	 * Names read from the list file, one per line; null when the file is missing or has no lines.
	 */
	private Vector m_vCryptList = null;
	private BufferedReader bReader = null;
	/**
	 * Opened lazily by writeFile or saveEncryptInfo without append, so the first open empties the
	 * list file.
	 */
	private FileWriter fWriter = null;
	/**
	 * Static retry counter for renameFile, reset only by a successful rename.
	 */
	private static int	nFailCount = 0;
	
	/**
	 * Exceptions from init are printed and dropped, so the object is still built and m_cbCryptKey
	 * keeps whatever value it had before.
	 */
	public BlobIDCryptor() {
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void init() throws Exception {
		String szBIDCryptKeyPath = System.getProperty(BLOBID_CRYPTKEY_CLASS_KEY, DEFAULT_BLOBID_CRYPTKEY_PATH);
		String szEncryptFile =  System.getProperty(CRYPTOR_FILE, DEFAULT_ENCRYPT_FILE_PATH);
		
		File file = new File(szEncryptFile);
		if (file.exists()) {
			// read list from file
			m_vCryptList = new Vector(100);
			bReader = new BufferedReader(new FileReader(file));
			String strLine;
			while ((strLine = bReader.readLine()) != null)
				m_vCryptList.add(strLine);
			try {
				if (bReader != null) {
					bReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// An empty list file is treated like a missing one.
			if (m_vCryptList.size() < 1)
				m_vCryptList = null;
		}
		
		// the list file is rewritten from the first writeFile on, so a run that converts nothing keeps it
		loadBIDCryptKey(szBIDCryptKeyPath);
	}
	
	@Override
	public String getName() {
		return strings[0];
	}

	public int getConvertedFileCount() {
		return m_nConvertedFileCount;
	}

	public int getConvertedDirCount() {
		return m_nConvertedDirCount;
	}

	public void resetCount() {
		m_nConvertedFileCount = 0;
		m_nConvertedDirCount = 0;
	}

	/**
	 * The single argument is passed on in the cryptorPath position, with strings[4] taking the
	 * siteName slot.
	 */
	public void generateBIDCryptKey(String siteName)
			throws Exception {
		generateBIDCryptKey(strings[4], siteName);
	}

	/**
	 * siteName moves into the seqNum slot and strings[1] into the siteName slot of the next
	 * overload.
	 */
	public void generateBIDCryptKey(String siteName, String cryptorPath)
			throws Exception {
		generateBIDCryptKey(siteName, strings[1], cryptorPath);
	}

	public void generateBIDCryptKey(String seqNum, String siteName,
			String cryptorPath) throws Exception {
		generateBIDCryptKey(seqNum, "", siteName, cryptorPath);		
	}
	
	
	/**
	 * Parameters are remapped by position: the first becomes the stored site name, the second the
	 * stored IP and the third the stored sequence number.
	 */
	public void generateBIDCryptKey(String seqNum, String siteName, String ip,
			String cryptorPath) throws Exception {
		FileInputStream fileInput = null;
		
		BlobIDCryptKey key = new BlobIDCryptKey();
		String[] productNames = key.getProductNames();
		String sName = seqNum;
		String sIP = siteName;
		String sSeqNum = ip;		
		
		if(seqNum == null || seqNum.length() <= 0)
			sName = HOST_NAME;
		
		if(siteName == null || siteName == "") {
			sIP = strings[3];
			
			// Without any license this throws; otherwise the IP comes from the first product name
			// with a license, and stays strings[3] when none has one.
			if (LicenseManager.size() <= 0)
				throw new LicenseException(strings[2]);
			for(int i=0;i<productNames.length;i++){
				ProductLicense pl = LicenseManager.getProductLicense(productNames[i]);
				if(pl != null){
					sIP = pl.getIP();
					break;
				}
			}
		}
		
		// These are reference comparisons; decodeString interns its results, so strings[1]
		// compares equal to the value passed by the other overloads, as does the interned literal
		// "".
		if(ip == null || ip == "" || ip == strings[1]) {
			// read seq from file
			fileInput = null;
			File storeFile = new File(cryptorPath);
			if (storeFile.exists()) {					
				fileInput = new FileInputStream(storeFile);					
				if (fileInput == null)
				{
					sSeqNum = "";
				}
				else
				{
					// The stored sequence number is decrypted and parsed in base 10, then
					// incremented: a stored "7" yields "8". A value that is not a number throws
					// NumberFormatException.
					BlobIDCryptKey storedKey = (BlobIDCryptKey)(new ObjectInputStream(fileInput)).readObject();
					byte[] sIP2 = DataCrypt.decrypt(storedKey.getSeqNum(), DESTINY_PASSWD.getBytes());	    
					sSeqNum = String.valueOf(Integer.parseInt(new String(sIP2), 10) + 1);
				}
				
			} else
				sSeqNum = "";
			
			if (fileInput != null)
				fileInput.close();
		}
	

		// The key file is opened for writing only after the old sequence number has been read from
		// it, since opening it truncates the file.
		FileOutputStream fout = new FileOutputStream(cryptorPath);
		ObjectOutputStream from = new ObjectOutputStream(fout);
		
		// Each field is converted with the platform default charset and encrypted separately under
		// DESTINY_PASSWD.
		key.setIP(DataCrypt.encrypt(sIP.getBytes(), DESTINY_PASSWD.getBytes()));
		key.setSeqNum(DataCrypt.encrypt(sSeqNum.getBytes(), DESTINY_PASSWD.getBytes()));
		key.setSiteName(DataCrypt.encrypt(sName.getBytes(), DESTINY_PASSWD.getBytes()));			
		
		from.writeObject(key);
		from.flush();
		from.close();
	}
	
	@Override
	public boolean loadBIDCryptKey(String szSPDCryptKeyPath) throws Exception {
		
		return loadBIDCryptKey(szSPDCryptKeyPath, false);
	}

	public boolean loadBIDCryptKey(String szSPDCryptKeyPath,
			boolean bGenerateKey) throws Exception {
		// This overload always passes false, so a load through it never regenerates the key first.
		return loadBIDCryptKey("", szSPDCryptKeyPath, false);	
	}
	
	
	public boolean loadBIDCryptKey(String seqNum,
			String szSPDCryptKeyPath,
			boolean bGenerateKey) throws Exception {		
		BlobIDCryptKey key = null;
		
		// Regenerating here writes a new key file whose sequence number is the previous one plus
		// one, or empty when no file exists.
		if (bGenerateKey) {
			generateBIDCryptKey(seqNum, "", strings[1], szSPDCryptKeyPath);
		}
		
		InputStream fileInput = null;
		try {
			fileInput = IOUtils.getInputStream(szSPDCryptKeyPath);
		}catch (java.io.FileNotFoundException e ) {
			// A missing key file is created on the spot with an empty sequence number and then
			// opened again.
			generateBIDCryptKey(seqNum, "", "",  szSPDCryptKeyPath);
			fileInput = IOUtils.getInputStream(szSPDCryptKeyPath);
		}
		
		key = (BlobIDCryptKey)(new ObjectInputStream(fileInput)).readObject();
		
		byte[] sIP = key.getIP();
		byte[] sSeqNum = key.getSeqNum();
		byte[] sSiteName = key.getSiteName();
		
		// The key depends on the byte order IP, sequence number, site name: lengths 8, 8 and 16
		// give a 32-byte array with the sequence at 8 to 15 and the site name at 16 to 31.
		byte[] sSum = new byte[sIP.length+sSeqNum.length+sSiteName.length];
		for(int i=0;i<sIP.length;i++){
			sSum[i] = sIP[i];
		}
		
		for(int i=0;i<sSeqNum.length;i++){
			sSum[i+sIP.length] = sSeqNum[i];
		}
		
		for(int i=0;i<sSiteName.length;i++){
			sSum[i+sIP.length+sSeqNum.length] = sSiteName[i];
		}

		// The digest must be at least 20 bytes for the copy below; bytes 20 to 23 are padded with
		// spaces to make the 24 bytes passed to DataCrypt.
		MessageDigest md = MessageDigest.getInstance(strings[25]);

		byte[] resData = md.digest(sSum);
		m_cbCryptKey = new byte[24];
		System.arraycopy(resData, 0, m_cbCryptKey, 0, 20);
		m_cbCryptKey[20] = ' ';
		m_cbCryptKey[21] = ' ';
		m_cbCryptKey[22] = ' ';
		m_cbCryptKey[23] = ' ';
		
		// Returns true whenever no exception was thrown; failures surface only as exceptions.
		return true;
	}

	/**
	 * The name's default-charset bytes are encrypted under m_cbCryptKey and turned into a string
	 * by the inherited byteArrToHexStr; decBID applies HexStrTobyteArr and then DataCrypt.decrypt
	 * under the same key.
	 */
	public String encBID(String szOrgString) throws Exception {
		return byteArrToHexStr(DataCrypt.encrypt(szOrgString.getBytes(),m_cbCryptKey));
	}

	public String decBID(String szEncString) throws Exception {
		byte[] tempEncStr = HexStrTobyteArr(szEncString);
		byte[] decryptData = DataCrypt.decrypt(tempEncStr, m_cbCryptKey);
		return new String(decryptData);
	}
	
	@Override
	public String encValue(String szOrgString) throws Exception {
		return encBID(szOrgString);
	}

	@Override
	public String decValue(String szEncString) throws Exception {
		return decBID(szEncString);
	}
	
	@Override
	public boolean loadCryptKey(String szBIDCryptKeyPath) throws Exception {
		return loadBIDCryptKey(szBIDCryptKeyPath);
	}
	
	public Cipher  getCipher(int opmode) throws Exception
	{
		return null;
	}	

	/**
	 * Each separator-delimited segment is converted on its own: "/a/b" becomes the separator,
	 * E(a), the separator, E(b) and a trailing separator. Empty segments from doubled separators
	 * are dropped by StringTokenizer.
	 */
	@Override
	public String getEncryptDir(String value) throws Exception {
		String dataDirPath = "";
		if (value.startsWith(File.separator))
			dataDirPath = File.separator;
		StringTokenizer st = new StringTokenizer(value, File.separator);
		while (st.hasMoreTokens()) {
			dataDirPath = dataDirPath + encValue(st.nextToken());
			dataDirPath = dataDirPath + File.separator;
		}
		return dataDirPath;
	}

	/**
	 * Mirror of getEncryptDir; the result likewise always ends with a separator when the input has
	 * any segment.
	 */
	@Override
	public String getDecryptDir(String encryptedValue)
			throws Exception {
		String dataDirPath = "";
		if (encryptedValue.startsWith(File.separator))
			dataDirPath = File.separator;
		StringTokenizer st = new StringTokenizer(encryptedValue, File.separator);
		while (st.hasMoreTokens()) {
			dataDirPath = dataDirPath + decValue(st.nextToken());
			dataDirPath = dataDirPath + File.separator;
		}
		return dataDirPath;
	}

	/**
	 * The path is split on the separator and rejoined, so tokens data and blob give data/blob/ and
	 * then data/blob after the trailing separator is cut; a leading separator is not kept. The
	 * result also becomes the root used by rollbackFileNameRecursive.
	 */
	public String changeValidParameterDirName(String directoryPath) {
		String newPath = directoryPath;
		String ch = null;
		String path = "";
		StringBuffer strBuffer = new StringBuffer("");
		if (File.separator.indexOf("") > -1) {
			ch = "";
			if (newPath.indexOf(ch) > -1)
				newPath = StringUtil.replace(newPath, ch, "");
			StringTokenizer st = new StringTokenizer(newPath, File.separator);
			while (st.hasMoreTokens()) {
				strBuffer.append(st.nextToken()).append(File.separator);
			}
		} else if (File.separator.indexOf("") > -1) {
			ch = "";
			if (newPath.indexOf(ch) > -1)
				newPath = StringUtil.replace(newPath, ch, "");
			StringTokenizer st = new StringTokenizer(newPath, File.separator);
			while (st.hasMoreTokens()) {
				strBuffer.append(st.nextToken()).append(File.separator);
			}
		}
		path = strBuffer.toString();
		if (path.lastIndexOf(File.separator) == (path.length()-1))
			path = path.substring(0, (path.length()-1));
		this.szBlobRootPath = path;
		return path;
	}

	/**
	 * Walks szBlobRootPath in the opposite direction to bEncrypt, undoing that run; unlike the
	 * rename methods below it does not save the list or print totals.
	 */
	public void rollbackFileNameRecursive(boolean bEncrypt) throws Exception {
		
		boolean bResult = this.renameCryptFileNameRecursive(szBlobRootPath, "",
				!bEncrypt);
		if (bResult)
			System.out.println(strings[20]);
	}

	/**
	 * The elapsed time printed is in milliseconds; the list is saved and the totals printed even
	 * when the walk returns false.
	 */
	public boolean renameEncryptFileNameRecursive(String directory) {
		long cnt = System.currentTimeMillis();
		boolean bResult = false;
		try {
			bResult = renameCryptFileNameRecursive(directory, "", true);
			saveEncryptInfo();
			clear();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println(strings[21]
				+ (System.currentTimeMillis() - cnt));
		return bResult;
	}

	public boolean renameDecryptFileNameRecursive(String directory) {
		boolean bResult = false;
		try {
			bResult = renameCryptFileNameRecursive(directory, "", false);
			saveEncryptInfo();
			clear();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bResult;
	}

	/**
	 * Directories are matched against the list by their path relative to the walk's starting
	 * point, e.g. "/a" for the entry a. When encrypting, the children are recorded under the
	 * parent's encrypted path ("/E(a)/..."). Each directory is renamed only after its children are
	 * done, because their paths are built from the old name. A failing child stops the whole walk
	 * with false.
	 */
	public boolean renameCryptFileNameRecursive(String parent,
			String prefix, boolean bEncrypt) {
		File directory = new File(parent);
		if (!directory.exists())
			return false;
		String[] list = directory.list();
		int listNum = list.length;
		try {
			for (int i = 0; i < listNum; i++) {
				String orginalFileName = list[i];
				File baseFile = null;
				String cfileName = "";
				String upPath = "";
				String cprefix = "";
				String encrypt_prefix = "";
				String live_prefix = "";
				cfileName = orginalFileName;
				upPath = parent + File.separator;
				cprefix = cfileName;
				cfileName = upPath + orginalFileName;
				live_prefix = prefix + File.separator;
				cprefix = live_prefix + cprefix;
				baseFile = new File(cfileName);
				if (baseFile.isDirectory()) {
					boolean bEncryptValue = isCryptorFile(cprefix,
							bEncrypt);
					if (!bEncryptValue) {
						encrypt_prefix = getCryptorFile(orginalFileName, bEncrypt);
						if (bEncrypt)
							cprefix = live_prefix + encrypt_prefix;
					}

					
					synchronized (baseFile) {
						if (!renameCryptFileNameRecursive(cfileName, cprefix, bEncrypt))
							return false;
					}

					// Before the rename, the new relative path is checked too, so a directory
					// whose encrypted path is already in the list is not renamed again.
					bEncryptValue = bEncryptValue || isCryptorFile(cprefix, bEncrypt);
					if (!bEncryptValue) {
						String successName = upPath + encrypt_prefix;
						renameFile(baseFile,successName, cprefix, true, bEncrypt);
					}

				} else {
					boolean bEncryptValue = false;
					int findex = orginalFileName.lastIndexOf("");

					if (findex != -1)
						encrypt_prefix = orginalFileName.substring(0, findex);
					else
						encrypt_prefix = orginalFileName;

					// The list lookup for a file uses its bare name, not the relative path used
					// for directories.
					bEncryptValue = isCryptorFile(orginalFileName,bEncrypt);
					if (!bEncryptValue) {
						String encrypt_fileName = getCryptorFile(encrypt_prefix, bEncrypt);
						encrypt_fileName = encrypt_fileName + orginalFileName.substring(findex);

						// files are listed by their bare name
						cprefix = orginalFileName;
						if (bEncrypt)
							cprefix = encrypt_fileName;

						String successName = upPath + encrypt_fileName;
						renameFile(baseFile, successName, cprefix, false, bEncrypt);
					}
				}
			}
			return true;
		} catch (Exception e) {
			// Whatever was gathered so far is written out before the walk reports failure.
			saveEncryptInfo();
			e.printStackTrace();
		}
		return false;
	}

	public String getCryptorFile(String filename, boolean encYn)
			throws Exception {
		if (encYn)
			return encValue(filename);
		return decValue(filename);
	}

	/**
	 * A true result means leave this name alone. When encrypting, a listed name was already
	 * encrypted, so it is taken out of memory and written straight to the rewritten list file.
	 * When decrypting, an unlisted name was not encrypted by this tool. Null input returns false.
	 */
	public boolean isCryptorFile(String encFileName, boolean encYn) {
		if (StringUtil.isNull(encFileName))
			return false;
		
		if (encYn && m_vCryptList != null && m_vCryptList.contains(encFileName)) {
			System.out.println(strings[7] + encFileName);
			m_vCryptList.remove(encFileName);
			writeFile(encFileName);
			return true;
		}

		if (!encYn && (m_vCryptList == null || !m_vCryptList.contains(encFileName))) {
			System.out.println(strings[6] + encFileName);
			return true;
		}
	
		return false;
	}

	/**
	 * A failed rename is retried by recursion until nFailCount reaches 10; the innermost
	 * successful call does the bookkeeping, and the outer calls see false and do nothing more.
	 * After ten failures it returns without an exception, and later failures get no retries until
	 * some rename succeeds.
	 */
	public synchronized void renameFile(File file, String newName, String cprefix, boolean dirYn, boolean encYn)
			throws Exception {
		File newFile = new File(newName);
		boolean bResult = file.renameTo(newFile);
		if(bResult == false) {
			System.out.println(strings[10]
			                       +nFailCount+ strings[11]
			                        + newName);
			if(nFailCount < 10) {
				nFailCount++;
				renameFile(file, newName, cprefix, dirYn, encYn);
			}
		}
			
		if (bResult != false) {
			nFailCount = 0;
			if (encYn)
				writeFile(cprefix);
			// Removing a decrypted name keeps saveEncryptInfo from writing it back to the list.
			if (!encYn && m_vCryptList != null)
				m_vCryptList.remove(cprefix);
			if (dirYn) {
				m_nConvertedDirCount = m_nConvertedDirCount + 1;
				System.out.println(strings[9]
						+ m_nConvertedDirCount);
			} else {
				m_nConvertedFileCount = m_nConvertedFileCount + 1;
				System.out.println(strings[8] 
						+ m_nConvertedFileCount);
			}
		}
	}

	/**
	 * Appends the names still in memory: when encrypting, listed names the walk never met; when
	 * decrypting, listed names it did not convert. With no list loaded it writes nothing, and
	 * clear's close flushes what writeFile wrote.
	 */
	public synchronized void saveEncryptInfo() {
		
			  
		try {
			if (m_vCryptList != null) {
				String szEncryptFile = System.getProperty(CRYPTOR_FILE, DEFAULT_ENCRYPT_FILE_PATH);
				File saveFile = new File(szEncryptFile);
				if (fWriter == null) // a run that emptied the list still rewrites the file
					fWriter = new FileWriter(saveFile);
				if (m_vCryptList.size() > 0) {
					Iterator iter = m_vCryptList.iterator();
					while (iter.hasNext())
						writeFile((String) iter.next());
					fWriter.flush();
				}
				fWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Each name goes on its own line to match the readLine loop in init. On a write error the
	 * writer is flushed and closed.
	 */
	public void writeFile(String filename) {
		try {
			if (fWriter == null)
				fWriter = new FileWriter(System.getProperty(CRYPTOR_FILE, DEFAULT_ENCRYPT_FILE_PATH));
			if (fWriter != null) {
				fWriter.write(filename);
				fWriter.write("\n");
				m_nConvertedTotalListCount = m_nConvertedTotalListCount + 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				System.out.println(strings[5]);
				fWriter.flush();
				fWriter.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Prints the three counters and then closes both streams; closing the writer flushes any names
	 * not yet written.
	 */
	public void clear() throws IOException {
		
		System.out.println(strings[23]
		                   + m_nConvertedDirCount);
		System.out.println(strings[24]
				           + m_nConvertedFileCount);
		System.out.println(strings[22]
				           + m_nConvertedTotalListCount);
		if (bReader != null)
			bReader.close();
		if (fWriter != null)
			fWriter.close();
	
	}

	/**
	 * The first argument selects key generation, encryption or decryption; fewer than two
	 * arguments prints usage and exits.
	 */
	public static void main(String[] args) {
		BlobIDCryptor migration;
		String targetDir = "";
		try {
			if (args == null || args.length < 2) {
				System.out.println(strings[17]);
				System.exit(0);
			}

			
			if (args[0].equalsIgnoreCase(strings[19])) {
				// The key path property is set before the constructor runs because init loads the
				// key from it, generating a key file when none exists.
				System.setProperty(BLOBID_CRYPTKEY_CLASS_KEY, args[1]);
			} else if (args[0].equalsIgnoreCase(strings[16]) ||
					args[0].equalsIgnoreCase(strings[15])) {
				System.setProperty(BLOBID_CRYPTKEY_CLASS_KEY, args[3]);
			}

			migration = new BlobIDCryptor();

			if (args[0].equalsIgnoreCase(strings[19])) {
				if (args.length < 5) {
					System.out.println(strings[13]);
					return;
				}

				// Arguments 2, 3 and 4 become the stored site name, IP and sequence number, and
				// argument 1 is the key file path.
				migration.generateBIDCryptKey(args[2], args[3], args[4], args[1]);
			} else if (args[0].equalsIgnoreCase(strings[16])) {
				if (args.length < 4) {
					System.out.println(strings[13]);
					return;
				}

				boolean isLoad = false;
				// The key is loaded only when argument 2 matches strings[18]; otherwise isLoad
				// stays false and nothing is renamed.
				if(args[2].equalsIgnoreCase(strings[18])){
					isLoad = migration.loadBIDCryptKey(args[3]);
				}				
				
				if(isLoad) {
					targetDir = migration.changeValidParameterDirName(args[1]);
					migration.resetCount();

					migration.renameEncryptFileNameRecursive(targetDir);
					System.out.println(strings[14]);
				}
			} else if (args[0].equalsIgnoreCase(strings[15])) {
				if (args.length < 4) {
					System.out.println(strings[13]);
					return;
				}
				
				boolean isLoad = false;
				if(args[2].equalsIgnoreCase(strings[18])){
					isLoad = migration.loadBIDCryptKey(args[3]);
				}				
				
				if(isLoad) {
					targetDir = migration.changeValidParameterDirName(args[1]);
					migration.resetCount();

					migration.renameDecryptFileNameRecursive(targetDir);
					System.out.println(strings[12]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Only a one-character string is changed here, XORed with 0x1b before decodeString applies its
	 * own XOR.
	 */
	private static char[] toCharBuffer(String s)
	{
		char[] buffer = s.toCharArray();
		if(buffer.length == 1)
			buffer[0] = (char)(buffer[0] ^ 0x1b);
		return buffer;
	}
	
	
	/**
	 * Each character is XORed with one of five constants chosen by its position modulo 5, and the
	 * result is interned so that the == tests elsewhere match equal decoded strings.
	 */
	private static String decodeString(char[] buffer) 
	{
		for (int i=0, len=buffer.length; i<len; i++)
		{
			switch (i%5)
			{
				case 0:
					buffer[i] = (char)(buffer[i] ^ 'T');
					break;
				case 1:
					buffer[i] = (char)(buffer[i] ^ 0x0b);
					break;
				case 2:
					buffer[i] = (char)(buffer[i] ^ '(');
					break;
				case 3:
					buffer[i] = (char)(buffer[i] ^ '1');
					break;
				default:
					buffer[i] = (char)(buffer[i] ^ 0x1b);
			}
		}
		
		return new String(buffer).intern();	
	}
}
