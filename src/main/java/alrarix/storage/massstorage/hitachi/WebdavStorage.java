/*
 * Instance-configured WebDAV client. connect builds an authenticated HttpURL and a WebdavResource
 * from five settings, and each file operation calls ensureConnected and then issues one WebDAV
 * method (MKCOL, HEAD, PUT, GET, DELETE or a listing) on a path derived from rootPath or
 * collectionPath. Connected simply means resource is non-null, which disconnect resets.
 * uploadWithMetadata pairs a document PUT with an optional metadata PUT. The static main and
 * runListDemo are standalone demos that borrow a default-constructed instance's settings.
 */
package alrarix.storage.massstorage.hitachi;

import alrarix.storage.massstorage.MassStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.WebdavResource;

public class WebdavStorage implements MassStorage {

	private HttpURL httpUrl = null;
	private WebdavResource resource = null;
	
	/**
	 * Defaults used by the no-argument constructor; the five-argument constructor overwrites all
	 * five.
	 */
	private String url = decodeString(xorChars(""));
	private String rootPath = decodeString(xorChars(""));
	private String collectionPath = decodeString(xorChars(""));
	private String user = decodeString(xorChars(""));
	private String password = decodeString(xorChars(""));

	/**
	 * Index 0 is the not-connected text raised by ensureConnected and getWebdavResource; indexes
	 * 12 and 14 are the suffixes for collection and metadata paths.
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
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars(""))
		};
	
	public WebdavStorage()
	{}
	
	/**
	 * Stores the values without validation; no network activity happens until connect.
	 */
	public WebdavStorage(String url,String rootPath,String collectionPath,String user,String password)
	{
		this.url = url;
		this.rootPath = rootPath;
		this.collectionPath = collectionPath;
		this.user = user;
		this.password = password;
	}
	
	public String getUrl()
	{
	    return this.url;
	}
	
	/**
	 * Runs first in every remote operation; because MassStorageException prints its message on
	 * construction, each failed check also writes to the console.
	 */
	public void ensureConnected() throws MassStorageException {
		if(this.resource == null) {
			throw new MassStorageException(messages[0]);
		}
	}
	
