/*
 * Keeps a lazily built table of storage server proxies keyed by server ID, all reached from one
 * master host and port. Each lookup method first calls checkInit, which runs initialize on first
 * use or after set changes the host or port. Initialize builds the master proxy by reflection,
 * registers it under its own server ID as the default, then asks it for the server status array
 * and adds a StorageProxy for every other listed server. close and closeAll act only on entries
 * already in the table and never trigger initialization.
 */
package alrarix.storage.server;

import alrarix.storage.SSInfo;
import alrarix.storage.StorageConstants;
import alrarix.storage.StorageObject;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
*	스토리지 Manager
*/
class StorageManager
{
	private static Logger logger = LoggerFactory.getLogger(toJavaString(""));
	/**
	 * Reading the static strings array here works because static fields, including the array
	 * declared at the end of the class, are set before any constructor runs.
	 */
	private String 	m_szMasterStorageHost	= strings[4];		// 마스터 스토리지 호스트 ip Address
	private int 	m_nMasterStoragePort	= StorageConstants.STORAGE_SERVER_DEFAULT_PORT;				// 마스터 스토리지 포트 번호
	private boolean m_bInitialize 			= false;			// 초기화 여부
	/**
	 * Stays 0 until initialize replaces it with the master's reported ID.
	 */
	private Integer m_DefaultStorageID 		= new Integer( 0 ) ;// 디폴트 스토리지 아이디
	/**
	 * Keys are boxed Integer server IDs; the master's own entry holds the reflectively built
	 * proxy, the others hold StorageProxy objects.
	 */
	private Hashtable m_htStorageProxy 		= new Hashtable();	// <KEY=Storage Server ID,VALUE=Storage Proxy>
	private SSInfo[] m_SSInfo;									// 실제 스토리지 저장 서버의 상태 정보
	private String m_szStorageProxyClassName;					// Storage Proxy 클래스 이름

	
	private void checkInit() throws RemoteException
	{
		if( !m_bInitialize )
		{
			// The system property is read again on every initialization; if it is unset,
			// initialize falls back to strings[1].
			m_szStorageProxyClassName = System.getProperty( strings[1]);
			initialize();

			logger.info( strings[0]);
			logger.info(this.toString());
		}
	}
		
	/** 기본 생성자 */
	public StorageManager()
	{
	}

	/**
	 * Only records host and port; no connection is made until the first lookup calls checkInit.
	 */
	public StorageManager(String host,int port)
	{
		set(host,port);
	}
	
	/** 마스터 스토리지 호스트와 포트를 설정하고 다음 사용 시 다시 초기화하도록 한다. */
	public void set(String host,int port)
	{
		m_szMasterStorageHost = host;
		m_nMasterStoragePort  = port;
		// Forces the next lookup to rebuild, but the table is not cleared, so entries from an
		// earlier master stay unless the same ID is put again.
		m_bInitialize 		  = false;
	}

	/**
	*	스토리지 생성
	*/
	private synchronized void initialize() throws RemoteException
	{
		if( m_szStorageProxyClassName == null )
			m_szStorageProxyClassName = strings[1];

		// The proxy class must have a public constructor taking exactly (String, int); reflection
		// unboxes the Integer argument for the int parameter.
		Class[] ClassArgs = new Class[2];
		ClassArgs[0] = String.class;
		ClassArgs[1] = int.class;

		Object[] Args = new Object[2];
		Args[0] = m_szMasterStorageHost;
		Args[1] = new Integer(m_nMasterStoragePort);

		RIStorage storageproxy = null;
		try
		{
			Class clazz = Class.forName( m_szStorageProxyClassName);
			Constructor construct = clazz.getConstructor( ClassArgs );

			storageproxy = (RIStorage)construct.newInstance(Args);
			Integer nHostId = new Integer(storageproxy.getServerID());

			m_htStorageProxy.put( nHostId, storageproxy);

			// Overwrites any ID passed to setDefaultServer before the first lookup, so the master
			// becomes the default.
			setDefaultServer( nHostId);

			m_SSInfo = storageproxy.getSSInformations();
			if( m_SSInfo != null )
			{
				// The master's own ID is skipped so its reflective proxy is kept. Example: master
				// ID 1 and infos with IDs 1, 2, 3 give entries 1 (reflective), 2 and 3
				// (StorageProxy).
				for( int i = 0; i < m_SSInfo.length; i++)
					if( m_SSInfo[i].getID() != nHostId.intValue() )
						m_htStorageProxy.put( new Integer(m_SSInfo[i].getID()),
												new StorageProxy(
														m_SSInfo[i].getHostName(),
														m_SSInfo[i].getHostPort()
												)
						);
			}
		}
		catch( Exception e)
		{
			String msg = strings[2] + m_szStorageProxyClassName
						 + strings[3];
					
			e.printStackTrace();
			logger.error( msg, e);
			// Rethrown unchecked even though callers declare RemoteException; m_bInitialize stays
			// false, so the next lookup retries.
			throw new RuntimeException( msg + e.getMessage());
		}
		// Set only after every step succeeded.
		m_bInitialize = true;
	}
	
