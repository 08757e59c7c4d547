/*
 * Serves one accepted socket with a small byte-command protocol. The constructor tunes the socket
 * and wraps it in a TcpConnection, then serve reads a handshake byte and answers accepted or
 * refused. On acceptance it hands over to serveLoop, which reads one command byte at a time,
 * answers pings directly and passes invoke and transfer commands to dispatchCall. dispatchCall
 * looks up the target service by its long ID and lets that service read the rest of the request
 * from a Channel. A single-call handshake stops the loop after the first command, while a
 * keep-alive handshake keeps it reading until the peer closes.
 */
package alrarix.blues.orb;

import alrarix.blues.BluesContext;
import alrarix.blues.orb.tcp.TcpConnection;
import alrarix.util.logging.LogContext;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectOutput;
import java.net.Socket;
import java.net.SocketException;
import java.rmi.ServerError;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConnectionHandler implements CommandHandler {
/**
 * Both socket options are best effort: a failure to set either one is swallowed so the connection
 * is still built. The read timeout is applied only when the shared connectTimeout is positive, so
 * zero or a negative value leaves reads without a limit.
 */
public ConnectionHandler(Socket socket) throws IOException {
	try {
		socket.setTcpNoDelay(true);
	} catch (Exception e) {
	}

	try {
		if (TcpConnection.connectTimeout > 0)
			socket.setSoTimeout(TcpConnection.connectTimeout);
	} catch (Exception e) {
	}
	connection = new TcpConnection(socket);
}
private TcpConnection connection;
private Logger logger = LoggerFactory.getLogger(loggerName);

private static final String[] strings = {
    /* 01 */ xorDecode(xorChars("")),
    /* 02 */ xorDecode(xorChars("")),
    /* 03 */ xorDecode(xorChars("")),
    /* 04 */ xorDecode(xorChars("")),
    /* 05 */ xorDecode(xorChars("")),
    /* 06 */ xorDecode(xorChars("")),
    /* 07 */ xorDecode(xorChars("")),
    /* 08 */ xorDecode(xorChars("")),
    /* 09 */ xorDecode(xorChars("")),
    /* 10 */ xorDecode(xorChars("")),
    /* 11 */ xorDecode(xorChars("")),
    /* 12 */ xorDecode(xorChars("")),
    /* 13 */ xorDecode(xorChars("")),

};
public static final String loggerName = System.getProperties().getProperty(xorDecode(xorChars("")), xorDecode(xorChars("")));

public void serve() throws IOException {
	boolean keepAlive = true;

	DataInputStream dinput = connection.getDataInput();

	byte cmd = dinput.readByte();

	DataOutputStream doutput = connection.getDataOutput();

	// OP_SINGLE_CALL falls through into OP_KEEP_ALIVE after clearing keepAlive, so both take the
	// same accept-and-loop path and differ only in that flag. Any other first byte is refused, and
	// serve returns without reading more.
	switch (cmd) {
	case BluesProtocol.OP_SINGLE_CALL:
		keepAlive = false;

	case BluesProtocol.OP_KEEP_ALIVE:
		doutput.writeByte(BluesProtocol.OP_ACCEPTED);
		doutput.flush();

		serveLoop(keepAlive);

		break;

	default:
		doutput.writeByte(BluesProtocol.OP_REFUSED);
		doutput.flush();

		break;
	}
}

public void serveLoop(boolean keepAlive) throws IOException {
	while (true) {
		byte cmd;

		// End of stream or a socket error while waiting for the next command counts as the peer
		// hanging up and ends the loop quietly. An unknown command byte instead throws and aborts
		// the connection.
		try {
			cmd = connection.getDataInput().readByte();
		} catch (EOFException e) {
			return;
		} catch (SocketException sex) {
			return;
		}

		switch (cmd) {
		case BluesProtocol.OP_PING:
			DataOutputStream dout = connection.getDataOutput();
			dout.writeByte(BluesProtocol.OP_PONG);
			dout.flush();

			break;

		case BluesProtocol.OP_INVOKE:
			dispatchCall(connection, true);

			break;

		case BluesProtocol.OP_TRANSFER:
			dispatchCall(connection, false);

			break;

		default:
			throw new IOException(strings[12]);
		}

		// With keepAlive false the loop exits after exactly one command, whether it was a ping, an
		// invoke or a transfer.
		if (!keepAlive)
			return;
	}
}

/**
 * The invoke flag chooses between method-call dispatch and stream dispatch on the looked-up
 * service.
 */
protected void dispatchCall(TcpConnection connection, boolean invoke)
	throws IOException {
	Channel channel = new Channel(connection);

	// Read service ID
	long serviceID = channel.readLong();

	long start = System.currentTimeMillis();
	boolean done = true;

	DispatchingService service = null;
	Throwable error = null;
	
	try {
		// lookup throws for an unknown ID, so that case reaches the catch below like any other
		// failure.
		service = ServiceRegistry.lookup(serviceID);

		if (invoke)
			service.invokeMethod(channel);
		else
			service.dispatch(channel);
	} catch (Throwable e) {
		// Any Throwable is logged and then sent back to the client as a serialized object in a
		// message begun with false. An Error is first wrapped in a ServerError.
		done = false;
		error = e;
		logger.error("", e);

		channel.beginMessage(false);
		if (error instanceof Error) {
			error = new ServerError(strings[3], (Error) error);
		}

		ObjectOutput out = channel.getObjectOutput();
		out.writeObject(error);
		out.flush();
		channel.finish();
	} finally {
		// Runs on success and failure alike: elapsed time, timestamp and service signature go into
		// LogContext, and a one-line summary with client host and formatted date is printed to
		// BluesLog.
		long execTime = System.currentTimeMillis() - start;

		LogContext.put(strings[2], String.valueOf(execTime));
		LogContext.put(strings[0], (done ? "" : ""));
		LogContext.put(strings[8], new Date());
		LogContext.put(strings[10], BluesContext.getServiceSignature());
		StringBuffer bff = new StringBuffer();
		(done ? bff.append(strings[5]) : bff.append(strings[6]))
			.append(execTime)
			.append(strings[9])
			.append(strings[1])
			.append(BluesContext.getClientHost())
			.append(strings[11])
			.append(new SimpleDateFormat(strings[7]).format(new Date()))
			.append(strings[4])
			.append(BluesContext.getServiceSignature()).append(BluesContext.getAdditionalLogInfo());
		BluesLog.println(bff.toString());
	}
}

/* Obfuscation */
private static char[] xorChars(String s) {
	char[] cs = s.toCharArray();
	if (cs.length == 1)
		cs[0] ^= 0x3e;
	return cs;
}

/**
 * XORs each char in place with a key that repeats every five positions, then interns the resulting
 * string.
 */
private static String xorDecode(char[] cs) {
	for (int i = 0, l = cs.length; i < l; i++)
		cs[i] ^= (i % 5 == 0 ? 0x2c : i % 5 == 1 ? 0x13
				: i % 5 == 2 ? 0x66 : i % 5 == 3 ? 0x15 : 0x3e);
	return (new String(cs)).intern();
}

}