	/**
	 * 连接
	 */
	public void connect() {
		// Each stage catches and prints its own exception, so connect declares none. A failure
		// leaves resource as it was (null on a fresh instance), and that surfaces later through
		// ensureConnected.
		try {
			httpUrl = new HttpURL(url);
		} catch (URIException e) {
			System.out.println(e.toString());
		}
		try {
			// If the HttpURL constructor failed on a fresh instance, httpUrl is still null here,
			// and the resulting NullPointerException is caught below.
			httpUrl.setUserinfo(user, password);
		} catch (URIException e) {
			System.out.println(e.toString());
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		try {
			resource = new WebdavResource(httpUrl);
		} catch (HttpException e) {
			System.out.println(e.toString());
		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * 断开
	 */
	public void disconnect() {
		// Close errors are swallowed and resource is cleared regardless, so later operations fail
		// in ensureConnected until connect runs again.
		if (this.resource != null) {
			try {
				this.resource.close();
			} catch (IOException e) {
				// errors on close are ignored
			}
		}
		this.resource = null;
	}
	
	/**
	 * 取得WebdavResource
	 * @return
	 * @throws MassStorageException
	 */
    public WebdavResource getWebdavResource() throws MassStorageException
    {
        // Repeats the connection check so public callers get MassStorageException instead of a
        // null resource.
        if(this.resource==null)
            throw new MassStorageException(messages[0]);
        return this.resource;
    }
    
    /**
     * 创建远程目录
     * @param directory
     * @return
     * @throws MassStorageException
     * @throws HttpException
     * @throws IOException
     */
    public boolean createDirectory(String directory)
    	throws MassStorageException, HttpException, IOException {
    		ensureConnected();
    		// The directory is resolved against rootPath; the boolean is the library's MKCOL
    		// success result.
    		return getWebdavResource().mkcolMethod(resolveRootPath(directory));
    	}
    
    /**
     * 远程文件(目录)是否存在
     * @param path
     * @return
     * @throws MassStorageException
     * @throws HttpException
     * @throws IOException
     */
    public boolean exists(String path) throws MassStorageException, HttpException, IOException {
        ensureConnected();
        // Existence is tested with a HEAD request on the rootPath-relative path, so no body is
        // downloaded.
        return getWebdavResource().headMethod(resolveRootPath(path));
    }
    
    private String resolveRootPath(String fileName)
    {
        // Prefixes rootPath to the name; directory, existence, delete and document paths all pass
        // through here.
        return rootPath+""+fileName;
    }
    private String resolveMetaPath(String fileName)
    {
        // Metadata paths are built from collectionPath rather than rootPath and end with the
        // messages[14] suffix.
        return collectionPath+""+fileName+""+messages[14];
    }
    private String resolveCollectionPath(String prId)
    {
        // Collection files are built from collectionPath and end with the messages[12] suffix.
        return collectionPath+""+prId+messages[12];
    }
    
    /**
     * 取得文件访问路径
     * @param prId
     * @param fileName
     * @return
     */
    private String joinPath(String prId, String fileName)
    {
        // Document paths are rootPath, then prId, then the file name; downloadFile resolves the
        // same path, so a prId/feId pair written here can be read back there.
        return resolveRootPath(prId)+""+fileName;
    }
    
    /**
     * 上传文件到仓库
     * @param prId
     * @param feId
     * @param doc
     * @param md
     * @return
     * @throws MassStorageException
     * @throws HttpException
     * @throws IOException
     */
    public boolean uploadWithMetadata(String prId, String feId, File doc, String md) throws MassStorageException, HttpException, IOException
    	{
	        ensureConnected();
	        String tempPath = joinPath(prId,feId);
	        boolean result = false;
	        try {
                // The document is written first; if this PUT fails or throws, no metadata is
                // written.
                result = getWebdavResource().putMethod(tempPath, doc);
            } catch (HttpException e1) {
                throw e1;
            } catch (IOException e1) {
                throw e1;
            }
	        
	        // Metadata is written only after a successful document PUT and only when md is
	        // non-null.
	        if(result && md!= null)
	        {
	            // The metadata name combines prId and feId before resolveMetaPath; the result of
	            // this PUT does not affect the return value.
	            getWebdavResource().putMethod(resolveMetaPath(prId+""+feId), md);
	        }
	        return result;
    	}
    
    /**
     * 文件下载到本地
     * @param prId
     * @param feId
     * @param doc
     * @return
     * @throws MassStorageException
     * @throws HttpException
     * @throws IOException
     */
    public boolean downloadFile(String prId, String feId, File doc)
    	throws MassStorageException, HttpException, IOException {
    		ensureConnected();
    		try {
    			// Writes the GET response body into the local file and returns the library's
    			// success flag.
    			return getWebdavResource().getMethod(joinPath(prId,feId), doc);
    		} catch (HttpException e) {
    			throw e;
    		} catch (IOException e) {
    			throw e;
    		}
    	}
    
    /**
     * 删除文件
     * @param path
     * @return
     * @throws MassStorageException
     * @throws HttpException
     * @throws IOException
     */ 
    public boolean deleteResource(String path) throws MassStorageException, HttpException, IOException {
            ensureConnected();
            // The path is resolved against rootPath, so callers pass the same relative form they
            // used for createDirectory or exists.
            return getWebdavResource().deleteMethod(resolveRootPath(path));
        }
    
    /**
     * 写入集合路径下的文件
     * @param prId
     * @param md
     * @return
     * @throws MassStorageException
     * @throws HttpException
     * @throws IOException
     */
    public boolean writeCollectionFile(String prId,String md) 
            throws MassStorageException, HttpException, IOException{
        ensureConnected();
        // md is sent as the request body; under PUT semantics this replaces any existing file at
        // that path.
        return getWebdavResource().putMethod(resolveCollectionPath(prId), md);
        }
    
    /**
     * 文件元数据
     * @param fileName
     * @param md
     * @return
     * @throws MassStorageException
     * @throws HttpException
     * @throws IOException
     */
    public boolean writeMetaFile(String fileName,String md) 
            throws MassStorageException, HttpException, IOException{
        ensureConnected();
        // Uses the same path scheme as the metadata step of uploadWithMetadata, so a matching
        // fileName replaces that document's metadata.
        return getWebdavResource().putMethod(resolveMetaPath(fileName), md);
    }
    
    /**
     * 远程目录下的文件列表
     * @return
     * @throws MassStorageException
     * @throws HttpException
     * @throws IOException
     */
    public String[] listFiles() throws MassStorageException, HttpException, IOException {
        ensureConnected();
        // Lists the resource that connect opened at url, not rootPath or collectionPath.
        return getWebdavResource().list();
    }
    
    public String getAddress() {
        return null;
    }

    public Object getResource() {
        // Returns null even while connected; getWebdavResource exposes the live resource.
        return null;
    }

    public String getLocation() {
        return null;
    }

    public Object getAttribute(String name) {
        return null;
    }

    public boolean isConnected() throws IOException {
        // Only tests for a non-null resource and sends no request.
        return this.resource != null;
    }

    public void removeAttribute(String name) {
        
    }

    public void setAttribute(String name, Object value) {
        
    }
    /**
     * 上传测试
     * @param argv
     * @throws Exception
     */
	public static void main(String[] argv) throws Exception
	  {
	    // Standalone upload demo that borrows a default instance's settings and opens its own
	    // resource; only HttpException is caught, so other IOExceptions propagate out of main.
	    WebdavResource resource = null;
	    WebdavStorage defaults = new WebdavStorage();
	    HttpURL httpUrl = null;	    
	    try
	    { 
	      // Create an HttpURL that specifies the Web site and directory
	    	System.out.println(messages[2]);
	        httpUrl = new HttpURL(defaults.url);
	      // Set the username and the password 
	    	System.out.println(messages[10]);
	        httpUrl.setUserinfo(defaults.user, defaults.password);

	      // Create an instance of WebdavResource.
	      // The WebdavResources constructor throws IOException and HttpException
	        System.out.println(messages[3]);
	    	System.out.println(messages[5]);
	        resource = new WebdavResource(httpUrl);
	    	System.out.println(messages[4]);
	      // Display the depth for directory listings
	    	System.out.println(messages[9] + WebdavResource.getDefaultDepth());

			File image = new File(messages[11]);
			// The local file and the remote target both come from the message table.
			resource.putMethod(messages[6],image);
			System.out.println(messages[8]);
	      // Close the resource
	      resource.close();

	    	System.out.println(messages[1]);

	    }
	    catch(HttpException message)
	    {
	    	System.out.println(messages[7] + message.toString());
	    }
	  }

	/**
	 * 遍历远程目录下的文件列表
	 * @param argv
	 * @throws Exception
	 */	
	public static void runListDemo(String[] argv) throws Exception
	  {
	    // Same setup as main, except the resource is opened with a path argument from the message
	    // table and a listing is printed instead of an upload.
	    WebdavResource resource = null;
	    WebdavStorage defaults = new WebdavStorage();
	    HttpURL httpUrl = null;
	    try
	    { 
	      // Create an HttpURL that specifies the Web site and directory
	    	System.out.println(messages[2]);
	        httpUrl = new HttpURL(defaults.url);

	      // Set the username and the password 
	    	System.out.println(messages[10]);
	        httpUrl.setUserinfo(defaults.user, defaults.password);

	      // Create an instance of WebdavResource.
	      // The WebdavResources constructor throws IOException and HttpException
	        System.out.println(messages[3]);
	    	System.out.println(messages[5]);
	        resource = new WebdavResource(httpUrl,messages[13]);
	    	System.out.println(messages[4]);
	      // Display the depth for directory listings
	    	System.out.println(messages[9] + WebdavResource.getDefaultDepth());

			resource.listBasic();
			resource.close();
			System.out.println(messages[1]);
	    }
	    catch(HttpException message)
	    {
	    	System.out.println(messages[7] + message.toString());
	    }
	  }
	
	public Object getSession() {
		return null;
	}

    public boolean putFile(String location, File file) throws MassStorageException, HttpException, IOException {
        return false;
    }

    public boolean putStream(String location, InputStream stream) throws MassStorageException, HttpException, IOException {
        return false;
    }

    public int getWriteCount() {
        return 0;
    }

    public int getReadCount() {
        return 0;
    }
	
	private static char[] xorChars(String name) {
		char[] xor = name.toCharArray();
		if (xor.length == 1) {
			xor[0]=(char) (xor[0] ^ 21);
		}
		return xor;
	}

	/**
	 * Builds the default settings and message strings. Each char is XORed with a key chosen by its
	 * position modulo 5, and the result is interned.
	 */
	private static String decodeString(char[] xor) {
		int len;
		for (int p = 0; p < (len = xor.length); p++) {
			xor[p] = (char) ( xor[p] ^ (char)
			(0==(p % 5)?43:(1==(p % 5)?7:(2 == (p % 5)?82:(3==(p % 5) ? 100:21)))));
		}
		return new String(xor).intern();
	}
  
}
