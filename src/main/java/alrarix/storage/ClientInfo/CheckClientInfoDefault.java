/*
 * Fallback checker that allows every download for any path or object; CheckClientInfo extends it
 * and redefines both checks.
 */
package alrarix.storage.ClientInfo;

import alrarix.storage.StorageObject;

public class CheckClientInfoDefault implements ICheckClientInfo {

	public CheckClientInfoDefault() {
		super();
	}	
	
	public boolean checkDownloadable(String szFilePath) throws CheckClientException {
		return true;
	}

	
	public boolean checkDownloadable( StorageObject storageObj ) throws CheckClientException
	{
		return true;
	}

	
}
