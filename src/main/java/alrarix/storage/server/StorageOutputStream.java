/*
 * Buffers everything written into a temporary file in a given directory, counting bytes, and only
 * on close scans that file with the vaccine engine and copies it to the target stream. Writes and
 * flush touch only the temp file, so the target receives nothing before close. close always closes
 * the target and deletes the temp file, even when the scan or the copy throws; finalize repeats
 * that cleanup if close never deleted the file.
 */
package alrarix.storage.server;

import alrarix.common.util.IOUtils;
import alrarix.storage.StorageObject;
import alrarix.storage.server.vaccine.VaccineFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageOutputStream extends OutputStream {

    private OutputStream target;
    private OutputStream tempStream;
    private File tempFile;
    /**
     * Total bytes accepted; passed to the copier as the length to transfer.
     */
    private long byteCount = 0;
    /**
     * Holds the result of the delete in close so finalize deletes again only if that failed or
     * never ran.
     */
    private boolean tempDeleted = false;
    private StorageObject storageObject;

    /**
     * Used as the suffix and prefix of the temporary file name.
     */
    private static final String[] strings= {
            decodeString(toCharsForDecode("")),
            decodeString(toCharsForDecode(""))
    };

    private static char[] toCharsForDecode(String s)
    {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 )
            chars[0] ^= 2;
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        // Each char is XORed with one of five keys picked by index mod 5.
        for(int len=chars.length, i=0, c, key;len > i;i++)
        {
            c=chars[i];
            switch(i%5)
            {
                case 4:
                    key=2;
                    break;

                case 3:
                    key=121;
                    break;

                case 2:
                    key=4;
                    break;

                case 1:
                    key=50;
                    break;

                case 0:
                    key=67;
                    break;

                default:
                    continue;
            }
            chars[i]=(char)(c^key);
        }

        return new String(chars).intern();
    }

    public StorageOutputStream(OutputStream target, String tempDir, StorageObject storageObject) throws IOException {
        this.target = target;
        this.storageObject = storageObject;
        File dir = new File(tempDir);
        // The directory must already exist, or createTempFile throws IOException.
        this.tempFile = File.createTempFile(strings[1], strings[0], dir);
        this.tempStream = new FileOutputStream(tempFile);
    }

    @Override
    public void write(int b) throws IOException {
    	this.tempStream.write(b);
    	byteCount++;
    }

    @Override
    public void write(byte[] b) throws IOException {
        this.tempStream.write(b);
        this.byteCount += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        this.tempStream.write(b, off, len);
        // Counts len, not the length of the whole array.
        this.byteCount += len;
    }

    @Override
    public void flush() throws IOException {
        this.tempStream.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            // Closed first so that every byte is on disk before the scan and the re-read.
            this.tempStream.close();
            // If the scan throws, the copy is skipped, but the outer finally still closes the
            // target and removes the temp file.
            VaccineFactory.getVaccineEngine().checkVirus(tempFile.getAbsolutePath());
            FileInputStream tempOriginal = null;
            try {
                // Reopened for reading and copied with a 64 KiB buffer and byteCount as the
                // length.
                tempOriginal = new FileInputStream(this.tempFile);
                // 메모리 설정 (복사 버퍼 크기)
                IOUtils.streamCopier(tempOriginal, this.target, 64 * 1024, this.byteCount, false);
            } finally {
                if(tempOriginal != null)
                    tempOriginal.close();
            }

        } finally {
            this.target.close();
            this.tempDeleted = this.tempFile.delete();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only if the collector finalizes the object; it also closes the target and temp
        // streams again, even after close has run.
        if(!this.tempDeleted && tempFile != null)
            this.tempFile.delete();

        if(target != null) {
            this.target.close();
        }
        if(tempStream != null ) {
            this.tempStream.close();
        }

        if(storageObject != null)
            storageObject = null;

        super.finalize();
    }
}
