/*
 * Serves remote storage requests; many of them write the request text into BluesContext under
 * strings[0] and pass the call to the shared WormStorage2 instance that the static block creates
 * and configures. Reads stream through sendStream, which calls
 * getInputStream(GetDataStreamContext) for a length and source. Writes stream through
 * receiveStream, which calls getOutputStream for a target and recoverFailure to delete the object
 * when the write fails. put and get wrap a WebDAV resource in upload or download tasks, and the
 * blob and test methods return fixed values.
 */
package alrarix.storage.server.wormstorage;

import alrarix.blues.BluesContext;
import alrarix.blues.GetDataStreamContext;
import alrarix.blues.IDataTransfer;
import alrarix.blues.PutDataStreamContext;
import alrarix.blues.orb.BluesProtocol;
import alrarix.blues.orb.Channel;
import alrarix.blues.orb.DispatchingService;
import alrarix.common.util.IOUtils;
import alrarix.storage.BLOBEntryInfo;
import alrarix.storage.SSInfo;
import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;
import alrarix.storage.massstorage.hitachi.WebdavDemo;
import alrarix.storage.massstorage.hitachi.WebdavStorage;
import alrarix.storage.server.RIStorage;
import alrarix.storage.server.SLogWriter;
import alrarix.storage.server.SSInfoList;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.webdav.lib.WebdavResource;

public class WormStorage extends DispatchingService implements RIStorage{

	public static Logger logger = LoggerFactory.getLogger(decode(toKeyChars("")), decode(toKeyChars("")));
	
	/**
	 * Per-instance value that only its getter and setter touch.
	 */
	private String sessionID;
	
	/**
	 * Byte limit for an upload of declared length, read from a system property; the default is
	 * 200*1024*1000 = 204,800,000. The error message divides it by 1024000 in long arithmetic
	 * before the float cast, so the default shows as 200 and any remainder is dropped.
	 */
	private static long maxFileSize =
		Long.getLong(decode(toKeyChars("")), 200 * 1024 * 1000);
	
