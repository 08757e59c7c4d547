/*
 * Stages storage objects into a per-module temp directory for the extension run. The constructor
 * prepares each object by resolving its module and target directories under the BLOB temp path and
 * rejecting names that canonicalise outside them. It then copies the stored file there, unzipping
 * it in one case, and records the relative path as a FileEntry. putArguments joins the paths into
 * one space-separated value and adds it, with the module directory, to a caller's map.
 * startCleanup hands the instance to CleanupThread, which reads moduleDir through getModuleDir;
 * each prepared object overwrites moduleDir, so the last one wins.
 */
package alrarix.storage.blobextend;

import alrarix.common.util.IOUtils;
import alrarix.common.util.StringUtil;
import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;
import alrarix.storage.server.BLOBManager;
import alrarix.storage.server.FileManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class manages all file entries to be extended
 * Files will be copied from Storage to temporary directory
 * before storage extension process is performed
 */
class TempFileSet {

    /**
     * FileEntry objects in insertion order; getEntry casts by index.
     */
    private Vector fileEntries = new Vector();
    /**
     * Read from the BLOBManager singleton when each instance is created.
     */
    private String tempPath = BLOBManager.getInstance().getTempPath();
    /**
     * Null until prepareObject passes the module-name check; putArguments and CleanupThread both
     * read it.
     */
    private File moduleDir = null;

    /**
     * Entries 0 and 1 are map keys for putArguments; 2 is a file-name fragment and 3 an extracted
     * file name, both used by prepareObject.
     */
    private static final String [] strings = { // encoded string
            decode (decode("")),
            decode (decode("")),
            decode (decode("")),
            decode (decode(""))
     };

    public TempFileSet(final StorageObject[] pObjects) {
        addObjects(pObjects);
    }

    /**
     * @param pObjects
     */
    public void addObjects(final StorageObject[] pObjects) {
        // A null or empty array adds nothing, leaving the set empty.
        if (pObjects == null || pObjects.length < 1) {
            return;
        }

        // retreive files from storage server
        for (int i = 0, t_length = pObjects.length; i < t_length; i++) {
            // Only a path that StringUtil.isNotNull accepts becomes an entry, paired with the
            // object's file name.
            final String t_path = prepareObject(pObjects[i]);
            if (StringUtil.isNotNull(t_path)) {
                addEntry(pObjects[i].getFileName(), t_path);
            }
        }
    }

    /**
     * add entry
     */
    public void addEntry(final String pFileName, final String pPath) {
        addEntry(new FileEntry(pFileName, pPath));
    }

    /**
     * add entry
     */
    public void addEntry(final FileEntry pEntry) {
        fileEntries.add(pEntry);
    }

    /**
     * add entries
     */
    public void addEntries(final FileEntry[] pEntries) {
        // Entries are appended as given; duplicates and null elements are not filtered.
        if (pEntries == null || pEntries.length < 1) {
            return;
        }
        for (int i = 0; i < pEntries.length; i++) {
            addEntry(pEntries[i]);
        }
    }
    /**
     * get entry
     */
    public FileEntry getEntry(final int pIndex) {
        // Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1.
        return (FileEntry)fileEntries.get(pIndex);
    }


    /**
     * @param pMap
     * @return
     * @throws Exception
     */
    public HashMap putArguments(HashMap pMap) throws Exception {
        // With no entries the map comes back unchanged, so no module-directory key is added.
        if (fileEntries.size() < 1) {
            return pMap;
        }

        int t_length = fileEntries.size();

        // Joins the paths with single spaces; for example, a/x and b/y give "a/x b/y". A path that
        // contains a space is not quoted.
        boolean t_bFirst = true;
        StringBuffer t_sbFile = new StringBuffer();
        for (int i = 0; i < t_length; i++) {
            if (!t_bFirst) {
                t_sbFile.append(" ");
            }
            t_sbFile.append(getEntry(i).getPath());
            if (t_bFirst) {
                t_bFirst = false;
            }
        }

        // Both writes go into the map passed in, which the caller may keep across calls.
        pMap.put(strings[1], t_sbFile.toString());
        pMap.put(strings[0], moduleDir.getAbsolutePath());

        return pMap;
    }

