/*
 * A per-connection thread serves one accepted socket: it stores the client address in BluesContext
 * and LogContext, reads and checks the protocol magic bytes, and then uses one further byte to
 * hand the socket to ClientSession or to ConnectionHandler. The socket is closed in all cases once
 * serving ends. The static side loads a properties file named on the command line, creates an
 * instance of a class named by a system property, and starts ServerListener. Its fixed strings
 * come from an XOR helper.
 */
package alrarix.storage.server;

import alrarix.blues.BluesContext;
import alrarix.blues.orb.BluesProtocol;
import alrarix.blues.orb.ConnectionHandler;
import alrarix.common.util.IOUtils;
import alrarix.common.util.Utils;
import alrarix.storage.StorageMsgID;
import alrarix.storage.StorageObject;
import alrarix.storage.transfer.ClientSession;
import alrarix.storage.transfer.SGSP2;
import alrarix.util.logging.LogContext;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.DataInputStream;
import java.net.Socket;

/**
 * 스토리지서버메인쓰레드
 * 
 */
public class StorageServer extends Thread {

	private Socket					socket				= null;

	public static Logger logger;

	public StorageServer(Socket socket) {
		this.socket = socket;
	}
	
	public static String getServiceName() {
		return encodedStrings[0];
	}
	
	@Override
	public void run() {
		String clientHost = socket.getInetAddress().getHostAddress();

		// 로그메시지를 위해서 클라이언트 주소를 컨텍스트에 설정
		BluesContext.put(encodedStrings[2], clientHost);
		
		LogContext.put(encodedStrings[3], clientHost);

		try {
			// readFully blocks until the whole magic-sized buffer is filled; a stream that ends
			// early throws EOFException, which the Throwable clause logs.
			byte[] b = new byte[BluesProtocol.ENCODED_BYTES.length];
			DataInputStream in = new DataInputStream(socket.getInputStream());
			in.readFully(b, 0, b.length);

			// BluesProtocol임을 확인
			if(!Utils.compareByteArray(b, BluesProtocol.ENCODED_BYTES)) {
				SLogWriter.println(StorageMsgID.INVALID_MAGIC_NUMBER);
				return;
			}

			// Any byte other than the two known codes returns silently, and the finally block
			// still closes the socket.
			switch(in.readByte()) {
			case SGSP2.VERSION:
				new ClientSession(socket).serve();
				break;
			case BluesProtocol.OP_HANDSHAKE:
				ConnectionHandler client = new ConnectionHandler(socket);
				client.serve();
				break;
			default:
				return;
			}

		} catch(Throwable ex) {
			SLogWriter.printStackTrace(ex);

		} finally {
			// Runs on every path, including the early returns after a bad magic number or an
			// unknown code.
			closeSocket();
		}
	}

	private void closeSocket() {
		try {
			if(socket != null) {
				socket.close();
			}
		} catch(Exception ex) {
			SLogWriter.printStackTrace(ex);
		}
	}

	public static void startServer() throws Exception {
		logger.info(encodedStrings[6]);

		// The class name comes from the system property named by encodedStrings[5], falling back
		// to encodedStrings[4]; the created instance is discarded.
		Class.forName(System.getProperty(encodedStrings[5], encodedStrings[4])).newInstance();

		new ServerListener().start();
	}

	/**
	 * @param args the arguments[config file path]
	 */
	public static void main(String args[]) throws Exception {
		// Without a config path argument it prints encodedStrings[7] and exits with status -1
		// before anything starts.
		if(args.length >= 1) {
			IOUtils.loadProperties(args[0], true);
		} else {
			System.out.println(encodedStrings[7]);
			System.exit(-1);
		}
		
		startServer();
	}

	public static void printTestHeaderSize() throws Exception {
		StorageObject so = new StorageObject(1044323802010000003L , (byte)1);
		int result = FileManager.getInstance().getHeaderSize(so);
		System.out.println(encodedStrings[1] + result);
	}
	
	private static final String[]	encodedStrings			= {
		xorToString(toXorChars(""))
		, xorToString(toXorChars(""))
		, xorToString(toXorChars(""))
		, xorToString(toXorChars(""))
		, xorToString(toXorChars(""))
		, xorToString(toXorChars(""))
		, xorToString(toXorChars(""))
		, xorToString(toXorChars(""))
	};

	static {
		// logger is assigned here rather than where it is declared, and startServer depends on it
		// being set.
		logger = LoggerFactory.getLogger(xorToString(toXorChars("")), xorToString(toXorChars("")));
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0xd);
		}
		return chars;
	}

	/**
	 * Uses the same positional XOR scheme as toKeyChars and decode in StorageProxy, with a
	 * different four-character key.
	 */
	private static String xorToString(char[] chars) {
		final char[] key = { '+', ' ', '?', 'X' };

		for (int i = 0, max = chars.length; i < max; i++) {
			char c = 'X';
			// every fifth position uses 13 instead of a key char
			switch (i % 5) {
			case 0:
				c = key[0];
				break;
			case 1:
				c = key[1];
				break;
			case 2:
				c = key[2];
				break;
			case 3:
				c = key[3];
				break;
			default:
				c = 13;
				break;
			}
			char c1 = chars[i];
			chars[i] = (char) (c1 ^ c);
		}
		return new String(chars).intern();
	}

}
