/*
 * Frames messages over one TcpConnection's buffered streams. beginMessage writes an OK or
 * EXCEPTION status byte and sets busy, so a second call before clearBusy throws. Object data goes
 * through one cached ObjectOutputStream that finish flushes and drops, which gives each message a
 * fresh stream header. Primitive reads and writes wrap the shared streams in a new Data stream on
 * every call, and the writes flush at once.
 */
package alrarix.blues.orb;

import alrarix.blues.orb.tcp.TcpConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

/**
 * TCP/IP 소켓 Connection 에 대한 Adapter.
 */
public class Channel {

	private TcpConnection connection;
	private InputStream input;
	private OutputStream output;
	private ObjectOutputStream objectOutput;
	
	private boolean busy = false;

	private static final String errorMessage = xorDecode(toXorChars(""));
	
	public Channel(TcpConnection connection) throws IOException {
		this.connection = connection;
		this.input = connection.getInputStream();
		this.output = connection.getOutputStream();
	}

	public TcpConnection getConnection() {
		return connection;
	}
	
	public InputStream getInput() {
		return input;
	}

	public OutputStream getOutput() {
		return output;
	}

	/**
	 * Each call builds a new ObjectInputStream, whose constructor reads a stream header from
	 * input, so it pairs with one fresh ObjectOutputStream on the peer.
	 */
	public ObjectInputStream createObjectInput() throws StreamCorruptedException, IOException {
		return new ObjectInputStream(input);
	}

	public ObjectOutputStream getObjectOutput() throws IOException{
		if(objectOutput == null) {
			objectOutput = new ObjectOutputStream(output);
		}
		return objectOutput;
	}

	/**
	 * The finally clears objectOutput even when a flush throws, so the next getObjectOutput starts
	 * a new stream; busy is left as it is.
	 */
	public void finish() throws IOException {
		try {
			if(objectOutput != null) objectOutput.flush();
			connection.flush();
		} finally {
			objectOutput = null;
		}
	}
	
	public void clearBusy() {
		this.busy = false;
	}
	
	public void beginMessage(boolean success) throws IOException, StreamCorruptedException {
		if(busy) {
			throw new StreamCorruptedException(Channel.errorMessage);
		}
		busy = true;
		// The status byte is not flushed here; it stays in the connection's buffer until finish or
		// one of the write methods flushes.
		DataOutputStream out = new DataOutputStream(this.output);
		
		if(success) {
			out.writeByte(BluesProtocol.OP_OK);
		} else {
			out.writeByte(BluesProtocol.OP_EXCEPTION);
		}
	}
	
	public byte readReply() throws IOException {
		return readByte();
	}

	public byte readByte() throws IOException {
		// Wrapping on each call loses no data because DataInputStream keeps no buffer of its own;
		// the buffering lives in the shared input.
		return new DataInputStream(this.input).readByte();
	}

	public int readInt() throws IOException {
		return new DataInputStream(this.input).readInt();
	}

	public long readLong() throws IOException {
		return new DataInputStream(this.input).readLong();
	}

	public void writeByte(byte value) throws IOException {
		DataOutputStream out = new DataOutputStream(this.output);
		out.writeByte(value);
		out.flush();
	}

	public void writeInt(int value) throws IOException {
		DataOutputStream out = new DataOutputStream(this.output);
		out.writeInt(value);
		out.flush();
	}
	
	public void writeLong(long value) throws IOException {
		DataOutputStream out = new DataOutputStream(this.output);
		out.writeLong(value);
		out.flush();
	}

    /**
    * XOR string decoding.
    */
    private static char[] toXorChars(String s)
    {
        char[] ac = s.toCharArray();
        if(ac.length == 1) {ac[0] ^= 0x34;}
        return ac;
    }
    private static String xorDecode(final char[] ac)
    {
        // Each character is XORed in place with a key picked by index modulo 5, so positions 0 and
        // 5 share a key, and the result is interned.
        char[] res = ac;

        final int n = res.length;
        for(int i=0; i<n; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x67; break;
                case 1: key = 0x50; break;
                case 2: key = 0x28; break;
                case 3: key = 0x71; break;
                default: key = 0x34; break;
            }
            res[i] ^= key;
        }

        return new String(res).intern();
    }

}
