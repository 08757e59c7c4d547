/*
 * Maps StorageObject instances to files on disk, then opens, copies, moves, deletes and re-encodes
 * them. Locations come from an IBLOBManager obtained in the constructor, except for type 16
 * objects, which resolve under the manager's system path and are checked to stay inside it.
 * Reading stacks header parsing, optional decryption through SealedPasswordStore and gzip
 * detection over a FileInputStream. Writing stacks header, cipher and gzip in the mirror order,
 * and wraps the result in a StorageOutputStream when the vaccine engine is enabled. Settings are
 * read from system properties when an instance is built, and one shared instance is kept in a
 * static field that existFileHeader(StorageObject) reads back through getInstance.
 */
package alrarix.storage.server;

import alrarix.common.util.IOUtils;
import alrarix.common.util.StringUtil;
import alrarix.storage.StorageConstants;
import alrarix.storage.StorageException;
import alrarix.storage.StorageMsgID;
import alrarix.storage.StorageObject;
import alrarix.storage.server.skey.SealedPasswordStore;
import alrarix.storage.server.vaccine.IVaccine;
import alrarix.storage.server.vaccine.VaccineFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

public class FileManager {
    /**
     * Message texts, system property names, file name parts and header markers used throughout the
     * class. Each entry is produced at class load by passing a string through prepareChars and
     * then decodeString. Static initialisation finishes before any instance exists, so the
     * instance fields below can index this table safely.
     */
    private static final String[] strings = {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };
    
    /**
     * Every path lookup, base directory, file name and server ID delegates to this manager, which
     * the constructor assigns and initialises.
     */
    private IBLOBManager blobManager = null;
    /**
     * Boolean.getBoolean is true only when the named system property exists and equals "true",
     * ignoring case. It controls vaccine engine setup in the constructor and the
     * StorageOutputStream wrapping in openEncodedStream.
     */
    private boolean vaccineEnabled = Boolean.getBoolean(strings[12]);
    /**
     * When this property is set, the constructor loads a sealed password from it before anything
     * else. The cipher streams opened later depend on that password.
     */
    private String secretKey = System.getProperty(strings[17], "");
    /**
     * May be null when the property is unset, so the removeFile and copy overloads check both null
     * and length before tokenizing it.
     */
    private String postfixes = System.getProperty(strings[11]);
    /**
     * Path of an external program that SecureDeleteFile runs. The default is built from another
     * system property plus a suffix taken from the table.
     */
    private String secureDeleteCommand = System.getProperty(strings[10], System.getProperty(strings[13]) + strings[16]);
    
    /**
     * The constructor does not assign this field, so setInstance must be called before
     * existFileHeader(StorageObject) runs, because that method reaches the shared instance through
     * getInstance.
     */
    private static FileManager instance = null;
    
    public static void setInstance(FileManager mgr) {
        instance = mgr;
    }
    
    public static FileManager getInstance() {
        return instance;
    }
    
    /**
     * Joins the display names of two statuses with a separator from the table. changeFileStatus
     * puts the result in the name of the backup file, so the backup records the transition it came
     * from.
     */
    private static String concatStatus(int oldStatus, int newStatus) {
        StringBuffer sb = new StringBuffer(StorageObject.getStatus(oldStatus));
        sb.append(strings[24]).append(StorageObject.getStatus(newStatus));
        return sb.toString();
    }
    
    /**
     * Steps run in a fixed order: password, then vaccine engine, then blob manager. If the
     * password fails to load, the error is printed and rethrown as a RuntimeException, so no
     * instance is built and the later steps never run.
     */
    public FileManager() {
        if (!secretKey.equals("")) {
            try {SealedPasswordStore.loadPassword(secretKey);}catch(Exception e) {e.printStackTrace(); System.err.println(strings[8]);
        System.err.println(strings[14]); throw new RuntimeException(e);}System.out.println(strings[9]);
        }
        if (vaccineEnabled) {
            IVaccine engine = VaccineFactory.getVaccineEngine();
            engine.init();
            System.out.println(engine.getName() + "" + strings[15]);
        }
        blobManager = BLOBManagerFactory.getBLOBManager();
        blobManager.initialize();
    }

