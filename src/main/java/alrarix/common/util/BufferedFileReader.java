/*
 * Reader that decodes a FileInputStream with the platform default charset and keeps the raw
 * stream, so skip can go to it directly; BufferedFile's file-name constructor builds one.
 */
package alrarix.common.util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

class BufferedFileReader extends InputStreamReader {
    FileInputStream input = null;


    public BufferedFileReader (String fileName) throws FileNotFoundException {
        this (new FileInputStream (fileName));
    }

    /* Creates a file input stream to read from a File object. */
    public BufferedFileReader (File file) throws FileNotFoundException {
        this (new FileInputStream(file));
    }

    public BufferedFileReader(FileDescriptor fdObj) {
        this (new FileInputStream (fdObj));
    }

    public BufferedFileReader(FileInputStream is) {
        super (is);
        input = is;
    }

    public long skip (long n) throws IOException {
        // Skips n bytes of the file rather than n decoded characters, and bypasses any bytes
        // InputStreamReader has already read ahead.
        return input.skip (n);
    }
}
