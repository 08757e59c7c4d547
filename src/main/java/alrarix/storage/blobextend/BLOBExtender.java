package alrarix.storage.blobextend;

import alrarix.storage.StorageObject;

public interface BLOBExtender {

    /**
     * @param pObjects
     * @throws BLOBExtendException 
     */
    public boolean extend (StorageObject [] pObjects) throws BLOBExtendException;
    
    /**
     * @param pObjects
     * @throws BLOBExtendException 
     */
    public boolean check (StorageObject [] pObjects) throws BLOBExtendException;
}
