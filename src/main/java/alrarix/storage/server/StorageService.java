/*
 * Serves remote storage requests, most of which record a description of the target object in
 * BluesContext under a fixed key and then hand the work to the shared FileManager. The static
 * initializer runs first: it creates the logger, installs the FileManager instance, loads the
 * SSInfo list and sets the server ID that getServerID later reports. Stream requests either give
 * FileManager's streams to a Blues stream context or wrap them in a DataTransfer that copies
 * before returning. Blob entry methods read and rewrite the BLOB entry list through BLOBManager,
 * converting between BLOBEntry and BLOBEntryInfo.
 */
package alrarix.storage.server;

import alrarix.blues.BluesContext;
import alrarix.blues.GetDataStreamContext;
import alrarix.blues.IDataTransfer;
import alrarix.blues.PutDataStreamContext;
import alrarix.blues.orb.DispatchingService;
import alrarix.storage.BLOBEntryInfo;
import alrarix.storage.SSInfo;
import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;
import alrarix.storage.blobextend.BLOBExtendImpl;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Properties;

public class StorageService extends DispatchingService implements RIStorage {

    public static Logger logger;
    private String sessionID = null;

    /**
     * Decoded once at class load; the entries serve as the context key, a separator, exception
     * messages, printed text and the service name.
     */
    private static final String[] strings = {decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars(""))};
    static {
        logger = LoggerFactory.getLogger(decode(toKeyChars("")), decode(toKeyChars("")));
        logger.info(decode(toKeyChars("")));

        // Within this block the local variable named FileManager obscures the class name, so these
        // calls are qualified by the new object; setInstance has to come before the getInstance
        // call below it.
        FileManager  FileManager= new FileManager();
        FileManager.setInstance( FileManager);
        SSInfoList.getInstance().load();

        // Integer.getInteger reads a system property and yields 0 when it is absent or not a valid
        // integer.
        int serverID = Integer.getInteger(decode(toKeyChars("")), 0).intValue();
        FileManager.getInstance().setServerID(serverID);
    }

    public StorageService() {
    }

    public StorageService(String name, int ID) {

    }

    @Override
    public long getServiceID() {
        return 1;
    }

    @Override
    public String getName() {
        return strings[6];
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public SSInfo[] getSSInformations() throws RemoteException { return SSInfoList.getInstance().getSSInformations(); }

    public boolean remove(StorageObject file) throws RemoteException, StorageException {
        // Stores the target's text under the shared context key before delegating; the other
        // FileManager wrappers below follow the same pattern.
        BluesContext.put(strings[3], file.toString());
        return (FileManager.getInstance().removeFile(file));
    }



    public boolean SecureDelete(StorageObject file) throws RemoteException, StorageException {
        BluesContext.put(strings[3], file.toString());
        return (FileManager.getInstance().SecureDeleteFile(file));
    }


    public boolean remove(StorageObject file,boolean etixId) throws RemoteException, StorageException {
        // Appends the separator string and the boolean flag to the object's text before storing
        // it.
        BluesContext.put(strings[3], file.toString()+ strings[2]+etixId+"");
        return (FileManager.getInstance().removeFile(file,etixId));
    }

    public StorageObject copy(StorageObject file) throws RemoteException, StorageException {
        BluesContext.put(strings[3], file.toString());
        return( FileManager.getInstance().copy(file));
    }

    public StorageObject copy(StorageObject file,boolean etixId) throws RemoteException, StorageException {
        BluesContext.put(strings[3], file.toString()+ strings[2]+etixId+"");
        return( FileManager.getInstance().copy(file,etixId));
    }

    public boolean copy(StorageObject srcFile, String destPath) throws RemoteException, StorageException {
        BluesContext.put(strings[3], srcFile.toString());
        return( FileManager.getInstance().copy(srcFile, destPath));
    }

    public long[] getFileInfo(StorageObject file) throws RemoteException, StorageException {
        BluesContext.put(strings[3], file.toString());
        return FileManager.getInstance().getFileInfo(file);
    }

    public long[] getFileInfo(String serverID) throws RemoteException, StorageException {
        BluesContext.put(strings[3], "" +serverID + "");
        return FileManager.getInstance().getFileInfo(serverID);
    }

    public int getServerID()  throws RemoteException {
        return FileManager.getInstance().getServerID();
    }

    public String getFilePath(StorageObject file)  throws RemoteException, StorageException{
        BluesContext.put(strings[3], file.toString());
        return  FileManager.getInstance().getFilePath(file);
    }

    public boolean changeFileStatus(StorageObject file,int newStatus) throws RemoteException, StorageException {
        // Records the new status as text via StorageObject.getStatus rather than as the raw
        // number.
        BluesContext.put(strings[3], file.toString() + strings[2]+StorageObject.getStatus(newStatus)+"");
        return FileManager.getInstance().changeFileStatus(file,newStatus);
    }

    @Override
    public void getInputStream( GetDataStreamContext     ctx) throws Exception  {
        Object      request = ctx.getRequest();
        StorageObject    ldFile = null;

        BluesContext.put(strings[3], request.toString());

        if (request instanceof String) {
            ldFile = new StorageObject(StorageObject.TYPE_SYSTEM);
            ldFile.setFileName((String) request);
        }else  ldFile = (StorageObject)request;

        // The length is set on both the object and the context before the input stream is
        // attached.
        long size = FileManager.getInstance().getFileSize(ldFile);

        ldFile.setFileLength(size);
        ctx.setStreamLength(size);
        ctx.setInputStream(FileManager.getInstance().getInputStream(ldFile));

        BluesContext.put(strings[3], request.toString());
    }

    @Override
    public void getOutputStream(PutDataStreamContext ctx)
           throws Exception {

        StorageObject sFile= (StorageObject) ctx.getRequest();

        // Refuses an object with an empty header whenever StorageObject requires headers, before
        // any output stream is opened.
        if (sFile.getFileHeader().size() == 0 && (StorageObject.withFileHeader()))
            throw new StorageException(strings[5]);

        ctx.setOutputStream(FileManager.getInstance().getOutputStream(sFile));
        sFile.setFileLength(ctx.getStreamLength());

        BluesContext.put(strings[3], sFile.toString());

        // The file ID goes back to the caller as a Long through the context.
        ctx.setReturn(new Long(sFile.getID()));

    }

    @Override
    public void recoverFailure(PutDataStreamContext ctx) {
        try {
            // Removes whatever was written for the failed request; any Throwable, even an Error,
            // is only logged, so the cleanup itself cannot fail the call.
            FileManager.getInstance().removeFile((StorageObject)ctx.getRequest());
        } catch (Throwable th) {
            SLogWriter.printStackTrace(th);
        }
    }

    public StorageObject putLocalStorage(StorageObject leFile,String localFilePath,boolean bCopyMode ) throws RemoteException,StorageException{

        BluesContext.put(strings[3], leFile.toString());
        return  (FileManager.getInstance().putLocalStorage(leFile, localFilePath, bCopyMode));
    }

    public void move(StorageObject srcFile , StorageObject destFile)throws RemoteException, StorageException{
        BluesContext.put(strings[3], srcFile.toString());
        FileManager.getInstance().move(srcFile,destFile);
    }

    public boolean renameDirectory(StorageObject oFile, StorageObject nFile) throws RemoteException, StorageException{
        BluesContext.put(strings[3], oFile.toString());
        return FileManager.getInstance().renameDirectory(oFile,nFile);
    }

    /**
     * Returns one BLOBEntryInfo per stored entry, in the same order.
     */
    public ArrayList getBlobEntry(boolean withDir,boolean withSpaceInfo)throws RemoteException,StorageException{
        ArrayList myEntryList= ((BLOBManager)BLOBManager.getInstance()).getBLOBEntryFromFile();
        int i,size=myEntryList.size();
        ArrayList infoEntryList=new ArrayList(size);
        BLOBEntry entry;
        for(i=0;i<size;i++){
            entry=(BLOBEntry)myEntryList.get(i);
            BLOBEntryInfo info=new BLOBEntryInfo(entry.getID(),entry.getBLOBPath(),entry.getPDFBLOBPath(),entry.getMarginalDiskSpace(),entry.getDiskType(),entry.IsReadOnly(),entry.getThumbnailPath());
            // Space details are added only when requested and the blob path is an existing
            // directory; a positive used space marks files as present, otherwise the entry's own
            // flag decides.
            if(withSpaceInfo && (new File(entry.getBLOBPath())).isDirectory()){
                info.setUsedSpace(entry.getUsedSpace());
                info.setFreeSpace(entry.getFreeSpace());
                info.setFileExist((info.getUsedSpace() > 0)? true:entry.isFileExist());
            }

            infoEntryList.add(i,info);
        }
        return (infoEntryList);
    }

    /**
     * Returns the first entry whose ID equals blobID, or null when none matches; a null blobID
     * matches nothing, since equals is called on the entry's ID.
     */
    public BLOBEntryInfo getBlobEntry(String blobID,boolean maxsize_gt0,boolean withSpaceInfo)throws RemoteException,StorageException{
        ArrayList myEntryList= ((BLOBManager)BLOBManager.getInstance()).getBLOBEntryFromFile();
        int i,size=myEntryList.size();
        ArrayList infoEntryList=new ArrayList(size);
        BLOBEntry entry;
        for(i=0;i<size;i++){
            entry=(BLOBEntry)myEntryList.get(i);
            if(!entry.getID().equals(blobID))
                continue;
            BLOBEntryInfo info=new BLOBEntryInfo(entry.getID(),entry.getBLOBPath(),entry.getPDFBLOBPath(),entry.getMarginalDiskSpace(),entry.getDiskType(),entry.IsReadOnly(),entry.getThumbnailPath());
            if(withSpaceInfo && (new File(entry.getBLOBPath())).isDirectory()){
                info.setUsedSpace(entry.getUsedSpace());
                info.setFreeSpace(entry.getFreeSpace());
                info.setFileExist((info.getUsedSpace() > 0)? true:entry.isFileExist());
            }
            return info;
        }
        return null;
    }

    /**
     * Replaces the stored list with the given one, passing each entry its list index as the second
     * argument; null or empty input returns false and writes nothing.
     */
    public boolean setBlobEntry(ArrayList entrys,boolean isOnCreate)throws RemoteException,StorageException{
        if(entrys==null||entrys.size()<=0){
            return false;
        }
        int i;
        ArrayList myEntryList=new ArrayList(entrys.size());
        BLOBEntryInfo info;
        for(i=0;i<entrys.size();i++){
            info=(BLOBEntryInfo)entrys.get(i);
            BLOBEntry entry=new BLOBEntry(info.getBLOBID(),i,info.getBLOBPath(),info.getPDFBLOBPath(),info.getMarginalDiskSpace(),info.getDiskType(),info.IsReadOnly(),info.getThumbnailPath());
            myEntryList.add(i,entry);
        }
        ((BLOBManager)BLOBManager.getInstance()).setBLOBEntryToFile(myEntryList);
        return true;
    }
    /**
     * Returns the canonical path with forward slashes when it can serve as a new blob directory,
     * or null otherwise. Overlap is a plain string prefix test in either direction, so
     * /data/blob10 is rejected when /data/blob1 is registered, as is /data.
     */
    public String checkBlobPathAvailable(String path )throws RemoteException,StorageException{
        try{
            File f=new File(path);
            ArrayList entries= ((BLOBManager)BLOBManager.getInstance()).getBLOBEntryFromFile();
            String myPath=f.getCanonicalPath();
            for(int i=0;i<entries.size();i++){
                String entryPath=new File(((BLOBEntry)entries.get(i)).getBLOBPath()).getCanonicalPath();
                if(myPath.startsWith(entryPath)||entryPath.startsWith(myPath))// path overlaps an existing entry
                    return null;
            }
            // A missing path is created with all its parent directories, and an existing path must
            // be a directory; an IOException from canonicalizing also yields null.
            if(!f.exists()){
                if(f.mkdirs())
                    return  f.getCanonicalPath().replace('\\','/');
                return null;
            }else{
                if(f.isDirectory()){
                    return myPath.replace('\\','/');
                }
                return null;
            }
        }catch (IOException ex){
            return null;
        }
    }

    public int getHeaderSize(StorageObject file) throws RemoteException, StorageException {
        return (FileManager.getInstance().getHeaderSize(file));
    }

    public Properties getHeader(StorageObject ldFile) throws StorageException {
        return (FileManager.getInstance().getHeader(ldFile));
    }

    public long getFileSize(StorageObject ldFile) throws StorageException {
        return (FileManager.getInstance().getFileSize(ldFile));
    }

    public InputStream getInputStream(StorageObject ldFile) throws IOException, StorageException,
            GeneralSecurityException {

        return FileManager.getInstance().getInputStream(ldFile);
    }


    @Override
    public IDataTransfer put(File file, Object requestObject) throws RemoteException {
        try {
            StorageObject request = (StorageObject)requestObject;
            OutputStream out = FileManager.getInstance().getOutputStream(request);
            InputStream in = new FileInputStream(file);
            // DataTransfer copies the whole file and closes both streams before the request ID is
            // attached as its return value.
            DataTransfer tranStat = new DataTransfer(out, in, file.length(), true);
            tranStat.returnValue = new Long(request.getID());
            return tranStat;
        } catch (Exception e) {
            throw new RemoteException(strings[9], e);
        }
    }

    @Override
    public IDataTransfer put(InputStream in, long size, boolean compress, Object requestObject) throws RemoteException {
        try {
            StorageObject request = (StorageObject)requestObject;
            OutputStream out = FileManager.getInstance().getOutputStream(request);
            DataTransfer tranStat = new DataTransfer(out, in, size, true);
            tranStat.returnValue = new Long(request.getID());
            return tranStat;
        } catch (Exception e) {
            throw new RemoteException(strings[9], e);
        }
    }

    @Override
    public IDataTransfer get(File file, Object requestObject) throws RemoteException {
        try {
            long fileSize;
            InputStream in;
            StorageObject request = (StorageObject)requestObject;
            fileSize = FileManager.getInstance().getFileSize(request);
            in = FileManager.getInstance().getInputStream(request);

            // Writes into a new local file, which DataTransfer deletes if the copy fails.
            IDataTransfer tranStat = new DataTransfer(file, in, fileSize);
            return tranStat;
        } catch (Exception e) {
            throw new RemoteException(strings[4], e);
        }
    }

    @Override
    public IDataTransfer get(OutputStream out, boolean compress, Object requestObject) throws RemoteException {
        try {
            long fileSize;
            InputStream in;
            StorageObject request = (StorageObject)requestObject;
            fileSize = FileManager.getInstance().getFileSize(request);
            in = FileManager.getInstance().getInputStream(request);

            // Passing true means the caller's output stream is closed once the copy ends.
            IDataTransfer tranStat = new DataTransfer(out, in, fileSize, true);
            return tranStat;
        } catch (Exception e) {
            throw new RemoteException(strings[4], e);
        }
    }

    public boolean putBLOBExtend(StorageObject[] fromBlobs) throws RemoteException{
        try {
            return BLOBExtendImpl.getInstance().extend(fromBlobs);
        } catch (Exception e) {
            // Any failure while extending is wrapped in UnexpectedException.
            throw new UnexpectedException(strings[7], e);
        }
    }

    /**
     * The name must be a String; this cast happens before get's try block, so a wrong type throws
     * ClassCastException unwrapped.
     */
    public IDataTransfer  getSystemFile(File file, Object name) throws RemoteException {

        StorageObject ldFile = new StorageObject(StorageObject.TYPE_SYSTEM);
        ldFile.setFileName( (String) name);

        return (get(file, ldFile));
    }

    /**
     * Prints its arguments after a fixed prefix and returns a fixed string from the table.
     */
    public String test1(int a , boolean b , double c) throws RemoteException {
        System.out.println(strings[1] + a + " " + b + " " + c);
        return strings[0];
    }

    public int test2(String name) throws  RemoteException {
        return(100);
    }

    public void test3()  throws RemoteException {
        System.out.println(strings[8]);
    }

    /**
     * A one-character string gets an extra XOR before decode runs.
     */
    private static char[] toKeyChars(String str) {
        char[] chars= str.toCharArray();
        if(chars.length==1){chars[0]^=117;}
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 and returns the
     * interned string.
     */
    private static String decode(char[] encryptChars){
        for(int i=0,len=encryptChars.length;i<len;i++){
            char v=encryptChars[i];
            int a;
            switch(i%5){
                case 0:a= 127;break;
                case 1:a= 104;break;
                case 2:a= 38;break;
                case 3:a= 74;break;
                default:a= 117;
            }
            encryptChars[i]=(char)(v^a);
        }
        return new String(encryptChars).intern();
    }
 }
