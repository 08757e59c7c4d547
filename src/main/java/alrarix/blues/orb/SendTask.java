/*
 * Sending worker that runs on the thread TransferTask starts. It copies bytes from a file or a
 * caller's stream to the channel until the source ends, then reads the server's one-byte reply.
 * Depending on that byte it deserializes a result into result or records an error. Once a reply
 * byte has been handled, the connection goes back to the pool; on interruption or on a failure
 * while sending or reading, it is closed instead.
 */
package alrarix.blues.orb;

import alrarix.blues.orb.tcp.ConnectionPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.OutputStream;
import java.rmi.RemoteException;

class SendTask extends TransferTask {
public SendTask(ConnectionPool connectionPool, File file, Channel channel)
	throws IOException {
	super(connectionPool , channel, file);

	// Get file length and a file input stream.
	input = new FileInputStream(file);
	// size comes from file.length() here but from the caller's length in the other constructor. It
	// feeds only the progress figures, because the copy loop stops at end of input, not at size.
	size = file.length();
}

public SendTask(ConnectionPool connectionPool, InputStream input, long length, boolean closeStream, Channel channel)
	throws IOException {
	super(connectionPool , channel, null);

	this.closeStream = closeStream;
	this.input = input;
	size = length;
}

protected InputStream input;
protected boolean closeStream = true;

@Override
public void run() {
	// Wait until caller sets input stream
	while (input == null) {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}

	}

	long fileLen = 0;

	try {
		OutputStream out = channel.getOutput();
		startTime = System.currentTimeMillis();

		synchronized (out) {
			synchronized (input) {
				int read = -1;
				byte[] b = new byte[BluesProtocol.BUFFER_SIZE];

				while (true) {
					checkState();

					read = input.read(b);
					if (read == -1) {
						break;
					}

					// A read that returns zero bytes ends the copy just as end of input does.
					if (read == 0) {
						break;
					}

					out.write(b, 0, read);
					out.flush();
					transferredSize += read;
				}
			}
		}

		transferTime = System.currentTimeMillis() - startTime;

		// OP_OK carries the result object. OP_EXCEPTION carries an object; if it is an Exception
		// it is passed to ServiceObject.unwrapRemote, and error is set only to what that call
		// throws. A non-Exception reply, or any other reply byte, records a RemoteException.
		switch (channel.readByte()) {
		case BluesProtocol.OP_OK:
			ObjectInput oin = channel.createObjectInput();
			result = oin.readObject();

			break;

		case BluesProtocol.OP_EXCEPTION:
			oin = channel.createObjectInput();

			Object reply = oin.readObject();
			if (reply instanceof Exception) {
				try {
					ServiceObject.unwrapRemote((Exception) reply);
				} catch (Exception e) {
					error = e;
				}
			} else {
				error = new RemoteException(strings[0]);
			}

			break;

		default:
			error = new RemoteException(strings[1]);
		}

		listener.release(channel.getConnection());
	} catch (TransferInterruptedException e) {
		channel.getConnection().close();
		
		return;
	} catch (Exception e) {
		channel.getConnection().close();
		error = e;
	} finally {
		try {
			if (closeStream && input != null) {
				input.close();
			}
		} catch (IOException e) {
		}
	}

	complete = true;
}

/* Obfuscation */
private static final String[] strings = {
    /* 01 */ xorDecode(xorChars("")),
    /* 02 */ xorDecode(xorChars("")),

};
private static char[] xorChars(String s) {
	char[] cs = s.toCharArray();
	if (cs.length == 1)
		cs[0] ^= 0x4a;
	return cs;
}

private static String xorDecode(char[] cs) {
	for (int i = 0, l = cs.length; i < l; i++)
		cs[i] ^= (i % 5 == 0 ? 0x72 : i % 5 == 1 ? 0x68
				: i % 5 == 2 ? 0x5e : i % 5 == 3 ? 0x2c : 0x4a);
	return (new String(cs)).intern();
}

}
