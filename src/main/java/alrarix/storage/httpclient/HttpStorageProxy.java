/*
 * Carries out RIStorage operations over HTTP. It builds servlet URLs from a StorageObject and
 * sends them through Apache Commons HttpClient to a fixed host and port. Each instance wraps its
 * own HttpClient around one static multithreaded connection manager. It copies its current session
 * ID into each StorageObject before building that object's URL, so setSessionID must come before
 * the calls that should carry it. Uploads first send a HEAD request to the route servlet, which
 * may move them to another host and port; downloads return an HttpGetDataTransfer, and small
 * queries go through HttpCallMethod.
 */
package alrarix.storage.httpclient;

import alrarix.blues.IDataTransfer;
import alrarix.storage.BLOBEntryInfo;
import alrarix.storage.SSInfo;
import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;
import alrarix.storage.blobextend.BLOBExtendImpl;
import alrarix.storage.server.RIStorage;
import alrarix.storage.servlet.StorageServletConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.MultipartPostMethod;

/**
 * 스토리지 서블릿에 HTTP 로 접속하는 RIStorage 구현이다.
 */
public class HttpStorageProxy implements RIStorage {

	/**
	 * Shared by every instance through the HttpClient each one creates, so connections are pooled
	 * across all proxies in the JVM; it is created once, in the static block.
	 */
	protected static MultiThreadedHttpConnectionManager connectionManager;

	/**
	 * Together with the port, this is the target of every request except uploads, which may be
	 * sent to another host after the route check.
	 */
	private String m_szHostName = "";
	private int m_nPort = 0;
	private String m_szProtocol = "";
	/**
	 * Copied into each StorageObject when a method runs; it stays empty until setSessionID is
	 * called.
	 */
	private String m_szSessionID = "";
	/**
	 * Passed to every transfer and call object this class creates, so they all draw sockets from
	 * the shared pool.
	 */
	protected HttpClient m_httpClient;

