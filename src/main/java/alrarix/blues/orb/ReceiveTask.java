/*
 * Receiving worker that runs on the thread TransferTask starts. It reads a length prefix from the
 * channel, then copies bytes to a file or a caller-supplied stream until that many have arrived or
 * the input ends. On success the connection goes back to the pool. On interruption or failure the
 * connection is closed, and a file target is deleted if the transfer failed.
 */
package alrarix.blues.orb;

import alrarix.blues.orb.tcp.ConnectionPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ReceiveTask extends TransferTask {

public ReceiveTask(ConnectionPool connectionPool, File file, Channel channel)
	throws IOException {
	super(connectionPool, channel, file);

	// The file stream is assigned only after super has already started the worker, which is why
	// run waits for output to become non-null.
	output = new FileOutputStream(file);
}

public ReceiveTask(ConnectionPool connectionPool, OutputStream output, boolean closeStream, Channel channel)
	throws IOException {
	super(connectionPool, channel, null);

	this.closeStream = closeStream;
	this.output = output;
}

private boolean failed = false;
protected OutputStream output;
protected boolean closeStream = true;

@Override
public void run() {
	// Wait until caller sets output stream
	while (output == null) {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}

	}

	long fileLen = 0;

	try {
		fileLen = channel.readLong();
		size = fileLen;

		InputStream in = channel.getInput();
		startTime = System.currentTimeMillis();

		// A length of zero or less skips copying, so nothing past the length prefix is read.
		if (fileLen > 0) {
			synchronized (in) {
				synchronized (output) {
					int read = -1;
					byte[] b = new byte[BluesProtocol.BUFFER_SIZE];

					while (true) {
						checkState();

						read = in.read(b);
						if (read == -1) {
							break;
						}
						output.write(b, 0, read);
						output.flush();
						transferredSize += read;

						// The copy stops as soon as exactly fileLen bytes have arrived, so it
						// never reads past this transfer's data.
						if (fileLen > 0 && fileLen == transferredSize) {
							break;
						}
					}
				}
			}
		}

		transferTime = System.currentTimeMillis() - startTime;
		listener.release(channel.getConnection());
	} catch (TransferInterruptedException e) {
		channel.getConnection().close();
		
		failed = true;
		
		return;
	} catch (Exception e) {
		channel.getConnection().close();
		error = e;
		failed = true;
	} finally {
		try {
			if (closeStream && output != null) {
				output.close();
			}
		} catch (IOException e) {
		}

		if (failed && file != null) {
			// If error occured, delete this broken
			// file.
			file.delete();
		}
	}

	complete = true;
}

}
