/*
 * Uploads either a local file or an input stream to a WebDAV path on the worker thread that the
 * base constructor starts. run waits until the source set by the constructor is visible, issues
 * MKCOL for each path segment before the last, and then PUTs the source to the full built path. A
 * PUT failure is kept in error for isComplete to rethrow; afterwards the resource is closed and
 * complete is set.
 */
package alrarix.storage.server.wormstorage;

import alrarix.blues.orb.TransferInterruptedException;
import alrarix.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpException;
import org.apache.webdav.lib.WebdavResource;

public class WormUploadTask extends WormTransferTask {

    /**
     * The source fields are volatile because the constructor thread writes them while the worker
     * thread is already polling them.
     */
    volatile InputStream stream;

    StringBuffer builtPath;
    volatile File localFile;
    volatile boolean fromStream = false;
    /**
     * Uploads a local file; localFile is assigned only after the worker thread has started.
     */
    public WormUploadTask(File localFile,String path, WebdavResource resource)  throws IOException{
		super(resource, path);
		System.out.println(strings[11]+localFile.getAbsolutePath()+strings[13]+path+strings[12]);
        this.localFile = localFile;
    }

    public WormUploadTask(InputStream stream, String path, WebdavResource resource)
            throws IOException
    {	super(resource, path);
        // Must be written before stream: once run sees a non-null stream, its later volatile read
        // of fromStream is guaranteed to see true.
        this.fromStream = true;
        System.out.println(strings[0]);
        this.stream = stream;
    }

    @Override
    public void run(){
	System.out.println(strings[10]);
        // This read can happen before the stream constructor sets fromStream, in which case run
        // takes the else branch.
        if (fromStream) {
            while (stream == null) {
                System.out.println(strings[2]);
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            }

        } else {
            // the stream constructor may not have set fromStream yet
            while (localFile == null && stream == null) {
                System.out.println(strings[4]);
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            }
        }
        try {
            System.out.println(strings[8] + path);
            String[] paths = StringUtil.getTokenizedStringsWithDelimiter(path, "");
            builtPath = new StringBuffer(strings[7]);
            for (int i = 0; i < paths.length; i++)
            {
                builtPath.append("");
                builtPath.append(paths[i]);

                // The last segment is the target file, so only its parent collections are created.
                if (i != paths.length - 1)
                {
                   
                    resource.mkcolMethod(builtPath.toString());
                }
            }
            System.out.println(strings[9] + builtPath);

        } catch (HttpException e) {
            // A failed MKCOL is only printed, so the PUT is still attempted.
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        try
        {
            // Read again here; the wait loop has already seen the source, so a stream upload now
            // reads true.
            if (fromStream)
            {
                System.out.println(strings[6]);
                try {
                    // Sends the stream's content to the built path; the returned flag is only
                    // printed.
                    boolean uploaded = resource.putMethod(builtPath.toString(), stream);
                    System.out.println(strings[5] + uploaded);
                } catch (Exception e){
                    System.out.println(e.toString());
                    error = e;
                    resource.close();
                }
            }
            else {
                System.out.println(strings[6]);
                try {
                    boolean uploaded = resource.putMethod(builtPath.toString(), localFile);
                    System.out.println(strings[5] + uploaded);
                } catch (Exception e){
                    System.out.println(strings[1]);
                    System.out.println(e.toString());
                    // Stored so that isComplete rethrows it.
                    error = e;
                    resource.close();
                }
            }
            resource.close();
        }
        catch (TransferInterruptedException e)
        {
            System.out.println(e.toString());
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            error = e;
        }
        finally {
            if (resource != null) {
                try {
                    resource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set even after a failure; isComplete checks error first.
        complete = true;
        System.out.println(strings[3]);
    }

    private static final String[ ] strings = new String[ ]{decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars(""))};
    
    private static char[ ] toXorChars(String v){ char[ ] chars=v.toCharArray(); if(chars.length == 1 ) chars[0]^= 0x3b; return chars; }
    
    private static String decodeString(final char[ ] chars){ int x=0,length=chars.length; char[ ] xored=chars; for(;length > x;++x){ char c=xored[x]; switch(x % 5){ case 0: c^= 0x15; break; case 1: c^= 0x41; break; case 2: c^= 0x74; break; case 3: c^= 0x0f; break; default: c^= 0x3b; break; } xored[x]=c; } return new String(xored).intern(); }

}