	// string table
	private final static String[] encodedStrings = { xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")) };

	static {
		// Runs once per class load; instances read this manager but never replace it.
		connectionManager = new MultiThreadedHttpConnectionManager();
	}

	/**
	 * @param hostName = String (host 명)
	 * @param port = int (port 번호)
	 */
	public HttpStorageProxy(String hostName, int port) {
		super();
		this.m_szHostName = hostName;
		this.m_nPort = port;
		// Each proxy gets its own client, but the sockets still come from the shared manager.
		this.m_httpClient = new HttpClient(connectionManager);
	}

	/**
	 * Returns a fixed constant; no server is contacted.
	 */
	public long getServiceID() {
		return 1L;
	}

	public String getSessionID() {
		return this.m_szSessionID;
	}

	/**
	 * Affects only requests built after this call, because each method copies the value at the
	 * moment it runs.
	 */
	public void setSessionID(String sessionID) {
		this.m_szSessionID = sessionID;
	}

	/**
	 * 처음 접속한 URL 이 라우터 서블릿이므로, 라우터 서블릿이 다른 시스템으로 보내라고 했을 경우 그 시스템으로 전송한다. <BR>
	 * 먼저 Head 만 호출하여 서블릿 상태를 체크한다.
	 * 
	 * @param 파일 객체 파일 객체이다. HttpPutDataTransfer 에서 사용하기 위해 사용된다.
	 * @param Object 스토리지 오브젝트 - 스토리지 핸들링을 지원 하는 정보를 포함하고 있다.
	 * @return IDataTransfer = 처리 연산자
	 */
	public IDataTransfer put(File file, Object storageItem) throws RemoteException {

		// This cast sits outside the try, so a non-StorageObject argument escapes as
		// ClassCastException rather than UnexpectedException; the caller's object is also changed
		// by the next line.
		StorageObject storageObject = (StorageObject) storageItem;
		storageObject.setSessionID(this.m_szSessionID);

		// Defaults used when the route servlet does not ask for a redirect.
		String szRouterHostName = this.m_szHostName;
		int nRouterPort = this.m_nPort;

		try {
			// 리디렉션을 위한 길을 탐색한다.
			HeadMethod routePost = new HeadMethod(StorageObject.getRouteServletURL(
					m_szHostName, m_nPort, m_szSessionID));

			try {
				m_httpClient.executeMethod(routePost);
				// Only a 501 reply counts as a redirect; any other status leaves the original host
				// and port. Example: a 501 carrying header entry 6 = nodeB and entry 3 = 8081
				// sends the upload to nodeB:8081.
				if (routePost.getStatusCode() == HttpStatus.SC_NOT_IMPLEMENTED) {
					// If the host header is absent, the redirect is ignored and only message entry
					// 4 is printed.
					if (routePost.getResponseHeader(encodedStrings[6]) != null) {
						szRouterHostName = routePost.getResponseHeader(encodedStrings[6])
								.getValue();
						// A non-numeric port value raises NumberFormatException, which the outer
						// catch wraps as UnexpectedException.
						nRouterPort = Integer.parseInt(routePost.getResponseHeader(
								encodedStrings[3]).getValue());
						System.out.println(szRouterHostName + encodedStrings[2]
								+ nRouterPort);
					} else {
						System.out.println(encodedStrings[4]);
					}
				}
			} finally {
				// Returns the HEAD connection to the pool before the upload request is built,
				// whether or not the check succeeded.
				routePost.releaseConnection();
			}

			/**
			 * post 작업을 통하여 파일을 전송한다 Multipart/Formdata 를 통해 파일 정보를 전송한다.
			 */
			MultipartPostMethod postMethod = new MultipartPostMethod(storageObject.getCustomURL(
					szRouterHostName, nRouterPort, StorageObject.BLOB_SERVLET_PUT_METHOD,
					true, encodedStrings[1], storageObject.getFileName(),
					storageObject.getFileHeader()));

			// The post method is only built here, not executed; it is handed with the shared
			// client to the returned HttpPutDataTransfer.
			return new HttpPutDataTransfer(m_httpClient, file, postMethod);

		} catch (Exception e) {
			// Any failure, such as a failed HEAD or a bad redirect port, reaches the caller as
			// UnexpectedException with message entry 5 and the original cause.
			throw new UnexpectedException(encodedStrings[5], e);
		}
	}

	/**
	 * 먼저 라우터 서블릿에 Head 만 호출하여 서블릿 상태를 체크한 뒤 파일을 전송한다.
	 * 
	 * @param InputStream 파일 스트림 객체 스트림을 통하여 파일 데이터를 전송한다.
	 * @param long 파일 사이즈 파일 사이즈를 지정한다.
	 * @param boolean 쓰레드 변동 플래그
	 * @param Object 스토리지 오브젝트 - 스토리지 핸들링을 지원하는 정보를 포함하고 있다.
	 * @return IDataTransfer = 처리 연산자
	 */

	public IDataTransfer put(InputStream in, long streamSize, boolean bVarThread,
			Object storageObject) throws RemoteException {

		// This follows the same route check as the File variant, but a 501 reply is read without
		// checking for the host header; if either header is missing, the resulting exception is
		// wrapped by the catch below.
		final StorageObject so = (StorageObject) storageObject;
		so.setSessionID(this.m_szSessionID);

		String szRouterHostName = this.m_szHostName;
		int nRouterPort = this.m_nPort;

		HeadMethod routePost = new HeadMethod(StorageObject.getRouteServletURL(
				m_szHostName, m_nPort, m_szSessionID));

		try {
			m_httpClient.executeMethod(routePost);
			if (routePost.getStatusCode() == HttpStatus.SC_NOT_IMPLEMENTED) {
				szRouterHostName = routePost.getResponseHeader(
						encodedStrings[6]).getValue();
				nRouterPort = Integer
						.parseInt(routePost.getResponseHeader(encodedStrings[3])
								.getValue());
				System.out.println(szRouterHostName + encodedStrings[2] + nRouterPort);
			}
			final MultipartPostMethod postMethod = new MultipartPostMethod(so.getCustomURL(
					szRouterHostName, nRouterPort, StorageObject.BLOB_SERVLET_PUT_METHOD, true,
					encodedStrings[1], so.getFileName(), so.getFileHeader()));
			return new HttpPutDataTransfer(m_httpClient, in, streamSize,
					bVarThread, postMethod);
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[5], e);
		} finally {
			// Released in the outer finally, so the HEAD connection goes back only after the post
			// method has been built or the call has failed.
			if (routePost != null)
				routePost.releaseConnection();
		}
	}

