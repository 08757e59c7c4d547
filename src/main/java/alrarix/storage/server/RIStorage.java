package alrarix.storage.server;

import alrarix.blues.IDataTransfer;
import alrarix.blues.RIBluesObject;
import alrarix.storage.BLOBEntryInfo;
import alrarix.storage.SSInfo;
import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The <code>RIStorage</code> extends <code>RIBluesObject</code> is the remote interface to the
 * storage server.
 *
 */
public interface RIStorage extends RIBluesObject
{
	public final static long ServiceID = 1L;
	
	public SSInfo[] getSSInformations() throws RemoteException;
	

	/**
	 * Copies the file referenced by the supplied
	 * <code>StorageObject</code> to an on-the-fly generated
	 * temporary file.
	 *
	 * @return - a new <code>StorageObject</code>
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public StorageObject copy(StorageObject intent) throws RemoteException, StorageException;

	/**
	 * Copies the file referenced by the supplied
	 * <code>StorageObject</code> to an on-the-fly generated
	 * temporary file.
	 *
	 * @return - a new <code>StorageObject</code>
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public StorageObject copy(StorageObject intent, boolean bLocalPublicOnly) throws RemoteException, StorageException;

	/**
	 * Copies the file referenced by the supplied
	 * <code>StorageObject</code> to the specified path.
	 *
	 * @return - true if successful, false if otherwise.
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public boolean copy(StorageObject intent, String szToLocalPath) throws RemoteException, StorageException;

	/**
	 * Removes the file referenced by the supplied
	 * <code>StorageObject
	 *
	 * @return - true if the file was removed <i>now</i>, false
	 *	   if it was <i>just marked</i> for removal.
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public boolean remove(StorageObject intent) throws RemoteException, StorageException;

	/**
	 * Remove (secure delete) the file referenced by the supplied
	 * <code>StorageObject
	 *
	 * @return - true if the file was removed <i>now</i>, false
	 *	   if it was <i>just marked</i> for removal.
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public boolean SecureDelete(StorageObject intent) throws RemoteException, StorageException;

	/**
	 * Remove the file referenced by the supplied
	 * <code>StorageObject
	 *
	 * @return - true if the file was removed, false otherwise.
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public boolean remove(StorageObject intent, boolean bSecureDelete) throws RemoteException, StorageException;

	/**
	 * Gets the status and meta data information for the file
	 * referenced by the supplied <code>StorageObject
	 *
	 * @return - returns an array with the data, if that fails,
	 *	   null.
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public long[] getFileInfo(StorageObject intent) throws RemoteException, StorageException;

	/**
	 * Gets the status and meta data information for the file
	 * referenced by the supplied <code>StorageObject
	 *
	 * @return - returns an array with the data, if that fails,
	 *	   null.
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public long[] getFileInfo(String szGuid) throws RemoteException, StorageException;

	/**
	 * Gets the fully qualified path to the file referenced by
	 * the supplied <code>StorageObject</code>.
	 *
	 * @return - returns a String with the fully qualified path
	 *	   name either of the file, or null, if null, the
	 *	   StorageException holds more information in the
	 *	   exception string.
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public String getFilePath(StorageObject intent) throws RemoteException, StorageException;

	/**
	 * sets the new status for the file referenced by the
	 * supplied <code>StorageObject</code>.
	 *
	 * @return - returns a boolean, true on success, false
	 *	   otherwise.
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public boolean changeFileStatus(StorageObject intent, int iNewStatus) throws RemoteException, StorageException;

	/**
	 * Puts an existing local file to the blob storage.
	 *
	 * @return - returns a new StorageObject, for the file that has been
	 *   put to BLOB Storage.
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is
	 * inaccessible (for whatever reason).
	 */
	public StorageObject putLocalStorage(StorageObject intent, String szFromLocation, boolean isCopy) throws RemoteException, StorageException;

	/**
	 * Moves storage object from specified old sid,guid to specified new sid,guid directory
	 * on the FTP(Blob) server. 
	 *
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the directory is
	 * inaccessible (for whatever reason).
	 */
	public void move(StorageObject obsoid, StorageObject nSoid) throws RemoteException, StorageException;


