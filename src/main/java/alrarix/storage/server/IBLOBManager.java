/*
 * Declares what a BLOB manager provides: base directories and file names resolved from a
 * StorageObject, system and temp paths, a BLOB name, a settable server ID and a no-argument
 * initialize.
 */
package alrarix.storage.server;

import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;

import java.io.File;

public interface IBLOBManager
{
	public File retrieveBaseDir(StorageObject intent) throws StorageException;

	public String getSystemPath();

	public String getTempPath();

	public void setServerID(int nServerID);

	public int getServerID();

	public File getFileBaseDir(StorageObject intent) throws StorageException;

	public String getBLOBName();

	public String getFileName(StorageObject intent);
	
	public void initialize();
}
