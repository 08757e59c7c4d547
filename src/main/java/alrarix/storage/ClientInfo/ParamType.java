/*
 * Holds one mutable pair of name and value strings; the constructor overwrites the empty-string
 * field defaults, so a null argument is stored as null.
 */
package alrarix.storage.ClientInfo;

public class ParamType
{
	String m_szName = "", m_szValue = "";

	public ParamType(String pName, String pValue)
	{
		m_szName = pName;
		m_szValue = pValue;
	}

	public void setName(String pName)
	{
		m_szName = pName;
	}

	public void setValue(String pValue)
	{
		m_szValue = pValue;
	}

	// get
	public String getName()
	{
		return m_szName;
	}

	public String getValue()
	{
		return m_szValue;
	}
}
