/*
 * Holds an e-mail address and a display name and serializes them by hand through Externalizable.
 * writeExternal writes eMail then name, and readExternal must read them back in that same order.
 */
package alrarix.common.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MailAddress implements Externalizable
{
	private static final long serialVersionUID = 10400L;

	private String eMail = "";
	private String name = "";

	/**
	 * Externalizable needs this public no-argument constructor to create the object before
	 * readExternal fills it.
	 */
	public MailAddress(){}
	public MailAddress(String eMail ){ this.eMail = eMail;}
	public MailAddress( String eMail, String name)
	{
		this.eMail = eMail;
		// A null name becomes an empty string, while eMail is stored as given.
		this.name = (name == null) ? "" : name;
	}

	public String getEMail(){ return eMail;}
	public String getName(){ return name;}

	public void writeExternal(ObjectOutput out)
		throws IOException
	{
		out.writeObject(eMail);
		out.writeObject(name);
	}

	public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
	{
		eMail = (String)in.readObject();
		name = (String)in.readObject();
	}
}
