/*
 * Runs as a thread that opens a ServerSocket on a port read from a system property.
 * Integer.getInteger falls back to 6501 when that property is unset or not an integer. Each
 * accepted connection is handed to a new StorageServer thread. The accept loop has no exit, so it
 * ends only when something is thrown; the finally block then closes the socket, or logs an error
 * if the socket was never opened.
 */
package alrarix.storage.server;

import alrarix.storage.StorageMsgID;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * This class is used by alrarix.storage.server to asynchronously listen to request on a specified port.
 * 
 * @see alrarix.storage.server.StorageServer
 */
class ServerListener extends Thread {

        private static final String[] strings = new String[] {
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };

	public void run()
	{
		ServerSocket listener=null;

		try
		{
			int nPort = Integer.getInteger(strings[0], 6501).intValue();
			// This fails if the port is already bound, leaving listener null for the finally
			// block.
			listener = new ServerSocket(nPort);
			SLogWriter.println(StorageMsgID.STORAGE_SERVER_STARTUP);

			boolean bRun = true;
			while (bRun)
				(new StorageServer(listener.accept())).start();
		}
		catch (Throwable t)
		{
			// Catching Throwable records even Errors before the finally block runs.
			SLogWriter.printStackTrace(t);
			t.printStackTrace();
		}
		finally
		{
			try
			{
				if (listener != null)
					listener.close();
				else
					StorageServer.logger.error(strings[1]);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				SLogWriter.printStackTrace(ioe);
			}
		}
	}

private static char[] toXorChars(String str) {
	char[] ret = str.toCharArray();
	if (ret.length == 1) ret[0] = (char)(ret[0] ^ 0x62);
	return ret;
}

	/**
	 * XORs each char in place with a key chosen by index mod 5 (24, 110, 66, 107, 98, repeating)
	 * and interns the result.
	 */
	private static String decodeString(char[] str) {
		for (int ii = 0, mm = str.length; mm > ii; ii++) {
			char jj = str[ii];
			int kk;
			switch (ii % 5) {
				case 0: kk = 24; break;
				case 1: kk = 110; break;
				case 2: kk = 66; break;
				case 3: kk = 107; break;
				default: kk = 98; break;
			}
			str[ii] = ((char)(jj ^ kk));
		}

		return new String(str).intern();
	}
}
