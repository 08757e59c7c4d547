/*
 * Compresses one file into a zip archive and extracts archives under a path, converting entry
 * names between two charsets whose names are held in texts. The texts table is built once in a
 * static block by passing each literal through toXorChars and then decodeChars. compressFile uses
 * texts[2] as the default archive suffix and texts[3] in its timing message, while encodeEntryName
 * and decodeEntryName use texts[0] and texts[1] as charset names. Both unzip methods check each
 * entry name with isInsidePath before writing, stop at the first failure, and report the outcome
 * as a boolean instead of throwing.
 */
package alrarix.storage.transfer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 기능 명세: 파일을 압축 및 해제한다.
 */

public class ZipUtil {
    /**
     * Filled at class load; by use, indexes 0 and 1 are charset names, 2 is an archive suffix and
     * 3 is text for the timing message.
     */
    private static final String texts[];
    static {
        texts = (new String[] {
            decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars(""))
        });
    }

    public static boolean compressFile(String fileName) {
        // The archive path is fileName with the texts[2] suffix appended, copied through a
        // 1024-byte buffer.
        return compressFile((new StringBuilder(String.valueOf(fileName))).append(texts[2]).toString(), fileName, 1024);
    }

    /**
     * Stores fileName as a single entry whose name is the path passed in, re-encoded by
     * encodeEntryName, and overwrites any existing zipFileName. bufSize must be at least 1, and a
     * negative size fails as false. On success it prints the elapsed milliseconds; any exception
     * is printed and turns the result to false. The finally block closes both streams whichever
     * way the copy ends.
     */
    public static boolean compressFile(String zipFileName, String fileName, int bufSize) {
        boolean returnValue = true;
        FileInputStream in = null;
        ZipOutputStream out = null;
        try {
            in = new FileInputStream(new File(fileName));
            out = new ZipOutputStream(new FileOutputStream(new File(zipFileName)));
            out.putNextEntry(new ZipEntry(encodeEntryName(fileName)));
            // 8 equals ZipOutputStream.DEFLATED.
            out.setMethod(8);
            byte buffer[] = new byte[bufSize];
            long start = System.currentTimeMillis();
            do {
                int num = in.read(buffer);
                if (num < 0) {
                    break;
                }
                out.write(buffer, 0, num);
            } while (true);
            out.closeEntry();
            out.flush();
            // Closing writes the archive's central directory; the second close in finally then
            // does nothing.
            out.close();
            System.out.println((new StringBuilder(String.valueOf(System.currentTimeMillis() - start)))
                    .append(texts[3]).toString());
        }
        catch (Exception e) {
            returnValue = false;
            System.out.println(e.getMessage());
        }
        finally {
            try {
                if (in != null)
                    in.close();
            }
            catch (IOException e) {
            }
            try {
                if (out != null)
                    out.close();
            }
            catch (IOException e) {
            }
        }
        return returnValue;
    }

    /**
     * Extracts entries under path, which is joined directly to each entry name as a plain string,
     * so a directory needs its trailing separator. It returns false and stops at the first entry
     * that would land outside the base, at a folder that cannot be made, or at any exception,
     * which is printed; entries already written remain.
     */
    public static boolean unzip(String path, String zipFileName) {
        boolean createNewFolder = true;
        try {
            ZipInputStream zipin = new ZipInputStream(new BufferedInputStream(new FileInputStream(new File(
                    zipFileName))));
            ZipEntry entry = null;
            // The flag is tested before the next entry is fetched, so any failure ends extraction.
            while (createNewFolder && (entry = zipin.getNextEntry()) != null) {
                String name = decodeEntryName(entry.getName());
                // Names such as "../x" that resolve outside the base are rejected before any file
                // or folder is created.
                if (!isInsidePath(path, name)) {
                    createNewFolder = false;
                    break;
                }
                FileOutputStream out = null;
                if (!entry.isDirectory()) {
                    StringTokenizer st = new StringTokenizer(name, "");
                    // Creates each parent folder of the entry in turn, adding one token and
                    // File.separator per pass; the loop ends when tokens run out or a mkdir fails.
                    String folderName = st.nextToken();
                    do {
                        if (!st.hasMoreTokens() || !createNewFolder) {
                            break;
                        }
                        File file = new File((new StringBuilder(String.valueOf(path))).append(folderName).toString());
                        if (!file.exists()) {
                            if (!file.mkdir()) {
                                createNewFolder = false;
                                break;
                            }
                        }
                        folderName = (new StringBuilder(String.valueOf(folderName))).append(File.separator)
                                .append(st.nextToken()).toString();
                    } while (true);
                    // When the entry states a size, the copy stops after that many bytes even if
                    // more data follows.
                    long size = entry.getSize();
                    if (size < 0L) // a streamed entry states no size: read it to its end
                        size = Long.MAX_VALUE;
                    if (size >= 0L) {
                        File file = new File((new StringBuilder(String.valueOf(path))).append(folderName).toString());
                        out = new FileOutputStream(file);
                        byte buf[] = new byte[1024];
                        int readSize = 0;
                        // Copies in reads of at most 1024 bytes, subtracting each count from size.
                        // It stops at the end of the entry, when size reaches zero, or when the
                        // flag has been cleared.
                        for (; (createNewFolder & size > 0L) && (readSize = zipin.read(buf, 0, (int) Math.min(1024L, size))) > 0; size -= readSize)
                            out.write(buf, 0, readSize);

                        // Each file is closed before the next entry, so at most one output handle
                        // is open at a time.
                        out.close();
                        out = null;
                    }
                }
                else {
                    // Directory entries use '/' as separator in the archive, so it is converted to
                    // the platform one; mkdir makes a single level only.
                    File file = new File((new StringBuilder(String.valueOf(path))).append(
                            name.replace('/', File.separatorChar)).toString());
                    if (!file.exists() && !file.isDirectory() && !file.mkdir())
                        createNewFolder = false;
                }
            }
            zipin.close();
        }
        catch (Exception e) {
            createNewFolder = false;
            System.out.println(e.getMessage());
        }
        return createNewFolder;
    }

    /**
     * Runs the same extraction as unzip; the one difference is that a failed directory mkdir
     * breaks out of the loop at once.
     */
    public static boolean unzipAll(String path, String zipFileName) {
        boolean createNewFolder = true;
        try {
            ZipInputStream zipin = new ZipInputStream(new BufferedInputStream(new FileInputStream(new File(
                    zipFileName))));
            ZipEntry entry = null;
            while (createNewFolder && (entry = zipin.getNextEntry()) != null) {
                String name = decodeEntryName(entry.getName());
                if (!isInsidePath(path, name)) {
                    createNewFolder = false;
                    break;
                }
                FileOutputStream out = null;
                if (!entry.isDirectory()) {
                    StringTokenizer st = new StringTokenizer(name, "");
                    String folderName = st.nextToken();
                    do {
                        if (!st.hasMoreTokens() || !createNewFolder) {
                            break;
                        }
                        File file = new File((new StringBuilder(String.valueOf(path))).append(folderName).toString());
                        if (!file.exists()) {
                            if (!file.mkdir()) {
                                createNewFolder = false;
                                break;
                            }
                        }
                        folderName = (new StringBuilder(String.valueOf(folderName))).append(File.separator)
                                .append(st.nextToken()).toString();
                    } while (true);
                    long size = entry.getSize();
                    if (size < 0L) // a streamed entry states no size: read it to its end
                        size = Long.MAX_VALUE;
                    if (size >= 0L) {
                        File file = new File((new StringBuilder(String.valueOf(path))).append(folderName).toString());
                        out = new FileOutputStream(file);
                        byte buf[] = new byte[1024];
                        int readSize = 0;
                        for (; (createNewFolder & size > 0L) && (readSize = zipin.read(buf, 0, (int) Math.min(1024L, size))) > 0; size -= readSize)
                            out.write(buf, 0, readSize);

                        out.close();
                        out = null;
                    }
                }
                else {
                    File file = new File((new StringBuilder(String.valueOf(path))).append(
                            name.replace('/', File.separatorChar)).toString());
                    if (!file.exists() && !file.isDirectory() && !file.mkdir()) {
                        createNewFolder = false;
                        break;
                    }
                }
            }
            zipin.close();
        }
        catch (Exception e) {
            createNewFolder = false;
            System.out.println(e.getMessage());
        }
        return createNewFolder;
    }

    /**
     * Canonicalizes base and target and checks that the target starts with the base plus a
     * separator. A path with no trailing separator is treated as a file-name prefix, so its parent
     * becomes the base: path "/data/out" with name "a.txt" gives /data/outa.txt, checked against
     * /data/. An empty path means the current directory.
     */
    private static boolean isInsidePath(String path, String name) throws IOException {
        String prefix = String.valueOf(path);
        File base = new File(prefix.length() == 0 ? "." : prefix).getCanonicalFile();
        if (prefix.length() > 0 && !prefix.endsWith("/") && !prefix.endsWith(File.separator)
                && base.getParentFile() != null) {
            base = base.getParentFile();
        }
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonical form resolves ".." and, for existing files, symbolic links, so
        // "/data/out/../x" becomes /data/x and fails a /data/out/ base.
        String target = new File(prefix + name).getCanonicalPath();
        return target.startsWith(basePath);
    }

    /**
     * Takes the name's bytes in the texts[1] charset and reads them back as texts[0], the reverse
     * of decodeEntryName. An unknown charset name prints the error and returns "".
     */
    public static String encodeEntryName(String zipEntryName) {
        String result = "";
        try {
            result = new String(zipEntryName.getBytes(texts[1]), texts[0]);
        }
        catch (UnsupportedEncodingException e) {
            System.out.println(e.getMessage());
        }
        return result;
    }

    /**
     * Mirror of encodeEntryName: bytes in texts[0], read back as texts[1]; a charset error prints
     * and returns "".
     */
    public static String decodeEntryName(String zipEntryName) {
        String result = "";
        try {
            result = new String(zipEntryName.getBytes(texts[0]), texts[1]);
        }
        catch (UnsupportedEncodingException e) {
            System.out.println(e.getMessage());
        }
        return result;
    }

    /**
     * Only a text of exactly one character is changed, by XOR with 50; other lengths pass through
     * unchanged. toCharArray returns a new array, so decodeChars can change it in place.
     */
    private static char[] toXorChars(String text) {
        char resultChars[] = text.toCharArray();
        if (resultChars.length == 1)
            resultChars[0] = (char) (resultChars[0] ^ 50);
        return resultChars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5, cycling through the
     * five cases below, so index 7 takes the case 2 key. The result is interned.
     */
    private static String decodeChars(char text[]) {
        int length = text.length;
        for (int i = 0; length > i; i++) {
            char c = text[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;

                case 1:
                    key = 127;
                    break;

                case 2:
                    key = 108;
                    break;

                case 3:
                    key = 14;
                    break;

                default:
                    key = 50;
                    break;
            }
            text[i] = (char) (c ^ key);
        }

        return (new String(text)).intern();
    }

}