    /**
     * Always throws FILE_NOT_FOUND, using the blob manager's file name for the object as the
     * message argument.
     */
    private void throwFileNameError(StorageObject storageObject)
    throws StorageException {
        throw new StorageException((new MessageFormat(StorageMsgID.getMsg(StorageMsgID.FILE_NOT_FOUND))).format(new Object[]{blobManager.getFileName(storageObject)}), StorageMsgID.FILE_NOT_FOUND);
    }
    
    /**
     * Same FILE_NOT_FOUND error as throwFileNameError, but formatted with a caller-supplied path
     * text.
     */
    private void throwPathError(String description) throws StorageException {
        throw new StorageException((new MessageFormat(StorageMsgID.getMsg(StorageMsgID.FILE_NOT_FOUND))).format(new Object[]{description}), StorageMsgID.FILE_NOT_FOUND);
    }
    
    /**
     * Finds where an existing object should live. A type 16 object goes through getSystemFile
     * without creation, which throws if the file is missing or lies outside the system path. Every
     * other type is joined from retrieveBaseDir and the file name, with no check that the file
     * exists.
     */
    private File resolveFile(StorageObject object) throws StorageException{
        
        if (object.getType() == 16) {
            return getSystemFile(object.getFileName());
        }
        File baseDir = blobManager.retrieveBaseDir(object);
        return new File(baseDir, blobManager.getFileName(object));
    }
    
    /**
     * Returns {length, lastModified}. For a file that does not exist, java.io.File reports 0 for
     * both.
     */
    private long[] getFileStats(File f) throws StorageException{
        long[] res = new long[2];
        res[0] = f.length();
        res[1] = f.lastModified();
        return res;
    }

    /**
     * Opens the bytes exactly as stored, with any header, encryption and compression left in
     * place.
     */
    public InputStream getRawInputStream(StorageObject inObj)
    throws StorageException, IOException {
        return new FileInputStream(resolveFile(inObj));
    }

    /**
     * Goes through createFile, so the path may be newly assigned and the object may gain a
     * TAG_FILE_NOT_FOUND header item.
     */
    public OutputStream getRawOutputStream(StorageObject outObj)
    throws StorageException, IOException {
        return new FileOutputStream(createFile(outObj));
    }
    
    /**
     * Builds the read chain from the inside out: file, then header skip, then cipher, then gzip.
     * The header is consumed first so that the cipher sees only the body. Decryption comes before
     * decompression because openEncodedStream compresses first and encrypts second.
     * existFileHeader opens its own stream, so the file is opened twice. When isRaw is set, only
     * the header is skipped.
     */
    protected InputStream openDecodedStream(StorageObject storageObject, boolean isRaw)
    throws IOException, StorageException, GeneralSecurityException {
        FileInputStream fis = null;
        InputStream res = null;
        try {
            fis = new FileInputStream(resolveFile(storageObject));
            res = fis;
            
            if (existFileHeader(storageObject)) {
                res = storageObject.loadFileHeader(res, false);
            }
            if (!isRaw) {
                if (!storageObject.isIgnoreFileStatus() && storageObject.isEncryptedFile()) {
                    res = SealedPasswordStore.openCipherInputStream(res, Cipher.DECRYPT_MODE);
                }
                // A PushbackInputStream with a two-byte buffer allows up to two leading bytes to
                // be read and unread before deciding whether to wrap the stream in
                // GZIPInputStream.
                res = new PushbackInputStream(res, 2);
                if (!storageObject.isIgnoreFileStatus() && IOUtils.isGZIPFile((PushbackInputStream)res)) {
                    res = new GZIPInputStream(res);
                }
            }
        } catch(FileNotFoundException e) {
            // throwFileNameError always throws, so the return below is reached only when the file
            // opened.
            throwFileNameError(storageObject);
        }
        return res;
    }
    
