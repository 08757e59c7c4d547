/*
 * RMI socket factory shared through a lazily created singleton: server sockets take their listen
 * backlog from an integer system property when set, client sockets are plain Socket connections.
 */
package alrarix.common.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class CustomRMISocketFactory extends RMISocketFactory implements Serializable {
	private static final long serialVersionUID = 10500L;
	private static CustomRMISocketFactory instance = null;	
	private static final String backlogProperty = decode(toKeyedChars(""));

	/**
	 * Double-checked creation: the second null test under the class lock keeps two racing callers
	 * from both constructing.
	 */
	public static CustomRMISocketFactory getInstance() {
		if (instance == null)
			synchronized(CustomRMISocketFactory.class) {
				if (instance==null)
					instance = new CustomRMISocketFactory();
			}
		return instance;
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		// Integer.getInteger returns null when the property is unset or not a valid integer, which
		// falls back to the default backlog.
		Integer backlog = Integer.getInteger(backlogProperty);
		if (backlog==null)
			return new ServerSocket(port);
		return new ServerSocket(port, backlog.intValue());
	}


	public Socket createSocket(String host, int port) throws IOException {	
		return new Socket(host, port);
	}

	// Prepares a masked string literal for decoding
	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x56;
		return chars;
	}

	// Decodes an XOR-masked string literal
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 14; break;
				case 1: key = 49; break;
				case 2: key = 3; break;
				case 3: key = 85; break;
				default: key = 86; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
