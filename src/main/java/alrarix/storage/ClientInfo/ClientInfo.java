/*
 * Holds one client server read from the XML file: its ID, host, port, protocol, context name and
 * an ordered list of queries, each with a name, a URL and a vector of parameters. Queries live in
 * three maps that share Integer keys 0..n-1. putParamName attaches to the most recently added
 * query, so calls must follow document order. CheckClientInfo reads the queries by index to build
 * request URLs.
 */
package alrarix.storage.ClientInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * Client information object read from the XML tags.
 */
public class ClientInfo implements Serializable 
{
	/**
	 * -1 until setID runs; the handler sets it from the XML, defaulting to 0, and uses it as the
	 * map key.
	 */
	public int m_nID = -1;
	public String m_szHostName;
	public int m_nPortNo;
	public String m_szProtocol;
	public String m_szContextName;
	/**
	 * Count of queries added: it is the next key for putQueryInfo, and the count minus one is the
	 * query that putParamName extends.
	 */
	private int m_nHashCount = 0;
	
   	/**
   	 * Entry i of each of these maps belongs to the same query.
   	 */
   	public HashMap m_hmQueryName = new HashMap();
   	public HashMap m_hmQueryURL = new HashMap();
   	public HashMap m_hmParamName = new HashMap();
   	
    public static final String TAG_HTTP;
    public static final String PORT_DELIMETER = "";
    public static final String URL_SEPARATOR = "";
    public static final String TAG_EQUAL = "";
    public static final String TAG_QUESTION_MARK = "";
    public static final String TAG_AND = "";

    private static final String[] encodedStrings;

    /**
     * Both TAG_HTTP and encodedStrings are blank finals, so each must be assigned exactly once
     * here.
     */
    static
    {
    	String[] strings = new String[7];
    	TAG_HTTP = decodeString(toXorChars(""));
    	strings[0] = decodeString(toXorChars(""));
    	strings[1] = decodeString(toXorChars(""));
    	strings[2] = decodeString(toXorChars(""));
    	strings[3] = decodeString(toXorChars(""));
    	strings[4] = decodeString(toXorChars(""));
    	strings[5] = decodeString(toXorChars(""));
    	strings[6] = decodeString(toXorChars(""));
    	encodedStrings = strings;
    }
    
	ClientInfo()
	{
	}

	ClientInfo(int nID, String szHostName, int nPortNo)
	{
		m_nID = nID;
		m_szHostName = szHostName;
		m_nPortNo = nPortNo;
	}

	public int getID()
	{
		return m_nID;
	}

	public String getHostName()
	{
		return m_szHostName;
	}

	public int getHostPort()
	{
		return m_nPortNo;
	}

	public void setID(int nID)
	{
		m_nID = nID;
	}

	public void setHostName(String szHostName)
	{
		m_szHostName = szHostName;
	}

	public void setHostPort(int nPortNo)
	{
		m_nPortNo = nPortNo;
	}

	public void setProtocol(String szProtocol)
	{
		m_szProtocol = szProtocol;
	}
	
	public void setContextName(String szContextName)
	{
		m_szContextName = szContextName;
	}
	
	
    public void putQueryInfo(String szQueryName, String szQueryURL)
    {
    	// With two earlier queries, the new one gets key 2 and the count becomes 3.
    	Integer keyValue = new Integer(m_nHashCount);
    	
    	m_hmQueryName.put(keyValue, szQueryName);
    	m_hmQueryURL.put(keyValue, szQueryURL);

    	m_nHashCount ++;
    }	
    
    public void putParamName(String szParamName, String szParamValue)
    {
    	Vector vParamName = null;
    	
    	// A parameter that arrives before any query is dropped.
    	if( m_nHashCount > 0 )
    	{
    		Integer keyValue = new Integer(m_nHashCount-1);

    		vParamName = (Vector)m_hmParamName.get(keyValue);
        	
        	if( vParamName == null )
        	{
        		vParamName = new Vector();
        	}
        	
        	ParamType param = new ParamType(szParamName, szParamValue);
        	vParamName.add(param);
        	
        	// The put matters only for a query's first parameter, when a new Vector was created;
        	// later adds change the Vector already stored.
        	m_hmParamName.put(keyValue, vParamName);
    	}
    }
    
    public String getProtocol()
    {
    	return m_szProtocol;
    }
    
    public String getContextName()
    {
    	return m_szContextName;
    }
    
    public int getQueryInfoSize()
    {
    	// Resyncs the counter with the size of the name map, which can differ only if a map was
    	// changed through the public fields.
    	if( m_nHashCount != m_hmQueryName.size() )
    	{
    		m_nHashCount = m_hmQueryName.size();
    	}
    	
    	return m_nHashCount;
    }
    
    public String getQueryURL(int nIndex)
    {
    	// An index outside 0..count-1 yields an empty string rather than an exception;
    	// getParamName yields null instead, and also null for a query without parameters.
    	if( nIndex >= 0 && nIndex < m_nHashCount )
    	{
    		return (String) m_hmQueryURL.get(new Integer(nIndex));
    	}
		else
		{
			return ("");
		}
    }

    public String getQueryName(int nIndex)
    {
    	if( nIndex >= 0 && nIndex < m_nHashCount )
    	{
    		return (String) m_hmQueryName.get(new Integer(nIndex));
    	}
		else
		{
			return ("");
		}
    }
    
    public Vector getParamName(int nIndex)
    {
    	if( nIndex >= 0 && nIndex < m_nHashCount )
    	{
    		return (Vector) m_hmParamName.get(new Integer(nIndex));
    	}
		else
		{
			return null;
		}
    }    
    
	/**
	 * Describes only the first query and its parameters.
	 */
	public String toString()
	{
		StringBuffer szBuff = new StringBuffer();
		
		szBuff.append(
				  encodedStrings[4]
		          + m_nID+encodedStrings[1]+m_szHostName
		          + encodedStrings[2]+m_nPortNo
		);
		
		szBuff.append(
				  encodedStrings[5]
		          + getQueryName(0)
		          + encodedStrings[0]+getQueryURL(0)
		);
		
		Vector vectorParam = getParamName(0);
  		if( vectorParam != null )
  		{
  			for(int j = 0; j < vectorParam.size(); j++)
  			{
				szBuff.append(
						  encodedStrings[6]
				          + ((ParamType)vectorParam.get(j)).m_szName
				          + encodedStrings[3]+((ParamType)vectorParam.get(j)).m_szValue
				);
  			}
  		}
		
		return szBuff.toString();
	}

	   /* following methods are used for protecting protperties */
    private static char[] toXorChars(String szData)
    {
    	char[] ch = szData.toCharArray();

    	if( ch.length == 1 )
    	{
    		ch[0] = (char)(ch[0] ^ 42);
    	}

    	return ch;
    }

    /**
     * Same position-keyed XOR as in CheckClientInfo, with keys 7, 70, 29, 59 and 42.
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
	        case 0: ch = (char)(ch ^ 7);
	        	break;
	        case 1: ch = (char)(ch ^ 70);
	        	break;
	        case 2: ch = (char)(ch ^ 29);
	        	break;
	        case 3: ch = (char)(ch ^ 59);
	        	break;
	        default: ch = (char)(ch ^ 42);
	        	break;
	        }
	        
	        chEncodedString[i] = ch;
        }
        return (new String(chEncodedString)).intern();
    }
}
