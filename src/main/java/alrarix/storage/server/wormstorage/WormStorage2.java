/*
 * Maps storage objects to local file paths and opens file streams on them. An object's ID carries
 * its creation time: dividing it by one million gives milliseconds. A SimpleDateFormat built from
 * dirPattern turns those milliseconds into a dated directory path, and that path goes through the
 * blob-ID cryptor's getEncryptDir. The file name is the cryptor's encValue of the ID plus a suffix
 * chosen by object type. Writing through toFile or getPathFor gives an object with ID -1 a new
 * time-based ID, while the read path in resolveDirectory takes the ID as it stands.
 */
package alrarix.storage.server.wormstorage;

import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;
import alrarix.storage.server.BlobIDCrypt.BlobIDCryptorFactory;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class WormStorage2 {
	/**
	 * Process-wide instance; getInstance returns null until setInstance has been called.
	 */
	private static WormStorage2 inst;

	public static final String baseDir;

	protected static Logger log;

	/**
	 * Static, so setMode on any instance changes the mode seen by all instances.
	 */
	private static int mode;

	protected static String dirPattern;

	public static void setInstance(WormStorage2 instance) {

		inst = instance;
	}

	public static WormStorage2 getInstance() {

		return inst;
	}


    private static final String[ ] strings= new String[ ]{decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars(""))};

    private static char[ ] toXorChars(String v){ char[ ] chars = v.toCharArray(); if(chars.length==1 )chars[0]^= 0x20; return chars; }

    private static String decodeString(final char[ ] chars){ char[ ] xored =chars; for(int x=0,length =chars.length; length >x; ++x ) { char c=xored[x]; switch(x% 5 ){ case 0: c^= 0x47; break; case 1: c^= 0x2e; break; case 2: c^= 0x13; break; case 3: c^= 0x79; break; default: c^= 0x20; break; } xored [x]= c; } return new String(xored) .intern(); }

    static{
		baseDir = System.getProperty(decodeString(toXorChars("")),decodeString(toXorChars("")));
		log = LoggerFactory.getLogger(baseDir);
		// The pattern ends with File.separator, so a formatted date path can have the file key
		// appended directly in getPathFor.
		dirPattern = decodeString(toXorChars("")) + File.separator + decodeString(toXorChars("")) + File.separator;

		log.info(decodeString(toXorChars("")));

		// Building the formatter here makes an invalid dirPattern fail class initialisation with
		// IllegalArgumentException; the formatted value is discarded.
		SimpleDateFormat sdf = new SimpleDateFormat(dirPattern);
		sdf.format(new Date(System.currentTimeMillis()));
	}

	public WormStorage2() {

		log.info(strings[3]);
	}

	/**
	 * Despite its name, returns the object's full file path: the encrypted date directory followed
	 * by getFileKey. The ID is used as is, so an ID of -1 divides to 0 and dates to the epoch. If
	 * the cryptor throws, the exception is printed and dir stays empty, leaving just
	 * File.separator.
	 */
	private File resolveDirectory(StorageObject storageobj)	throws StorageException {
		SimpleDateFormat sdf = null;

		long objectId = storageobj.getID();
		long createdTime = objectId/1000000;
		sdf = new SimpleDateFormat(dirPattern);
		String path = sdf.format(new Date(createdTime));
		String dir = "";
		try {
			dir = BlobIDCryptorFactory.getBlobIDCryptor().getEncryptDir(path);
			dir = dir + getFileKey(storageobj);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new File( dir +File.separator );
	}

	/**
	 * Return YMD string passed by created time
	 * 
	 * @return String
	 */
	public String getDatePath(StorageObject obj) {
		long objectId = obj.getID();
		long createdTime = objectId / 1000000;
		// The check runs on the raw ID; -1 divided by one million is 0, so without it the path
		// would date to the epoch.
		if (objectId == -1) {
			createdTime = System.currentTimeMillis();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dirPattern);
		return sdf.format(new Date(createdTime));
	}

	/**
	 * Returns {length, lastModified}; java.io.File reports 0 for both when the file does not
	 * exist.
	 */
	private long[] getFileStats(File file) throws StorageException {

		long[] ret = new long[2];

		ret[0] = file.length();

		ret[1] = file.lastModified();

		return ret;
	}

	/**
	 * Open the InputStream for the given object
	 * 
	 * @param obj
	 * @return
	 * @throws StorageException
	 * @throws java.io.IOException
	 */
	public InputStream openInputStream(StorageObject obj) throws StorageException, IOException {

		// Read path: no new ID is assigned here, unlike openOutputStream.
		File file = resolveDirectory(obj);
		return new FileInputStream(file);
	}

	/**
	 * Open the OutputStream for the given object
	 * 
	 * @param obj
	 * @return
	 * @throws StorageException
	 * @throws java.io.IOException
	 */
	public OutputStream openOutputStream(StorageObject obj) throws StorageException, IOException {

		// toFile may assign a new ID to obj, so opening a stream for writing can change the
		// caller's object.
		File file = toFile(obj);
		// Creates the dated directories first; the path must contain a directory part, since
		// getParentFile returns null otherwise.
		file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	/**
	 * adapterCall is not used; this behaves like the public overload.
	 */
	protected InputStream openInputStream(StorageObject obj, boolean adapterCall) throws IOException, StorageException,GeneralSecurityException {

		File file = resolveDirectory(obj);
		return new FileInputStream(file);
	}

	protected OutputStream openOutputStream(StorageObject obj, boolean adapterCall) throws IOException, StorageException,GeneralSecurityException {

		File file = toFile(obj);
		file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	public void setMode(int newMode) {
		mode = newMode;
	}

	public int getMode() {
		return mode;
	}

	public File getFile(StorageObject obj) throws StorageException {
		return null;
	}

	public boolean exists(StorageObject obj) {
		return false;
	}

	public long getFileSize(StorageObject obj) throws StorageException {
		return 0;
	}

	public File getFile(String rawPath) throws StorageException {

		return getFile(rawPath, false);
	}

	public File getFile(String rawPath, boolean adapterCall) throws StorageException {

		return null;
	}

	public InputStream getInputStream(StorageObject obj) throws IOException, StorageException,	GeneralSecurityException {
		return openInputStream(obj, false);

	}

	public OutputStream getOutputStream(StorageObject obj) throws IOException, StorageException,	GeneralSecurityException {
		return openOutputStream(obj, false);
	}

	public boolean deleteObject(StorageObject ref) throws StorageException {
		return true;
	}

	public boolean deleteObject(StorageObject ref, boolean adapterCall) throws StorageException {
		return true;
	}

	public StorageObject lookupObject(StorageObject id) throws StorageException {
		return null;
	}

	public StorageObject lookupObject(StorageObject id, boolean adapterCall) throws StorageException {
		return null;
	}

	public boolean setName(StorageObject info, String newName) throws StorageException {
		return false;
	}

	public StorageObject setName(StorageObject info, String newName, boolean adapterCall) throws StorageException {
		return null;
	}

	public boolean copyObject(StorageObject source, StorageObject destination) throws StorageException {
		return false;
	}

	public boolean moveObject(StorageObject source, StorageObject destination)throws StorageException {
		return true;
	}

	public long[] getObjectInfo(StorageObject obj) throws StorageException {
		return null;
	}

	public String getFileName(StorageObject id) throws StorageException {

		return id.getFileName();
	}

	public long[] getPathInfo(String id) throws StorageException {
		return null;
	}

	public boolean updateStatus(StorageObject ref, int newStatus) throws StorageException {
		return false;
	}

	public Properties getProperties(StorageObject obj) throws StorageException {
		return null;
	}

	public int getVersion(StorageObject obj) throws StorageException {
		return 0;
	}

	public boolean isLocked(StorageObject obj) {
		return false;
	}

	public boolean deleteFile(File file) {
		return false;
	}

	public boolean storeStream(InputStream input) {
		return false;
	}

	protected String getPath(StorageObject obj,String TargetDir) throws StorageException{
		return "";
	}

	public boolean moveFile(File source, File destination) {
		return false;
	}

	/**
	 * Builds the file name from the encrypted decimal ID and a type suffix. If the cryptor throws,
	 * the message is logged at debug level and the name is the suffix alone.
	 */
	public String getFileKey(StorageObject obj) {
		String blobIdStr = "";
		try {
			blobIdStr = BlobIDCryptorFactory.getBlobIDCryptor().encValue(String.valueOf(obj.getID()));
		} catch (Exception e) {
			log.debug(e.getMessage());
		}
		blobIdStr = blobIdStr + "" + getTypeSuffix(obj.getType());
		return blobIdStr;
	}

	/**
	 * PDF and thumbnail types get their own suffixes; every other type gets the default from
	 * strings[0].
	 */
	protected static String getTypeSuffix(byte objectType) {
		String type = strings[0];
		switch (objectType) {
		case StorageObject.TYPE_PDF:
			type = strings[2];
			break;

		case StorageObject.TYPE_THUMBNAIL:
			type = strings[1];
			break;
		}
		return type;
	}
	public File toFile(StorageObject obj) {
	
		String path = getPathFor(obj);
		return new File(path);
	}
	public String getPathFor(StorageObject obj) {
		String dir = "";
		if ( obj.getID() == -1 ) {
			// seconds since epoch followed by a nine-digit sequence number
			long newId =((System.currentTimeMillis()/1000)*1000000000)+SequenceGenerator.nextId();
			// The ID is written back to obj, so later lookups of the same object resolve to the
			// same path.
			obj.setID(newId);
		}
		// Example: 2,000 seconds and sequence number 42 give ID 2,000,000,000,042; dividing by one
		// million yields 2,000,000 ms and drops the sequence. Sequence numbers of a million or
		// more would carry into the millisecond part.
		long createdTime = obj.getID()/1000000;
		SimpleDateFormat sdf = new SimpleDateFormat(dirPattern);
		dir = sdf.format(new Date(createdTime));
		String blob = getFileKey(obj);

		try {
			// If encryption fails, the error is logged and the plain date path is used.
			dir = BlobIDCryptorFactory.getBlobIDCryptor().getEncryptDir(dir);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		// No separator is added, so the directory string must already end in one, as the plain
		// dirPattern output does.
		return dir+blob;
	}


}
