/*
 * Talks to a single WebDAV location whose URL and credentials are static fields, so every instance
 * and both static demos share them. connect and reconnect build an HttpURL carrying user info and
 * wrap it in a per-instance WebdavResource; disconnect closes and clears it, and isConnected only
 * tests for a non-null resource. runPutTest uploads one local file and main prints a listing, each
 * through its own short-lived resource. The remaining MassStorage methods return constants or do
 * nothing, and perform no I/O.
 */
package alrarix.storage.massstorage.hitachi;

import alrarix.storage.massstorage.MassStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavFile;
import org.apache.webdav.lib.WebdavResource;

public class WebdavDemo implements MassStorage{

	/**
	 * Static, so setUser or setPassword on any instance changes the values used by every instance
	 * and by the static demos.
	 */
	static String url = decodeString(xorChars(""));
	static String user = decodeString(xorChars(""));
	static String password = decodeString(xorChars(""));

	static org.apache.commons.httpclient.HttpClient httpClient;

	WebdavResource resource;
	HttpURL httpUrl;
	static WebdavFile file;

	/**
	 * Console texts the methods pick by index; index 0 prefixes connection failures in connect and
	 * reconnect.
	 */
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
		decodeString(xorChars(""))
		};

	/**
	 * 连接
	 */
	public void connect() throws IOException {
		try {
			httpUrl= new HttpURL(url);
			httpUrl.setUserinfo(user,password);
			httpUrl.getEscapedAuthority();
		  // resource is assigned only if the constructor returns; on an exception the field keeps
		  // whatever it held before.
		  resource = new WebdavResource(httpUrl);
		  } catch (HttpException message) {
		  		System.out.println(messages[0] + message.toString());
		  		// The error is printed and then rethrown, so callers still see it; other
		  		// IOExceptions propagate without the printed line.
		  		throw message;
		  }

	}
	
	/**
	 * 重新连接
	 */
	public void reconnect() throws IOException {
		// Replaces resource in exactly the same steps as connect, and prints and rethrows
		// HttpException in the same way.
		try {
			httpUrl= new HttpURL(url);
			httpUrl.setUserinfo(user,password);
			httpUrl.getEscapedAuthority();
		  resource = new WebdavResource(httpUrl);
		  } catch (HttpException message) {
		  		System.out.println(messages[0] + message.toString());
		  		throw message;
		  }

	}

	public String getAddress() {
		return null;
	}

	public Object getAttribute(String name) {
		return null;
	}

	public boolean isConnected() throws IOException {
		// Sends no request; this stays true from a successful connect until disconnect, even if
		// the server stops responding.
		return this.resource != null;
	}

	public void removeAttribute(String name) {
		
	}

	public void setAttribute(String name, Object obj) {
		
	}
	
	public void setUser(String user)
	{
		WebdavDemo.user = user;
	}
	
	public String getUser()
	{
		return WebdavDemo.user;
	}
	
	public String getPassword()
	{
		return WebdavDemo.password;
	}
	
	public void setPassword(String password)
	{
		WebdavDemo.password = password;
	}
	
	/**
	 * 断开
	 */
	public void disconnect() {
		// Close failures are swallowed and resource is cleared either way, so isConnected is false
		// afterwards and a second call does nothing.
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
	    // Uses the static settings and its own local resource, independent of any instance's
	    // connection; only HttpException is caught, so other IOExceptions leave the method.
	    WebdavResource resource;
	    HttpURL httpUrl;
	    try
	    { 
	      // Create an HttpURL that specifies the Web site and directory
	    	System.out.println(messages[5]);
	        httpUrl = new HttpURL(url);

	      // Set the username and the password 
	    	System.out.println(messages[11]);
	        httpUrl.setUserinfo(user, password);
	    	System.out.println(messages[7]);
	        System.out.println(messages[10]);

	      // Create an instance of WebdavResource.
	      // The WebdavResources constructor throws IOException and HttpException
	        resource = new WebdavResource(httpUrl);
	        System.out.println(messages[9]);
	    	System.out.println(messages[1]  + WebdavResource.getDefaultDepth());

				File test = new File(messages[6]);
				// The local file path and the remote target both come from the message table.
				resource.putMethod(messages[8],test);
			  resource.close();
	    	System.out.println(messages[4]);

	    }
	    catch(HttpException message)
	    {
	    	System.out.println(messages[3] + message.toString());
	    }
	  }
	/**
	 * 遍历远程目录下的文件列表
	 * @param argv
	 * @throws Exception
	 */	
	public static void main(String[] argv) throws Exception
	  {
	    // Unlike runPutTest, this opens the resource with a second constructor argument taken from
	    // the message table, then prints a basic listing through listBasic.
	    WebdavResource resource;
	    HttpURL httpUrl;

	    try
	    { 
	      // Create an HttpURL that specifies the Web site and directory
	        httpUrl = new HttpURL(url);

	      // Set the username and the password 
	        httpUrl.setUserinfo(user, password);

	      // Create an instance of WebdavResource.
	      // The WebdavResources constructor throws IOException and HttpException
	        resource = new WebdavResource(httpUrl,messages[2]);
	    	System.out.println(messages[1]  + WebdavResource.getDefaultDepth());

				resource.listBasic();
			  resource.close();
	    	System.out.println(messages[4]);
	    }
	    catch(HttpException message)
	    {
	    	System.out.println(messages[3] + message.toString());
	    }
	  }

	public Object getResource() {
		// Returns the live WebdavResource, or null before connect and after disconnect.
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
			xor[0]=(char) (xor[0] ^ 42);
		}
		return xor;
	}

	/**
	 * Builds the static strings during class initialization. Each char is XORed with a key chosen
	 * by its position modulo 5, and the result is interned.
	 */
	private static String decodeString(char[] xor) {
		int len;
		for (int p = 0; p < (len = xor.length); p++) {
			xor[p] = (char) ( xor[p] ^ (char)
			(0==(p % 5)?83:(1==(p % 5)?31:(2 == (p % 5)?15:(3==(p % 5) ? 3:42)))));
		}
		return new String(xor).intern();
	}
}
