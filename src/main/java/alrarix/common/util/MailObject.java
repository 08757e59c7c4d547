/*
 * Collects a mail before sending: sender, encoded subject, body text, TO, CC and BCC recipient
 * lists, named file contents, mail properties and an HTML flag. Each MailAddress is turned into an
 * InternetAddress whose personal name is encoded in CHARSET, and the getters return the parts for
 * sending, recipients as an array per type and files sorted by name. CHARSET and the strings main
 * prints are built at class load by xorDecode from stored character arrays.
 */
package alrarix.common.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

/**
 * This is a place holder for message before sent through mail server.
 */
public class MailObject implements Serializable
{
	private static final long serialVersionUID = 10300L;

	/**
	 * Recipient type "TO".
	 */
	public static final int RecipientTypeTO = 1;

	/**
	 * Recipient type "CC".
	 */
	public static final int RecipientTypeCC = 2;

	/**
	 * Recipient type "BCC".
	 */
	public static final int RecipientTypeBCC = 3;

	/**
	 * Read from a system property with a default, so it can be set at JVM startup; subject and
	 * personal-name encoding both use it.
	 */
	public static final String CHARSET = System.getProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
	private static final String[] decodedStrings = {
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };
  /**
	 * A "From" element.
	 */
	protected InternetAddress m_From;

	protected String m_szSubject	= "";
	protected String m_szMessage	= "";
	protected Vector m_vctTO		= new Vector();
	protected Vector m_vctCC		= new Vector();
	protected Vector m_vctBCC	= new Vector();
	protected Hashtable m_htFiles = new Hashtable();
	private Properties mailProps;
	private boolean htmlMessage = false;

	public static boolean validateEMailAddress(String sAddress)
	{
		// Checks only for a non-empty string containing '@', so "a@" passes.
		return (sAddress != null && sAddress.length() != 0 && sAddress.indexOf('@') != -1);
	}
	
