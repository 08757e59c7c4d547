/*
 * SAX handler that turns client-info XML into ClientInfo objects placed in a caller-supplied map
 * keyed by ID. A client element starts a new current ClientInfo from its attributes. Query
 * elements add a query to it and param elements add a parameter to its latest query, so both
 * depend on following their client element in document order. Values come from start-element
 * attributes. Parse errors and warnings are logged and rethrown, which aborts the parse.
 */
package alrarix.storage.ClientInfo;

import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLFile에 구성된 TAG를 처리하기 위한 SaxHandler.
 */
public class ClientInfoXmlHandler extends DefaultHandler
{
	final private static String TAG_CLIENT_INFO;
	final private static String TAG_CLIENTINFO_HOSTNAME;
	final private static String TAG_CLIENTINFO_PORTNO;
	final private static String TAG_CLIENTINFO_CONTEXTNAME;
	final private static String TAG_CLIENTINFO_PROTOCOL;
	
	final private static String TAG_CLIENTINFO_QUERY;
	final private static String TAG_CLIENTINFO_QUERYNAME;
	final private static String TAG_CLIENTINFO_QUERYURL;

	final private static String TAG_CLIENTINFO_PARAM;
	final private static String TAG_CLIENTINFO_PARAM_NAME;	
	final private static String TAG_CLIENTINFO_PARAM_VALUE;
	
	
    /**
     * Logger name comes from a system property, with a decoded default.
     */
    public static final String s_LoggerName;
	
	private Logger logger;
	private HashMap m_hmClientInfoList;
	
	private ClientInfo m_CurrentClientInfo;
	private String m_CurrentString;

	private static final String[] encodedStrings;

	/**
	 * Every blank final must be assigned exactly once here; each decode call is independent, so
	 * their order does not matter.
	 */
	static
	{
		String[] strings = new String[10];
		TAG_CLIENTINFO_QUERYNAME = decodeString(toXorChars(""));
		TAG_CLIENTINFO_PARAM = decodeString(toXorChars(""));
		TAG_CLIENTINFO_QUERYURL = decodeString(toXorChars(""));
		TAG_CLIENT_INFO = decodeString(toXorChars(""));
		TAG_CLIENTINFO_PARAM_VALUE = decodeString(toXorChars(""));
		TAG_CLIENTINFO_PARAM_NAME = decodeString(toXorChars(""));
		TAG_CLIENTINFO_CONTEXTNAME = decodeString(toXorChars(""));
		TAG_CLIENTINFO_HOSTNAME = decodeString(toXorChars(""));
		TAG_CLIENTINFO_QUERY = decodeString(toXorChars(""));
		TAG_CLIENTINFO_PROTOCOL = decodeString(toXorChars(""));
		TAG_CLIENTINFO_PORTNO = decodeString(toXorChars(""));
		strings[0] = decodeString(toXorChars(""));
		strings[1] = decodeString(toXorChars(""));
		strings[2] = decodeString(toXorChars(""));
		strings[3] = decodeString(toXorChars(""));
		strings[4] = decodeString(toXorChars(""));
		strings[5] = decodeString(toXorChars(""));
		strings[6] = decodeString(toXorChars(""));
		strings[7] = decodeString(toXorChars(""));
		strings[8] = decodeString(toXorChars(""));
		strings[9] = decodeString(toXorChars(""));
		encodedStrings = strings;
		s_LoggerName = System.getProperty(
				decodeString(toXorChars(""))
				,
				decodeString(toXorChars(""))
		);
	}

	/**
	 * Creates a new ClientInfoXmlHandler object.
	 *
	 * @param hmClientInfoList map that receives the parsed client informations
	 */
	public ClientInfoXmlHandler(HashMap hmClientInfoList)
	{
		m_hmClientInfoList = hmClientInfoList;
		logger = LoggerFactory.getLogger(s_LoggerName);
	}

	public void startDocument()
	{
		logger.debug(encodedStrings[0]);
	}

	public void endDocument()
	{
		logger.debug(encodedStrings[9]);
	}