    /**
     * Builds the write chain: file, then header, then cipher, then gzip on the outside. Data is
     * therefore compressed first and encrypted second, which openDecodedStream reverses.
     * Normal-status objects and raw requests get only the header.
     */
    protected OutputStream openEncodedStream(StorageObject stg, boolean isRaw)
    throws IOException, StorageException, GeneralSecurityException {
        FileOutputStream fos = new FileOutputStream(createFile(stg));
        OutputStream res = fos;
        if (!stg.IsFileNoHeader()) {
            res = stg.writeFileHeader(res);
        }
        try {
            if (!isRaw && !stg.isNormalFile()) {
                if (stg.isEncryptedFile()) {
                    res = SealedPasswordStore.openCipherOutputStream(res, Cipher.ENCRYPT_MODE);
                }
                if (stg.isGZippedFile()) {
                    res = new GZIPOutputStream(res);
                }
            }
        } catch (Exception e) {
            // Closing the outermost stream also closes the FileOutputStream underneath it, so a
            // failed setup does not leave the new file open.
            try {res.close();}catch(IOException e1) {}
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            else if (e instanceof StorageException) throw (StorageException) e;
            else if (e instanceof GeneralSecurityException) throw (GeneralSecurityException) e;
        }
        // Only decoded writes are routed through StorageOutputStream, which receives the blob
        // manager's temp path and the object.
        if (vaccineEnabled && !isRaw) {
            return new StorageOutputStream(res, blobManager.getTempPath(), stg);
        } else {
            return res;
        }
    }
    
    public void setServerID(int serverID) {
        blobManager.setServerID(serverID);
    }
    
    public int getServerID() {
        return blobManager.getServerID();
    }
    
    /**
     * Unlike resolveFile, this requires the file to exist and reports its absolute path when it
     * does not.
     */
    public File getFile(StorageObject storageObject) throws StorageException {
        File f = resolveFile(storageObject);
        if (!f.exists()) {
            throwPathError(f.getAbsolutePath());
        }
        return f;
    }
    
    /**
     * Never throws: any resolution failure, including a missing or out-of-bounds system file for
     * type 16, is reported as false.
     */
    public boolean existFile(StorageObject storageObject) {
        File f = null;
        try {
            f = resolveFile(storageObject);
        } catch (Exception e) {
            return false;
        }
        return (f != null) ? f.exists() : false;
    }
    
    /**
     * Prefers the length recorded in the header, which getHeader loads into the object. If that
     * length is 0 or less, the on-disk length minus the header bytes is used instead. Example: a
     * 5000-byte file with a 120-byte header and no recorded length gives 4880.
     */
    public long getFileSize(StorageObject storageObject) throws StorageException {
        File f = getFile(storageObject);

        getHeader(storageObject);
        long size = storageObject.getFileLength();
        if (size > 0) return size;

        return f.length() - getHeaderSize(storageObject);
    }
    
    public File getSystemFile(String name) throws StorageException {
        return getSystemFile(name, false);
    }
    
    /**
     * The name is appended to systemPath with plain string concatenation, so one of the two must
     * supply the separator. The containment check runs before the existence check, so a name such
     * as "../x" is rejected even when createIfNotExist is true.
     */
    public File getSystemFile(String name, boolean createIfNotExist) throws StorageException {
        String systemPath = blobManager.getSystemPath();
        File res = new File(systemPath + name);
        if (!isWithinSystemPath(systemPath, res)) {
            throw new StorageException((new MessageFormat(StorageMsgID.getMsg(StorageMsgID.SYSTEM_FILE_NOT_FOUND))).format(new Object[]{name}), StorageMsgID.SYSTEM_FILE_NOT_FOUND);
        }
        if (!createIfNotExist && !res.exists()) {
            throw new StorageException((new MessageFormat(StorageMsgID.getMsg(StorageMsgID.SYSTEM_FILE_NOT_FOUND))).format(new Object[]{name}), StorageMsgID.SYSTEM_FILE_NOT_FOUND);
        }
        return res;
    }
    
