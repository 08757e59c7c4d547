/*
 * Abstraction over a two-way byte connection, exposing its input and output streams with flush, an
 * open check and close.
 */
package alrarix.blues.orb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamChannel {

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void flush() throws IOException;

	boolean isOpen();

	void close() throws IOException;

}
