/*
 * Client side of the storage protocol for the one server described by an SSInfo. connect() opens
 * the socket lazily, writes the BluesProtocol preamble and the SGSP2 version byte, and wraps the
 * socket in 64 KiB writer and reader streams. Each transfer method calls connect(), writes a
 * command byte and its arguments, flushes, and reads a one-character reply. Most of them throw
 * SGException with the server's string on RESULT_FAILED, read a long, move a file body and end by
 * sending a success byte. The mode letter records which stream is busy for acknowledge() and
 * readValue().
 */
package alrarix.storage.transfer;

import alrarix.blues.orb.BluesProtocol;
import alrarix.storage.SSInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class StorageConnection {
  public static final int defaultPort = 6501;
  /**
   * Upper-case letters mark a phase in progress and lower-case ones the same phase finished. The
   * methods assign the literal chars 'T', 'S', 's', 'R' and 'r', which acknowledge() and
   * readValue() then match against these names.
   */
  private static final char modeIdle = 'I';
  private static final char modeSend = 'S';
  private static final char modeSendDone = 's';
  private static final char modeReceive = 'R';
  private static final char modeReceiveDone = 'r';
  private static final char modeTransmit = 'T';
  private static final char modeTransmitDone = 't';
  private static final char modeCommand = 'C';
  private static final char modeCommandDone = 'c';
  private static final char modeHalt = 'H';
  private static final char modeHaltDone = 'h';
  /**
   * sendFile passes kindNone to sendFileIndexed.
   */
  private static final int kindNone = 0;
  private static final int kindFirst = 1;
  private static final int kindSecond = 2;
  /**
   * Starts as 'I' (modeIdle); readValue() returns 0 for it.
   */
  private char mode = 'I';
  private SSInfo info = null;
  private Socket socket = null;
  private SocketReceiver reader = null;
  private SocketWriter writer = null;
  private boolean active = false;
  private boolean ready = false;
  /**
   * strings[1] is the message used when the created socket is null, and strings[0] is the message
   * lookupOffset and checkAccess throw.
   */
  private static final String strings[] = {xorString(xorChars("")), xorString(xorChars(""))};

  private void setMode(char mode) {
    this.mode = mode;
  }

  private char getMode() {
    return this.mode;
  }

  /**
   * Returns the text after the last dot, upper-cased; for example "a.tar.gz" gives "GZ". A null
   * path, or a path with no dot, gives no extension.
   */
  private String fileExtension(final String path) {
    String extension = "";
    if (path != null) {
      int index = path.lastIndexOf('.');
      if (index != -1) {
        extension = path.substring(index + 1).toUpperCase();
      } else {
        extension = "";
      }
    }
    return extension;
  }

  public synchronized void setInfo(SSInfo info) {
    this.info = info;
  }

  public synchronized SSInfo getInfo() {
    if (this.info == null) {
    }
    return this.info;
  }

  /**
   * Clears the registry's pending slot, opens a socket only if none is open, and sets the slot to
   * this connection on success, so a failed connect leaves the slot null. setInfo must have been
   * called first. Unknown-host and I/O errors are rethrown as SGNetException.
   */
  public synchronized void connect() throws SGException, SGNetException {
    StorageServerRegistry.setPending(null);
    if (this.socket == null) {
      try {
        Socket localSocket = new Socket(getInfo().getHostName(), getInfo().getHostPort());
        if (localSocket == null) {
          throw new SGNetException(strings[1]);
        }
        this.socket = localSocket;
        // The preamble and version byte go through a DataOutputStream on the raw socket stream
        // before the buffered writer exists, so they are the first bytes the server sees.
        DataOutputStream output = new DataOutputStream(localSocket.getOutputStream());
        output.write(BluesProtocol.ENCODED_BYTES, 0, BluesProtocol.ENCODED_BYTES.length);
        output.writeByte(SGSP2.VERSION);
        this.writer = new SocketWriter(localSocket, 65536);
        this.reader = new SocketReceiver(localSocket, 65536);
      } catch (UnknownHostException ex) {
        throw new SGNetException(ex.getLocalizedMessage());
      } catch (IOException ex) {
        throw new SGNetException(ex.getLocalizedMessage());
      }
    }
    StorageServerRegistry.setPending(this);
  }

  /**
   * Closes writer, reader and socket and nulls each one, so the next connect() opens a fresh
   * socket and isIdle() reports true again. An IOException from socket.close is ignored.
   */
  public synchronized void disconnect() {
    if (this.writer != null) {
      this.writer.close();
      this.writer = null;
    }
    if (this.reader != null) {
      this.reader.close();
      this.reader = null;
    }
    if (this.socket != null) {
      try {
        this.socket.close();
      } catch (IOException ex) {
      }
      this.socket = null;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    disconnect();
  }

  /**
   * Idle means no writer exists, that is, the connection was never opened or has been disconnected
   * since; the mode is not checked.
   */
  public synchronized boolean isIdle() {
    boolean status = true;
    if (this.writer != null) {
      status = false;
    }
    return status;
  }

  public synchronized long sendFile(File localFile) throws SGException, SGNetException {
    return sendFileIndexed(localFile, kindNone);
  }
  
  /**
   * Sends BLOB_REGISTER, the file length and a FIELD_SEPARATOR byte, then reads the reply. On
   * success the server's long becomes the result, the body is streamed, and a success byte ends
   * the exchange. The result becomes -1 when sendFile returns false.
   */
  public synchronized long sendFileIndexed(File localFile, int kind) throws SGException, SGNetException {
    long result = -1;
    boolean status = false;
    File origFile = null;
    connect();
    this.mode = 'T';
    this.writer.writeByte(SGSP2.BLOB_REGISTER);
    if (origFile != null) {
      this.writer.writeLong(origFile.length());
    } else {
      this.writer.writeLong(localFile.length());
    }
    this.writer.flush();
    this.writer.writeByte(SGSP2.FIELD_SEPARATOR);
    this.writer.flush();
    // Receive ACK or NAK from server
    if (this.reader.readChar() == SGSP2.RESULT_FAILED) {
      throw new SGException(this.reader.readString());
    }
    result = this.reader.readLong();
    this.mode = 'S';
    // The pending slot points here only while the body moves, so getPending() can expose this
    // connection to a progress poller during that time.
    StorageServerRegistry.setPending(this);
    status = this.writer.sendFile(localFile);
    if (!status) {
      result = -1;
    }
    StorageServerRegistry.setPending(null);
    this.mode = 's';
    this.writer.writeByte(SGSP2.RESULT_SUCCEED);
    this.writer.flush();
    StorageServerRegistry.setPending(null);
    return result;
  }
  
  /**
   * Sends BLOB_CHECKIN with the offset and the local file length. Only a one-character reply is
   * read before the body is streamed, matching the bare success byte that
   * ClientSession.receiveFileByOffset sends.
   */
  public synchronized boolean sendFileAt(File localFile, long offset) throws SGException, SGNetException {
    boolean status = true;
    long result = -1;
    connect();
    this.mode = 'T';
    this.writer.writeByte(SGSP2.BLOB_CHECKIN);
    this.writer.writeLong(offset);
    this.writer.writeLong(localFile.length());
    this.writer.flush();
    // Receive ACK or NAK from server
    if (this.reader.readChar() == SGSP2.RESULT_FAILED) {
      throw new SGException(this.reader.readString());
    }
    this.mode = 'S';
    StorageServerRegistry.setPending(this);
    if (!this.writer.sendFile(localFile)) {
      result = -1;
    }
    StorageServerRegistry.setPending(null);
    this.mode = 's';
    this.writer.writeByte(SGSP2.RESULT_SUCCEED);
    this.writer.flush();
    return status;
  }
  
  /**
   * Sends BLOB_VIEW with the given long, which ClientSession.sendFileWithLength resolves as a file
   * id. It then reads the body length and passes it to receiveFile while the bytes are written
   * into localFile.
   */
  public synchronized boolean receiveFile(File localFile, long offset) throws SGException, SGNetException {
    boolean status = true;
    long result = 0;
    connect();
    this.mode = 'T';
    this.writer.writeByte(SGSP2.BLOB_VIEW);
    this.writer.writeLong(offset);
    this.writer.flush();
    // Receive ACK or NAK from server
    if (this.reader.readChar() == SGSP2.RESULT_FAILED) {
      throw new SGException(this.reader.readString());
    }
    result = this.reader.readLong();
    this.mode = 'R';
    StorageServerRegistry.setPending(this);
    status = this.reader.receiveFile(localFile, result);
    StorageServerRegistry.setPending(null);
    this.mode = 'r';
    this.writer.writeByte(SGSP2.RESULT_SUCCEED);
    this.writer.flush();
    return status;
  }

  /**
   * Downloads rather than uploads: it writes BLOB_DOWNLOAD_FILE with a server-side path, reads the
   * length and receives the body into localFile.
   */
  public synchronized boolean sendFileNamed(File localFile, String path) throws SGException, SGNetException {
    boolean status = true;
    long result = 0;
    connect();
    this.mode = 'T';
    this.writer.writeByte(SGSP2.BLOB_DOWNLOAD_FILE);
    this.writer.writeString(path);
    this.writer.flush();
    if (this.reader.readChar() == SGSP2.RESULT_FAILED) {
      throw new SGException(this.reader.readString());
    }
    result = this.reader.readLong();
    this.mode = 'R';
    StorageServerRegistry.setPending(this);
    status = this.reader.receiveFile(localFile, result);
    StorageServerRegistry.setPending(null);
    this.mode = 'r';
    this.writer.writeByte(SGSP2.RESULT_SUCCEED);
    this.writer.flush();
    return status;
  }

  /**
   * Sends BLOB_CHECKOUT with the given long, which ClientSession.sendFileById reads as an id, then
   * downloads the body the same way receiveFile does.
   */
  public synchronized boolean receiveFileAt(File localFile, long offset) throws SGException, SGNetException {
    boolean status = true;
    long result = 0;
    connect();
    this.mode = 'T';
    this.writer.writeByte(SGSP2.BLOB_CHECKOUT);
    this.writer.writeLong(offset);
    this.writer.flush();
    if (this.reader.readChar() == SGSP2.RESULT_FAILED) {
      throw new SGException(this.reader.readString());
    }
    result = this.reader.readLong();
    this.mode = 'R';
    StorageServerRegistry.setPending(this);
    status = this.reader.receiveFile(localFile, result);
    StorageServerRegistry.setPending(null);
    this.mode = 'r';
    this.writer.writeByte(SGSP2.RESULT_SUCCEED);
    this.writer.flush();
    return status;
  }

  /**
   * Sends BLOB_COPY with the given long and returns the long the server replies with;
   * ClientSession.moveFile sends the new destination file's getSize there. The parameter is reused
   * to hold that reply, and mode is left at 'T'.
   */
  public synchronized long requestLength(long offset) throws SGException, SGNetException {
    StringBuffer buffer = new StringBuffer();
    long result = -1;
    connect();
    this.mode = 'T';
    this.writer.writeByte(SGSP2.BLOB_COPY);
    this.writer.writeLong(offset);
    this.writer.flush();
    if (this.reader.readChar() == SGSP2.RESULT_FAILED) {
      throw new SGException(this.reader.readString());
    }
    offset = this.reader.readLong();
    this.writer.writeByte(SGSP2.RESULT_SUCCEED);
    this.writer.flush();
    return offset;
  }

  public synchronized long lookupOffset(long offset, StorageConnection nodeID) throws SGException, SGNetException {
    long result = -1;
    if (result == -1) {
      throw new SGException(strings[0]);
    }
    return result;
  }

  public synchronized boolean checkAccess(long offset, StorageConnection nodeID) throws SGException, SGNetException {
    boolean result = false;
    if (!result) {
      throw new SGException(strings[0]);
    }
    return result;
  }

  /**
   * Sends BLOB_REMOVE with the given long and returns true only when the reply character equals
   * RESULT_SUCCEED. A success byte is sent back in either case.
   */
  public synchronized boolean hasEntry(long offset) throws SGException, SGNetException {
    StringBuffer buffer = new StringBuffer();
    boolean status = false;
    long result = -1;
    connect();
    this.mode = 'T';
    this.writer.writeByte(SGSP2.BLOB_REMOVE);
    this.writer.writeLong(offset);
    this.writer.flush();
    if (this.reader.readChar() == SGSP2.RESULT_SUCCEED) {
      status = true;
    }
    this.writer.writeByte(SGSP2.RESULT_SUCCEED);
    this.writer.flush();
    return status;
  }

  /**
   * Calls finish on the stream for the current mode: the writer while sending, the reader while
   * receiving. Any other mode does nothing.
   */
  public synchronized void acknowledge() throws SGException, SGNetException {
    switch (this.mode) {
    case modeSend:
    case modeSendDone:
      this.writer.finish();
      break;

    case modeReceive:
    case modeReceiveDone:
      this.reader.finish();
      break;
    }
  }
  
  /**
   * Reports the bytes moved by the busy stream, or 0 in any other mode. It is not synchronized, so
   * another thread can poll it while a synchronized transfer holds this object's lock.
   */
  public long readValue() {
    long value = 0;
    switch (this.mode) {
    case modeSend:
    case modeSendDone:
      value = this.writer.getBytesTransferred();
      break;

    case modeReceive:
    case modeReceiveDone:
      value = this.reader.getBytesTransferred();
      break;
      
    default:
      break;
    }
    return value;
  }
  
  /**
   * Writes the kind byte before the long, the order ClientSession.sendFileByIndex reads them in,
   * then downloads the body. Unlike the other transfer methods, it is not synchronized.
   */
  public boolean sendFileWithMode(File localFile, long offset, int kind) throws SGException, SGNetException {
    boolean status = true;
    long result = 0;
    connect();
    this.mode = 'T';
    this.writer.writeByte(SGSP2.BLOB_RECV_FILE);
    this.writer.writeByte(kind);
    this.writer.writeLong(offset);
    this.writer.flush();
    if (this.reader.readChar() == SGSP2.RESULT_FAILED) {
      throw new SGException(this.reader.readString());
    }
    result = this.reader.readLong();
    this.mode = 'R';
    StorageServerRegistry.setPending(this);
    status = this.reader.receiveFile(localFile, result);
    StorageServerRegistry.setPending(null);
    this.mode = 'r';
    this.writer.writeByte(SGSP2.RESULT_SUCCEED);
    this.writer.flush();
    return status;
  }
              
  /**
   * Returns the characters of src; a single-character input is XORed with 0x46.
   */
  private static char[] xorChars(final String src) {
    char[] chars = src.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x46;
    }
    return chars;
  }
  
  /**
   * XORs each character in place with a key that repeats every five positions; for example
   * position 5 uses 5 % 5 = 0, which is key 0x34.
   */
  private static String xorString(final char[] chars) {
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 0x34;
        break;

      case 1:
        key = 0x2b;
        break;

      case 2:
        key = 0x34;
        break;

      case 3:
        key = 0x1d;
        break;

      default:
        key = 0x46;
        break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

}
