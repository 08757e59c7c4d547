/*
 * Wraps a socket in buffered streams that callers share, and hands out a new DataInputStream or
 * DataOutputStream over them on each call. The pool sets expiresAt and lastUsed on release; until
 * then expiresAt is Long.MAX_VALUE, so isExpired stays false. isStale checks liveness with a
 * one-byte ping and pong, and close logs a failure rather than throwing it.
 */
package alrarix.blues.orb.tcp;

import alrarix.blues.orb.BluesProtocol;
import alrarix.blues.orb.StreamChannel;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A buffered socket connection to a TCP server.
 */
public class TcpConnection implements StreamChannel {

	private Socket socket;
	private InputStream input = null;
	private OutputStream output = null;
	private long expiresAt = Long.MAX_VALUE;
	private long lastUsed = Long.MIN_VALUE;

	/**
	 * Read from an integer system property, defaulting to 15*60*1000 = 900000 ms.
	 */
	public static int connectTimeout = Integer.getInteger(xorDecode(toXorChars("")), 15 * 60*1000); // default 15 minute
	/**
	 * Read once at class load from a system property with a default, and used as the logger name.
	 */
	public final static String propertyValue = System.getProperties().getProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
	
	private Logger logger = LoggerFactory.getLogger(TcpConnection.propertyValue);
	
	/**
	 * Wraps the socket streams in buffered streams.
	 */
	public TcpConnection(Socket socket) throws IOException {
		this.socket = socket;
		// Buffering gathers the small protocol writes, so nothing reaches the socket until flush
		// is called.
		this.output = new BufferedOutputStream(this.socket.getOutputStream());
		this.input = new BufferedInputStream(this.socket.getInputStream());
	}

	public OutputStream getOutputStream() {
		return this.output;
	}

	public DataOutputStream getDataOutput() {
		return new DataOutputStream(this.output);
	}

	public void flush() throws IOException {
		this.output.flush();
	}

	public InputStream getInputStream() {
		return this.input;
	}

	public DataInputStream getDataInput() {
		return new DataInputStream(this.input);
	}

	public boolean isOpen() {
		return true;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public void setLastUsed(long lastUsed) {
		this.lastUsed = lastUsed;
	}

	public boolean isExpired() {
		return (expiresAt < System.currentTimeMillis());
	}

	/**
	 * Writes OP_PING, flushes, and blocks until one byte arrives; only OP_PONG returns false,
	 * while any other byte or an IOException leaves the result true.
	 */
	public boolean isStale() {
		DataInputStream  in = getDataInput();
		DataOutputStream out = getDataOutput();
		
		boolean isStale = true;
		
		try {
			out.write(BluesProtocol.OP_PING);
			out.flush();
			if ( in.readByte() == BluesProtocol.OP_PONG )
				isStale = false;
		} catch (IOException e) {;}
		
		return isStale;
	} 
	
	/**
	 * Closes the socket; a failure is logged.
	 */
	public void close() {
		try {
			this.socket.close();
		} catch (IOException e) {
			logger.safeWarn(warnMessage, socket, e);
		}
	}


    /**
    * XOR string decoding.
    */
    private static char[] toXorChars(String s)
    {
        char[] ac = s.toCharArray();
        if(ac.length == 1) {ac[0] ^= 0x6;}
        return ac;
    }
    private static String xorDecode(final char[] ac)
    {
        // Same scheme as the document's other classes but with its own five keys: each character
        // is XORed in place by index modulo 5, and the result is interned.
        char[] res = ac;

        final int n = res.length;
        for(int i=0; i<n; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x3e; break;
                case 1: key = 0x5b; break;
                case 2: key = 0x19; break;
                case 3: key = 0x2a; break;
                default: key = 0x6; break;
            }
            res[i] ^= key;
        }

        return new String(res).intern();
    }

    private static final String warnMessage = xorDecode(toXorChars(""));

}