    /**
     * @param object
     */
    public String prepareObject(StorageObject object) {
        // The target path and module name come from the object's header items; both may hold
        // separators, which the isInside checks bound.
        final String t_origFileName = object.getFileName();
        final String t_targetPath = object.getFileHeaderItem(BLOBManager.EXTENDED_BLOB_TARGET_PATH);
        String t_extractedFileName = null;

        try {
            final String t_moduleName = object.getFileHeaderItem(BLOBManager.EXTENDED_BLOB_MODULE_NAME);
            final File t_moduleDir = new File(tempPath + File.separator + t_moduleName);
            // Rejects module names that canonicalise outside the temp path, such as "../x"; a
            // module directory equal to the temp path passes.
            if (!isInside(new File(tempPath + File.separator), t_moduleDir)) {
                throw new IOException("Invalid module name: " + t_moduleName);
            }
            // Set before the target checks, so a later failing check still leaves moduleDir
            // pointing at this directory.
            moduleDir = t_moduleDir;
            if (!moduleDir.exists()) {
                moduleDir.mkdirs();
            }

            final String t_filePath = moduleDir.getAbsolutePath() + File.separator + t_targetPath;

            final File t_tmpFile = new File(t_filePath);
            if (!isInside(moduleDir, t_tmpFile)) {
                throw new IOException("Invalid target path: " + t_targetPath);
            }
            // Keeps the original file name inside the target directory, so "../a.txt" is rejected.
            if (!isInside(t_tmpFile, new File(t_filePath + File.separator + t_origFileName))) {
                throw new IOException("Invalid file name: " + t_origFileName);
            }
            if (!t_tmpFile.exists()) {
                t_tmpFile.mkdirs();
            }
            // A StorageException from FileManager ends preparation with an empty result and no
            // printed trace.
            final File t_storageFile = FileManager.getInstance().getFile(object);
            final String t_storageFilePath = t_storageFile.getAbsolutePath();
            // indexOf > 0 needs the fragment after the first character, so a name starting with it
            // is not unzipped; when unzipped, the entry names a fixed file inside the target
            // directory.
            if (t_origFileName.toLowerCase().indexOf(strings[2]) > 0)  {
                IOUtils.unZip(t_storageFilePath, t_filePath);
                t_extractedFileName = t_targetPath + File.separator + strings[3];
            } else {
                t_extractedFileName = t_targetPath + File.separator + t_origFileName;
            }

            // The original file is copied in both branches, so an unzipped archive sits beside its
            // extracted contents.
            IOUtils.fileCopier(t_storageFilePath, t_filePath + File.separator + t_origFileName);
        }
        catch (StorageException ex) {
            return "";
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }

        return StringUtil.replace(t_extractedFileName, "", "");
    }

    /**
     * Starts a new thread on each call; two calls schedule two deletions of the same directory.
     */
    public void startCleanup () throws Exception {
        new CleanupThread(this).start ();
    }


    /**
     * Static package-level accessor that lets CleanupThread read the private field.
     */
    static File getModuleDir(TempFileSet pTempFileSet) {
        return pTempFileSet.moduleDir;
    }

    /**
     * Compares canonical paths, which resolve ".." segments, and adds a separator to the base so
     * /tmp/ab is not counted as inside /tmp/a.
     */
    private static boolean isInside(File pBase, File pFile) throws IOException {
        final String t_base = pBase.getCanonicalPath();
        final String t_path = pFile.getCanonicalPath();
        final String t_prefix = t_base.endsWith(File.separator) ? t_base : t_base + File.separator;
        return t_path.equals(t_base) || t_path.startsWith(t_prefix);
    }

    /**
     * Returns the string's chars; a single-character input also has that char XORed with 0x17.
     */
    private static char[] decode (String pString) {
        char [] t_chars = pString.toCharArray (); 
        if (t_chars.length == 1) t_chars[0] ^= 0x17;
        return t_chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 and returns the interned string;
     * index 3 gets 0x50.
     */
    private static String decode (char [] pChars) {
        for (int i=0, t_keygen=0, t_length=pChars.length; i < t_length; i++) {
            switch (i % 5) {
                case 0: t_keygen = 0x16; break;
                case 1: t_keygen = 0x11; break;
                case 2: t_keygen = 0x03; break;
                case 3: t_keygen = 0x50; break;
                default: t_keygen = 0x17; break;
            }
            pChars[i] ^= t_keygen;
        }
        return new String (pChars).intern ();
    }

}
