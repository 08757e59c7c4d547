/*
 * Client-side stub that carries out each RIStorage operation on a remote storage server by passing
 * a reflective Method handle and a boxed argument array to the inherited ServiceObject.invoke. The
 * handles are looked up once, in a static initializer, on RIStorage by name and exact parameter
 * types, so overloads such as copy, remove, getFileInfo and getBlobEntry each get a distinct
 * handle. Each stub casts or unboxes the reply, rethrows runtime exceptions and its declared
 * exceptions unchanged, and wraps any other exception in UnexpectedException. getSystemFile uses
 * the inherited transfer call instead of a handle. The method names and the wrapper message come
 * from two private helpers that XOR characters against a repeating pattern.
 */
package alrarix.storage.server;

import alrarix.blues.IDataTransfer;
import alrarix.blues.orb.BluesProtocol;
import alrarix.blues.orb.ServiceObject;
import alrarix.blues.orb.tcp.ConnectionPool;
import alrarix.storage.BLOBEntryInfo;
import alrarix.storage.SSInfo;
import alrarix.storage.StorageException;
import alrarix.storage.StorageObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Properties;

public class StorageProxy extends ServiceObject implements RIStorage {
	/**
	 * Reflective handles into RIStorage, one per operation and overload; they are static, so every
	 * proxy instance shares them once the class is loaded.
	 */
	private static Method method_getSSInformations;

	private static Method method_copy1;

	private static Method method_copy2;

	private static Method method_copy3;

	private static Method method_remove1;

	private static Method method_SecureDelete;

	private static Method method_remove2;

	private static Method method_getFileInfo1;

	private static Method method_getFileInfo2;

	private static Method method_getServerID;

	private static Method method_putBLOBExtend;

	private static Method method_getFilePath;

	private static Method method_changeFileStatus;

	private static Method method_putLocalStorage;

	private static Method method_move;

	private static Method method_renameDirectory;

	private static Method method_getBlobEntry1;

	private static Method method_getBlobEntry2;

	private static Method method_setBlobEntry;

	private static Method method_checkBlobPathAvailable;

	private static Method method_getHeaderSize;

	private static Method method_getHeader;

	private static Method method_getFileSize;

	private static Method method_getInputStream;

	private static Method method_test1;

	private static Method method_test2;

	private static Method method_test3;

	/**
	 * Held only for callers through getSessionID and setSessionID; the stubs below do not read it.
	 */
	private String m_szSessionID;

	/**
	 * Index 0 is the message for every UnexpectedException raised below, and index 1 is the
	 * argument test2 sends; both are built at class load by toKeyChars then decode, before the
	 * static block runs.
	 */
	private static final String[] encodedStrings = {
			decode(toKeyChars("")),
			decode(toKeyChars("")) };