    public InputStream getInputStream(StorageObject storageObject)
    throws IOException, StorageException, GeneralSecurityException {
        return openDecodedStream(storageObject, false);
    }

    /**
     * The base directory is the parent of systemPath followed by ".". For "/data/sys/" this is
     * "/data/sys/.", whose parent is "/data/sys". Without the trailing slash the input becomes
     * "/data/sys.", whose parent is "/data". Canonical paths resolve ".." and symbolic links.
     * Adding the separator to the prefix stops "/data/sys2/f" from matching the base "/data/sys".
     */
    private boolean isWithinSystemPath(String systemPath, File file) throws StorageException {
        try {
            File dir = new File((systemPath == null ? "" : systemPath) + ".").getAbsoluteFile().getParentFile();
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }
    
    /**
     * Chooses where a write goes. Type 16 maps to a system file, which is allowed not to exist
     * yet. An ID of -1 is allowed only for type 1. IDs above 100000000 may reuse an existing file.
     * Every other case gets a fresh location from getFileBaseDir.
     */
    public File createFile(StorageObject storageObject) throws StorageException {
        long fileID = storageObject.getID();
        byte type = storageObject.getType();
        File f = null;
        
        if (type == 16) {
            return getSystemFile(storageObject.getFileName(), true);
        }
        
        // For example, an object with ID -1 and type 2 is rejected here, while one with ID -1 and
        // type 1 goes on to get a new location.
        if (fileID == -1 && type != 1) {
            throw new StorageException(StorageMsgID.getMsg(StorageMsgID.INVALID_STORAGEOBJECT_ID_AND_TYPE_PAIR));
        }
        
        if (fileID != -1 && fileID > 100000000) {
           // Look up the existing file; a missing one is only an error for type 1 objects.
           try { f = getFile(storageObject); }
           catch(StorageException e) {
               if (type == 1) {
                   throw e;
               }
           }
       
            // Unless the lookup failed or the header marks the file as not found, return what was looked up

           String prev = storageObject.getFileHeaderItem(StorageObject.TAG_FILE_NOT_FOUND);
           // Existing comments cover the lookup. In this check, a missing header item counts as
           // "found", and only a value equal to strings[1] forces a new location.
           if (f != null && (prev == null || !prev.equals(strings[1]))) {
               return f;
           }
        }

        // Mark the object and build a new location under the base directory
        storageObject.addFileHeaderItem(StorageObject.TAG_FILE_NOT_FOUND, strings[0]);
        // getFileBaseDir is used here rather than retrieveBaseDir, the method resolveFile uses for
        // existing files.
        File baseDir = blobManager.getFileBaseDir(storageObject);
        return new File(baseDir, blobManager.getFileName(storageObject));
    }
    
    public OutputStream getOutputStream(StorageObject storageObject)
    throws IOException, StorageException, GeneralSecurityException {
        return openEncodedStream(storageObject, false);
    }
    
    /**
     * Reports a missing file as an exception, while a failed delete returns false.
     */
    public boolean removeFile(StorageObject storageObject) throws StorageException {
        File f = resolveFile(storageObject);
        if (!f.exists()) {
            throwPathError(f.getAbsolutePath());
        }
        return f.delete();
    }

    /**
     * Runs the external command with the file path as a separate argument, so no shell parses the
     * path. The call blocks in waitFor until the command ends. Exit codes -1 and 2 count as
     * failure and any other code as success. A missing command file returns false without deleting
     * anything.
     */
    public boolean SecureDeleteFile(StorageObject storageObject) throws StorageException{
        File f = resolveFile(storageObject);
        File secureDelete = new File(secureDeleteCommand);

        if (!f.exists()) {
            throwPathError(f.getAbsolutePath());
            return false;
        } else if (secureDelete.exists() == false) {
            System.out.println(strings[21]);
            return false;
        } else {
            String file = f.getAbsolutePath();
            String[] commandExecute = {secureDeleteCommand, file};
            try {
                Process p = Runtime.getRuntime().exec(commandExecute);
                p.waitFor();
                int res = p.exitValue();
                if (res == -1 || res == 2) {
                    return false;
                } else {
                    return true;
                }
                
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
    
    /**
     * For a type 1 object with deleteMedia set, also deletes the type 2 and type 4 objects that
     * share its ID. It then deletes the type 4 variants for each configured postfix. The results
     * are combined with AND, so any single failure makes the result false.
     */
    public boolean removeFile(StorageObject storageObject, boolean deleteMedia) throws StorageException {
        boolean res = removeFile(storageObject);

        if (storageObject.getType() == 1 && deleteMedia) {
            StorageObject tnObj = new StorageObject(storageObject.getID(), (byte) 2);
            if (existFile(tnObj)) {
                File f = resolveFile(tnObj);
                res = res && f.delete();
            }
            
            StorageObject smObj = new StorageObject(storageObject.getID(), (byte) 4);
            if (existFile(smObj)) {
                File f = resolveFile(smObj);
                res = res && f.delete();
            }

            if (postfixes != null && postfixes.length() > 0) {
                // The same smObj is reused for every postfix, with its TAG_POSTFIX header item set
                // to the current token before each existence check.
                String[] types = StringUtil.getTokenizedStringsWithDelimiter(postfixes, "");
                for (int i = 0; i < types.length; i++) {
                    smObj.addFileHeaderItem(StorageObject.TAG_POSTFIX, types[i]);
                    if (existFile(smObj)) {
                        File f = resolveFile(smObj);
                        res = res && f.delete();
                    }
                }
            }
        }
        return res;
    }
    
    public StorageObject copy(StorageObject sourceObj) throws StorageException {
        return copy(sourceObj, false);
    }
    
    /**
     * Copies raw bytes into a new object of the same type, so the header, encryption and
     * compression are carried over unchanged. The destination path comes from createFile through
     * getRawOutputStream. With copyMedia set on a type 1 source, the type 2 and type 4 companions
     * and their postfix variants are copied to the new ID. Each companion is copied only if it
     * exists.
     */
    public StorageObject copy(StorageObject sourceObj, boolean copyMedia) throws StorageException {
        StorageObject res = new StorageObject(sourceObj.getType());
        try {
            IOUtils.streamCopier(getRawInputStream(sourceObj),
                    getRawOutputStream(res), StorageConstants.BUFFER_SIZE, true);
            if (sourceObj.getType() == 1 && copyMedia) {
                StorageObject tnObj = new StorageObject(sourceObj.getID(), (byte) 2);
                StorageObject tnRes = new StorageObject(res.getID(), (byte) 2);

                if (existFile(tnObj)) {
                   IOUtils.streamCopier(getRawInputStream(tnObj),
                                            getRawOutputStream(tnRes), StorageConstants.BUFFER_SIZE, true);
                }
                               
                StorageObject smObj = new StorageObject(sourceObj.getID(), (byte) 4);
                StorageObject smRes = new StorageObject(res.getID(), (byte) 4);
                if (existFile(smObj)) {
                    IOUtils.streamCopier(getRawInputStream(smObj),
                                            getRawOutputStream(smRes), StorageConstants.BUFFER_SIZE, true);
                }

                if (postfixes != null && postfixes.length() > 0) {
                    String[] types = StringUtil.getTokenizedStringsWithDelimiter(postfixes, "");
                    for (int i = 0; i < types.length; i++) {
                        smObj.addFileHeaderItem(StorageObject.TAG_POSTFIX, types[i]);
                        if (existFile(smObj)) {
                            // The destination gets the same postfix as the source, so each variant
                            // lands beside its matching source variant.
                            smRes.addFileHeaderItem(StorageObject.TAG_POSTFIX, types[i]);
                            IOUtils.streamCopier(getRawInputStream(smObj),
                                                    getRawOutputStream(smRes), StorageConstants.BUFFER_SIZE, true);
                        }
                    }
                }
                
            }
        } catch (IOException e) {
            throw new StorageException(e);
        }           
        return res;
    }
    
    /**
     * Unlike the raw copies, this writes decoded content: the header is stripped, the data is
     * decrypted and decompressed. Missing parent directories are created first.
     */
    public boolean copy(StorageObject sourceObj, String destPath) throws StorageException {
        FileOutputStream fos = null;
        boolean res = false;
        try {
            File df = new File(destPath);
            File parV = df.getParentFile();
            if (parV != null && !parV.exists()) {
                parV.mkdirs();
            }
            fos = new FileOutputStream(df);           
            IOUtils.streamCopier(this.getInputStream(sourceObj), fos, StorageConstants.BUFFER_SIZE, true);
            res = true;
        } catch (IOException e) {
            throw new StorageException(e);
        } catch (GeneralSecurityException e) {
            throw new StorageException(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new StorageException(e);
            }
        }

        return res;
    }
    
    /**
     * Stores a local file as a new object copied from sourceObj, writing through the full encoding
     * chain. A default header is built from the local file unless the object is marked
     * header-less.
     */
    public StorageObject putLocalStorage(StorageObject sourceObj, String localPath, boolean deleteLocal)
    throws StorageException {
        StorageObject res = new StorageObject(sourceObj);
        File lf = new File(localPath);
        FileInputStream fis = null;
        boolean copied = false;
        try {
            if (!sourceObj.IsFileNoHeader()) {
                res.addDefaultFileHeader(lf);
            }
            StorageObject headerObj = new StorageObject();
            // If the local file already carries a header, it is read into a scratch object and
            // skipped, so the stored file does not end up with two headers.
            if (existFileHeader(new File(localPath))) {
                fis = (FileInputStream) headerObj.loadFileHeader(new FileInputStream(lf), true);
            } else {
                fis = new FileInputStream(lf);
            }
            IOUtils.streamCopier(fis, openEncodedStream(res, false), StorageConstants.BUFFER_SIZE, true);
            copied = true;
        } catch (IOException e) {
            throw new StorageException(e);
        } catch (GeneralSecurityException e) {
            throw new StorageException(e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    // the local file is only removed after a successful copy
                    if (copied && deleteLocal) {
                        lf.delete();
                    }
                }
            } catch (IOException e) {
                throw new StorageException(e);
            }
        }
        return res;
    }
    
    /**
     * The destination location comes from getFileBaseDir and the file name. renameTo returns false
     * instead of throwing when the move fails, for example across file systems.
     */
    public boolean move(StorageObject sourceObj, StorageObject destObj) throws StorageException {
        File sf = getFile(sourceObj);
        File df = new File(blobManager.getFileBaseDir(destObj), blobManager.getFileName(destObj));
        return sf.renameTo(df);
    }

    /**
     * The source directory is looked up with retrieveBaseDir, as for existing files, and the
     * target with getFileBaseDir, as for new ones.
     */
    public boolean renameDirectory(StorageObject sourceObj, StorageObject destObj)
    throws StorageException {
        File sf = blobManager.retrieveBaseDir(sourceObj);
        File df = blobManager.getFileBaseDir(destObj);

        return renameDirectory(sf, df);
    }
    
    /**
     * Same {length, lastModified} pair as getFileStats, but only after confirming the file exists.
     */
    public long[] getFileInfo(StorageObject obj) throws StorageException {
        File f = getFile(obj);
        return getFileStats(f);
    }
    
    public String getFilePath(StorageObject obj) throws StorageException {
        File f = getFile(obj);
        return f.getAbsolutePath();
    }
    
    /**
     * Variant for system files: a missing name or one outside the system path throws instead of
     * reporting zeros.
     */
    public long[] getFileInfo(String sysFileName) throws StorageException {
        File sf = getSystemFile(sysFileName);
        return getFileStats(sf);
    }
    
    /**
     * Re-encodes the file in place for a new status. It reads with the old status's decryption and
     * gzip detection, and writes a temp file with the new status's encryption and compression. The
     * original and the temp file are then swapped by rename.
     */
    public boolean changeFileStatus(StorageObject object, int status)
    throws StorageException {
        boolean res = false;
        
        // An unchanged status returns true without touching the file.
        if (object.getFileStatus() == status) return true;
        
        File orig = resolveFile(object);
        int initStatus = object.getFileStatus();
        
        try{
            InputStream is = new FileInputStream(orig);
            if (StorageObject.isEncryptedFile(initStatus)) {
                is = SealedPasswordStore.openCipherInputStream(is, Cipher.DECRYPT_MODE);
            }
            is = new PushbackInputStream(is, 2);
            if (IOUtils.isGZIPFile((PushbackInputStream) is)) {
                is = new GZIPInputStream(is);
            }
            
            File parentDir = orig.getParentFile();
            // The temp file is created in the same directory so that the final renameTo stays
            // within one file system.
            File mv = File.createTempFile(strings[3], strings[4], parentDir);
            OutputStream os = new FileOutputStream(mv);
            if (StorageObject.isEncryptedFile(status)) {
                os = SealedPasswordStore.openCipherOutputStream(os, Cipher.ENCRYPT_MODE);
            }
            if (StorageObject.isGZippedFile(status)) {
                os = new GZIPOutputStream(os);
            }
            
            IOUtils.streamCopier(is, os, StorageConstants.BUFFER_SIZE, true);
            
            File realFile = orig.getAbsoluteFile();
            SimpleDateFormat dateFormat = new SimpleDateFormat(strings[2]);
            
            // The backup name is the original path plus a timestamp, the old-to-new status
            // transition, and a suffix, so repeated changes produce distinct backups.
            File old = new File(orig.getAbsolutePath() + "" + dateFormat.format(new Date()) + ""  + concatStatus(initStatus, status) + strings[5]);
            
            // Swap order: move the original to the backup name, then move the temp file into
            // place. If the second rename fails, the original is restored and the temp file
            // removed.
            if (orig.renameTo(old)) {
                if (mv.renameTo(realFile)) {
                    res = true;
                    // Backups larger than 20,000,000 bytes are deleted after a successful swap,
                    // while smaller ones are kept beside the file.
                    if (old.length() > 20000000L) {
                        old.delete();
                    }
                } else {
                    old.renameTo(realFile);
                    mv.delete();
                }
            } else {
                mv.delete();
                old.delete();
            }
        } catch (IOException e) {
            throw new StorageException(e);
        } catch (GeneralSecurityException e) {
            throw new StorageException(e);
        }
        return res;
    }

    /**
     * Loads the header into the object, copies header values into its fields, and returns the
     * header Properties. Any failure becomes a StorageException with a fixed message.
     */
    public Properties getHeader(StorageObject storageObject)
    throws StorageException {
        InputStream in = null;
        try {
            in = getRawInputStream(storageObject);
            storageObject.loadFileHeader(in, false);
            storageObject.setStorageObjectFromFileHeader();
            in.close();
        } catch (Exception e) {
            throw new StorageException(strings[22]);
        }
        return storageObject.getFileHeader();
    }
    
    /**
     * Returns the byte length of the header, or 0 when there is none. It counts bytes up to the
     * end of the separator, scanning at most 10240 bytes, adds one byte after it, and adds one
     * more if the next byte is a newline. Example: if the separator ends at byte 100 and is
     * followed by "\r\n", the result is 102.
     */
    public int getHeaderSize(StorageObject storageObject) throws StorageException {
        if (!existFileHeader(storageObject)) {
            return 0;
        }
        
        InputStream in = null;
        int lineCount = 0;
        boolean isHeader = false;
        try {
            in = getRawInputStream(storageObject);

            // strings[20] names the character set used to turn the separator text into bytes, so
            // the match runs on raw bytes.
            byte[] separator = strings[18].getBytes(strings[20]);
            int sepIndex = 0;
            
            int v, v1;
            while ((v = in.read()) != -1 && lineCount++ < 10240) {
                if ((byte)v != separator[sepIndex]) {
                    sepIndex = 0;
                } else {
                    if (sepIndex++ == separator.length - 1) {
                        isHeader = true;
                        break;
                    }
                }
            }
            
            in.read();
            lineCount++;
            
            v1 = in.read();
            if (v1 == '\n') {
                lineCount++;
            }
            
            in.close();
        } catch(Exception e) {
            if (e instanceof StorageException) {
                throw (StorageException) e;
            }
            StorageException te = new StorageException(strings[19]);
            te.initCause(e);
            throw te;
        }
        if (isHeader) {
            return lineCount;
        }
        return 0;
    }
    
    /**
     * Opens the file through the shared instance. If anything fails, the answer falls back to the
     * boolean system property named by strings[23].
     */
    public boolean existFileHeader(StorageObject storageObject) {
        InputStream in = null;
        try {
            in = FileManager.getInstance().getRawInputStream(storageObject);
            return existFileHeader(in);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {in.close();}catch(IOException e) {e.printStackTrace();}
            }
        }
        return Boolean.getBoolean(strings[23]);
    }
    
    /**
     * Same check as the StorageObject overload, but for an arbitrary local file. putLocalStorage
     * uses it before the file becomes an object.
     */
    public boolean existFileHeader(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return existFileHeader(in);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {in.close();}catch(IOException e) {e.printStackTrace();}
            }
        }
        return Boolean.getBoolean(strings[23]);
    }

