/*
 * Stores, fetches, lists and deletes files on a WebDAV server through the org.apache.webdav.lib
 * WebdavResource client. connect builds an HttpURL from url, userName and password and opens the
 * resource. Every file operation then calls checkConnected and prefixes its path with the shared
 * static basePath, so connect must come before them, and disconnect clears the resource again.
 * Uploads first create each parent collection one segment at a time. getReadCount and
 * getWriteCount count the entries in a directory named by the current time, and the default
 * settings and log texts are built with xorDecode.
 */
package alrarix.storage.massstorage.hitachi;

import alrarix.common.util.StringUtil;
import alrarix.storage.massstorage.MassStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.WebdavResource;

public class WebdavMassStorage implements MassStorage {

	/**
	 * Default target; the three-argument constructor replaces it, and testUpload and testList read
	 * it directly from a default-constructed instance.
	 */
	private String url = xorDecode(toXorChars(""));
	/**
	 * Static, so every instance shares one prefix; it is set once in the static block and read
	 * through getAddress by resolvePath and the timestamp directory methods.
	 */
	private static String basePath;
	private String userName = xorDecode(toXorChars(""));
	private String password = xorDecode(toXorChars(""));
	private org.apache.commons.httpclient.HttpURL httpUrl;
	private WebdavResource resource;
	/**
	 * Twenty-two texts, indexed directly by position; index 18 is the not-connected message thrown
	 * by checkConnected and getWebdavResource.
	 */
	private static final String[] messages = {xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars("")),
										xorDecode(toXorChars(""))}; // 22

	 static {
		basePath = xorDecode(toXorChars(""));
		// The declaration further down has no initializer, so this assignment is not overwritten.
		// The pattern is built as two parts, each followed by File.separator, so formatted
		// timestamps end with a separator.
		WebdavMassStorage.timestampPattern = xorDecode(toXorChars("")) + File.separator + xorDecode(toXorChars("")) + File.separator;
	}
	
	public WebdavMassStorage() {
		super();
	}
	
	/**
	 * Only stores the settings; nothing talks to the server until connect is called.
	 */
	public WebdavMassStorage(String url, String user, String pass) {
		super();
		this.url = url;
		this.userName = user;
		this.password = pass;
		
	}
	
	public String getUrl() {
		return url;
	}

	public void checkConnected() throws MassStorageException {
		if (resource == null) {
			throw new MassStorageException(messages[18]);
		}
	}
	
	/**
	 * Each step has its own try, so a failure is printed and the later steps still run. If the
	 * WebdavResource constructor throws, resource stays null and every later operation fails in
	 * checkConnected.
	 */
	public void connect() {
		try {
			httpUrl = new org.apache.commons.httpclient.HttpURL(url);
		} catch (URIException urie) {
			System.out.println(urie.toString());
		}
		try {
			httpUrl.setUserinfo(userName, password);
		} catch (URIException urie) {
			System.out.println(urie.toString());
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		    
		}
		try {
			this.resource = new WebdavResource(httpUrl);
		} catch (HttpException httpe) {
			System.out.println(httpe.toString());
		} catch (IOException ioe) {
			System.out.println(ioe.toString());
		}
	}

	/**
	 * Close errors are ignored and resource is nulled either way, so isConnected reports false
	 * afterwards even if close failed.
	 */
	public void disconnect() {
		if (this.resource != null) {
			try {
				this.resource.close();
			} 
			catch (IOException ioe) {
				// XXX : log this, don't throw exception
			}
		}

		this.resource = null;
	}

	/**
	 * Returns the connected WebdavResource, or null after printing the stack trace when not
	 * connected.
	 */
	public Object getSession() {
		try {
			return getWebdavResource();
		} catch (MassStorageException mse ) {
			mse.printStackTrace();
		}
		return null;
	}

	public WebdavResource getWebdavResource() throws MassStorageException {
		if (this.resource == null) {
			throw new MassStorageException(messages[18]);
		}
		return this.resource;
	}

	public boolean makeDirectory(String dirName) throws MassStorageException, HttpException, IOException {
		checkConnected();
		return getWebdavResource().mkcolMethod(resolvePath(dirName));
	}

	public boolean exists(String dirName) throws MassStorageException, HttpException, IOException {
		checkConnected();
		// An HTTP HEAD on the resolved path; the boolean from headMethod is taken as the existence
		// answer.
		return getWebdavResource().headMethod(resolvePath(dirName));
	}

	// Add WebDav path to dirname
	private String resolvePath(String dirName) {
		// All remote paths become basePath followed by the caller's path, so callers pass paths
		// relative to that base.
		return getAddress() + "" + dirName;
	}
	private String resolveChildPath(String dirName, String fileName) {
		return resolvePath(dirName) + "" + fileName;
	}
	
/**
 * Splits at the last separator: the text before index pos becomes the directory and the text after
 * it the file name, which are then passed to the three-argument putFile.
 */
