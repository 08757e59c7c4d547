package alrarix.storage.server.wormstorage;

import alrarix.blues.BluesContext;
import alrarix.blues.GetDataStreamContext;
import alrarix.blues.IDataTransfer;
import alrarix.blues.PutDataStreamContext;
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

	public static Logger logger3 = LoggerFactory.getLogger(decode(toKeyChars("")), decode(toKeyChars("")));
	
	private String sessionID;
	
	private static long maxFileSize =
		Long.getLong(decode(toKeyChars("")), 200 * 1024 * 1000);
	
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
		logger3.info(decode(toKeyChars("")));

		WormStorage2.setInstance(new WormStorage2());
		SSInfoList.getInstance().load();
		int _1 = Integer.getInteger(decode(toKeyChars("")), 1).intValue();
		logger3.info(decode(toKeyChars(""))+_1);
		WormStorage2.getInstance().setMode(_1);
	}

	public WormStorage(){
	}
	
	public WormStorage(String _1, int _2){
	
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
	
	public void setSessionID(String _1){
		sessionID = _1;
	}	
	
	public SSInfo[] getSSInformations() throws RemoteException{
		return SSInfoList.getInstance().getSSInformations();
	}
	
	public boolean remove(StorageObject _1) throws RemoteException, StorageException{
		BluesContext.put(strings[0], _1.toString());
		return WormStorage2.getInstance().deleteObject(_1);
	}
	
	public boolean SecureDelete(StorageObject _1) throws RemoteException, StorageException{
		BluesContext.put(strings[0], _1.toString());
		return WormStorage2.getInstance().deleteObject(_1);
	}
		
	public boolean remove(StorageObject _1, boolean _2) throws RemoteException, StorageException{
		BluesContext.put(strings[0], _1.toString() + strings[2]+ _2 + "");
		return WormStorage2.getInstance().deleteObject(_1, _2);
	}

	public StorageObject copy(StorageObject _1) throws RemoteException, StorageException{
		BluesContext.put(strings[0], _1.toString());
		return WormStorage2.getInstance().lookupObject(_1);
	}
	
	public StorageObject copy(StorageObject _1, boolean _2) throws RemoteException, StorageException{
		BluesContext.put(strings[0], _1.toString() + strings[2] + _2 + "");
		return WormStorage2.getInstance().lookupObject(_1, _2);
	}
	
	public boolean copy(StorageObject _1, String fileName) throws RemoteException, StorageException{
		BluesContext.put(strings[0], _1.toString());
		return WormStorage2.getInstance().setName(_1, fileName);
	}
	
	public long[] getFileInfo(StorageObject _1) throws RemoteException, StorageException{
		BluesContext.put(strings[0], _1.toString());
		return WormStorage2.getInstance().getObjectInfo(_1);
	}
	
	public long[] getFileInfo(String _1) throws RemoteException, StorageException{
		BluesContext.put(strings[0], "" + _1 + "");
		return WormStorage2.getInstance().getPathInfo(_1);
	}

	public int getServerID() throws RemoteException{
		return WormStorage2.getInstance().getMode();
	}
	
	public String getFilePath(StorageObject _1) throws RemoteException, StorageException{
		BluesContext.put(strings[0], _1.toString());
		return WormStorage2.getInstance().getFileName(_1);
	}

	public boolean changeFileStatus(StorageObject _1, int _2) throws RemoteException, StorageException{
		BluesContext.put(strings[0], _1.toString() + strings[2] + StorageObject.getStatus(_2) + "");
		return WormStorage2.getInstance().updateStatus(_1,_2);
	}

	@Override
	public void getInputStream(GetDataStreamContext gdsc) throws Exception{
		Object _obj = gdsc.getRequest();
		BluesContext.put(strings[0], _obj.toString());
		StorageObject _2 = null;
		if(_obj instanceof String){
			_2 = new StorageObject((byte) 16);
			_2.setFileName((String)_obj);
		}else{
			_2 = (StorageObject)_obj;
		}
		long _3 = WormStorage2.getInstance().getFileSize(_2);
		_2.setFileLength(_3);
		gdsc.setStreamLength(_3);
		gdsc.setInputStream(WormStorage2.getInstance().getInputStream(_2));
		BluesContext.put(strings[0], _obj.toString());
	}

	@Override
	public void sendStream(Channel _1) throws IOException, ClassNotFoundException, RemoteException{
		final int _2 = 1024*64;
	    ObjectInputStream _3 = _1.createObjectInput();
	    GetDataStreamContext gdsc = (GetDataStreamContext)_3.readObject();
	    InputStream _4 = null;
	    long _5 = 0;
	    try {
			getInputStream(gdsc);
			_4 = gdsc.getInputStream();
			_5 = gdsc.getStreamLength();
		} catch (Exception e) {
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			else
				throw new RemoteException(e.getMessage(), e);
		}
		_1.beginMessage(true);
		try{
			_1.writeLong(_5);
			IOUtils.streamCopier(_4, _1.getOutput(), _2, _5, false);	
		}catch(SocketException e){
			throw e;
		}finally{
			if (_4 != null) {
				_4.close();
			}
		}
	}
	
	@Override
	public void receiveStream(Channel _1) throws IOException, ClassNotFoundException, RemoteException {
		final int _2 = 1024*64;
	    ObjectInputStream _3 = _1.createObjectInput();
	    PutDataStreamContext _4 = (PutDataStreamContext)_3.readObject();
	    OutputStream _5 = null;
	    long _6 = -1;
	    
	    boolean _7 = true;
	    try{
	        getOutputStream(_4);
			_5 = _4.getOutputStream();
			_6 = _4.getStreamLength();
	    }catch(Exception e){
	    	try{
	    		if (_5 != null)
	    			_5.close();
	    	}catch(Throwable _t){}
	    	recoverFailure(_4);
			if (e instanceof RuntimeException)
				throw (RuntimeException)e;
			else
				throw new RemoteException(e.getMessage(), e);
	    }

	    try{
			if (_6 <= maxFileSize) {
				_1.beginMessage(true);
				_1.finish();
				_1.clearBusy();

				long _8;
				try {
					_8 = IOUtils.streamCopier(_1.getInput(), _5, _2, _6 == -1 ? Long.MAX_VALUE : _6, false);
				} finally {
					_5.close();
				}
				if ((_8 != _6) && _6 != -1)
					throw new RemoteException(strings[15]);
			}else
				throw new RemoteException(strings[14] + (float)(maxFileSize / 1024000) + strings[16]);	
			_7 = false;
		}catch(SocketException e){
			throw e;
		}finally{
			if (_7) recoverFailure(_4);
		}
		_1.beginMessage(true);
		_1.getObjectOutput().writeObject(_4.getReturn());
		_1.finish();
	}
	
	@Override
	public void getOutputStream(PutDataStreamContext pdsc) throws Exception {
		System.out.println(strings[3]);
		StorageObject _2 = (StorageObject)pdsc.getRequest();

		//요청정보가 오지 않았다면.
		if(_2.getFileHeader().size()==0 && StorageObject.withFileHeader()){
			throw new StorageException(strings[9]);
		}
		
		//Worm Server로는 가짜 File object를 확보하도록 한다. 이 곳으로 streaming이 올 것이다.
		File _3 = new File(strings[7]);
		pdsc.setOutputStream(new FileOutputStream(_3));

		_2.setFileLength(pdsc.getStreamLength());
		
		//현재의 요청정보를 붙인다.
		BluesContext.put(strings[0], _2.toString());
		
		pdsc.setReturn(new Long(_2.getID()));
		System.out.println(strings[8]);
		
		WebdavStorage webdavStorage = null;
		WebdavResource _r = null;
		
		try{
			webdavStorage = new WebdavStorage();
			webdavStorage.connect();
			_r = webdavStorage.getWebdavResource();
		}catch(Exception e){
			e.printStackTrace();
			webdavStorage.disconnect();
		}
		
		if (_r == null){
			System.out.println(strings[6]);
		}
		
		//upload task를 생성한다.
		System.out.println(strings[4]+WormStorage2.getInstance().getDatePath((StorageObject)_2));
		WormTransferTask _11 = new WormUploadTask(_3, WormStorage2.getInstance().getPathFor((StorageObject)_2), _r);
		_11.returnValue = new Long(_2.getID());
		System.out.println(strings[5]);
	}
	
	@Override
	public void recoverFailure(PutDataStreamContext pdsc){
		try{
    		StorageObject _obj = (StorageObject)pdsc.getRequest();
			WormStorage2.getInstance().deleteObject(_obj);
    	}catch(Throwable e){ 
    		SLogWriter.printStackTrace(e);
    	}
	}

	public StorageObject putLocalStorage(StorageObject fsinfo, String fileName, boolean mode) throws RemoteException, StorageException{
		BluesContext.put(strings[0], fsinfo.toString());
		return WormStorage2.getInstance().setName(fsinfo, fileName, mode);
	}

	public void move(StorageObject fileList1, StorageObject fileList2) throws RemoteException, StorageException{
		BluesContext.put(strings[0], fileList1.toString());
		WormStorage2.getInstance().copyObject(fileList1, fileList2);
	}

	public boolean renameDirectory(StorageObject fileList1, StorageObject fileList2) throws RemoteException, StorageException{
		BluesContext.put(strings[0], fileList1.toString());
		return WormStorage2.getInstance().moveObject(fileList1, fileList2);
	}
	
	public ArrayList getBlobEntry(boolean mode, boolean close) throws RemoteException, StorageException{
		return null;
	}
	
	public BLOBEntryInfo getBlobEntry(String fileid, boolean mode, boolean close) throws RemoteException, StorageException{
		return null;
	}
	
	public boolean setBlobEntry(ArrayList _1, boolean backup) throws RemoteException, StorageException{
		return false;
	}
	
	public String checkBlobPathAvailable(String path) throws RemoteException, StorageException{
		return "";	
	}

	//헤더의 Size를 구해온다.
	public int getHeaderSize(StorageObject _1) throws RemoteException, StorageException{
		return WormStorage2.getInstance().getVersion(_1);
	}

	//Header를 요구하면 Header를 넘겨 준다.
	public Properties getHeader(StorageObject _1) throws StorageException{
		return WormStorage2.getInstance().getProperties(_1);
	}
	
	//요청하는 객체의 전체 길이를 구해준다.
	public long getFileSize(StorageObject _1) throws StorageException{
		return WormStorage2.getInstance().getFileSize(_1);
	}

	//요청하는 객체를 준비하고 돌려준다.
	public InputStream getInputStream(StorageObject _1) throws IOException, StorageException, GeneralSecurityException{
		return WormStorage2.getInstance().getInputStream(_1);
	}
	
	@Override
	public IDataTransfer put(File file, Object obj) throws RemoteException{
		System.out.println(strings[11]);
		try{
			//Webdav에 접속하기.
			StorageObject _2 = (StorageObject)obj;
			WebdavDemo _4 = new WebdavDemo();
			System.out.println(strings[10]);
			_4.connect();
			WebdavResource _r = (WebdavResource)_4.getResource();
			WormTransferTask _11 = new WormUploadTask(file, WormStorage2.getInstance().getPathFor((StorageObject)_2), _r);
			_2.setFileName(_11.path);
			_11.returnValue = _2;
			
			return _11;
		}catch(Exception _2){
			throw new RemoteException(strings[12], _2);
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
		System.out.println(strings[13]);
		try{
			StorageObject so = (StorageObject)obj;
			WebdavDemo _4 = new WebdavDemo();
			System.out.println(strings[10]);
			_4.connect();
			WebdavResource _r = (WebdavResource)_4.getResource();
			WormTransferTask _11 = new WormDownloadTask(file, WormStorage2.getInstance().getFileName((StorageObject)obj), _r);
			
			_11.returnValue = new Long(so.getID());
			return _11;
		}catch(Exception _5){
			throw new RemoteException(strings[12], _5);	
		}
	}

	@Override
	public IDataTransfer get(OutputStream _1, boolean bar, Object _2) throws RemoteException{
		return null;
	}

	@Override
	public IDataTransfer put(InputStream _1, long size, boolean bar, Object _2) throws RemoteException{
		return null;
	}

	public boolean putBLOBExtend(StorageObject[] _1) throws RemoteException{
		return false;
	}
	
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