    /**
     * Looks for the separator only within its length plus 10 bytes. Example: a 6-character
     * separator means at most 16 bytes are read, so a header must start at the beginning of the
     * stream. The stream is left open, and closing it is up to the caller.
     */
    public boolean existFileHeader(InputStream in) {
        boolean isHeader = false;
        try {
            byte[] FILE_HEADER_SEPARATOR = strings[25].getBytes(strings[20]);

            int v, sepIndex = 0, lineCount = 0;
            int FILE_HEADER_MAX_LINES_TO_SKIP = strings[25].length() + 10;
            while ((v = in.read()) != -1 && lineCount++ < FILE_HEADER_MAX_LINES_TO_SKIP) {
                if ((byte)v != FILE_HEADER_SEPARATOR[sepIndex]) {
                    sepIndex = 0;
                    continue;
                }
                if (sepIndex++ == FILE_HEADER_SEPARATOR.length - 1) {
                   isHeader = true;
                   break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            System.err.println(strings[26]); 
            return Boolean.getBoolean(strings[23]);
        }
        return isHeader;
    }
    
    /**
     * Returns null when the key is absent from the loaded header.
     */
    protected String getHeaderItem(StorageObject storageObject, String key)
    throws StorageException {
        Properties prop = getHeader(storageObject);
        return (String)prop.get(key);
    }

    /**
     * An existing empty target directory is deleted so that renameTo can take its place. A
     * non-empty target leaves everything unchanged and returns false.
     */
    public boolean renameDirectory(File sourceDir, File targetDir) {
        System.out.println(strings[6] + sourceDir.getAbsolutePath()
            + strings[7] + targetDir.getAbsolutePath() + "");

        if (targetDir.exists()) {
            if (targetDir != null && targetDir.list().length == 0) {
                targetDir.delete();
            } else {
                return false;
            }
        }

        return sourceDir.renameTo(targetDir);
    }

    /**
     * XORs each character in place with a value chosen by its index modulo 5, so the array passed
     * in is changed. The result is interned, so equal entries share one String instance.
     */
    private static String decodeString(char[] buf) {
        char[] cs = buf;
        for (int i = 0, len = buf.length; i < len; i++) {
            int number = 0;
            switch (i % 5) {
                case 0:
                    number = 46;
                    break;

                case 1:
                    number = 111;
                    break;

                case 2:
                    number = 3;
                    break;

                case 3:
                    number = 11;
                    break;

                default:
                    number = 21;
            }
            cs[i] ^= number;
        }
        return new String(cs).intern();
    }
    
    /**
     * A one-character input gets an extra XOR with 0x15 before decodeString. Any other length is
     * passed through unchanged.
     */
    private static char[] prepareChars(String enc) {
        char[] buf = enc.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x15;
        }
        return buf;
    }
}
