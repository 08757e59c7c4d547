/*
 * Carries one API log entry and serializes it by hand through writeExternal and readExternal. The
 * stream starts with a data-version long. readExternal fills the fields only when that long equals
 * serialDataVersionUID, and otherwise leaves the object as it was.
 */
package alrarix.util.logging;

import alrarix.common.util.CDObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;

public class DestinyLog extends CDObject {
    private static final long serialVersionUID = 10000L;

    private static final long serialDataVersionUID = 10000L;

    /**
     * Each mask has one distinct bit, so several can be combined with | into a single long.
     */
    public static final long
    	FIELD_APIRST = 0x0000000000000001L
    	,FIELD_APIET = 0x0000000000000002L
    	,FIELD_APIStartTime = 0x0000000000000004L
    	,FIELD_UserID = 0x0000000000000008L
    	,FIELD_Account = 0x0000000000000010L
    	,FIELD_ClientIP = 0x0000000000000020L
        ,FIELD_APIAliasName = 0x0000000000000040L
        ,FIELD_APIClassName = 0x0000000000000080L
        ,FIELD_APIName= 0x0000000000000100L
    ;


    /**
     * Strings start empty rather than null, while the start time starts as null.
     */
    public DestinyLog() {
    	m_szAPIRST="";
    	m_nAPIET=0;
    	m_tsAPIStartTime = null;
    	m_szUserID="";
    	m_szAccount="";
    	m_szClientIP="";

        m_szAPIAliasName = "";
        m_szAPIClassName = "";
        m_szAPIName = "";
    }

    public String m_szAPIRST;
    public int m_nAPIET;
    public Timestamp m_tsAPIStartTime;
    public String m_szUserID;
    public String m_szAccount;
    public String m_szClientIP;

    public String m_szAPIAliasName;
    public String m_szAPIClassName;
    public String m_szAPIName;


	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		long fdv = input.readLong();
		// On a version mismatch the field data stays unread in the stream.
		if( fdv == serialDataVersionUID ){
			m_szAPIRST = (String) input.readObject();
			m_nAPIET = input.readInt();
			m_tsAPIStartTime = (Timestamp) input.readObject();
			m_szUserID = (String) input.readObject();
			m_szAccount = (String) input.readObject();
			m_szClientIP = (String) input.readObject();
            m_szAPIAliasName = (String) input.readObject();
            m_szAPIClassName = (String) input.readObject();
            m_szAPIName = (String) input.readObject();
		}
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		// The stream carries no field names, so this order must match readExternal exactly, the
		// int read with readInt and the others with readObject.
		output.writeLong(serialDataVersionUID);
		output.writeObject(m_szAPIRST);
		output.writeInt(m_nAPIET);
		output.writeObject(m_tsAPIStartTime);
		output.writeObject(m_szUserID);
		output.writeObject(m_szAccount);
		output.writeObject(m_szClientIP);
        output.writeObject(m_szAPIAliasName);
        output.writeObject(m_szAPIClassName);
        output.writeObject(m_szAPIName);
	}

}