	public void startElement(String namespaceURL, String localName, String qName, Attributes atts)
	{
		try
		{
			// Skips building the attribute log lines unless debug output is enabled.
			if(logger.isDebugEnabled())
			{
				logger.debug(encodedStrings[7] + qName);
				for (int i = 0; i < atts.getLength(); ++i)
				{
					logger.debug(encodedStrings[3] + atts.getQName(i) + encodedStrings[2] + atts.getValue(i));
				}
			}

			if (qName.equals(TAG_CLIENT_INFO))
			{
				m_CurrentClientInfo = new ClientInfo();
				// Missing attributes fall back to ID 0, port 80 and decoded defaults for the
				// others.
				m_CurrentClientInfo.setID(getAttrInt(atts, encodedStrings[4], 0));
				m_CurrentClientInfo.setHostName(getAttrString(atts, TAG_CLIENTINFO_HOSTNAME, encodedStrings[1]));
				m_CurrentClientInfo.setHostPort(getAttrInt(atts, TAG_CLIENTINFO_PORTNO, 80));
				m_CurrentClientInfo.setContextName(getAttrString(atts, TAG_CLIENTINFO_CONTEXTNAME, encodedStrings[8] ));
				m_CurrentClientInfo.setProtocol(getAttrString(atts, TAG_CLIENTINFO_PROTOCOL, encodedStrings[6]));
	
				// Stored at once; later query and param elements change this same object, so the
				// map sees them. A second client with the same ID replaces the first.
				m_hmClientInfoList.put(new Integer(m_CurrentClientInfo.getID()), m_CurrentClientInfo);
			}
			else if (qName.equals(TAG_CLIENTINFO_QUERY))
			{
				// A query before any client element meets a null m_CurrentClientInfo; the
				// resulting exception is caught below and only logged.
				m_CurrentClientInfo.putQueryInfo(
						getAttrString(atts, TAG_CLIENTINFO_QUERYNAME, encodedStrings[5]),
						getAttrString(atts, TAG_CLIENTINFO_QUERYURL, "")
		            );
			}
			if (qName.equals(TAG_CLIENTINFO_PARAM))
			{
				m_CurrentClientInfo.putParamName(
						getAttrString(atts, TAG_CLIENTINFO_PARAM_NAME, ""),
						getAttrString(atts, TAG_CLIENTINFO_PARAM_VALUE, "")
		            );
			}			
		}
		catch(Exception e)
		{
			logger.error(e);
		}
	}

	private String getAttrString(Attributes atts, String key, String defaultValue)
	{
		String ret = atts.getValue(key);
		
		if(ret != null)
		{
			return ret;
		}
		else
		{
			return defaultValue;
		}
	}

	/**
	 * Integer.parseInt throws on non-numeric text, and the exception reaches the catch in
	 * startElement.
	 */
	private int getAttrInt(Attributes atts, String key, int defaultValue)
	{
		String ret = atts.getValue(key);
		
		if(ret != null)
		{
			return Integer.parseInt(ret);
		}
		else
		{
			return defaultValue;
		}
	}

	private boolean getAttrBool(Attributes atts, String key, boolean defaultValue)
	{
		String ret = atts.getValue(key);
		
		if(ret != null)
		{
			return Boolean.getBoolean(ret);
		}
		else
		{
			return defaultValue;
		}
	}

	private boolean checkString(String target)
	{
		return ((target != null) && !target.equals(""));
	}

	public void endElement(String namespaceURL, String localName, String qName)
	{
	}

	/**
	 * SAX may split one text run across several calls, so pieces are appended; endElement does not
	 * reset the buffer, so text from all elements accumulates.
	 */
	public void characters(char[] chars, int start, int length)
	{
		if(m_CurrentString == null)
		{
			m_CurrentString = new String(chars, start, length);
		}
		else
		{
			m_CurrentString = m_CurrentString + new String(chars, start, length);
		}		
	}

	/**
	 * Rethrowing stops the parser; loadClientInfo catches the exception and exits the JVM.
	 */
	public void error(SAXParseException exception) throws SAXException
	{
		logger.error(exception);
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException
	{
		logger.fatal(exception);
		throw exception;
	}

	/**
	 * Unlike DefaultHandler, which ignores warnings, this rethrows them, so a warning also aborts
	 * the parse.
	 */
	public void warning(SAXParseException exception) throws SAXException
	{
		logger.warn(exception);
		throw exception;
	}

	
	   /* following methods are used for protecting protperties */
    private static char[] toXorChars(String szData)
    {
    	char[] ch = szData.toCharArray();

    	if( ch.length == 1 )
    	{
    		ch[0] = (char)(ch[0] ^ 112);
    	}

    	return ch;
    }

    /**
     * Same position-keyed XOR as the other classes, with keys 118, 37, 69, 92 and 112.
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
	        case 0: ch = (char)(ch ^ 118);
	        	break;
	        case 1: ch = (char)(ch ^ 37);
	        	break;
	        case 2: ch = (char)(ch ^ 69);
	        	break;
	        case 3: ch = (char)(ch ^ 92);
	        	break;
	        default: ch = (char)(ch ^ 112);
	        	break;
	        }
	        
	        chEncodedString[i] = ch;
        }
        return (new String(chEncodedString)).intern();
    }
}
