package alrarix.storage.server.BlobIDCrypt;

/**
 * Basic cryptor: key loading, value encryption and decryption.
 */
public interface ICryptor {

	public boolean loadCryptKey(String sz)			throws Exception;
	
	public String encValue(String szC)				throws Exception;
	
	public String decValue(String szE)				throws Exception;
	
	
	
}
