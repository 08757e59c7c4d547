/*
 * Times a WebDAV run. main loads properties, opens a WebdavResource from static URL and
 * credentials, picks a local file, starts a WebdavTestThread and then spins on two volatile flags,
 * printing either the elapsed milliseconds or a timeout message. All connection state is static,
 * so main, runPutTest, connect and the instance MassStorage methods share one resource and one set
 * of credentials. connect prints HttpException instead of rethrowing it, and the other MassStorage
 * methods return constants.
 */
package alrarix.storage.massstorage.hitachi;

import alrarix.common.util.IOUtils;
import alrarix.storage.massstorage.MassStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavFile;
import org.apache.webdav.lib.WebdavResource;

public class WebdavTimedUploader implements MassStorage {
	/**
	 * Static, so the setters on any instance change the credentials used by main, runPutTest and
	 * every other instance.
	 */
	static String url = decodeString(xorChars(""));
	static String user = decodeString(xorChars(""));
	static String password = decodeString(xorChars(""));

	static org.apache.commons.httpclient.HttpClient httpClient;

	/**
	 * Static, so disconnect on any instance closes and clears the single resource that main and
	 * runPutTest also use.
	 */
	static WebdavResource resource;
	static HttpURL httpUrl ;
	static WebdavFile file;
	static File localFile;

	/**
	 * volatile, so writes from another thread become visible to main's polling loop without
	 * locking.
	 */
	static volatile boolean uploadDone = false;
	static volatile boolean downloadDone = false;

	static long startTime;
	static long idleTime;

	static long elapsed;

	private static final  String[] messages = { 
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars(""))
		};
	
	/**
	 * 连接
	 */
	public void connect() throws IOException {
		// HttpException is printed rather than rethrown, so connect can return normally with
		// resource unchanged; other IOExceptions still propagate.
		try {
			httpUrl= new HttpURL(url);
			httpUrl.setUserinfo(user,password);
			httpUrl.getEscapedAuthority();
		  resource = new WebdavResource(httpUrl);
			// Printed only after the resource has been created.
			System.out.println(messages[19]);
		  } catch (HttpException message) {
		  		System.out.println(messages[18] + message.toString());
		  }

	}

	public String getAddress() {
		return null;
	}

	public Object getAttribute(String name) {
		return null;
	}

	public boolean isConnected() throws IOException {
		// Reads the shared static resource, so a connect through any instance or through main
		// makes this true for all instances.
		return this.resource != null;
	}

	public void removeAttribute(String name) {
		
	}

	public void setAttribute(String name, Object obj) {
		
	}
	
	public void setUser(String user)
	{
		WebdavTimedUploader.user = user;
	}
	
	public String getUser()
	{
		return WebdavTimedUploader.user;
	}
	
	public String getPassword()
	{
		return WebdavTimedUploader.password;
	}
	
	public void setPassword(String password)
	{
		WebdavTimedUploader.password = password;
	}
	
	/**
	 * 断开
	 */
	public void disconnect() {
		// Close errors are ignored; clearing the static field disconnects every user of the shared
		// resource.
		if (this.resource != null) {
			try {
				this.resource.close();
			} catch (IOException e) {
				// errors on close are ignored
			}
		}
		this.resource = null;
	}

	public String getLocation() {
		return null;
	}
	
	/**
	 * 上传测试
	 * @param argv
	 * @throws Exception
	 */
	public static void runPutTest(String[] argv) throws Exception
	  {
	    // Reuses and overwrites the shared static httpUrl and resource instead of using locals,
	    // and only HttpException is caught.
	    try
	    { 
	      // Create an HttpURL that specifies the Web site and directory
	    	System.out.println(messages[5]);
	        httpUrl = new HttpURL(url);

	      // Set the username and the password 
	    	System.out.println(messages[2]);
	        httpUrl.setUserinfo(user, password);
	    	System.out.println(messages[7]);
	        System.out.println(httpUrl.getEscapedAuthority());

	      // Create an instance of WebdavResource.
	      // The WebdavResources constructor throws IOException and HttpException
	        System.out.println(messages[9]);
	        resource = new WebdavResource(httpUrl);
	    	System.out.println(messages[0]);
	    	System.out.println(messages[4] + WebdavResource.getDefaultDepth());

				File test = new File(messages[6]);
				resource.putMethod(messages[3],test);
			    resource.close();
	    	System.out.println(messages[1]);

	    }
	    catch(HttpException message)
	    {
	    	System.out.println(messages[8] + message.toString());
	    }
	  }
	
	public static void main(String[] args) throws Exception {
		IOUtils.loadProperties(messages[15], true);

		try {
			System.out.println(messages[13] + url);
			httpUrl = new HttpURL(url);

			System.out.println(messages[12] + user);
			httpUrl.setUserinfo(user, password);

			// resource and localFile are set before start(), and the Java memory model guarantees
			// that writes made before Thread.start are visible to the started thread.
			resource = new WebdavResource(httpUrl);

			localFile = new File(messages[14]);

			new WebdavTestThread().start();

			// Taken after start(), so thread startup is included in the measured time but the
			// connection setup above is not.
			startTime = System.currentTimeMillis();

			// wait until both flags are set or ten seconds have passed
			while (true) {
				// Spins without sleeping, keeping a core busy until one of the two exits is
				// reached.
				elapsed = System.currentTimeMillis() - startTime;
				// Completion is checked before the timeout, so finishing at the deadline still
				// counts as success; the printed time is measured again and can exceed elapsed.
				if (uploadDone && downloadDone) {
					for (int i = 0; i < 1000; i++) {}
					System.out.println(messages[11] + (System.currentTimeMillis() - startTime) + messages[10]);
					break;
				}
				// Timeout of 10000 ms; for example, if only uploadDone is ever set, the loop ends
				// after about ten seconds and prints messages[16].
				if (elapsed > 10000) {
					System.out.println(messages[16]);
					break;
				}
			}

		} catch (HttpException message) {
			// Only HttpException is handled here; any other exception from setup propagates out of
			// main.
			System.err.println(messages[17]);
			message.printStackTrace();
			System.out.println(messages[8] + message.toString());
		}

	}

	public Object getResource() {
		return this.resource;
	}

	public Object getSession() {
		return null;
	}

	public int getWriteCount() {
		return 0;
	}

	public int getReadCount() {
		return 0;
	}

    public boolean putFile(String location, File file) throws MassStorageException, HttpException, IOException {
        return false;
    }

    public boolean putStream(String location, InputStream stream) throws MassStorageException, HttpException, IOException {
        return false;
    }
    
	private static char[] xorChars(String name) {
		char[] xor = name.toCharArray();
		if (xor.length == 1) {
			xor[0]=(char) (xor[0] ^ 10);
		}
		return xor;
	}

	/**
	 * Builds the static settings and message strings. Each char is XORed with a key chosen by its
	 * position modulo 5, and the result is interned.
	 */
	private static String decodeString(char[] xor) {
		int len;
		for (int p = 0; p < (len = xor.length); p++) {
			xor[p] = (char) ( xor[p] ^ (char)
			(0==(p % 5)?22:(1==(p % 5)?42:(2 == (p % 5)?96:(3==(p % 5) ? 94:10)))));
		}
		return new String(xor).intern();
	}
}