	/**
	* 지정된 스토리지 서버 연결을 닫는다.
	*/
	public void close( int nID)
	{
		// Before the first lookup the table is empty, so this does nothing; an unknown ID is
		// ignored as well.
		StorageProxy storageproxy = (StorageProxy)m_htStorageProxy.get( new Integer(nID));
		if( storageproxy != null )
			storageproxy.close();
	}

	
	/**
	* 모든 스토리지 서버 연결을 닫는다.
	*/
	public void closeAll()
	{
		Enumeration enumer = m_htStorageProxy.elements();
		while( enumer.hasMoreElements())
		{
			StorageProxy storageproxy = (StorageProxy)enumer.nextElement();
			storageproxy.close();
		}
	}

	
	/**
	*	스토리지 서버 선택
	*/
	public void setDefaultServer( int storageServerID)
	{
		// The ID is not checked against the table; a missing ID makes getDefaultServer return
		// null.
		m_DefaultStorageID = new Integer( storageServerID);
	}
	

	public RIStorage getDefaultServer() throws RemoteException
	{
		checkInit();

		RIStorage storageproxy = null;

		if( m_DefaultStorageID != null )	
			storageproxy = (RIStorage)m_htStorageProxy.get( m_DefaultStorageID);
				
		return storageproxy;
	}
	

	/**
	 * Returns null for an unknown ID, unlike the StorageObject overload, which throws.
	 */
	public RIStorage getServer(int nStorageID) throws RemoteException
	{
		checkInit();
		
		RIStorage storageproxy = null;
		storageproxy = (RIStorage)m_htStorageProxy.get( new Integer(nStorageID));

		return storageproxy;
	}
	
	
	/**
	 * StorageObject의 스토리지 서버를 리턴한다.
	 */
	public RIStorage getServer( StorageObject obj ) throws RemoteException
	{
		checkInit();

		RIStorage storageproxy = null;
		storageproxy = (RIStorage)m_htStorageProxy.get( new Integer(obj.getStorageServerID()));
		
		// The message carries both the server ID and the object ID.
		if( storageproxy == null )
			throw new RemoteException (strings[8] + obj.getStorageServerID() + strings[9] + obj.getID() + "");
			
		return storageproxy;
	}
	

	public int getStorageCount() throws RemoteException
	{
		checkInit();
		// The count includes the master entry.
		return m_htStorageProxy.size();
	}
	
	
	public Enumeration getServers() throws RemoteException
	{
		checkInit();
		return m_htStorageProxy.elements();
	}
	
	/**
	 * 등록된 모든 스토리지 상태 정보를 리턴한다.
	 */
	public SSInfo[] getSSInformations() throws RemoteException
	{
		checkInit();
		// Returns the held array itself, which is null if the master returned null.
		return m_SSInfo;
	}



	/**
	 * Does not call checkInit, so it reflects only what the last initialization set.
	 */
	public String getStorageProxyClassName()
	{
		return m_szStorageProxyClassName;
	}
	
	@Override
	public String toString()
	{
		StringBuffer msg = new StringBuffer( strings[7]);
	
		msg.append(m_szMasterStorageHost);
		msg.append( strings[6]);
		msg.append(m_nMasterStoragePort).append(strings[5]);
		msg.append(m_szStorageProxyClassName).append("");
		
		return msg.toString();
	}
	
	private static final String[] strings= {
		toJavaString(""),
		toJavaString(""),
		toJavaString(""),
		toJavaString(""),
		toJavaString(""),
		toJavaString(""),
		toJavaString(""),
		toJavaString(""),
		toJavaString(""),
		toJavaString("")
	};
	
	// 암호화된 문자열을 복호화한다.
	private static String toJavaString(String str)
	{
		// Applies the single-character step, then the position-keyed XOR pass.
		return _toString( _toCharsForDecode(str));
 	}

	private static char[] _toCharsForDecode(String s)
	{
    	char[] chars = s.toCharArray();
    	// A one-character input gets one extra XOR before the main pass.
    	if ( chars.length == 1 )
    		chars[0] ^= 22;
    	return chars;
	}

	private static String _toString(char[] chars)
	{
		char ch;
		int init, key;
		int len,count=chars.length;
		len=count;
		// Each char is XORed with one of five keys chosen by index mod 5, e.g. index 7 gives 7 % 5
		// = 2 and key 127; since XOR undoes itself, running the pass twice restores the input.
		for(int i=0;len > i;i++)
		{
			ch=chars[init=i];
			switch(i%5)
			{
				case 4:
					key=22;
					break;
				case 3:
					key=92;
					break;
				case 2:
					key=127;
					break;
				case 1:
					key=96;
					break;
				case 0:
					key=93;
					break;
				default:
					continue;
			}
			chars[init]=(char)(ch^key);
		}
		// intern returns the pooled instance for equal contents.
		return new String(chars).intern();
	}
}
