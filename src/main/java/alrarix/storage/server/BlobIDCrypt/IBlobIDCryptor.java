package alrarix.storage.server.BlobIDCrypt;

/**
 * Blob ID cryptor: initialisation, ID key loading and directory name encryption.
 */
public interface IBlobIDCryptor extends ICryptor {
	
	public void init() 							throws Exception;
	public String getName();
	public boolean loadBIDCryptKey(String sz)  	throws Exception;
	
	public String getEncryptDir(String sz) 		throws Exception;
	public String getDecryptDir(String sz) 		throws Exception;
}