	static {
		// getMethod needs the exact declared parameter types, so primitive parameters must be
		// looked up as boolean.class, int.class or double.class; the wrapper classes would not
		// match and would throw NoSuchMethodException.
		try {
			method_getSSInformations = RIStorage.class
					.getMethod(decode(toKeyChars("")));
			method_copy1 = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class);
			// Differs from method_copy1 only by the trailing boolean parameter; the parameter list
			// alone picks which overload this handle binds to.
			method_copy2 = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class,
					boolean.class);
			method_copy3 = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class,
					String.class);
			method_remove1 = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class);
			method_SecureDelete = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class);
			method_remove2 = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class,
					boolean.class);
			method_getFileInfo1 = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class);
			method_getFileInfo2 = RIStorage.class.getMethod(
					decode(toKeyChars("")), String.class);
			method_getServerID = RIStorage.class
					.getMethod(decode(toKeyChars("")));
			method_putBLOBExtend = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject[].class);
			method_getFilePath = RIStorage.class
					.getMethod(decode(toKeyChars("")),
							StorageObject.class);
			method_changeFileStatus = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class,
					int.class);
			method_putLocalStorage = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class,
					String.class, boolean.class);
			method_move = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class,
					StorageObject.class);
			method_renameDirectory = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class,
					StorageObject.class);
			// The two getBlobEntry overloads are told apart by the leading String parameter of the
			// second one.
			method_getBlobEntry1 = RIStorage.class.getMethod(
					decode(toKeyChars("")), boolean.class,
					boolean.class);
			method_getBlobEntry2 = RIStorage.class.getMethod(
					decode(toKeyChars("")), String.class, boolean.class,
					boolean.class);
			method_setBlobEntry = RIStorage.class.getMethod(
					decode(toKeyChars("")), ArrayList.class,
					boolean.class);
			method_checkBlobPathAvailable = RIStorage.class.getMethod(decode(toKeyChars("")),
							String.class);
			method_getHeaderSize = RIStorage.class.getMethod(
					decode(toKeyChars("")),
					StorageObject.class);
			method_getHeader = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class);
			method_getFileSize = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class);
			method_getInputStream = RIStorage.class.getMethod(
					decode(toKeyChars("")), StorageObject.class);
			method_test1 = RIStorage.class.getMethod(
					decode(toKeyChars("")), int.class, boolean.class,
					double.class);
			method_test2 = RIStorage.class.getMethod(
					decode(toKeyChars("")), String.class);
			method_test3 = RIStorage.class
					.getMethod(decode(toKeyChars("")));
		} catch (NoSuchMethodException e) {
			// The exception is only printed, so the handle whose lookup failed, and every handle
			// assigned after it in this block, stays null while the class still loads.
			e.printStackTrace();
		}

	}

	/**
	 * Each proxy builds its own ConnectionPool for the given host and port and hands it to the
	 * ServiceObject superclass.
	 */
	public StorageProxy(String host, int port) {
		super(new ConnectionPool(host, port));

	}

	/**
	 * Returns the constant 1 for every proxy instance.
	 */
	@Override
	public long getServiceID() {
		return 1;
	}

	public String getSessionID() {
		return m_szSessionID;
	}

	public void setSessionID(String id) {
		this.m_szSessionID = id;
	}

	/**
	 * The catch order matters: RuntimeException and RemoteException come before the general
	 * Exception clause, so they reach the caller unchanged, and only other checked exceptions from
	 * invoke are wrapped in UnexpectedException with encodedStrings[0].
	 */
	public SSInfo[] getSSInformations() throws RemoteException {
		try {
			return (SSInfo[]) invoke(method_getSSInformations,
					new Object[0]);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public StorageObject copy(StorageObject fid) throws RemoteException,
			StorageException {
		try {
			// The argument goes in a one-element array in the parameter order used for the lookup;
			// a reply of another type fails the cast with ClassCastException, which the
			// RuntimeException clause passes through.
			return (StorageObject) invoke(method_copy1, new Object[] { fid });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public StorageObject copy(StorageObject fid, boolean targetSC)
			throws RemoteException, StorageException {
		try {
			// invoke takes an Object array, so the primitive flag is boxed before sending.
			return (StorageObject) invoke(method_copy2, new Object[] { fid,
					new Boolean(targetSC) });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public boolean copy(StorageObject fid, String targetLocalPath)
			throws RemoteException, StorageException {
		try {
			// The reply is unboxed through Boolean; a null reply would raise NullPointerException,
			// which passes through unwrapped.
			return ((Boolean) invoke(method_copy3, new Object[] { fid,
					targetLocalPath })).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public boolean remove(StorageObject fid) throws RemoteException,
			StorageException {
		try {
			return ((Boolean) invoke(method_remove1, new Object[] { fid }))
					.booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public boolean SecureDelete(StorageObject fid) throws RemoteException,
			StorageException {
		try {
			// Same shape as remove with one argument, but it is bound to its own handle and so to
			// a different remote operation.
			return ((Boolean) invoke(method_SecureDelete, new Object[] { fid }))
					.booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public boolean remove(StorageObject bi, boolean isSingle)
			throws RemoteException, StorageException {
		try {
			// isSingle is boxed; this call matches method_remove2 (StorageObject, boolean), not
			// the one-argument remove.
			return ((Boolean) invoke(method_remove2, new Object[] { bi,
					new Boolean(isSingle) })).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public long[] getFileInfo(StorageObject storageobject)
			throws RemoteException, StorageException {
		try {
			// The long array reply is cast and returned to the caller as it arrives.
			return (long[]) invoke(method_getFileInfo1,
					new Object[] { storageobject });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public long[] getFileInfo(String path) throws RemoteException,
			StorageException {
		try {
			return (long[]) invoke(method_getFileInfo2, new Object[] { path });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public int getServerID() throws RemoteException {
		try {
			// The Integer reply is unboxed into the int return value.
			return ((Integer) invoke(method_getServerID, new Object[0]))
					.intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public boolean putBLOBExtend(StorageObject[] paramsArray)
			throws RemoteException {
		try {
			// The array is wrapped inside a new Object array, so the remote side receives it as
			// one argument rather than treating its elements as the argument list.
			return ((Boolean) invoke(method_putBLOBExtend,
					new Object[] { paramsArray })).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public String getFilePath(StorageObject storageobject)
			throws RemoteException, StorageException {
		try {
			return (String) invoke(method_getFilePath,
					new Object[] { storageobject });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public boolean changeFileStatus(StorageObject storageobject, int status)
			throws RemoteException, StorageException {
		try {
			// status is boxed as an Integer to fit the Object array and to match the int.class
			// lookup.
			return ((Boolean) invoke(method_changeFileStatus, new Object[] {
					storageobject, new Integer(status) })).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public StorageObject putLocalStorage(StorageObject storageobject,
			String targetpath, boolean exist) throws RemoteException,
			StorageException {
		try {
			// The argument order must follow the lookup order StorageObject, String, boolean, or
			// the remote call receives mismatched values.
			return (StorageObject) invoke(method_putLocalStorage, new Object[] {
					storageobject, targetpath, new Boolean(exist) });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public void move(StorageObject destStorageobject, StorageObject fid)
			throws RemoteException, StorageException {
		try {
			// The reply is discarded because move returns nothing; failures can only surface as
			// exceptions.
			invoke(method_move, new Object[] { destStorageobject, fid });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public boolean renameDirectory(StorageObject storageobject,
			StorageObject newObject) throws RemoteException, StorageException {
		try {
			// The old and new StorageObject go in that order, matching the two StorageObject
			// parameters of the lookup.
			return ((Boolean) invoke(method_renameDirectory, new Object[] {
					storageobject, newObject })).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public ArrayList getBlobEntry(boolean checkFCM, boolean compatibility)
			throws RemoteException, StorageException {
		try {
			// Both flags are boxed; the reply is returned as a raw ArrayList with no check on its
			// elements.
			return (ArrayList) invoke(method_getBlobEntry1, new Object[] {
					new Boolean(checkFCM), new Boolean(compatibility) });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public BLOBEntryInfo getBlobEntry(String blobFilePath, boolean checkFCM,
			boolean compatibility) throws RemoteException, StorageException {
		try {
			// The path comes first, then the two boxed flags, matching the (String, boolean,
			// boolean) overload.
			return (BLOBEntryInfo) invoke(method_getBlobEntry2, new Object[] {
					blobFilePath, new Boolean(checkFCM),
					new Boolean(compatibility) });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public boolean setBlobEntry(ArrayList addinfo, boolean overwrite)
			throws RemoteException, StorageException {
		try {
			// The list object itself is passed as the single ArrayList argument, followed by the
			// boxed overwrite flag.
			return ((Boolean) invoke(method_setBlobEntry, new Object[] {
					addinfo, new Boolean(overwrite) })).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public String checkBlobPathAvailable(String blobPath)
			throws RemoteException, StorageException {
		try {
			return (String) invoke(method_checkBlobPathAvailable,
					new Object[] { blobPath });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public int getHeaderSize(StorageObject fid) throws RemoteException,
	StorageException {
		try {
			// The reply is unboxed through Integer into the int header size.
			return ((Integer) invoke(method_getHeaderSize,
					new Object[] { fid })).intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public Properties getHeader(StorageObject fid) throws RemoteException,
			StorageException {
		try {
			return (Properties) invoke(method_getHeader, new Object[] { fid });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public long getFileSize(StorageObject fid) throws RemoteException,
			StorageException {
		try {
			// The reply is unboxed through Long, so a reply of another type fails the cast.
			return ((Long) invoke(method_getFileSize, new Object[] { fid }))
					.longValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public InputStream getInputStream(StorageObject fid) throws IOException,
			StorageException, GeneralSecurityException {
		// RemoteException is a subclass of IOException, so the IOException clause also passes
		// remote failures through unchanged; GeneralSecurityException is rethrown as declared.
		try {
			return (InputStream) invoke(method_getInputStream,
					new Object[] { fid });
		} catch (RuntimeException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (StorageException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public IDataTransfer getSystemFile(File path, Object args)
			throws RemoteException {
		try {
			// With no RuntimeException clause, unchecked exceptions from transfer land in the
			// general Exception clause and come out wrapped in UnexpectedException.
			return transfer(path, args, BluesProtocol.OP_GET);
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public String test1(int num1, boolean bvalue, double dvalue)
			throws RemoteException {
		try {
			// All three primitives are boxed in parameter order to match the (int, boolean,
			// double) lookup.
			return (String) invoke(method_test1, new Object[] {
					new Integer(num1), new Boolean(bvalue),
					new Double(dvalue) });
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public int test2(String param) throws RemoteException {
		try {
			// The Integer reply is unboxed into the int return value.
			return ((Integer) invoke(method_test2,
					new Object[] { encodedStrings[1] }))
					.intValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	public void test3() throws RemoteException {
		try {
			// Sends an empty argument array and discards the reply.
			invoke(method_test3, new Object[0]);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(encodedStrings[0], e);
		}
	}

	/**
	 * Copies the string into a new char array; only a one-character string has that character
	 * XORed with 0xd, and strings of any other length are returned unchanged.
	 */
	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0xd);
		}
		return chars;
	}
	
	/**
	 * XORs each character in place with a key chosen by its position modulo 5: remainders 0 to 3
	 * take key[0] to key[3], and remainder 4 takes 13; for example, index 7 gives 7 % 5 = 2 and
	 * uses key[2].
	 */
	private static String decode(char[] chars) {
		final char[] key = { '1', 'H', '`', '5' };

		for (int i = 0, max = chars.length; i < max; i++) {
			// The starting value is always overwritten, because the switch covers every remainder
			// through its default branch.
			char c = '5';
			// every fifth position uses 13 instead of a key char
			switch (i % 5) {
			case 0:
				c = key[0];
				break;
			case 1:
				c = key[1];
				break;
			case 2:
				c = key[2];
				break;
			case 3:
				c = key[3];
				break;
			default:
				c = 13;
				break;
			}
			char c1 = chars[i];
			// XOR is its own inverse, so running this loop again over the result restores the
			// input characters.
			chars[i] = (char) (c1 ^ c);
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
