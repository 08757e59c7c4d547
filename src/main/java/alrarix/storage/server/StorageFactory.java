/*
 * Static front for one StorageManager created when the class loads; server lookups and close calls
 * are forwarded to it. init reads a host and port from a system property and hands them to set.
 * set records them here and passes them on to the manager, so getHostName and getPort report what
 * was last given to set.
 */
package alrarix.storage.server;

import alrarix.storage.SSInfo;
import alrarix.storage.StorageObject;

import java.rmi.RemoteException;
import java.util.Enumeration;

// ---------------------------------------------------------------------------------------------
// Storage Factory
// ---------------------------------------------------------------------------------------------

public class StorageFactory
{

	/**
	 * Shared by all callers for the life of the class; nothing here replaces it.
	 */
	private static StorageManager s_SM = new StorageManager();

	private static String s_szHostName = "";
	private static int s_nPort = 0;

	public static void init()
	{
		String szTmp = System.getProperty(strings[2], strings[1]);
		int nIdx = szTmp.indexOf("");
		String szIP = szTmp.substring(0, nIdx);
		// The text after the separator index is parsed as the port; non-numeric text throws
		// NumberFormatException before set runs, so no address is stored.
		int nPort = Integer.parseInt(szTmp.substring(nIdx+1, szTmp.length()));

		System.out.println(strings[0]+szIP+""+nPort+"");

		set(szIP, nPort);

	}

	// ---------
	// Main API
	// ---------
	public static void set(String szHostName, int nPort)
	{
		// The fields are written before forwarding, so they hold the new values even if the
		// manager's set throws.
		s_szHostName = szHostName;
		s_nPort = nPort;

		s_SM.set(s_szHostName, s_nPort);
	}

	public static String getHostName()
	{
		// Returns the initial value until set runs, either directly or through init.
		return s_szHostName;
	}

	public static int getPort()
	{
		return s_nPort;
	}

	public static void close(int iID)
	{
		s_SM.close(iID);
	}

	public static void closeAll()
	{
		s_SM.closeAll();
	}

	public static void setDefaultServer(int iID)
	{
		s_SM.setDefaultServer(iID);
	}

	public static RIStorage getDefaultServer() throws RemoteException
	{
		return s_SM.getDefaultServer();
	}

	public static RIStorage getServer(int iID) throws RemoteException
	{
		RIStorage ris = s_SM.getServer(iID);

		// A null from the manager falls back to the default server, so callers get null only if
		// the default is null too.
		if (ris == null)
			ris = s_SM.getDefaultServer();

		return ris;
	}

	public static RIStorage getServer(StorageObject intent) throws RemoteException
	{
		// Unlike getServer(int), this has no fallback; whatever the manager returns is passed
		// through, null included.
		return s_SM.getServer(intent);
	}

	public static int getStorageCount() throws RemoteException
	{
		return s_SM.getStorageCount();
	}

	public static Enumeration getServers() throws RemoteException
	{
		return s_SM.getServers();
	}

	public static SSInfo[] getSSInformations() throws RemoteException
	{
		return s_SM.getSSInformations();
	}

	public static String getStorageProxyClassName()
	{
		return s_SM.getStorageProxyClassName();
	}


	private final static String[] strings = new String[] {
    /* 0 */ decodeString(toXorChars("")),
    /* 1 */ decodeString(toXorChars("")),
    /* 2 */ decodeString(toXorChars("")) };

	private static char[] toXorChars(String org)
	{
		char[] xorChars = org.toCharArray();

		if (xorChars.length == 1)
			xorChars[0] ^= 0x45;

		return xorChars;
	}

	// XOR-decodes an obfuscated string literal with a repeating 5-value key
	private static String decodeString(char[] enc)
	{
		int xor = 0;

		for (int i = 0, size = enc.length; i < size; i++)
		{
			switch (i % 5)
			{
				case 0 :
					xor = 32;
					break;
				case 1 :
					xor = 108;
					break;
				case 2 :
					xor = 14;
					break;
				case 3 :
					xor = 43;
					break;
				default :
					xor = 69;
			}

			enc[ i] = (char) (enc[ i] ^ xor);
		}

		// intern returns the pooled instance, so equal results share one String object.
		return new String(enc).intern();
	}
}