	/**
	 * Indexed by position: 0 is the BluesContext key, 1 the service name, 2 the separator placed
	 * before an appended flag, 7 the temporary upload file path, 9, 12 and 14 to 16 exception
	 * text, and the rest console output.
	 */
	private static final String[] strings = {
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars("")),
		decode(toKeyChars(""))
	};
	
	static{
		// Runs once at class load; the WormStorage2 instance is set before getInstance() is used
		// for setMode, and the mode, from an integer system property defaulting to 1, is what
		// getServerID reports.
		logger.info(decode(toKeyChars("")));

		WormStorage2.setInstance(new WormStorage2());
		SSInfoList.getInstance().load();
		int mode = Integer.getInteger(decode(toKeyChars("")), 1).intValue();
		logger.info(decode(toKeyChars(""))+mode);
		WormStorage2.getInstance().setMode(mode);
	}

	/**
	 * Neither constructor keeps state, and the two-argument form ignores its name and ID.
	 */
	public WormStorage(){
	}
	
	public WormStorage(String name, int ID){
	
	}
	
	@Override
	public long getServiceID(){
		return 1L;
	}
	
	@Override
	public String getName(){
		return strings[1];
	}

	public String getSessionID(){
		return sessionID;
	}
	
	public void setSessionID(String id){
		sessionID = id;
	}	
	
	public SSInfo[] getSSInformations() throws RemoteException{
		return SSInfoList.getInstance().getSSInformations();
	}
	
	/**
	 * This method and SecureDelete both call the one-argument deleteObject; only the
	 * three-argument remove passes a secure-delete flag.
	 */
	public boolean remove(StorageObject intent) throws RemoteException, StorageException{
		BluesContext.put(strings[0], intent.toString());
		return WormStorage2.getInstance().deleteObject(intent);
	}
	
	public boolean SecureDelete(StorageObject intent) throws RemoteException, StorageException{
		BluesContext.put(strings[0], intent.toString());
		return WormStorage2.getInstance().deleteObject(intent);
	}
		
	/**
	 * The context value is the request text, then strings[2], then the flag as text, such as
	 * "true".
	 */
	public boolean remove(StorageObject intent, boolean bSecureDelete) throws RemoteException, StorageException{
		BluesContext.put(strings[0], intent.toString() + strings[2]+ bSecureDelete + "");
		return WormStorage2.getInstance().deleteObject(intent, bSecureDelete);
	}

	/**
	 * Returns what lookupObject finds; the two-argument form also passes bLocalPublicOnly through.
	 */
	public StorageObject copy(StorageObject intent) throws RemoteException, StorageException{
		BluesContext.put(strings[0], intent.toString());
		return WormStorage2.getInstance().lookupObject(intent);
	}
	
	public StorageObject copy(StorageObject intent, boolean bLocalPublicOnly) throws RemoteException, StorageException{
		BluesContext.put(strings[0], intent.toString() + strings[2] + bLocalPublicOnly + "");
		return WormStorage2.getInstance().lookupObject(intent, bLocalPublicOnly);
	}
	
	public boolean copy(StorageObject intent, String fileName) throws RemoteException, StorageException{
		BluesContext.put(strings[0], intent.toString());
		return WormStorage2.getInstance().setName(intent, fileName);
	}
	
	public long[] getFileInfo(StorageObject intent) throws RemoteException, StorageException{
		BluesContext.put(strings[0], intent.toString());
		return WormStorage2.getInstance().getObjectInfo(intent);
	}
	
	/**
	 * Concatenating with empty strings turns a null szGuid into the text "null" for the context;
	 * the lookup itself uses getPathInfo.
	 */
	public long[] getFileInfo(String szGuid) throws RemoteException, StorageException{
		BluesContext.put(strings[0], "" + szGuid + "");
		return WormStorage2.getInstance().getPathInfo(szGuid);
	}

	public int getServerID() throws RemoteException{
		return WormStorage2.getInstance().getMode();
	}
	
	public String getFilePath(StorageObject intent) throws RemoteException, StorageException{
		BluesContext.put(strings[0], intent.toString());
		return WormStorage2.getInstance().getFileName(intent);
	}

	/**
	 * Records the status under the name StorageObject.getStatus gives for iNewStatus.
	 */
	public boolean changeFileStatus(StorageObject intent, int iNewStatus) throws RemoteException, StorageException{
		BluesContext.put(strings[0], intent.toString() + strings[2] + StorageObject.getStatus(iNewStatus) + "");
		return WormStorage2.getInstance().updateStatus(intent,iNewStatus);
	}

	/**
	 * A String request becomes the file name of a new system-type StorageObject, and any other
	 * request is cast to StorageObject. The size is looked up before the stream opens and stored
	 * on both the object and gdsc, because sendStream writes that length ahead of the data and
	 * copies that many bytes.
	 */
	@Override
	public void getInputStream(GetDataStreamContext gdsc) throws Exception{
		Object request = gdsc.getRequest();
		BluesContext.put(strings[0], request.toString());
		StorageObject intent = null;
		if(request instanceof String){
			intent = new StorageObject(StorageObject.TYPE_SYSTEM);
			intent.setFileName((String)request);
		}else{
			intent = (StorageObject)request;
		}
		long fileSize = WormStorage2.getInstance().getFileSize(intent);
		intent.setFileLength(fileSize);
		gdsc.setStreamLength(fileSize);
		gdsc.setInputStream(WormStorage2.getInstance().getInputStream(intent));
		BluesContext.put(strings[0], request.toString());
	}

	/**
	 * Errors while resolving the stream arise before any reply begins; runtime exceptions pass
	 * through and others become RemoteException. The reply is the length as a long followed by the
	 * data, and the source is closed in finally even if the copy fails.
	 */
	@Override
	public void sendStream(Channel channel) throws IOException, ClassNotFoundException, RemoteException{
	    ObjectInputStream input = channel.createObjectInput();
	    GetDataStreamContext gdsc = (GetDataStreamContext)input.readObject();
	    InputStream inputStream = null;
	    long streamLength = 0;
	    try {
			getInputStream(gdsc);
			inputStream = gdsc.getInputStream();
			streamLength = gdsc.getStreamLength();
		} catch (Exception e) {
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			else
				throw new RemoteException(e.getMessage(), e);
		}
		channel.beginMessage(true);
		try{
			channel.writeLong(streamLength);
			IOUtils.streamCopier(inputStream, channel.getOutput(), BluesProtocol.BUFFER_SIZE, streamLength, false);	
		}catch(SocketException e){
			throw e;
		}finally{
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}
	
	/**
	 * If getOutputStream fails, the output is closed with errors ignored, recoverFailure deletes
	 * the object, and the exception is rethrown. Otherwise data is copied only when the declared
	 * length is within maxFileSize; a length of -1 passes that check and copies with a
	 * Long.MAX_VALUE limit.
	 */
	@Override
	public void receiveStream(Channel channel) throws IOException, ClassNotFoundException, RemoteException {
	    ObjectInputStream input = channel.createObjectInput();
	    PutDataStreamContext pdsc = (PutDataStreamContext)input.readObject();
	    OutputStream outputStream = null;
	    long streamLength = -1;
	    
	    // Stays true unless the copy and the length check both succeed, so the finally block
	    // deletes the object on every exception, SocketException included.
	    boolean failed = true;
	    try{
	        getOutputStream(pdsc);
			outputStream = pdsc.getOutputStream();
			streamLength = pdsc.getStreamLength();
	    }catch(Exception e){
	    	try{
	    		pdsc.closeOutputStream();
	    	}catch(Throwable ignored){}
	    	recoverFailure(pdsc);
			if (e instanceof RuntimeException)
				throw (RuntimeException)e;
			else
				throw new RemoteException(e.getMessage(), e);
	    }

	    try{
			if (streamLength <= maxFileSize) {
				// A message is begun and finished and the channel marked not busy before any data
				// is read from channel.getInput().
				channel.beginMessage(true);
				channel.finish();
				channel.clearBusy();

				long bytesCopied;
				try {
					bytesCopied = IOUtils.streamCopier(channel.getInput(), outputStream, BluesProtocol.BUFFER_SIZE, streamLength == -1 ? Long.MAX_VALUE : streamLength, false);
				} finally {
					outputStream.close();
				}
				// Example: 1000 bytes declared but 900 copied throws strings[15], and with failed
				// still true recoverFailure runs; with -1 no count check is made.
				if ((bytesCopied != streamLength) && streamLength != -1)
					throw new RemoteException(strings[15]);
			}else
				throw new RemoteException(strings[14] + (float)(maxFileSize / 1024000) + strings[16]);	
			failed = false;
		}catch(SocketException e){
			throw e;
		}finally{
			if (failed) recoverFailure(pdsc);
		}
		// The reply carries pdsc.getReturn(), which getOutputStream set to the object ID as a
		// Long.
		channel.beginMessage(true);
		channel.getObjectOutput().writeObject(pdsc.getReturn());
		channel.finish();
	}
	
	/**
	 * Refuses an empty file header when headers are required. The output always goes to the fixed
	 * temporary file strings[7], opened before the WebDAV connection, so a connect failure leaves
	 * it for receiveStream's closeOutputStream. The stream length, possibly -1, becomes the file
	 * length.
	 */
	@Override
	public void getOutputStream(PutDataStreamContext pdsc) throws Exception {
		System.out.println(strings[3]);
		StorageObject intent = (StorageObject)pdsc.getRequest();

		//요청정보가 오지 않았다면.
		if(intent.getFileHeader().size()==0 && StorageObject.withFileHeader()){
			throw new StorageException(strings[9]);
		}
		
		//Worm Server로는 가짜 File object를 확보하도록 한다. 이 곳으로 streaming이 올 것이다.
		File tempFile = new File(strings[7]);
		pdsc.setOutputStream(new FileOutputStream(tempFile));

		intent.setFileLength(pdsc.getStreamLength());
		
		//현재의 요청정보를 붙인다.
		BluesContext.put(strings[0], intent.toString());
		
		pdsc.setReturn(new Long(intent.getID()));
		System.out.println(strings[8]);
		
		WebdavStorage webdavStorage = null;
		WebdavResource resource = null;
		
		try{
			webdavStorage = new WebdavStorage();
			webdavStorage.connect();
			resource = webdavStorage.getWebdavResource();
		}catch(Exception e){
			e.printStackTrace();
			webdavStorage.disconnect();
			throw e;
		}
		
		// A null resource is only printed; the upload task is still built with it.
		if (resource == null){
			System.out.println(strings[6]);
		}
		
		//upload task를 생성한다.
		System.out.println(strings[4]+WormStorage2.getInstance().getDatePath(intent));
		WormTransferTask task = new WormUploadTask(tempFile, WormStorage2.getInstance().getPathFor(intent), resource);
		task.returnValue = new Long(intent.getID());
		System.out.println(strings[5]);
	}
	
	/**
	 * Any Throwable from the delete is logged and not thrown, so callers in catch and finally
	 * blocks keep their own exception.
	 */
	@Override
	public void recoverFailure(PutDataStreamContext pdsc){
		try{
    		StorageObject intent = (StorageObject)pdsc.getRequest();
			WormStorage2.getInstance().deleteObject(intent);
    	}catch(Throwable e){ 
    		SLogWriter.printStackTrace(e);
    	}
	}

	public StorageObject putLocalStorage(StorageObject fsinfo, String fileName, boolean mode) throws RemoteException, StorageException{
		BluesContext.put(strings[0], fsinfo.toString());
		return WormStorage2.getInstance().setName(fsinfo, fileName, mode);
	}

	/**
	 * move calls copyObject, while renameDirectory calls moveObject.
	 */
	public void move(StorageObject fileList1, StorageObject fileList2) throws RemoteException, StorageException{
		BluesContext.put(strings[0], fileList1.toString());
		WormStorage2.getInstance().copyObject(fileList1, fileList2);
	}

	public boolean renameDirectory(StorageObject fileList1, StorageObject fileList2) throws RemoteException, StorageException{
		BluesContext.put(strings[0], fileList1.toString());
		return WormStorage2.getInstance().moveObject(fileList1, fileList2);
	}
	
	/**
	 * The blob entry methods and checkBlobPathAvailable return fixed values: null, null, false and
	 * an empty string.
	 */
	public ArrayList getBlobEntry(boolean mode, boolean close) throws RemoteException, StorageException{
		return null;
	}
	
	public BLOBEntryInfo getBlobEntry(String fileid, boolean mode, boolean close) throws RemoteException, StorageException{
		return null;
	}
	
	public boolean setBlobEntry(ArrayList list, boolean backup) throws RemoteException, StorageException{
		return false;
	}
	
	public String checkBlobPathAvailable(String path) throws RemoteException, StorageException{
		return "";	
	}

	//헤더의 Size를 구해온다.
	public int getHeaderSize(StorageObject intent) throws RemoteException, StorageException{
		// The header size is taken from WormStorage2.getVersion.
		return WormStorage2.getInstance().getVersion(intent);
	}

	//Header를 요구하면 Header를 넘겨 준다.
	public Properties getHeader(StorageObject intent) throws StorageException{
		return WormStorage2.getInstance().getProperties(intent);
	}
	
	//요청하는 객체의 전체 길이를 구해준다.
	public long getFileSize(StorageObject intent) throws StorageException{
		return WormStorage2.getInstance().getFileSize(intent);
	}

	//요청하는 객체를 준비하고 돌려준다.
	public InputStream getInputStream(StorageObject intent) throws IOException, StorageException, GeneralSecurityException{
		return WormStorage2.getInstance().getInputStream(intent);
	}
	
	/**
	 * The upload target comes from getPathFor, and the object's file name is set to the task's
	 * path before the object becomes the task's result. Any failure, including a failed cast or
	 * connect, becomes RemoteException with strings[12].
	 */
	@Override
	public IDataTransfer put(File file, Object obj) throws RemoteException{
		System.out.println(strings[11]);
		try{
			//Webdav에 접속하기.
			StorageObject intent = (StorageObject)obj;
			WebdavDemo webdav = new WebdavDemo();
			System.out.println(strings[10]);
			webdav.connect();
			WebdavResource resource = (WebdavResource)webdav.getResource();
			WormTransferTask task = new WormUploadTask(file, WormStorage2.getInstance().getPathFor(intent), resource);
			intent.setFileName(task.path);
			task.returnValue = intent;
			
			return task;
		}catch(Exception e){
			throw new RemoteException(strings[12], e);
		}
	}
	
	public IDataTransfer getSystemFile(File file, Object obj) throws RemoteException{
		return null;
	}

	//test
	public String test1(int i, boolean b, double d) throws RemoteException{
		return "";
	}
	public int test2(String s) throws RemoteException{
		return -1;
	}
	public void test3() throws RemoteException{
	}


	//요청하는 객체를 복사해서 돌려준다.
	@Override
	public IDataTransfer get(File file, Object obj) throws RemoteException{
		// Unlike put, the source path comes from getFileName and the task's result is the object
		// ID as a Long.
		System.out.println(strings[13]);
		try{
			StorageObject so = (StorageObject)obj;
			WebdavDemo webdav = new WebdavDemo();
			System.out.println(strings[10]);
			webdav.connect();
			WebdavResource resource = (WebdavResource)webdav.getResource();
			WormTransferTask task = new WormDownloadTask(file, WormStorage2.getInstance().getFileName(so), resource);
			
			task.returnValue = new Long(so.getID());
			return task;
		}catch(Exception e){
			throw new RemoteException(strings[12], e);	
		}
	}

	/**
	 * The stream-based get and put return null without doing any work.
	 */
	@Override
	public IDataTransfer get(OutputStream os, boolean close, Object clientRequest) throws RemoteException{
		return null;
	}

	@Override
	public IDataTransfer put(InputStream is, long size, boolean close, Object clientRequest) throws RemoteException{
		return null;
	}

	public boolean putBLOBExtend(StorageObject[] intents) throws RemoteException{
		return false;
	}
	
	/**
	 * Same scheme as the vaccine classes with other constants: a one-character input is first
	 * XORed with 0x76, then decode XORs each character with a key picked by index % 5.
	 */
	private static char[] toKeyChars(String _1){
		char[] _2 = _1.toCharArray();
		if(_2.length == 1){
			_2[0]^=0x76;
		}
		return _2;
	}
	
	private static String decode(char[] _1){
		for(int _2 = 0, _3 = _1.length; _2 < _3; _2++){
			int i = ((_2) % 5);
			_1[_2]^= (i == 0)?122:(i == 1)?77:(i == 2)?111:(i == 3)?45:118;
		}
		return new String(_1).intern();
	}

}