	/**
	 * @param 파일 객체 파일 객체이다. HttpGetDataTransfer 에서 사용하기 위해 사용된다.
	 * @param Object 스토리지 오브젝트 - 스토리지 핸들링을 지원 하는 정보를 포함하고 있다.
	 * @return IDataTransfer = 처리 연산자
	 */

	public IDataTransfer get(File file, Object storageItem) throws RemoteException {
		try {

			// The cast is inside the try here, so a wrong argument type is wrapped as
			// UnexpectedException, unlike in put.
			StorageObject storageObject = (StorageObject) storageItem;
			storageObject.setSessionID(this.m_szSessionID);

			/**
			 * get 작업을 통하여 파일을 다운로드 받는다.
			 */
			GetMethod get = new GetMethod(storageObject.getCustomURL(m_szHostName,
					m_nPort, StorageObject.BLOB_SERVLET_GET_METHOD, true,
					encodedStrings[1], storageObject.getFileName(), storageObject
							.getFileHeader()));

			/**
			 * 호출자에게 IDataTransfer 객체를 넘겨준다.
			 */
			return new HttpGetDataTransfer(m_httpClient, file, get);

		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[5], e);
		}

	}

	/**
	 * Uses the caller's URL as given: no session ID or StorageObject is involved, and downloads
	 * skip the route check just as the other get methods do.
	 */
	public IDataTransfer get(String szHttpURL, File file) throws RemoteException {
		try {
			GetMethod get = new GetMethod(szHttpURL);

			/**
			 * 호출자에게 IDataTransfer 객체를 넘겨준다.
			 */
			return new HttpGetDataTransfer(m_httpClient, file, get);

		} catch (Exception e) {
			// Any exception from building the request is wrapped with message entry 5.
			throw new UnexpectedException(encodedStrings[5], e);
		}
	}

	/**
	 * IDataTransfer 인터페이스를 구현한 클래스의 인스턴스를 반환한다.
	 * 
	 * @param OutputStream
	 * @param boolean
	 * @param Object
	 * @return IDataTransfer
	 * @throws RemoteException
	 */

	public IDataTransfer get(OutputStream out, boolean bProgressEventEnable,
			Object storageItem) throws RemoteException {
		try {

			StorageObject storageObject = (StorageObject) storageItem;
			storageObject.setSessionID(this.m_szSessionID);

			/**
			 * get 작업을 통하여 파일을 다운로드 받는다.
			 */
			GetMethod get = new GetMethod(storageObject.getCustomURL(m_szHostName,
					m_nPort, StorageObject.BLOB_SERVLET_GET_METHOD, true,
					encodedStrings[1], storageObject.getFileName(), storageObject
							.getFileHeader()));

			/**
			 * 호출자에게 IDataTransfer 객체를 넘겨준다.
			 */
			return new HttpGetDataTransfer(m_httpClient, out, bProgressEventEnable,
					get);

		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[5], e);
		}
	}

	/**
	 * Delegates to the BLOBExtendImpl singleton without any HTTP request, and the session ID is
	 * not applied to the items.
	 */
	public boolean putBLOBExtend(StorageObject[] blobItems) throws RemoteException {
		try {
			return BLOBExtendImpl.getInstance().extend(blobItems);
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[5], e);
		}
	}

	/**
	 * 길이 0 인 SSInfo 배열을 반환한다.
	 */
	public SSInfo[] getSSInformations() throws RemoteException {
		return new SSInfo[0];
	}

	/**
	 * Plain copy with the PDF flag off.
	 */
	public StorageObject copy(StorageObject oldStorageObject)
			throws RemoteException, StorageException {
		return this.copy(oldStorageObject, false);
	}

	public StorageObject copy(StorageObject oldStorageObject, boolean bPdfCopy)
			throws RemoteException, StorageException {

		oldStorageObject.setSessionID(this.m_szSessionID);

		// Adds the PDF-copy flag, valued with entry 7, to the caller's own file header, so the
		// flag stays on that object after the call returns.
		if (bPdfCopy) {
			oldStorageObject.addFileHeaderItem(
					StorageServletConstants.METHOD_PARAM_PDF_COPY,
					encodedStrings[7]);
		}

		// Typed as HttpMethod so the finally block can release it whatever HttpCallMethod does.
		HttpMethod copy = new GetMethod(oldStorageObject.getCustomURL(m_szHostName,
				m_nPort, StorageObject.BLOB_SERVLET_COPY_METHOD, true,
				encodedStrings[1], oldStorageObject.getFileName(), oldStorageObject
						.getFileHeader()));

		// There is no catch here: whatever execute throws reaches the caller unchanged, and the
		// connection is released in either case.
		try {
			return (StorageObject) new HttpCallMethod(oldStorageObject,
					StorageObject.BLOB_SERVLET_COPY_METHOD, m_httpClient, copy)
					.execute();

		} finally {
			copy.releaseConnection();
		}
	}

	public boolean changeFileStatus(StorageObject oldStorageObject, int nNewStatus)
			throws RemoteException, StorageException {

		oldStorageObject.setSessionID(this.m_szSessionID);

		// These properties replace the object's own file header in the URL. Example: nNewStatus 3
		// is sent as the string "3" under METHOD_PARAM_NEW_FILE_STATUS.
		Properties props = new Properties();
		props.put(StorageServletConstants.METHOD_PARAM_NEW_FILE_STATUS, String
				.valueOf(nNewStatus));

		GetMethod copy = new GetMethod(oldStorageObject.getCustomURL(m_szHostName,
				m_nPort, StorageObject.BLOB_SERVLET_CHANGE_STATUS_METHOD, true,
				encodedStrings[1], oldStorageObject.getFileName(), props));

		// The reply object from HttpCallMethod is cast to Boolean and unboxed.
		return ((Boolean) new HttpCallMethod(oldStorageObject,
				StorageObject.BLOB_SERVLET_CHANGE_STATUS_METHOD, m_httpClient,
				copy).execute()).booleanValue();
	}

	public IDataTransfer getSystemFile(File file, Object szSystemFileName)
			throws RemoteException {

		try {
			/**
			 * get 작업을 통하여 파일을 다운로드 받는다.
			 */
			StorageObject storageObject = new StorageObject(StorageObject.TYPE_SYSTEM);
			// A fresh system-type object is built from the name alone, so the argument must be a
			// String; any other type fails this cast inside the try and is wrapped.
			storageObject.setFileName((String) szSystemFileName);
			storageObject.setSessionID(this.m_szSessionID);

			GetMethod get = new GetMethod(storageObject.getCustomURL(m_szHostName,
					m_nPort, StorageObject.BLOB_SERVLET_GET_SYSTEM_FILE_METHOD,
					true, encodedStrings[1], storageObject.getFileName(),
					storageObject.getFileHeader()));

			/**
			 * 호출자에게 IDataTransfer 객체를 넘겨준다.
			 */
			return new HttpGetDataTransfer(m_httpClient, file, get);

		} catch (Exception e) {
			// Prints the stack trace before wrapping; no other method in this class does that.
			e.printStackTrace();
			throw new UnexpectedException(encodedStrings[5], e);
		}

	}

	/**
	 * Follows the same pattern as getFileSize and getFilePath: build a GET for one servlet method,
	 * run it through HttpCallMethod, then cast the reply.
	 */
	public int getHeaderSize(StorageObject storageObject) throws RemoteException,
			StorageException {
		storageObject.setSessionID(this.m_szSessionID);

		GetMethod copy = new GetMethod(storageObject.getCustomURL(m_szHostName,
				m_nPort, StorageObject.BLOB_SERVLET_GET_HEADER_SIZE_METHOD, true,
				encodedStrings[1], storageObject.getFileName(), storageObject
						.getFileHeader()));

		return ((Integer) new HttpCallMethod(storageObject,
				StorageObject.BLOB_SERVLET_GET_HEADER_SIZE_METHOD, m_httpClient, copy)
				.execute()).intValue();
	}

	public long getFileSize(StorageObject storageObject) throws RemoteException,
			StorageException {
		storageObject.setSessionID(this.m_szSessionID);

		GetMethod copy = new GetMethod(storageObject.getCustomURL(m_szHostName,
				m_nPort, StorageObject.BLOB_SERVLET_GET_FILE_SIZE_METHOD, true,
				encodedStrings[1], storageObject.getFileName(), storageObject
						.getFileHeader()));

		// Unboxed as long, so the reply must be a Long for the cast to succeed.
		return ((Long) new HttpCallMethod(storageObject,
				StorageObject.BLOB_SERVLET_GET_FILE_SIZE_METHOD, m_httpClient, copy)
				.execute()).longValue();
	}

	public String getFilePath(StorageObject storageObject) throws RemoteException,
			StorageException {
		storageObject.setSessionID(this.m_szSessionID);

		GetMethod copy = new GetMethod(storageObject.getCustomURL(m_szHostName,
				m_nPort, StorageObject.BLOB_SERVLET_GET_FILE_PATH_METHOD, true,
				encodedStrings[1], storageObject.getFileName(), storageObject
						.getFileHeader()));

		return (String) new HttpCallMethod(storageObject,
				StorageObject.BLOB_SERVLET_GET_FILE_PATH_METHOD, m_httpClient, copy)
				.execute();

	}

	/**
	 * Copying to another storage key is not offered over HTTP; this overload always throws with
	 * message entry 0.
	 */
	public boolean copy(StorageObject storageObject, String destSgKey)
			throws RemoteException, StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	public boolean remove(final StorageObject storageObject) throws RemoteException,
			StorageException {

		storageObject.setSessionID(this.m_szSessionID);

		// The URL carries the object's current file header, including any flags added to it
		// earlier, such as by copy with bPdfCopy.
		GetMethod copy = new GetMethod(storageObject.getCustomURL(m_szHostName,
				m_nPort, StorageObject.BLOB_SERVLET_REMOVE_METHOD, true,
				encodedStrings[1], storageObject.getFileName(), storageObject
						.getFileHeader()));

		return ((Boolean) new HttpCallMethod(storageObject,
				StorageObject.BLOB_SERVLET_REMOVE_METHOD, m_httpClient, copy)
				.execute()).booleanValue();

	}

	/**
	 * Sends the same REMOVE_METHOD request as remove(StorageObject) and returns its Boolean
	 * result.
	 */
	public boolean SecureDelete(StorageObject storageObject) throws RemoteException,
			StorageException {

		storageObject.setSessionID(this.m_szSessionID);

		GetMethod copy = new GetMethod(storageObject.getCustomURL(m_szHostName,
				m_nPort, StorageObject.BLOB_SERVLET_REMOVE_METHOD, true,
				encodedStrings[1], storageObject.getFileName(), storageObject
						.getFileHeader()));

		return ((Boolean) new HttpCallMethod(storageObject,
				StorageObject.BLOB_SERVLET_REMOVE_METHOD, m_httpClient, copy)
				.execute()).booleanValue();

	}

	public boolean remove(StorageObject storageObject, boolean bPdfRemove)
			throws RemoteException, StorageException {
		// false falls back to the ordinary remove; only true uses the PDF remove method.
		if (!bPdfRemove)
			return this.remove(storageObject);
		storageObject.setSessionID(this.m_szSessionID);

		GetMethod copy = new GetMethod(storageObject.getCustomURL(m_szHostName,
				m_nPort, StorageObject.BLOB_SERVLET_REMOVE_PDF_METHOD, true,
				encodedStrings[1], storageObject.getFileName(), storageObject
						.getFileHeader()));

		return ((Boolean) new HttpCallMethod(storageObject,
				StorageObject.BLOB_SERVLET_REMOVE_PDF_METHOD, m_httpClient, copy)
				.execute()).booleanValue();
	}

	/**
	 * Always throws RemoteException with message entry 0, like every other unsupported operation
	 * below.
	 */
	public long[] getFileInfo(StorageObject storageObject) throws RemoteException,
			StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	/**
	 * The path form is refused the same way; no request is sent.
	 */
	public long[] getFileInfo(String physicalPath) throws RemoteException,
			StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	/**
	 * Returns a fixed zero; no server is contacted.
	 */
	public int getServerID() throws RemoteException {
		return 0;
	}

	public StorageObject putLocalStorage(StorageObject destStorageObject,
			String szLocalPath, boolean bEncrypts) throws RemoteException,
			StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	/**
	 * Fails before touching either object, so neither one receives the session ID.
	 */
	public void move(StorageObject north, StorageObject south)
			throws RemoteException, StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	public boolean renameDirectory(StorageObject northDirectory,
			StorageObject southDirectory) throws RemoteException, StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	/**
	 * Neither blob-entry query is served by this proxy; both throw before any request is built.
	 */
	public java.util.ArrayList getBlobEntry(boolean bEncoded, boolean bHideDefault)
			throws RemoteException, StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	public BLOBEntryInfo getBlobEntry(String szBlobDirID, boolean bEncoded,
			boolean bHideDefault) throws RemoteException, StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	/**
	 * The entries list is not read before the exception is thrown.
	 */
	public boolean setBlobEntry(ArrayList blobEntries, boolean bEncoded)
			throws RemoteException, StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	public String checkBlobPathAvailable(String szCheckPath) throws RemoteException,
			StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	/**
	 * Headers cannot be fetched here; callers needing file data must use a get method instead.
	 */
	public Properties getHeader(final StorageObject storageObject)
			throws RemoteException, StorageException {
		throw new RemoteException(encodedStrings[0]);
	}

	/**
	 * Declared to throw IOException, of which RemoteException is a subclass, so the same message
	 * entry 0 can be thrown.
	 */
	public InputStream getInputStream(final StorageObject storageObject)
			throws IOException, StorageException, GeneralSecurityException {
		throw new RemoteException(encodedStrings[0]);
	}

	/**
	 * Like test2 and test3, this only throws; its arguments are never read.
	 */
	public String test1(int i, boolean b, double d)
			throws RemoteException {
		throw new RemoteException(encodedStrings[0]);
	}

	public int test2(String s) throws RemoteException {
		throw new RemoteException(encodedStrings[0]);
	}

	public void test3() throws RemoteException {
		throw new RemoteException(encodedStrings[0]);
	}

	// first decoding step: single-character strings get their first char xor'ed with 0x54
	private static char[] toXorChars(String szText) {

		// toCharArray returns a new array, so xorDecode may change it in place without affecting
		// the source string.
		char[] obj = szText.toCharArray();

		// Only a one-character string gets this extra step, and longer strings pass through
		// unchanged. After xorDecode, such a character has been XORed with 0x54 and then with 4, a
		// net XOR of 0x50.
		if (obj.length == 1)
			obj[0] ^= 0x54;

		return obj;
	}

	// second decoding step: xor each char with a 5-byte repeating key
	private static String xorDecode(char[] szText) {
		char[] obj = szText;
		for (int i = 0; i < obj.length; i++) {
			int j;
			// The key position follows the char index modulo 5, so index 7 uses position 2 and is
			// XORed with 92.
			switch (i % 5) {
			case 0:
				j = 4;
				break;
			case 1:
				j = 48;
				break;
			case 2:
				j = 92;
				break;
			case 3:
				j = 44;
				break;
			default:
				j = 84;
				break;
			}
			obj[i] = (char) (obj[i] ^ j);
		}

		// Interned, so equal decoded strings share one instance.
		return (new String(obj)).intern();
	}

}
