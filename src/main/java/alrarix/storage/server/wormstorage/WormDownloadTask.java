/*
 * Downloads one remote WebDAV file to a local file on the worker thread that the base constructor
 * starts. run first waits until its source field is visible. It then walks the remote path,
 * issuing a MKCOL for every segment before the last, and fetches the full built path into
 * localFile with a GET. A GET failure is kept in error for isComplete to rethrow; the resource is
 * then closed and complete is set.
 */
package alrarix.storage.server.wormstorage;

import alrarix.blues.orb.TransferInterruptedException;
import alrarix.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpException;
import org.apache.webdav.lib.WebdavResource;

public class WormDownloadTask extends WormTransferTask {

    protected InputStream stream;
    /**
     * Volatile because the worker thread polls it in run while the constructor thread is still
     * assigning it.
     */
    private volatile File localFile;
    private InputStream sourceStream;
    boolean fromStream = false;

    StringBuffer builtPath;

    private static final String[ ] strings = new String[ ]{decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars(""))};
    
    private static char[ ] toXorChars(String v){ char[ ] chars=v.toCharArray(); if(chars.length == 1 ) chars[0]^= 0x56; return chars; }
    
    private static String decodeString(final char[ ] chars){ int x=0,length=chars.length; char[ ] xored=chars; for(;length > x;++x){ char c=xored[x]; switch(x % 5){ case 0: c^= 0x35; break; case 1: c^= 0x63; break; case 2: c^= 0x03; break; case 3: c^= 0x2f; break; default: c^= 0x56; break; } xored[x]=c; } return new String(xored).intern(); }

    /**
     * To download a file from the WebDav Server to local disk
     * @param localfile Destination file on local disk
     * @param remotepath Source path on WebDav Server
     * @param resource An active webdav resource object
     * @throws java.io.IOException
     */
    public WormDownloadTask(File localfile,String remotepath, WebdavResource resource)  throws IOException{
		// The base constructor already starts the worker thread, so run can begin before localFile
		// is assigned below.
		super(resource, remotepath);
		System.out.println(strings[0] + remotepath + strings[1] + localfile.getAbsolutePath() + strings[2]);
        this.localFile = localfile;
    }
	
	/**
	 * Creates the remote collections along the path, then fetches the remote file into the local file.
	 */
    @Override
    public void run(){
		System.out.println(strings[3]);
		if (fromStream) {
			while (this.sourceStream == null) {
				System.out.println(strings[10]);
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}
			}

		} else {
			// Spin every 10 ms until the constructor's write to localFile becomes visible; an
			// interrupt only ends the current sleep.
			while (localFile == null) {
				System.out.println(strings[7]);
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}
			}
		}
        try {
            System.out.println(strings[11] + path);
            String[] paths = StringUtil.getTokenizedStringsWithDelimiter(path, "");
            builtPath = new StringBuffer(strings[4]);
            for (int i = 0; i < paths.length; i++)
            {
	            builtPath.append("");
    	        builtPath.append(paths[i]);

        	    // The last segment names the file itself, so only the parent segments are created
        	    // as collections.
        	    if (i != paths.length - 1){
            	    resource.mkcolMethod(builtPath.toString());
				}
            }
            System.out.println(strings[9] + builtPath);

        } catch (HttpException e) {
            // A failed MKCOL is only printed, not stored in error, so the GET below is still
            // attempted.
            System.out.println(e.toString());
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        try {
            if (!fromStream) {
                System.out.println(strings[12]);
                try {
                    // Writes the remote resource at the full built path into localFile; the
                    // returned flag is only printed.
                    boolean downloaded = resource.getMethod(builtPath.toString(), localFile);
                    System.out.println(strings[5] + downloaded);
                } catch (Exception e) {
                    System.out.println(strings[8]);
                    System.out.println(e.toString());
                    // Stored so that isComplete rethrows it to the caller.
                    error = e;
                    resource.close();
                }
            }
            resource.close();

        } catch (TransferInterruptedException e) {
            System.out.println(e.toString());
        } catch (Exception e) {
            System.out.println(e.toString());
            error = e;
        } finally {
            // The resource may already have been closed by the steps above; it is closed again
            // here regardless.
            if (resource != null) {
                try {
                    resource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set even after a failure; callers learn of failures through error, which isComplete
        // checks before complete.
        complete = true;
        System.out.println(strings[6]);
    }
}
