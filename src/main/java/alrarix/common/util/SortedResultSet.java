package alrarix.common.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Array;

// common utility class for returning prepared data arrays

public class SortedResultSet implements Externalizable {
    private static final long serialVersionUID = 22000L;
    private final static long formatVersion = 22000;

        // session key
    public long m_lSessionKey;
        // total number of records that's being paged
    public int m_nTotalRows;
        // specifies, how many more rows there are after these
    public int m_nNextRows;
        // specifies, how many rows to skip before returning the record set
        // in other words it specifies the index of the first record we are returning
    public int m_nRowOffset;
    public Object[] m_ResultArray;


    public SortedResultSet() {}

    public SortedResultSet(Object[] rsArray, int offset, int limit) 
    {
        if(rsArray != null) {
            int len = rsArray.length - offset;
            len = len > limit ? limit : len < 0 ? 0 : len;

            m_ResultArray = (Object[])Array.newInstance(rsArray.getClass().getComponentType(), len);
            if (len > 0) System.arraycopy(rsArray, offset, m_ResultArray, 0, len);
        } else {
            m_ResultArray = null;
        }
        m_nRowOffset = offset;
    }

    public Object[] getResultArray() {
        return m_ResultArray;
    }


    public void writeExternal(ObjectOutput o) throws IOException {
        o.writeLong(formatVersion);
        o.writeLong(m_lSessionKey);
        o.writeInt(m_nTotalRows);
        o.writeInt(m_nNextRows);
        o.writeInt(m_nRowOffset);
        o.writeObject(m_ResultArray);
    }

    public void readExternal(ObjectInput i) throws IOException, ClassNotFoundException {
        long version = i.readLong();

        if(version == formatVersion) {
            m_lSessionKey = i.readLong();
            m_nTotalRows = i.readInt();
            m_nNextRows = i.readInt();
            m_nRowOffset = i.readInt();
            m_ResultArray = (Object[]) i.readObject();
        }
    }

}
