/*
 * Decides whether a storage object may be downloaded by asking the configured client servers over
 * HTTP. Class initialization builds the singleton and reads system properties for the client-info
 * XML path, an optional custom path and an on/off switch. It then parses the XML through
 * ClientInfoXmlHandler into m_ClientInfoList. checkDownloadable walks that list, builds one URL
 * per query from host, port, context and parameters, and stops at the first reply that settles the
 * outcome. Constant strings are produced at load time by decodeString.
 */
package alrarix.storage.ClientInfo;

import alrarix.common.util.HttpUtils;
import alrarix.common.util.StringUtil;
import alrarix.common.util.Utils;
import alrarix.storage.StorageObject;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks with the registered client servers whether a storage object may be downloaded.
 */
public class CheckClientInfo extends CheckClientInfoDefault
{
    public static final String REJECT = "";
    public static final String FAIL = "";
    public static final String FILE_NOT_EXIST = "";
    public static final String OBJECT_NOT_EXIST = "";
    public static final String PASS = "";
    public static final String NOT_LOGIN = "";

    /**
     * Filled during class initialization and declared above every static field that reads an
     * element, because static initializers run in textual order.
     */
    private static final String[] encodedStrings = {
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars(""))
    };

    protected static ICheckClientInfo m_CheckClientInfo;
    
    static
    {
    	m_CheckClientInfo = new CheckClientInfo();
    }
    
    private static String m_szClientInfoFilePath =
    	System.getProperty(
    		encodedStrings[1]
    		,
    		encodedStrings[0]
    	);
    
    private static String m_szCustomClientInfoFilePath =
    	System.getProperty(
    		decodeString(toXorChars("")),
    		null
    	);
    	
    /**
     * Boolean.getBoolean is true only when the named system property equals "true", ignoring case;
     * when false, both checkDownloadable overloads allow everything without contacting any server.
     */
    private static boolean m_bUseCheckClientInfo =
    	Boolean.getBoolean(
    		decodeString(toXorChars(""))
    	);
    
    private static ClientInfo[] m_ClientInfoList = new ClientInfo[0];

    /**
     * Must stay below the field initializers: static initialization runs in text order, so the
     * paths and the empty m_ClientInfoList are set before loading, and the empty-array initializer
     * cannot overwrite the loaded list.
     */
    static
    {
    	loadClientInfo(m_szClientInfoFilePath, m_szCustomClientInfoFilePath);
    }

    /**
     * Returns an instance of CheckClientInfo.
     *
     * @return CheckClientInfo
     */
    public static ICheckClientInfo getInstance()
    {
        return m_CheckClientInfo;
    }

    private static boolean loadClientInfo(String szFilePath)
    {
    	return loadClientInfo(szFilePath, null);
    }
    
    /**
     * Loads the client informations from the XML file and the optional custom XML file.
     *
     * @param szFilePath path of the client info file
     *
     * @return false if the client info file does not exist
     */
    private static boolean loadClientInfo(String szFilePath, String szCustomFilePath)
    {
        File file = new File(szFilePath);

        // A missing base file leaves m_ClientInfoList empty, so with checking on, objects that
        // pass the earlier tests in checkDownloadable reach its end and get false.
        if (!file.exists())
        {
            System.out.println(encodedStrings[2]);
            
            return false;
        }

        try
        {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // external entities are not resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            HashMap hmClientInfoList = new HashMap();
            DefaultHandler defaultHandler = new ClientInfoXmlHandler(hmClientInfoList);
            reader.setContentHandler(defaultHandler);
            // The handler puts each client into hmClientInfoList keyed by its ID.
            reader.parse(file.getPath());
            
            File customFile = null;
            
            // The custom file comes from m_szCustomClientInfoFilePath and is optional; a missing
            // file is skipped.
            if( m_szCustomClientInfoFilePath != null)
            {
	            customFile = new File(m_szCustomClientInfoFilePath);
	            if( customFile.exists() )
	            {
	            	// Reparsing with the same handler adds into the same map, so a custom client
	            	// whose ID already exists replaces the base entry through HashMap.put.
	            	reader.parse(customFile.getPath());
	            }
            }

            // An empty map after both parses, or any exception during loading, ends the JVM with
            // status -1, so m_ClientInfoList is only replaced after a successful load.
            if (hmClientInfoList.size() == 0)
            {
                System.exit(-1);
            }
			m_ClientInfoList = (ClientInfo[]) Utils.toArray(hmClientInfoList.values());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            System.exit(-1);
        }

        return true;
    }

	public ClientInfo[] getClientInfomations()
	{
		return m_ClientInfoList;
	}
    
	public int getCount()
	{
		return m_ClientInfoList.length;
	}
	
    /**
     * Allows every path when checking is switched off and refuses every path otherwise; the path
     * is not examined.
     */
    public boolean checkDownloadable( String szFilePath ) throws CheckClientException
    {
    	if( m_bUseCheckClientInfo == false )
    	{
    		return true;
    	}

    	return false;
    }
    
    public boolean checkDownloadable( StorageObject storageObj ) throws CheckClientException
    {
    	// Exempt objects and switched-off checking return true before any server is contacted.
    	if(isFileDownload(storageObj))
    	{
    		return true;
    	}
    	
    	if( storageObj == null )
    	{
    		return false;
    	}
    	
    	// A missing session ID is refused with code 403 before any network call.
    	if(StringUtil.isNull(storageObj.getSessionID()))
    	{
        	throw new CheckClientException(encodedStrings[10], 403);
    	}
    	
    	long lSession = 0;
    	// A non-numeric session ID makes Long.parseLong throw NumberFormatException, which is
    	// unchecked and so escapes instead of becoming a CheckClientException.
    	lSession = Long.parseLong(storageObj.getSessionID());
    	
    	int nCount = getCount();
    	
    	String szFilterContextName = null;
    	
    	// When the object names a context, only clients with an equal context name are queried;
    	// otherwise every client is.
    	if( !StringUtil.isNull(storageObj.getContextName()) )
    	{
    		szFilterContextName = storageObj.getContextName();
    	}
    	
    	// Each client/query pair gets one HTTP call in list order: PASS returns at once, REJECT
    	// throws at once, and FAIL, OBJECT_NOT_EXIST and NOT_LOGIN throw (500, 404, 403) only on
    	// the very last pair.
    	for( int i = 0; i < nCount; i++ )
    	{
    		// The base URL is rebuilt for each client from the prefix, host, port delimiter, port,
    		// separator and context name.
    		StringBuffer szTargetURL = new StringBuffer(encodedStrings[12]);
    		
    		ClientInfo clientInfo = m_ClientInfoList[i];
    		
    		if( szFilterContextName != null && !szFilterContextName.equals(clientInfo.m_szContextName) )
    		{
    			continue;
    		}
    		
    		szTargetURL.append(clientInfo.getHostName()).append(ClientInfo.PORT_DELIMETER);
    		szTargetURL.append(clientInfo.getHostPort()).append(ClientInfo.URL_SEPARATOR);
    		szTargetURL.append(clientInfo.m_szContextName);
    		
    		int nCountQuery = clientInfo.getQueryInfoSize();
    		
    		Vector vectorParam = null;
    		
    		for( int j=0; j<nCountQuery; j++)
    		{
    			StringBuffer szQueryURL = new StringBuffer( clientInfo.getQueryURL(j) );
    			
    			vectorParam = clientInfo.getParamName(j);
    			if( vectorParam != null && vectorParam.size() > 0 )
    			{
    				int nParamCount = vectorParam.size();
    				if( nParamCount > 0 )
    				{
    					// Parameters are positional: the first gets the session number, the second
    					// the object ID, the third the JSESSIONID, and only later ones use their
    					// configured value, which is left off when empty. For example, params a,
    					// b, c yield a=session, b=id and c=jsession, with TAG_QUESTION_MARK before
    					// the first and TAG_AND before the rest.
    					for( int k=0; k<nParamCount; k++ )
    					{
    						if( k == 0 )
    						{
    							szQueryURL.append(ClientInfo.TAG_QUESTION_MARK);
    						}
    						else
    						{
    							szQueryURL.append(ClientInfo.TAG_AND);	
    						}
    						
    						ParamType param = (ParamType)vectorParam.get(k);

    						szQueryURL.append(param.getName()).append(ClientInfo.TAG_EQUAL);
    						if( k == 0 )
    						{
    							szQueryURL.append(lSession);
    						}
    						else if( k == 1 )
    						{
    							szQueryURL.append(storageObj.getID());
    						}
    						else if( k == 2 )
    						{
    							szQueryURL.append(storageObj.getJSessionID());
    						}
    						else
    						{
    							if( !param.getValue().equals("") )
    							{
    								szQueryURL.append(param.getValue());
    							}
    						}
    					}
    				}
    			}
			
				// The reply text of HttpUtils.openURLConnection, given the full URL and the
				// JSESSIONID, is compared with the result constants below.
				String szResultMessage = HttpUtils.openURLConnection(szTargetURL.toString()+szQueryURL.toString(), storageObj.getJSessionID());
    			
				// True only for the final query of the final client: with 2 clients of 3 queries
				// each, at i=1, j=2. If the final client is filtered out or has no queries, no
				// pair is last, and non-passing replies fall through to return false.
				boolean bLastCheck = (i == nCount-1 && j == nCountQuery-1 )?true:false;
    			
    			if(PASS.equals(szResultMessage))
	    		{
	    			return true;
	    		}
	    		else if(FAIL.equals(szResultMessage))
	    		{
	    			if(bLastCheck)
	    			{
	        			throw new CheckClientException(encodedStrings[9], 500);
	    			}
	    		}
	    		else if(OBJECT_NOT_EXIST.equals(szResultMessage))
	    		{
	    			if(bLastCheck)
	    			{
	        			throw new CheckClientException(encodedStrings[8], 404);
	    			}
	    		}
	    		else if(NOT_LOGIN.equals(szResultMessage))
	    		{
	    			if(bLastCheck)
	    			{
	        			throw new CheckClientException(encodedStrings[7], 403);
	    			}
	    		}
	    		else if(REJECT.equals(szResultMessage))
	    		{
	    			throw new CheckClientException(encodedStrings[11], 403);
	    		}
	    		else if(PASS.equals(szResultMessage))
	    		{
	    			throw new CheckClientException(encodedStrings[13], 403);
	    		}
    		}
    	}
    	
    	// Reached when nothing passed and no error was thrown, for example with no clients, all
    	// clients filtered out, or unrecognised replies.
    	return false;
    	
    }
    
    /**
     * Exempt when checking is off, when the type is 4, when the file name equals one of three
     * configured names, or when the session ID matches a configured value ignoring case.
     */
    public boolean isFileDownload( StorageObject obj )
    {
    	if( m_bUseCheckClientInfo == false 
    			|| obj.getType() == 4 
    			|| encodedStrings[6].equals(obj.getFileName())
    			|| encodedStrings[5].equals(obj.getFileName())
    			|| encodedStrings[3].equals(obj.getFileName())
    			|| encodedStrings[4].equalsIgnoreCase(obj.getSessionID()))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Prints each loaded client; loading has already happened during class initialization, before
     * main runs.
     */
    public static void main(String[] args)
    {
        System.setProperty(encodedStrings[1], encodedStrings[0]);

        CheckClientInfo.getInstance();
        
        for(int i=0; i<m_ClientInfoList.length; i++)
        {
            System.out.println(m_ClientInfoList[i].toString());
        }
    }

	   /* following methods are used for protecting protperties */
    private static char[] toXorChars(String szData)
    {
    	char[] ch = szData.toCharArray();

    	if( ch.length == 1 )
    	{
    		ch[0] = (char)(ch[0] ^ 77);
    	}

    	return ch;
    }

    /**
     * XORs each character in place with a key chosen by position mod 5 (1, 86, 41, 51, 77),
     * overwriting the caller's array. For example, position 7 gives 7 mod 5 = 2, so key 41. The
     * result is interned so equal constants share one instance.
     */
    private static String decodeString(char[] chEncodedString)
    {
        int nLen = chEncodedString.length;
        
        char ch;
        
        for(int i=0; i<nLen; i++)
        {
        	ch = chEncodedString[i];
        	
	        // 5 is the number of keys.
	        switch((int)i % 5)
	        {
	        case 0: ch = (char)(ch ^ 1);
	        	break;
	        case 1: ch = (char)(ch ^ 86);
	        	break;
	        case 2: ch = (char)(ch ^ 41);
	        	break;
	        case 3: ch = (char)(ch ^ 51);
	        	break;
	        default: ch = (char)(ch ^ 77);
	        	break;
	        }
	        
	        chEncodedString[i] = ch;
        }
        return (new String(chEncodedString)).intern();
    }
}