	/**
	 * With enc null, MimeUtility picks B or Q encoding itself; if CHARSET is unsupported the stack
	 * trace is printed and the text is returned unencoded.
	 */
	public static String encodeText(String subject, String enc)
	{
		try
		{
			subject = MimeUtility.encodeText(subject, CHARSET, enc);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return subject;
	}

	/**
	 * Same fallback as encodeText, but delegating to MimeUtil.
	 */
	public static String encodeText2(String subject, String enc)
	{
		try
		{
			subject = MimeUtil.encodeText(subject, CHARSET, enc);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return subject;
	}

	/**
	 * If CHARSET is unsupported, the address is built without a personal name by the one-argument
	 * constructor, which parses it and may throw AddressException.
	 */
	private InternetAddress toInternetAddress(MailAddress emailAddr) throws AddressException
	{
		try
		{
			return new InternetAddress(emailAddr.getEMail(), emailAddr.getName(), CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{}
		
		return new InternetAddress(emailAddr.getEMail());
	}

	/**
	 * Set the sender of this mail object.
	 */
	public void setFrom( MailAddress emailAddr) throws AddressException
	{
		this.m_From = toInternetAddress(emailAddr);
	}

	/**
	 * Add target subject to this mail object.
	 */
	public void setSubject( String sSubject)
	{
		// Stored already encoded, so getSubject returns the encoded form.
		this.m_szSubject = encodeText(sSubject, null);
	}

	public void setHTMLMessage(boolean isHTML)
	{
		htmlMessage = isHTML;
	}

	/**
	 * Set message for body to this mail object.
	 */
	public void setMessage( String sMessage)
	{
		this.m_szMessage = sMessage;
	}

	/**
	 * Append text to the message body of this mail object.
	 */
	public void addMessage( String  sMessage)
	{
		this.m_szMessage += sMessage;
	}

	public void setMailProps(Properties mailProps)
	{
		this.mailProps = mailProps;
	}

	/**
	 * Add a recipient to this mail object.
	 */
	public void addRecipient
		( int iRType, MailAddress emailAddr)
	{
		// A null address is ignored.
		if (emailAddr == null)
			return;

		try
		{
			// An unknown type adds nothing; an AddressException is printed and that recipient
			// dropped.
			switch (iRType)
			{
				case RecipientTypeTO:
				{
					m_vctTO.add(toInternetAddress(emailAddr));
					break;
				}
				case RecipientTypeCC:
				{
					m_vctCC.add(toInternetAddress(emailAddr));
					break;
				}
				case RecipientTypeBCC:
				{
					m_vctBCC.add(toInternetAddress(emailAddr));
					break;
				}
			}
		}
		catch(AddressException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Add recipients to this mail object.
	 */
	public void addRecipients
		( int iRType, MailAddress[] emailAddr)
	{
		if (emailAddr == null)
			return;

		// Each element goes through addRecipient, so a null element or bad address skips only that
		// entry.
		for (int iCount = 0; iCount < emailAddr.length; iCount++)
			addRecipient(iRType, emailAddr[iCount]);
	}

	/**
	 * Add file content to this mail object.
	 */
	public void addFile( String sName, String sFile)
	{
		// Hashtable throws NullPointerException for a null name or content, and a repeated name
		// replaces the earlier content.
		m_htFiles.put(sName, sFile);
	}

	/**
	 * Get "FROM" element from this mail object
	 */
	public InternetAddress getFrom(){ return m_From;}

	/**
	 * Get the subject
	 */
	public String getSubject(){ return m_szSubject;}

	/**
	 * Get the mail text
	 */
	public String getMessage(){ return m_szMessage;}

	public boolean IsHTMLMessage(){ return htmlMessage;}

	public Properties getMailPros(){ return mailProps;}

	/**
	 * Get the recipients of given type
	 */
	public InternetAddress[] getRecipient( int iRecipientType)
	{
		InternetAddress[] recipients = null;
		// Stays null for a type other than the three recipient constants.
		switch (iRecipientType)
			{
				case RecipientTypeTO:
				{
					recipients = (InternetAddress[])Utils.toArray(m_vctTO);
					break;
				}
				case RecipientTypeCC:
				{
					recipients = (InternetAddress[])Utils.toArray(m_vctCC);
					break;
				}
				case RecipientTypeBCC:
				{
					recipients = (InternetAddress[])Utils.toArray(m_vctBCC);
					break;
				}
			}
		return recipients;
	}

	/**
	 * Get all (ordered) files of this mail object
	 */
	public Iterator getFile()
	{
		// Copies the files into a TreeMap so entries come out ordered by name; the iterator runs
		// over that copy, so later addFile calls do not affect it.
		SortedMap m = Collections.synchronizedSortedMap(new TreeMap(m_htFiles));
		return m.entrySet().iterator();
	}

	/**
	 * Prints strKanji, its MimeUtil encoding in CHARSET, and the decoding of that result, each
	 * after a label from decodedStrings, to show the round trip.
	 */
	public static void main(String[] args) throws Exception
	{
		String strKanji = decodedStrings[2];

		try
		{
			System.out.println(decodedStrings[3]+strKanji);

			String strEnc = MimeUtil.encodeText(strKanji, CHARSET, null);
			System.out.println(decodedStrings[0] + strEnc);

			String strDecode = MimeUtil.decodeText(strEnc);
			System.out.println(decodedStrings[1] + strDecode);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Only a one-character input is XORed here, with 45; longer input passes through unchanged.
	 */
	private static char[] toXorChars(final String xorChars){ // NO_UCD (use private)
    final char[] chars = xorChars.toCharArray();
    if(chars.length == 1 ){
      chars[0] = (char)(chars[0] ^ 45);
    }
    return chars;
  }
  
  /**
   * XORs each character in place with a key that repeats every five positions (98, 83, 89, 75,
   * 45), then interns the result.
   */
  private static String xorDecode(final char[] xxx){ // NO_UCD (use private)
    int max = xxx.length;
    for(int idx = 0; idx < max; ++idx){
      int arg = 0;
      switch(idx%5){
        case 0 : arg = 98;break;
        case 1 : arg = 83;break;
        case 2 : arg = 89;break;
        case 3 : arg = 75;break;
        default : arg = 45;
      }
      xxx[idx] =  (char)(xxx[idx] ^ arg);
    }
    return new String(xxx).intern();
  }
}
