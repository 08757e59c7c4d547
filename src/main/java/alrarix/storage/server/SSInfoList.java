/*
 * Keeps one process-wide list of SSInfo server entries, filled by load from an XML file and an
 * optional second file, plus a table mapping routing keys to entries. Callers take the instance
 * from getInstance, call load, then look entries up by ID with get or by a text key with getByIP.
 * Until load succeeds the list is empty, so getCount returns 0 and get returns null.
 */
package alrarix.storage.server;

import alrarix.common.util.IOUtils;
import alrarix.common.util.Utils;
import alrarix.storage.SSInfo;
import alrarix.storage.StorageMsgID;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SSInfoList
{
	public final static String	s_LoggerName = System.getProperty(decodeString(toXorChars("")), decodeString(toXorChars("")));

	public static SSInfoList	getInstance()
	{
		return s_Obj;
	}

	public void load()
	{
		// The main file has a default location; the second file has none and is read only when its
		// property is set.
		String szConfFileLocation = System.getProperty(strings[3], strings[7]);
		String szFileOverhead = System.getProperty(strings[0], null);
		InputStream isFile = null;
		
		try
		{
			isFile = alrarix.common.util.IOUtils.getInputStream(szConfFileLocation);
		}
		catch (FileNotFoundException ex)
		{
			// A missing main file only logs and returns, leaving earlier entries in place, instead
			// of ending the process.
			logger.fatal(strings[9] + szConfFileLocation + strings[5] + strings[11]);
			return;
		}

		try
		{
			long	lTime1 = System.currentTimeMillis();

			XMLReader parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// With external general and parameter entities disabled, the parser does not fetch
			// files or URLs referenced inside the XML.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			HashMap hmSSInfo = new HashMap();
			SSInfoXmlHandler ssif = new SSInfoXmlHandler(hmSSInfo);
			parser.setContentHandler(ssif);
			parser.parse(new InputSource(isFile));

			if (szFileOverhead != null)
			{
				try
				{
					isFile = alrarix.common.util.IOUtils.getInputStream(szFileOverhead);
					// This reuses the same parser and handler, so the second file's entries go
					// into the same hmSSInfo map.
					parser.parse(new InputSource(isFile));
				}
				catch (FileNotFoundException ex)
				{
					// A missing second file is only a warning; the main file's entries are still
					// used.
					logger.warn(strings[6] + szFileOverhead + strings[5], ex);
				}
			}

			long	lTime2 = System.currentTimeMillis();
			logger.debug(strings[4] + (lTime2 - lTime1) + strings[2]);
			logger.debug(strings[1]);

			// exit if no server information was loaded
			if( hmSSInfo.size() == 0)
			{
				System.err.println(StorageMsgID.getMsg(StorageMsgID.NO_SERVER_LIST));
				System.exit(-1);		
			}
			m_SSInfo = (SSInfo[])alrarix.common.util.Utils.toArray(hmSSInfo.values());
		}
		catch (Exception ex)
		{
			// Any other failure, such as malformed XML or a parser setup error, is logged and ends
			// the process with status -1.
			logger.fatal(strings[12] + szConfFileLocation + strings[10]);
			logger.fatal(strings[8], ex);
			System.exit(-1);
		}
	}

	public SSInfo get(int nID)
	{
		int 	nCount = m_SSInfo.length;

		logger.debug(strings[14] + nCount);

		for (int i = 0; i < nCount; i++)
		{
			logger.debug(strings[13] + m_SSInfo[ i]);
			// Returns the first entry with a matching ID; with duplicate IDs the later ones are
			// never returned.
			if (m_SSInfo[ i].getID() == nID)
				return m_SSInfo[ i];
		}

		return null;
	}

	public void addRoutingInfo(String szKey, SSInfo ssinfo)
	{
		m_hmRouting.put(szKey, ssinfo);
	}

	public SSInfo getByIP(String szKey)
	{
		Iterator it = m_hmRouting.entrySet().iterator();

		logger.debug(strings[17] + szKey);
		while( it.hasNext() )
		{
			Map.Entry entry = (Map.Entry)it.next();
			if( logger.isDebugEnabled() )
				logger.debug(strings[16] + (String)entry.getKey());
			// Matches when the stored key occurs anywhere in szKey, so key 10.0.0 matches
			// 10.0.0.5. HashMap order is unspecified, so when several keys match, which one wins
			// is undefined.
			if( szKey.indexOf((String)entry.getKey()) != -1)
			{
				logger.debug(strings[15] + (String)entry.getKey());
				return (SSInfo)entry.getValue();
			}
		}
		return null;
	}

	public int	getCount()
	{
		return m_SSInfo.length;
	}

	public SSInfo[] getSSInformations()
	{
		// Returns the field itself, so writes into the array change this list.
		return m_SSInfo;
	}

	private	SSInfoList()
	{
	}

	private SSInfo[]			m_SSInfo = new SSInfo[0];
	private Logger				logger = LoggerFactory.getLogger(s_LoggerName);
	private HashMap				m_hmRouting = new HashMap();
	private String				m_szRoutingPolicy;
	/**
	 * Static fields initialize in textual order, and the logger field initializer reads
	 * s_LoggerName, so that field must stay above this line.
	 */
	private final static SSInfoList s_Obj = new SSInfoList();

	private final static String[] strings = new String[] {
    /* 0 */ decodeString(toXorChars("")),
    /* 1 */ decodeString(toXorChars("")),
    /* 2 */ decodeString(toXorChars("")),
    /* 3 */ decodeString(toXorChars("")),
    /* 4 */ decodeString(toXorChars("")),
    /* 5 */ decodeString(toXorChars("")),
    /* 6 */ decodeString(toXorChars("")),
    /* 7 */ decodeString(toXorChars("")),
    /* 8 */ decodeString(toXorChars("")),
    /* 9 */ decodeString(toXorChars("")),
    /* 10 */ decodeString(toXorChars("")),
    /* 11 */ decodeString(toXorChars("")),
    /* 12 */ decodeString(toXorChars("")),
    /* 13 */ decodeString(toXorChars("")),
    /* 14 */ decodeString(toXorChars("")),
    /* 15 */ decodeString(toXorChars("")),
    /* 16 */ decodeString(toXorChars("")),
    /* 17 */ decodeString(toXorChars("")) };

	private static char[] toXorChars(String org)
	{
		char[] xorChars = org.toCharArray();

		if (xorChars.length == 1)
			xorChars[0] ^= 0x38;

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
					xor = 36;
					break;
				case 1 :
					xor = 9;
					break;
				case 2 :
					xor = 88;
					break;
				case 3 :
					xor = 7;
					break;
				default :
					xor = 56;
			}

			// The key position cycles with i % 5, so character 5 uses the same value as character
			// 0.
			enc[ i] = (char) (enc[ i] ^ xor);
		}

		return new String(enc).intern();
	}
}
