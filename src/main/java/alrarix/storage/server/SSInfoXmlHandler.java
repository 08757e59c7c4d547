/*
 * A SAX callback handler that turns server-connection XML into SSInfo records, stored by Integer
 * ID in the map the caller passes in. The parser calls startElement for each element. A server
 * element creates a fresh SSInfo that becomes the current one, and later servlet and route
 * elements apply to whichever server came last. Route elements also register that server under a
 * product name in the SSInfoList singleton. Exceptions inside element handling are logged and that
 * element is skipped, while every parser error, fatal error or warning is logged and rethrown,
 * ending the parse.
 */
package alrarix.storage.server;

import alrarix.common.util.IOUtils;
import alrarix.storage.SSInfo;
import alrarix.storage.StorageConstants;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used to parse server connections file.
 */
public class SSInfoXmlHandler extends DefaultHandler
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Private data
	private static final String clusterTag = decodeString(toXorChars(""));
	private static final String serverTag = decodeString(toXorChars(""));
	private static final String routeTag = decodeString(toXorChars(""));
	private static final String servletTag = decodeString(toXorChars(""));

	// logger name, read from a system property
	public final static String configProperty = System.getProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));

	private Logger m_logger;
	/**
	 * Caller-owned map that this handler fills without clearing it; a repeated ID replaces the
	 * earlier entry.
	 */
	private HashMap m_serverInfoMap;
	/**
	 * Null until the first server element, so a servlet element before any server throws
	 * NullPointerException, which startElement logs and skips.
	 */
	private SSInfo m_currInfo;
	/**
	 * Gathers character data across the whole document; it is never reset at element boundaries.
	 */
	private String m_strText;
    private static final String[] strings = new String[] {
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

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	public SSInfoXmlHandler(HashMap serverInfoMap)
	{
		super();
		m_serverInfoMap = serverInfoMap;
		m_logger = LoggerFactory.getLogger(configProperty);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	public void startDocument() { m_logger.debug(strings[10]); }
	public void endDocument() { m_logger.debug(strings[11]); }

	public void startElement(String uri, String localName, String qName, Attributes attr)
	{
		// Any exception here, such as a bad number or no current server, is logged by the catch
		// below, and parsing moves on to the next element.
		try
		{
			// The guard makes the attribute loop and string joins run only when debug logging is
			// on.
			if (m_logger.isDebugEnabled())
			{
				m_logger.debug(strings[1] + qName);

				for (int i = 0; i < attr.getLength(); i++)
					m_logger.debug(strings[9]+ attr.getQName(i) + strings[6] + attr.getValue(i));
			}

			if (qName.equals(clusterTag))
			{
			}
			// Example: an ID attribute of 3 and no port attribute give ID 3 and port
			// STORAGE_SERVER_DEFAULT_PORT, stored under Integer 3.
			if (qName.equals(serverTag))
			{
				m_currInfo = new SSInfo();
				m_currInfo.setID(getIntAttribute(attr, strings[3], 0));

				// use Properties objects to resolve any System variables in hostnames
				m_currInfo.setHostName(IOUtils.processPropertyVariables(System.getProperties(), getAttribute(attr, strings[0], strings[2])));
				// A non-numeric port makes parseInt throw before the put, so the server is left
				// out of the map but still becomes the current server for later servlet and route
				// elements.
				m_currInfo.setHostPort(getIntAttribute(attr, strings[7], StorageConstants.STORAGE_SERVER_DEFAULT_PORT));
				// parseBoolean returns true only for "true" in any letter case, so "yes" or "1"
				// gives false.
				m_currInfo.m_bIsMaster = getBooleanAttribute(attr, strings[8], false);
				m_logger.info(strings[4] + m_currInfo.toString());
				m_serverInfoMap.put(new Integer(m_currInfo.getID()), m_currInfo);
				// Returning here skips the servlet and route checks for a server element.
				return;
			}
			// Reads the same attribute name the server element uses for its port, with 6501 as the
			// fallback.
			if (qName.equals(servletTag))
			{
				m_currInfo.setServletPort(getIntAttribute(attr, strings[7],
					6501));
			}
			if (qName.equals(routeTag))
			{
				// A missing product attribute passes null to addRoutingInfo.
				String strProductName = getAttribute(attr, strings[5], null);
				SSInfoList.getInstance().addRoutingInfo(strProductName, m_currInfo);
			}
		}
		catch (Exception ex) { m_logger.error(ex); }
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Private helper methods
	private String getAttribute(Attributes attr, String attrName, String strDefault)
		{ String strVal=attr.getValue(attrName); return (strVal != null) ? strVal : strDefault; }

	/**
	 * parseInt throws NumberFormatException on text such as "80a" or an empty value; callers rely
	 * on startElement's catch.
	 */
	private int getIntAttribute(Attributes attr, String attrName, int nDefault)
		{ String strVal=attr.getValue(attrName); return (strVal != null) ? Integer.parseInt(strVal) : nDefault; }

	private boolean getBooleanAttribute(Attributes attr, String attrName, boolean bDefault)
		{ String strVal=attr.getValue(attrName); return (strVal != null) ? Boolean.parseBoolean(strVal) : bDefault; }

	private boolean isNonEmpty(String strValue) { return(strValue != null && !strValue.equals("")); }

	public void endElement(String uri, String localName, String qName) { }

	/**
	 * SAX may split one text run across several calls, so each piece is appended rather than
	 * replacing the last.
	 */
	public void characters(char ch[], int start, int length)
	{
		if (m_strText == null)
			m_strText = new String(ch, start, length);
		else
			m_strText += new String(ch, start, length);
	}

	public void error(SAXParseException spe) throws SAXException {
		m_logger.error(spe);
		// can't continue if the xml is incorrect
		throw spe;
	}
	public void fatalError(SAXParseException spe) throws SAXException {
		m_logger.fatal(spe);
		// can't continue if the xml is incorrect
		throw spe;
	}
	/**
	 * Rethrowing makes even a recoverable warning stop the parse, the same as an error.
	 */
	public void warning(SAXParseException spe) throws SAXException {
		m_logger.warn(spe);
		// can't continue if the xml is incorrect
		throw spe;
	}

private static char[] toXorChars(String str) {
	char[] ret = str.toCharArray();
	if (ret.length == 1) ret[0] = (char)(ret[0] ^ 2);
	return ret;
}

	/**
	 * XORs each char in place with a key chosen by index mod 5 (52, 22, 46, 104, 2, repeating), so
	 * index 6 uses 22, and interns the result.
	 */
	private static String decodeString(char[] str) {
		for (int ii = 0, mm = str.length; mm > ii; ii++) {
			char jj = str[ii];
			int kk;
			switch (ii % 5) {
				case 0: kk = 52; break;
				case 1: kk = 22; break;
				case 2: kk = 46; break;
				case 3: kk = 104; break;
				default: kk = 2; break;
			}
			str[ii] = ((char)(jj ^ kk));
		}

		return new String(str).intern();
	}
}
