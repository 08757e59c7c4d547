package alrarix.blues.orb.tcp;

import java.io.IOException;
import java.net.Socket;

/**
 * Represents an End Point of a TCP connection.
 */
public class Endpoint {
	
	private String host;
	private int port;
	
	public Endpoint(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Opens a socket on the end point.
	 * 
	 * @throws IOException Any error from trying to connect to the end point.
	 */ 
	public Socket open() throws IOException {
		Socket socket = new Socket(host, port);
		try {
			socket.setTcpNoDelay(true);				
		} catch(Exception e){;/* ignore */}
		return socket;
	}

}