	/**
	 * Renames storage object from specified old sid,guid to specified new sid,guid directory
	 * on the FTP(Blob) server. 
	 *
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the directory is
	 * inaccessible (for whatever reason).
	 */
	public boolean renameDirectory(StorageObject oldSoid, StorageObject newSoid) throws RemoteException, StorageException;
	
	/**
	 * Gets all the information about the blob storage's state.
	 *
	 * @return array list sorted by SID with the blob information. 
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the blob information is
	 * inaccessible (for whatever reason).
	 */

	public ArrayList getBlobEntry(boolean bExe, boolean bExc) throws RemoteException, StorageException;

	/**
	 * Gets the blob entry information from which the supplied path/file parameter resides.
	 *
	 * @return BLOBEntryInfo about the blob storage's state on supplied path/file parameter. 
	 * If no match found, returns null. 
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the blob information is
	 * inaccessible (for whatever reason).
	 */

	public BLOBEntryInfo getBlobEntry(String szCurrent, boolean bExe, boolean bExc) throws RemoteException, StorageException;

	/**
	 * Sets new values/configuration for BlobEntry table. 
	 *
	 * @param list list sorted by SID with the blob information. BLOBEntry objects should not
	 * be NULL or empty!
	 * @return boolean true if values have been set successfully, otherwise false. 
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the blob information is
	 * inaccessible (for whatever reason).
	 */

	public boolean setBlobEntry(ArrayList list, boolean bExc) throws RemoteException, StorageException;

	/**
	 * Checks if the supplied path for a new Blob Entry is already exist or create able.
	 *
	 * @param szCurrent complete path(inc,excl) that is going to be checked 
	 * @return an available path
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if can not find available path (DirectoryNotAvailable)
	 */

	public String checkBlobPathAvailable(String szCurrent) throws RemoteException, StorageException;


	/**
	 * Gets the header size for a SS_P2 file.
	 *
	 * @param intent oid
	 * @return an the file's header size
	 * @exception RemoteException - Thrown if a communications
	 * error occurs.
	 * @exception StorageException - Thrown if the file is not managed file.
	 */
	public int getHeaderSize(StorageObject intent) throws RemoteException, StorageException;

	public Properties getHeader(StorageObject intent) throws RemoteException, StorageException;

	/**
	 * Retrieves the file size of a StorageObject from the file system directly. 
	 *
	 * @param intent Storage Object to be checked.
	 * @return long file size.
	 * @exception RemoteException - Thrown if a communications error occurs.
	 * @exception StorageException - Thrown if file size can not be found.
	 */
	public long getFileSize(StorageObject intent) throws RemoteException, StorageException;

	/**
	 * Gets the InputStream of a file for a given StorageObject
	 *
	 * @param intent oid
	 * @return an the file's InputStream
	 * @exception IOExeption - Thrown if the file is not found.
	 * @exception StorageExeption - Thrown if the supplied storage object is incorrect or file is not managed file.
	 * @exception GeneralSecurityException - Thrown if the file is managed file but not encrypted by storage.
	 */
	public InputStream getInputStream(StorageObject intent) throws IOException, StorageException, GeneralSecurityException;

	/**
	 * for SS direct, if both c/s applications are at SS, the cs launcher
	 * can log on to localhost server passing a null parameter. the server
	 * creates a IDataTransfer object which has file stream of the log file.
	 *
	 */
	public IDataTransfer getSystemFile(File file, Object passToSe) throws RemoteException;

	/**
	 * Gets the session id of this agent. 
	 *
	 * @return the session id of this sela server 
	 */
	public String getSessionID();

	/**
	 * set the session id of this agent.
	 *
	 * @param id : the session id
	 */
	public void setSessionID(String id);

	public boolean putBLOBExtend(StorageObject[] intents) throws RemoteException;

	public String test1(int i, boolean b, double d) throws RemoteException;

	public int test2(String s) throws RemoteException;

	public void test3() throws RemoteException;
}
