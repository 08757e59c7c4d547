/*
 * Contract for deciding whether a file path or storage object may be downloaded.
 */
package alrarix.storage.ClientInfo;

import alrarix.storage.StorageObject;

public interface ICheckClientInfo {

	public boolean checkDownloadable(String szFilePath) throws CheckClientException;
	public boolean checkDownloadable(StorageObject obj) throws CheckClientException;

}
