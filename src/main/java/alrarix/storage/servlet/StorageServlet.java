package alrarix.storage.servlet;

import alrarix.common.util.Utils;
import alrarix.common.util.VirusException;
import alrarix.storage.ClientInfo.CheckClientInfo;
import alrarix.storage.StorageConstants;
import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;
import alrarix.storage.server.BLOBManager;
import alrarix.storage.server.RIStorage;
import alrarix.storage.server.StorageFactory;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StorageServlet extends HttpServlet 
{
	public static final String s_JwEditorDownUrl = System.getProperty(xorDecode(xorChars("")), xorDecode(xorChars("")));
	public static Logger logger = LoggerFactory.getLogger(xorDecode(xorChars("")));
    /**
	 * @return Returns the log.
	 */
	public static Logger getLogger() {
    	return logger;

	}
	
	private static final String[] decodedStrings = new String[] {
    	// 0
    	xorDecode(xorChars("")),
    	// 1
    	xorDecode(xorChars("")),
    	// 2
    	xorDecode(xorChars("")),
    	// 3
    	xorDecode(xorChars("")),
    	// 4
    	xorDecode(xorChars("")),
    	// 5
    	xorDecode(xorChars("")),
    	// 6
    	xorDecode(xorChars("")),
    	// 7
    	xorDecode(xorChars("")),
    	// 8
    	xorDecode(xorChars("")),
    	// 9
    	xorDecode(xorChars("")),
    	// 10
    	xorDecode(xorChars("")),
    	// 11
    	xorDecode(xorChars("")),
    	// 12
    	xorDecode(xorChars("")),
    	// 13
    	xorDecode(xorChars("")),
    	// 14
        xorDecode(xorChars("")),
    	// 15
    	xorDecode(xorChars("")),
    	// 16
    	xorDecode(xorChars("")),
    	// 17
    	xorDecode(xorChars("")),
    	// 18
        xorDecode(xorChars("")),
    	// 19
    	xorDecode(xorChars("")),
    	// 20
    	xorDecode(xorChars("")),
    	// 21
    	xorDecode(xorChars("")),
    	// 22
    	xorDecode(xorChars("")),
    	// 23
    	xorDecode(xorChars("")),
    	// 24
    	xorDecode(xorChars("")),
    	// 25
    	xorDecode(xorChars("")),
    	// 26
    	xorDecode(xorChars("")),
    	// 27
    	xorDecode(xorChars("")),
    	// 28
    	xorDecode(xorChars(""))
	};
    
	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException 
	{
		super.init(config);

		logger.info(decodedStrings[4]);
		try
		{
			Enumeration propertyNames = config.getInitParameterNames();// #ServletConfig-enumeration of config DD element names
			String name;
			while (propertyNames.hasMoreElements())
			{
				name = (String)propertyNames.nextElement();
				System.setProperty(name, config.getInitParameter(name) );
				logger.info(decodedStrings[15] + name + "" + config.getInitParameter(name) );
			}

			if (System.getProperty(decodedStrings[7]) == null )
				System.setProperty(decodedStrings[7], decodedStrings[2]);
			String cp = System.getProperty(decodedStrings[10]);
			String LOCAL_STORAGE_SERVER_NAME = decodedStrings[14];
			int LOCAL_STORAGE_SERVER_PORT = StorageConstants.STORAGE_SERVER_DEFAULT_PORT;
			if (cp != null)
			{
				// the property holds the server name and port split by a separator
				int index = cp.indexOf("");
				if (index > 0)
				{
					LOCAL_STORAGE_SERVER_NAME = cp.substring(0, index);
					LOCAL_STORAGE_SERVER_PORT = Integer.parseInt(cp.substring(index+1));
				}
			}
			StorageFactory.set(LOCAL_STORAGE_SERVER_NAME, LOCAL_STORAGE_SERVER_PORT);
			StorageFactory.getDefaultServer();

			String default_storage_server_class = StorageFactory.getDefaultServer().getClass().getName();
			
			logger.info(decodedStrings[8] + this.getClass().getName());
			logger.info(decodedStrings[11] + LOCAL_STORAGE_SERVER_NAME);
			logger.info(decodedStrings[5] + LOCAL_STORAGE_SERVER_PORT);
			logger.info(decodedStrings[6] + default_storage_server_class);
			
			if((this.getClass().getName().indexOf(decodedStrings[13]) == -1) &&
				!default_storage_server_class.equals(decodedStrings[2]))
			{
				logger.error(decodedStrings[3]
						   + default_storage_server_class);

				throw new ServletException(decodedStrings[9]);
			}
		}
		catch(RemoteException re)
		{
			logger.error(decodedStrings[12], re);
			throw new ServletException(re);
		}
		logger.info("\n");
	}

	/**
	 * Create a StorageURL instance
	 * @param req
	 * @return a StorageURL instance for request parameters
	 * @see StorageURL
	 */
	protected StorageURL getStorageURL(HttpServletRequest req) throws ServletException
	{
		return new StorageURL(req);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
    protected void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException
    {
    	try
    	{
    		StorageURL storageURL = getStorageURL(req);

    		String method = storageURL.getMethod();
    		if(method.equals(StorageObject.BLOB_SERVLET_GET_METHOD) ||
    		   method.equals(StorageObject.BLOB_SERVLET_GET_METHOD1)||
    		   method.equals(StorageObject.BLOB_SERVLET_GET_SYSTEM_FILE_METHOD))
    			get(storageURL, req, res);
    		else if(method.equals(StorageObject.BLOB_SERVLET_PROXY_METHOD))
    			getProxyFile(storageURL, req, res);
    		else if(method.equals(StorageObject.BLOB_SERVLET_PUT_METHOD))
    			put(storageURL, req, res);
    		else if(method.equals(StorageObject.BLOB_SERVLET_PING_METHOD))
    			ping(req, res);
    		else
    			method_call(storageURL, req, res);
    	}
    	catch(Exception e)
    	{
    		int error_code = -10000;		
    		if (e instanceof StorageException)
			{
				error_code = ((StorageException)e).getERROR_ID();
				if (error_code == 33 || error_code == 34) error_code = -105;
				else if (error_code == 0) error_code = -10000;
			}
			
			if (e instanceof SocketException)
			{
				error_code = -9000;
			}
			
			res.setHeader(decodedStrings[1], Integer.toString(error_code));
    		throw (ServletException)new ServletException(decodedStrings[0] + error_code+"").initCause(e);
    	}
    }

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
    protected void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
    	doGet(req, res);
    }

	/**
	 * StorageServlet gets a incoming request with BLOB_SERVLET_GET_METHOD.
	 * If a subclass has an additional method in parsing the incoming message,
	 * then it should override method_call() method.
	 * 
	 * After doing its treatment , in superclass you just want to do what get() does, then you do not need to override this.
	 * @param storageURL
	 * @param req
	 * @param res
	 * @throws Exception
	 * @see StorageURL
	 */
    protected void get(StorageURL storageURL, HttpServletRequest req, HttpServletResponse res)
    	throws Exception
    {
    	get(storageURL, new FileDownload(req, res), req, res);
    }

	/**
	 * StorageServlet gets a incoming request with BLOB_SERVLET_PROXY_METHOD.
	 * If a subclass has an additional method in parsing the incoming message,
	 * then it can override this getProxyFile() method.
	 * 
	 * @param storageURL
	 * @param req
	 * @param res
	 * @throws Exception
	 * @see StorageURL
	 */
    protected void getProxyFile(StorageURL storageURL, HttpServletRequest req, HttpServletResponse res)
    	throws Exception
    {
    	throw new StorageException(this.getClass().getName() + decodedStrings[26]);
    }

	/**
	 * StorageServlet puts the file conveyed by the incoming request.
	 * If a subclass has an additional method in parsing the incoming message,
	 * then it should override method_call() method.
	 * 
	 * After doing its treatment , in superclass you just want to do what put() does, then you do not need to override this.
	 * @param storageURL
	 * @param req
	 * @param res
	 * @throws Exception
	 * @see StorageURL
	 */
    protected void put(StorageURL storageURL, HttpServletRequest req, HttpServletResponse res)
    	throws Exception
    {
    	put(storageURL, new FileUpload(req, res), req, res);
    }

	/**
	 * do a file download
	 * @param storageURL
	 * @param fd
	 * @param req
	 * @param res
	 * @throws Exception
	 * @see StorageURL
	 */
    protected void get(StorageURL storageURL, FileDownload fd, HttpServletRequest req, HttpServletResponse res)
    	throws Exception
    {
    	String blob_use = req.getParameter(BLOBManager.EXTENDED_BLOB_USE);
    	String module_name = req.getParameter(BLOBManager.EXTENDED_BLOB_MODULE_NAME);
    	String base_path = req.getParameter(BLOBManager.EXTENDED_BLOB_BASE_PATH);
    	String target_path = req.getParameter(BLOBManager.EXTENDED_BLOB_TARGET_PATH);
    	
		long file_id = storageURL.getFileID();
		StorageObject so = new StorageObject(file_id, StorageObject.getType(storageURL.getBLOBType()), StorageObject.getStatus(storageURL.getFileStatus()));
		so.setSessionID(storageURL.getSessionID());
		so.setContextName(storageURL.getContextName());
		so.addFileHeader(storageURL.getAdditionalProperties());
		so.setFileLength(storageURL.getFileSize());
		so.setPage(storageURL.getPage());
		so.setFileName(storageURL.getFileName());
		so.setJSessionID(storageURL.getJSessionID());
		
		if (decodedStrings[18].equalsIgnoreCase(blob_use))
		{
			so.addFileHeaderItem(BLOBManager.EXTENDED_BLOB_USE, decodedStrings[18]);
			so.addFileHeaderItem(BLOBManager.EXTENDED_BLOB_MODULE_NAME, (module_name!=null?module_name:""));
			so.addFileHeaderItem(BLOBManager.EXTENDED_BLOB_BASE_PATH, (base_path!=null?base_path:""));
			so.addFileHeaderItem(BLOBManager.EXTENDED_BLOB_TARGET_PATH, (target_path!=null?target_path:""));

			so.setFileNoHeader();
		}
		if(CheckClientInfo.getInstance().checkDownloadable(so))
		{
			fd.doFileDownload(res, so, storageURL.getFileName(), storageURL.getBrowser(), ((storageURL.getMode()).equals(decodedStrings[22])));
		}
    }

	/**
	 * do a file put
	 * @param storageURL
	 * @param fu
	 * @param req
	 * @param res
	 * @throws Exception
	 * @see StorageURL
	 */
    protected void put(StorageURL storageURL, FileUpload fu, HttpServletRequest req, HttpServletResponse res)
    	throws Exception
    {
    	String blob_use = req.getParameter(BLOBManager.EXTENDED_BLOB_USE);
    	String module_name = req.getParameter(BLOBManager.EXTENDED_BLOB_MODULE_NAME);
    	String base_path = req.getParameter(BLOBManager.EXTENDED_BLOB_BASE_PATH);
    	String target_path = req.getParameter(BLOBManager.EXTENDED_BLOB_TARGET_PATH);
    	
		StorageObject so = new StorageObject(storageURL.getFileID(), StorageObject.getType(storageURL.getBLOBType()), StorageObject.getStatus(storageURL.getFileStatus()));

		if(storageURL.getFileName() != null)
		{
			so.setFileName(storageURL.getFileName());
		}
		so.addFileHeader(storageURL.getAdditionalProperties());

		if (decodedStrings[18].equalsIgnoreCase(blob_use))
		{
			so.addFileHeaderItem(BLOBManager.EXTENDED_BLOB_USE, decodedStrings[18]);
			so.addFileHeaderItem(BLOBManager.EXTENDED_BLOB_MODULE_NAME, (module_name!=null?module_name:""));
			so.addFileHeaderItem(BLOBManager.EXTENDED_BLOB_BASE_PATH, (base_path!=null?base_path:""));
			so.addFileHeaderItem(BLOBManager.EXTENDED_BLOB_TARGET_PATH, (target_path!=null?target_path:""));
			
			so.setFileNoHeader();
		}

		try
		{
			fu.doFileUpload(so);

			Iterator myIterator = fu.m_arrFiles.iterator();
			
			int cnt = 1;
			StorageObject tmpSo;
			while(myIterator.hasNext())
			{
				if (so.existsFileHeaderItem(decodedStrings[19]))
				{
					PrintWriter out = res.getWriter();
					res.setContentType(decodedStrings[16]);
					tmpSo = (StorageObject)myIterator.next();

					if ( so.existsFileHeaderItem(decodedStrings[21]) )
					{
						out.print(so.getFileHeaderItem(decodedStrings[21]));
						return;
					}
					
					out.print(s_JwEditorDownUrl+tmpSo.getID());
					return;
				}
				
				
				PrintWriter out = res.getWriter();
				res.setContentType(decodedStrings[16]);
				tmpSo = (StorageObject)myIterator.next();

				out.print(getResultString(tmpSo));
				req.setAttribute(decodedStrings[20]+String.valueOf(cnt), String.valueOf(tmpSo.getID()));
			}
		}
		catch(VirusException vex)
		{
			logger.error(vex.getMessage(), vex);
			int errCode = vex.getErrCode();
			if (errCode != 0 ) {
				res.setHeader(decodedStrings[1], Integer.toString(errCode));
			}
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Utils.toString(vex));
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
    }

	/**
	 * StorageServlet receives information from StorageURL.
	 * If a subclass has an additional method in parsing the incoming message,
	 * then it should override this method.
	 * 
	 * This method creates a StorageObject from the StorageURL, looks up the storage server
	 * through StorageFactory.getServer(id) (falling back to the default server) and
	 * redirects the request to it. Methods not handled here are passed to chained_method_call().
	 * 
	 * @param storageURL
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 * @throws StorageException 
	 */
	protected void method_call(StorageURL storageURL, HttpServletRequest req, HttpServletResponse res)
    	throws ServletException, IOException, StorageException
	{
		long file_id = storageURL.getFileID();
		StorageObject so = new StorageObject(file_id, StorageObject.getType(storageURL.getBLOBType()));
		so.setFileStatus(StorageObject.getStatus(storageURL.getFileStatus()));
		so.addFileHeader(storageURL.getAdditionalProperties());
		so.setFileLength(storageURL.getFileSize());
		so.setPage(storageURL.getPage());

		so.getType();
		so.getFileLength();
		
		int storageServerID = StorageObject.getStorageServerID(file_id);
		RIStorage server = StorageFactory.getServer(storageServerID);
		if(server == null)
			server = StorageFactory.getDefaultServer();
		String method_name = storageURL.getMethod();

		if(method_name.equals(StorageObject.BLOB_SERVLET_COPY_METHOD))
		{
			StorageObject copyStorageObject = null;
			Properties additionalProperties = storageURL.getAdditionalProperties();
			if (additionalProperties.containsKey(StorageServletConstants.METHOD_PARAM_PDF_COPY))
			{
				boolean bPdfCopy = Boolean.valueOf((String)(additionalProperties.get(StorageServletConstants.METHOD_PARAM_PDF_COPY))).booleanValue();			
				copyStorageObject = server.copy(so, bPdfCopy);
			}
			else
				copyStorageObject = server.copy(so);
			PrintWriter out = res.getWriter();
			res.setContentType(decodedStrings[16]);
			if(copyStorageObject != null)
			{
				out.print(copyStorageObject.getID());
			}
		}
		else if(method_name.equals(StorageObject.BLOB_SERVLET_CHANGE_STATUS_METHOD))
		{
			Properties additionalProperties = storageURL.getAdditionalProperties();
			PrintWriter out = res.getWriter();
			res.setContentType(decodedStrings[16]);
			int file_status = Integer.parseInt((String)additionalProperties.get(StorageServletConstants.METHOD_PARAM_NEW_FILE_STATUS));
			boolean status = server.changeFileStatus(so, file_status);
			out.print(String.valueOf(status));
		}
		else if (method_name.equals(StorageObject.BLOB_SERVLET_GET_HEADER_SIZE_METHOD))
		{
			PrintWriter out = res.getWriter();
			res.setContentType(decodedStrings[16]);
			
			long headerSize = server.getHeaderSize(so);
			out.print(headerSize);
		}
		else if (method_name.equals(StorageObject.BLOB_SERVLET_GET_FILE_SIZE_METHOD))
		{
			PrintWriter out = res.getWriter();
			res.setContentType(decodedStrings[16]);
			
			long fileSize = server.getFileSize(so);
			out.print(fileSize);
		}
		else if (method_name.equals(StorageObject.BLOB_SERVLET_GET_FILE_PATH_METHOD))
		{
			PrintWriter out = res.getWriter();
			res.setContentType(decodedStrings[16]);
			
			String filePath = server.getFilePath(so);
			out.print(filePath);
		}
		else if (method_name.equals(StorageObject.BLOB_SERVLET_REMOVE_METHOD))
		{
			PrintWriter out = res.getWriter();
			res.setContentType(decodedStrings[16]);
			boolean bRemove = false;
			bRemove = server.remove(so);
			out.print(String.valueOf(bRemove));
		}
		else if (method_name.equals(StorageObject.BLOB_SERVLET_REMOVE_PDF_METHOD))
		{
			PrintWriter out = res.getWriter();
			res.setContentType(decodedStrings[16]);
			boolean bRemove = false;
			bRemove = server.remove(so, true);
			out.print(String.valueOf(bRemove));
		}
		else
		{
			chained_method_call(storageURL, req, res, so);
		}
	}

	/**
	 * You can change this method if you need to change a content of result text.
	 * @param tmpSo
	 * @return Returns a header-string that will be included in the result string coming from do_file_upload job.
	 */
	protected String getResultHeader(StorageObject tmpSo)
	{
		return decodedStrings[17];
	}

	/**
	 * You can change this method if you need to change a content of result text.
	 * @param tmpSo
	 * @return Returns additional information that will be included in the result string coming from do_file_upload job.
	 */
	protected String getAdditionalInfo(StorageObject tmpSo)
	{
		return "";
	}

	/**
	 *  returns a file upload result string which will be displayed in the someone's web browser.
	 *  @param so StorageObject instance
	 */
	protected String getResultString(StorageObject so)
		throws ServletException, IOException, StorageException
	{
		if(so == null)
			return "";
		
		StringBuffer sbBuf = new StringBuffer(256);

		sbBuf
			.append(getResultHeader(so))
			.append(decodedStrings[23])
			.append(so.getID())
			.append(decodedStrings[25])
			.append(getAdditionalInfo(so))
			.append(decodedStrings[24])
			;
		
		return sbBuf.toString();
	}

	/**
	 * this message will be shown when this servlet is called with an unknown method.
	 * @param storageURL
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 * @throws StorageException
	 */
	protected void chained_method_call(StorageURL storageURL, HttpServletRequest req, HttpServletResponse res
			, StorageObject so
		)
    	throws ServletException, IOException, StorageException
	{
		throw new StorageException(decodedStrings[28] + storageURL.getMethod());
	}

	/**
	 * ping() message will be shown when this servlet is called with BLOB_SERVLET_PING_METHOD.
	 * This is useful to check a whether the server works.
	 * @param req
	 * @param res
	 * @throws IOException
	 */
	protected void ping(HttpServletRequest req, HttpServletResponse res)
		throws IOException		
	{
		PrintWriter out = res.getWriter();

		res.setContentType(decodedStrings[16]);
		
		out.print(decodedStrings[27]);
	}

	private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 8);
        }
        return chars;
    }

   	private static String xorDecode(char[] chars) {
       	char[] seed = {0x44, 0x63, 0x01, 0x7e, 0x08};
       	for(int i=0, len = chars.length; i<len; i++) {
       		chars[i] ^= seed[i%5];
       	}
       	return new String(chars).intern();
	}		
}