public boolean putFile(String remoteFilePath, File sourceFile)
			throws MassStorageException, HttpException, IOException {
		int pos = remoteFilePath.lastIndexOf("");
		System.out.println( messages[11]+remoteFilePath);
		System.out.println( messages[13]+remoteFilePath.substring(0, pos));
		System.out.println( messages[12]+remoteFilePath.substring(pos + 1));		
		return putFile(remoteFilePath.substring(0, pos), remoteFilePath.substring(pos + 1), sourceFile);
	}

	/**
	 * Calls makeDirectory on each growing prefix of dirPath. Its result is ignored, so collections
	 * that already exist do not stop the loop. The method always returns false.
	 */
	private boolean createParentDirectories(String dirPath) throws HttpException, MassStorageException, IOException{
		boolean result = false;
		String[] subDirs = StringUtil.getTokenizedStringsWithDelimiter(dirPath, "");
		StringBuffer dirPathBuff = new StringBuffer();
		for (int i = 0; i < subDirs.length; i++) {
			dirPathBuff.append(subDirs[i]);
			makeDirectory(dirPathBuff.toString());
			dirPathBuff.append("");
		}

		return result;
	}
	public boolean putFile(String remoteDir, String remoteFileName, File sourceFile)
			throws MassStorageException, HttpException, IOException {
		boolean result = false;

		checkConnected();

		// Parents must exist before the PUT, because a collection has to exist before a resource
		// can be stored in it.
		createParentDirectories(remoteDir);
		
		try {
			// The file is written at basePath + remoteDir + remoteFileName; HTTP and IO errors
			// propagate unchanged to the caller.
			result = getWebdavResource().putMethod(resolveChildPath(remoteDir, remoteFileName),
						sourceFile);
		} catch (HttpException he) {
			throw he;
		} catch (IOException ie) {
			throw ie;
		}

		return result;
	}

	public boolean putStream(String remoteDir, String remoteFileName, InputStream sourceStream)
			throws MassStorageException, HttpException, IOException {
		boolean result = true;

		checkConnected();

		createParentDirectories(remoteDir);
		try {
			result = getWebdavResource().putMethod(resolveChildPath(remoteDir, remoteFileName),
						sourceStream);
		} catch (HttpException he) {
			throw he;
		} catch (IOException ie) {
			throw ie;
		}

		return result;
	}
	
	/**
	 * Same split as the path-based putFile, at the last separator, delegating to the
	 * directory-and-name overload.
	 */
	public boolean putStream(String remoteFilePath, InputStream sourceStream) throws MassStorageException, HttpException, IOException{
		int pos = remoteFilePath.lastIndexOf("");
		System.out.println( messages[17]+remoteFilePath.substring(0, pos));
		System.out.println( messages[16]+remoteFilePath.substring(pos + 1));		
		return putStream(remoteFilePath.substring(0, pos), remoteFilePath.substring(pos + 1), sourceStream);
	}

	public boolean downloadFile(String remoteDir, String remoteFileName, File localFile)
			throws MassStorageException, HttpException, IOException {
		boolean result = true;

		checkConnected();

		try {
			// getMethod writes the body into localFile and returns whether the GET succeeded.
			result = getWebdavResource().getMethod(resolveChildPath(remoteDir, remoteFileName), localFile);
		} catch (HttpException he) {
			throw he;
		} catch (IOException ie) {
			throw ie;
		}

		return result;
	}

	public boolean deleteFile(String fileToDelete)
			throws MassStorageException, HttpException, IOException {
		boolean result = true;

		checkConnected();

		result = getWebdavResource().deleteMethod(resolvePath(fileToDelete));

		return result;
	}

	public String[] listEntries()
			throws MassStorageException, HttpException, IOException {
		String[] entries = null;
		
		checkConnected();
		
		// Lists whatever URL the resource currently points at, which getReadCount and
		// getWriteCount move via setHttpURL.
		entries = getWebdavResource().list();		
		
		return entries;
		
	}

	/**
	 * Returns the base path prepended to remote paths.
	 *
	 * @return base path
	 */
	public String getAddress() {
		return basePath;
	}

	public Object getResource() {
		return null;
	}

	public String getLocation() {
		return null;
	}

	public Object getAttribute(String arg0) {
		return null;
	}

	public boolean isConnected() throws IOException {
		return (this.resource != null) ? true : false;
	}

	public void removeAttribute(String arg0) {
		
	}

	public void setAttribute(String arg0, Object arg1) {
		
	}

	/**
	 * Builds its own HttpURL and WebdavResource from the default fields rather than using connect,
	 * uploads the file named by messages[2] to messages[10], and then closes it.
	 */
	public static void testUpload(String[] args) throws Exception{
		WebdavMassStorage defaults = new WebdavMassStorage();
	    // create new http url
		HttpURL httpurl = null;
		WebdavResource httpResource=null;

	    // specify location
		try {
			System.out.println(messages[9]);
		    httpurl = new HttpURL(defaults.url);

		    // set the userinfo (for authentication)
			System.out.println(messages[8]);

		    httpurl.setUserinfo(defaults.userName, defaults.password);

			System.out.println(messages[6]);

		    // create the new webdav resource
			System.out.println(messages[0]);

		    httpResource = new WebdavResource(httpurl);
			System.out.println(messages[5]);

		    // show the depth
			System.out.println(messages[7]+WebdavResource.getDefaultDepth());

			File input = new File(messages[2]); 
			httpResource.putMethod(messages[10],input);
			System.out.println(messages[3]);
		    httpResource.close();
			System.out.println(messages[1]);
		} catch (HttpException httpex) {
			System.out.println(messages[4] +httpex.toString());
		} 

	  }

	

	public static void testList(String[] args) throws Exception{
		WebdavMassStorage defaults = new WebdavMassStorage();
		HttpURL httpurl = null;
		WebdavResource httpResource=null;

	    // specify location
		try {
			System.out.println(messages[9]);
		    httpurl = new HttpURL(defaults.url);

		    // set the userinfo (for authentication)
			System.out.println(messages[8]);

		    httpurl.setUserinfo(defaults.userName, defaults.password);

			System.out.println(messages[6]);

		    // create the new webdav resource
			System.out.println(messages[0]);
		    // Opens the resource at the path held in messages[21] rather than at the bare URL.
		    httpResource = new WebdavResource(httpurl,messages[21]);
			System.out.println(messages[5]);

		    // show the depth
			System.out.println(messages[7]+WebdavResource.getDefaultDepth());

			// show the ls
			httpResource.listBasic();
		    httpResource.close();
			System.out.println(messages[1]);
		} catch (HttpException httpex) {
			System.out.println(messages[4] +httpex.toString());
		} 

	  }
	
	/**
	 * Ensures the current timestamp directory exists, repoints the shared resource at it and
	 * returns its entry count. Any caught exception leaves the count at 0.
	 */
	public int getReadCount() {
		int readCount = 0;
		String [] listItems;
		try {
			System.out.println( messages[14]+timestamp());
			createParentDirectories(timestamp());
			// Moves the resource's own location, so later list calls on this instance also target
			// the timestamp directory.
			resource.setHttpURL(httpUrl, this.getAddress() + timestamp());
			listItems = resource.list();
			readCount = listItems.length;
		} catch (HttpException httpe) {
			httpe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (MassStorageException mse) {
			mse.printStackTrace();
		}
		return readCount;
	}
	
	/**
	 * Like getReadCount, but it checks the connection first, and a failure to create the
	 * directories is printed without stopping the listing.
	 */
	public int getWriteCount() {
		int writeCount = 0;
		String [] listItems;
		try {
			checkConnected();
			try {
				createParentDirectories(timestamp());
			} catch (MassStorageException mse ) {
				mse.printStackTrace();
				System.out.println(messages[19]);
			}
			System.out.println( messages[20]+this.getAddress() + timestamp());
			resource.setHttpURL(httpUrl,this.getAddress() + timestamp());
			listItems = resource.list();
			writeCount = listItems.length;
		} catch (HttpException httpe) {
			httpe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (MassStorageException mse) {
			mse.printStackTrace();
		} 
		// Counts of two or more lose two, smaller counts lose one: 5 entries give 3, 2 give 0, 1
		// gives 0 and 0 gives -1.
		return (writeCount-1)>0? writeCount-2:writeCount-1;
	}
	
	protected static String timestampPattern;
	/**
	 * Builds a fresh SimpleDateFormat on each call from timestampPattern, so each caller gets the
	 * current wall-clock time in that layout.
	 */
	public String timestamp() {
		long currentTime = System.currentTimeMillis();
		Format formatter = new SimpleDateFormat(timestampPattern);
		String dt = formatter.format(new Date(currentTime));		
		return dt;
	}

	/**
	 * Connects with the defaults and prints the entry count of the current timestamp directory.
	 */
	public static void main(String[] args) {
		WebdavMassStorage dummy = new WebdavMassStorage();
		dummy.connect();
		int readCount = dummy.getReadCount( );
		System.out.println( messages[15]+readCount);
	}

	// Applies the single-character key to literals shorter than two chars
	private static char[] toXorChars(String p) {
		char[] chars = p.toCharArray();
		// Only one-character input gets this extra XOR; xorDecode then applies its rotating key on
		// top of it.
		if (chars.length == 1) {
			char c = chars[0];
			c ^= '\u0049';
			chars[0] = c;
		}

		return chars;
	}

	// XORs each character with a five-value rotating key
	private static String xorDecode(char[] chars) {
		int i = 0;
		for (int len = chars.length; len > i; i++) {
			int key;
			// The key is picked by position modulo 5, so index 7 uses the third value and index 10
			// uses the first.
			switch (i % 5) {
				case 0:
					key = '\u0014';
					break;
				case 1:
					key = '\u004c';
					break;
				case 2:
					key = '\u0077';
					break;
				case 3:
					key = '\u0050';
					break;
				default:
					key = '\u0049';
					break;
			}
			char c = chars[i];
			c ^= key;
			chars[i] = c;
		}

		// Interning returns the pooled instance, so equal decoded texts share one String.
		return new String(chars).intern();
	}

}
