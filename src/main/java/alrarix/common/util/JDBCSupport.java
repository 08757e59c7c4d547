/*
 * Gives subclasses a settable DataSource, Spring-managed getting and releasing of connections, and
 * an in-memory deep copy of objects. getConnection wraps the Spring connection in JDBCConnection,
 * and releaseConnection hands it back to Spring only when SpringTransactionUtil reports no
 * transaction, so each get should be paired with a release. copyObject serializes into a growable
 * byte buffer and reads the object back through an input stream that shares that buffer instead of
 * copying it.
 */
package alrarix.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

public class JDBCSupport extends DummyEJBBase
{
	protected DataSource dataSource;


	public JDBCSupport()
	{
	}

	public void setDataSource(DataSource ds)
	{
		this.dataSource = ds;
	}

	/**
	 * Goes through DataSourceUtils, so the connection is the one bound to any Spring transaction
	 * synchronized on the current thread.
	 */
	protected Connection getConnection(DataSource ds)
	{
		return new JDBCConnection( DataSourceUtils.getConnection(ds));
	}

	protected void releaseConnection(Connection con, DataSource ds)
	{
		// Inside a transaction the connection stays open for the transaction to complete;
		// releasing it here would return it while the transaction still uses it.
		if (! SpringTransactionUtil.isConnectionInTransaction())
		{
			DataSourceUtils.releaseConnection(con, ds);
		}
	}

	/**
	 * Deep-copies an object by serializing and deserializing it in memory.
	 */
	protected Object copyObject( Object oSour )
	{
		// Stays null, and is returned as null, when oSour cannot be serialized or its class cannot
		// be loaded on reading; the stack trace is printed, not rethrown.
		Object oDest = null;
		try
		{
			FastByteArrayOutputStream bos = new FastByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(oSour);
			oos.flush();
			oos.close();
			// The reader sees only the first getSize() bytes of the shared buffer, which is the
			// whole serialized stream once it has been closed.
			ObjectInputStream ois = new ObjectInputStream(bos.getInputStream());
			oDest = ois.readObject();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

		return  oDest;
	}

	/**
	 * Non-static inner class, so it can only be created through a JDBCSupport instance; it reads
	 * from the caller's array up to count without copying it.
	 */
	public class FastByteArrayInputStream extends InputStream
	{
	    protected byte buf[] = null;
	    protected int count = 0;
	    protected int pos = 0;
	    public FastByteArrayInputStream(byte abyte[], int size)
	    {
		buf = abyte;
		count = size;
	    }

	    public final int available()
	    {
		return count - pos;
	    }

	    public final int read()
	    {
		// Masks the byte to 0..255, so a stored byte of -1 is not taken for end of stream.
		return pos < count ? buf[pos++] & 0xff : -1;
	    }

	    public final int read(byte abyte[], int off, int len)
	    {
		if (pos >= count)
		    return -1;
		// Clamps len to the bytes left: with pos 8, count 10 and len 5, two bytes are copied and 2
		// is returned.
		if (pos + len > count)
		    len = count - pos;
		System.arraycopy(buf, pos, abyte, off, len);
		pos += len;
		return len;
	    }

	    public final long skip(long l)
	    {
		if (pos + l > count)
		    l = count - pos;
		// A negative request, or one made at or past the end, skips nothing and returns 0.
		if (l < 0L)
		{
		    return 0L;
		} else
		{
		    pos += (int)l;
		    return l;
		}
	    }
	}

	/**
	 * Growable write buffer in which size counts how many leading bytes of buf hold data.
	 */
	public class FastByteArrayOutputStream extends OutputStream
	{
	    protected byte buf[] = null;
	    protected int size = 0;

	    public FastByteArrayOutputStream()
	    {
		this(5120);
	    }

	    public FastByteArrayOutputStream(int i)
	    {
		size = 0;
		buf = new byte[i];
	    }

	    private void ensureCapacity(int i)
	    {
		if (i > buf.length)
		{
		    byte abyte[] = buf;
		    // Grows to at least double the old length: writing 10 bytes into a full 5120-byte
		    // buffer allocates 10240.
		    buf = new byte[Math.max(i, 2 * buf.length)];
		    System.arraycopy(abyte, 0, buf, 0, abyte.length);
		    abyte = null;
		}
	    }

	    public int getSize()
	    {
		return size;
	    }

	    public byte[] getByteArray()
	    {
		// Returns the internal array itself, which may be longer than getSize(); only its first
		// getSize() bytes are data.
		return buf;
	    }

	    public final void write(byte abyte[])
	    {
		ensureCapacity(size + abyte.length);
		System.arraycopy(abyte, 0, buf, size, abyte.length);
		size += abyte.length;
	    }

	    public final void write(byte abyte[], int off, int len)
	    {
		ensureCapacity(size + len);
		System.arraycopy(abyte, off, buf, size, len);
		size += len;
	    }

	    public final void write(int i)
	    {
		ensureCapacity(size + 1);
		buf[size++] = (byte)i;
	    }

	    public void reset()
	    {
		// Keeps the allocated array, so later writes overwrite from the start.
		size = 0;
	    }

	    public InputStream getInputStream()
	    {
		// Shares buf instead of copying it, so writes made after this call that fit in the
		// capacity change what the stream reads, while its count stays fixed.
		return new FastByteArrayInputStream(buf, size);
	    }
	}
}
