/*
 * Serves one connected client socket: serve() reads one command byte at a time and hands it to a
 * handler. Each handler reads its own arguments from the SocketReceiver and answers on the
 * SocketWriter with a RESULT_SUCCEED or RESULT_FAILED byte. For file transfers it then streams the
 * file body and reads one trailing byte from the peer. Server-list queries are answered from the
 * SSInfoList singleton, while file commands resolve an SGFile by id, kind or path. Handlers log
 * their status in a finally block and rethrow SGNetException, which is the only thing that ends
 * the serve loop; close() releases writer, reader and socket.
 */
package alrarix.storage.transfer;

import alrarix.blues.orb.CommandHandler;
import alrarix.storage.SSInfo;
import alrarix.storage.server.SSInfoList;

import java.io.IOException;
import java.net.Socket;

public class ClientSession implements CommandHandler {
  /**
   * Owned by this session; close() closes it and then sets it to null.
   */
  private Socket socket = null;
  private SocketReceiver reader = null;
  private SocketWriter writer = null;
  /**
   * Two texts built once at class load: index 0 is the tag passed to every log call, and index 1
   * joins a message to a path in file-not-found replies.
   */
  private static final String[] strings = {xorString(xorChars("")), xorString(xorChars(""))};
  
  /**
   * Both streams get a 64*1024 = 65536 byte buffer, the same size StorageConnection uses on the
   * client side. An IOException while wrapping the socket is logged and rethrown as
   * SGNetException, so a session is never built without both streams.
   */
  public ClientSession(Socket socket) throws SGException, SGNetException {
    this.socket = socket;
    try {
      writer = new SocketWriter(this.socket, 64*1024);
      reader = new SocketReceiver(this.socket, 64*1024);
    } catch (IOException ex) {
      SGLogWriter.println(ex, strings[0]);
      throw new SGNetException(ex.getLocalizedMessage());
    }
  }
    
  /**
   * Loops until an SGNetException is thrown by the command read or escapes a handler; any other
   * exception leaves serve() and reaches the caller. A byte that matches no case is consumed and
   * dropped, and the next byte is read as a new command.
   */
  public void serve() throws Exception {
    boolean running = true;
    while (running) {
      try {
        int command = reader.readByte();
        switch (command) {
        case SGSP2.PING:
          // accepted without any action
          break;
        case SGSP2.GET_SERVER_COUNT:
          sendCount();
          break;
        case SGSP2.GET_SERVER_ITEM:
          sendInfo();
          break;
        case SGSP2.BLOB_RECV_FILE:
          sendFileByIndex();
          break;
        case SGSP2.BLOB_CHECKIN:
          receiveFileByOffset();
          break;
        case SGSP2.BLOB_REMOVE:
          deleteFile();
          break;
        case SGSP2.BLOB_COPY:
          moveFile();
          break;
        case SGSP2.BLOB_VIEW:
          sendFileWithLength();
          break;
        case SGSP2.BLOB_DOWNLOAD_FILE:
          sendFileByName();
          break;
        case SGSP2.BLOB_CHECKOUT:
          sendFileById();
          break;
        case SGSP2.BLOB_REGISTER:
          receiveFileById();
          break;
        }
      } catch (SGNetException ex) {
        // A network failure is taken as the end of the session: it is logged and the loop stops,
        // while the socket stays open until close() is called.
        SGLogWriter.println(ex, strings[0]);
        running = false;
      }
    }
  }
  
  /**
   * Replies with success followed by the number of known servers as a decimal string; returns
   * false only when a write fails.
   */
  public boolean sendCount() {
    boolean status = true;
    try {
      writer.writeByte(SGSP2.RESULT_SUCCEED);
      writer.writeString(String.valueOf(SSInfoList.getInstance().getCount()));
    } catch (SGNetException ex) {
      status = false;
    }
    return status;
  }
  
  /**
   * Reads a decimal index string and answers with success plus id, host name and port, each sent
   * as a string, taken from the entry that get(index) returns. A null entry or an out-of-bounds
   * index yields failure plus the OUT_OF_STORAGE_SERVER text; a non-numeric index such as "x"
   * yields failure plus the parse error text.
   */
  public boolean sendInfo() {
    int nodeIndex = 0;
    boolean status = true;
    try {
      // The inner try handles bad input by answering the peer, while the outer try turns a write
      // failure into a false return value.
      try {
        nodeIndex = Integer.parseInt(reader.readString());
        SSInfo info = SSInfoList.getInstance().get(nodeIndex);
        if (info == null) {
          // No info
          writer.writeByte(SGSP2.RESULT_FAILED);
          writer.writeString(SGMsgID.getMsg(SGMsgID.OUT_OF_STORAGE_SERVER));
        } else {
          // Send info
          writer.writeByte(SGSP2.RESULT_SUCCEED);
          writer.writeString(String.valueOf(info.getID()));
          writer.writeString(info.getHostName());
          writer.writeString(String.valueOf(info.getHostPort()));
        }
      } catch (NumberFormatException ex) {
        writer.writeByte(SGSP2.RESULT_FAILED);
        writer.writeString(ex.getLocalizedMessage());
      } catch (ArrayIndexOutOfBoundsException ex) {
        writer.writeByte(SGSP2.RESULT_FAILED);
        writer.writeString(SGMsgID.getMsg(SGMsgID.OUT_OF_STORAGE_SERVER));
      }
    } catch (SGNetException ex) {
      status = false;
    }
    return status;
  }
  
  /**
   * The id and kind are read before any try, so a failure there propagates without being logged
   * here. A new SGFile of the given kind is created, and success plus its getSize value is sent
   * and flushed. The body is then received with the id as receiveFile's second argument, and one
   * closing byte is read from the peer.
   */
  private boolean receiveFileById() throws SGNetException {
    SGFile localFile = null;
    boolean status = true;
    long id = reader.readLong();
    int kind = reader.readByte();
    try {
      try {
        localFile = SGFile.createFile(kind);
      } catch (SGException ex) {
        // A creation failure is reported to the peer, and the handler returns sendError's write
        // status, so the session goes on.
        return sendError(ex.getLocalizedMessage());
      }
      writer.writeByte(SGSP2.RESULT_SUCCEED);
      writer.writeLong(localFile.getSize());
      writer.flush();
      try {
        status = reader.receiveFile(localFile, id);
        reader.readByte();
      } catch (SGException ex) {
        status = false;
        // Rewrapping a transfer failure as SGNetException makes it end the serve loop once it has
        // been logged.
        throw new SGNetException(ex.getLocalizedMessage());
      }
    } catch (SGNetException ex) {
      SGLogWriter.println(ex, strings[0]);
      throw ex;
    } finally {
      localFile = null;
      // Runs on every exit, including early returns, and logs status as it stood at that point.
      SGLogWriter.println(0, strings[0], status);
    }
    return status;
  }
  
  /**
   * Resolves the file by the given id with kind 1. A missing file is answered with
   * CANT_FILE_FOUND, and a lookup SGException with CANT_FILE_INITIALIZE. On success it sends the
   * length as a long, streams the file and reads one closing byte.
   */
  private boolean sendFileById() throws SGNetException {
    boolean status = true;
    SGFile localFile = null;
    long id = 0;
    long result = 0;
    try {
      id = reader.readLong();
      try {
        localFile = SGFile.getFileById(id, 1);
        if (!localFile.exists()) {
          return sendError(SGMsgID.getMsg(SGMsgID.CANT_FILE_FOUND));
        }
        result = localFile.length();
        writer.writeByte(SGSP2.RESULT_SUCCEED);
        writer.writeLong(result);
        // Flushing before sendFile makes the success byte and the length reach the peer ahead of
        // the body.
        writer.flush();
      } catch (SGException ex) {
        SGLogWriter.println(15, strings[0], status);
        return sendError(SGMsgID.getMsg(SGMsgID.CANT_FILE_INITIALIZE));
      }
      try {
        status = writer.sendFile(localFile);
        reader.readByte();
      } catch (SGException ex) {
        status = false;
        throw new SGNetException(ex.getLocalizedMessage());
      }
    } catch (SGNetException ex) {
      SGLogWriter.println(ex, strings[0]);
      throw ex;
    } finally {
      localFile = null;
      SGLogWriter.println(2, strings[0], status);
    }
    return status;
  }
  
  /**
   * Uses the same exchange as sendFileById, except that a lookup SGException is answered with its
   * own message, and the existence check sits outside the inner try.
   */
  private boolean sendFileWithLength() throws SGNetException {
    boolean status = true;
    SGFile localFile = null;
    long id = 0;
    long result = 0;
    try {
      id = reader.readLong();
      try {
        localFile = SGFile.getFileById(id, 1);
      } catch (SGException ex) {
        return sendError(ex.getLocalizedMessage());
      }
      if (!localFile.exists()) {
        return sendError(SGMsgID.getMsg(SGMsgID.CANT_FILE_FOUND));
      }
      result = localFile.length();
      writer.writeByte(SGSP2.RESULT_SUCCEED);
      writer.writeLong(result);
      writer.flush();
      try {
        status = writer.sendFile(localFile);
        reader.readByte();
      } catch (SGException ex) {
        status = false;
        throw new SGNetException(ex.getLocalizedMessage());
      }
    } catch (SGNetException ex) {
      SGLogWriter.println(ex, strings[0]);
      throw ex;
    } finally {
      SGLogWriter.println(6, strings[0], status);
    }
    return status;
  }

  /**
   * Looks the file up by a path string read from the peer instead of by an id. A null lookup
   * result gets CANT_FILE_INITIALIZE; a file that does not exist gets CANT_FILE_FOUND followed by
   * strings[1] and the requested path.
   */
  private boolean sendFileByName() throws SGNetException {
    boolean status = true;
    SGFile localFile = null;
    long result = 0;
    try {
      String path = reader.readString();
      localFile = SGFile.getFileByName(path);
      if (localFile == null) {
        return sendError(SGMsgID.getMsg(SGMsgID.CANT_FILE_INITIALIZE));
      } else if (!localFile.exists()) {
        return sendError(SGMsgID.getMsg(SGMsgID.CANT_FILE_FOUND) + strings[1] + path);
      }
      result = localFile.length();
      writer.writeByte(SGSP2.RESULT_SUCCEED);
      writer.writeLong(result);
      writer.flush();
      try {
        status = writer.sendFile(localFile);
        reader.readByte();
      } catch (SGException ex) {
        status = false;
        throw new SGNetException(ex.getLocalizedMessage());
      }
    } catch (SGNetException ex) {
      SGLogWriter.println(ex, strings[0]);
      throw ex;
    } finally {
      SGLogWriter.println(7, strings[0], status);
    }
    return status;
  }

  /**
   * Reads an id and an offset, and acknowledges with a bare success byte that carries no length,
   * unlike receiveFileById. It then receives the body into the kind-1 file for that id, passing
   * offset as receiveFile's second argument, and reads one closing byte.
   */
  private boolean receiveFileByOffset() throws SGNetException {
    boolean status = true;
    SGFile localFile = null;
    long id = 0;
    long offset = 0;
    try {
      id = reader.readLong();
      offset = reader.readLong();
      try {
        localFile = SGFile.getFileById(id, 1);
        writer.writeByte(SGSP2.RESULT_SUCCEED);
        writer.flush();
      } catch (SGException ex) {
        writer.writeByte(SGSP2.RESULT_FAILED);
        writer.writeString(ex.getLocalizedMessage());
        writer.flush();
        // Returns status, which is still true at this point, so the failure reply does not end the
        // session.
        return status;
      }
      try {
        status = reader.receiveFile(localFile, offset);
        reader.readByte();
      } catch (SGException ex) {
        status = false;
        throw new SGNetException(ex.getLocalizedMessage());
      }
    } catch (SGNetException ex) {
      SGLogWriter.println(ex, strings[0]);
      throw ex;
    } finally {
      localFile = null;
      SGLogWriter.println(1, strings[0], status);
    }
    return status;
  }

  /**
   * Reads a source id, creates a new kind-1 destination file and resolves the source with kind 1.
   * It then sends success plus the destination's getSize, copies source to destination on the
   * server side and reads one byte from the peer. An SGException anywhere in that sequence sets
   * status to false and is answered through sendError.
   */
  private boolean moveFile() throws SGNetException {
    boolean status = true;
    long id = 0;
    SGFile currFile = null;
    SGFile destFile = null;
    try {
      id = reader.readLong();
      try {
        destFile = SGFile.createFile(1);
        currFile = SGFile.getFileById(id, 1);
        writer.writeByte(SGSP2.RESULT_SUCCEED);
        writer.writeLong(destFile.getSize());
        writer.flush();
        status = currFile.copyTo(destFile);
        reader.readByte();
      } catch (SGException ex) {
        status = false;
        return sendError(ex.getLocalizedMessage());
      }
    } catch (SGNetException ex) {
      SGLogWriter.println(ex, strings[0]);
      throw ex;
    } finally {
      currFile = null;
      destFile = null;
      SGLogWriter.println(3, strings[0], status);
    }
    return status;
  }

  /**
   * Reads an id, deletes the kind-1 file with that id and replies with a single success or failure
   * byte that carries no message.
   */
  private boolean deleteFile() throws SGNetException {
    boolean status = true;
    SGFile localFile = null;
    long id = reader.readLong();
    try {
      try {
        localFile = SGFile.getFileById(id, 1);
        status = localFile.delete();
        if (status) {
          writer.writeByte(SGSP2.RESULT_SUCCEED);
        } else {
          writer.writeByte(SGSP2.RESULT_FAILED);
        }
        writer.flush();
        localFile = null;
      } catch (SGException ex) {
        writer.writeByte(SGSP2.RESULT_FAILED);
        writer.writeString(ex.getLocalizedMessage());
        writer.flush();
        return status;
      }
    } catch (SGNetException ex) {
      SGLogWriter.println(ex, strings[0]);
      throw ex;
    } finally {
      localFile = null;
      SGLogWriter.println(5, strings[0], status);
    }
    // The closing byte is read only after the try, so it is skipped when the lookup throws and the
    // handler returns early.
    reader.readByte();
    return status;
  }

  /**
   * Unlike the other id handlers, this one reads the kind from the peer before the id. A missing
   * file's error includes the path it resolved to.
   */
  private boolean sendFileByIndex() throws SGNetException {
    boolean status = true;
    SGFile localFile = null;
    long id = 0;
    int kind = 0;
    long result = 0;
    try {
      kind = reader.readByte();
      id = reader.readLong();
      try {
        localFile = SGFile.getFileById(id, kind);
      } catch (SGException ex) {
        return sendError(ex.getLocalizedMessage());
      }
      if (!localFile.exists()) {
        return sendError(SGMsgID.getMsg(SGMsgID.CANT_FILE_FOUND)
          + strings[1] + localFile.getPath());
      }
      result = localFile.length();
      writer.writeByte(SGSP2.RESULT_SUCCEED);
      writer.writeLong(result);
      writer.flush();
      try {
        status = writer.sendFile(localFile);
        reader.readByte();
      } catch (SGException ex) {
        status = false;
        throw new SGNetException(ex.getLocalizedMessage());
      }
    } catch (SGNetException ex) {
      SGLogWriter.println(ex, strings[0]);
      throw ex;
    } finally {
      localFile = null;
      SGLogWriter.println(8, strings[0], status);
    }
    return status;
  }
  
  /**
   * Sends failure plus the message and flushes, then logs the message whatever the write outcome.
   * It returns false only when the write failed, and handlers return this value directly.
   */
  private boolean sendError(String message) {
    boolean status = true;
    try {
      writer.writeByte(SGSP2.RESULT_FAILED);
      writer.writeString(message);
      writer.flush();
    } catch (SGNetException ex) {
      status = false;
    }
    SGLogWriter.println(message, strings[0]);
    return status;
  }
  
  /**
   * Synchronized, so two callers cannot close the socket at the same time. The socket is nulled
   * after closing, and an IOException from close is ignored.
   */
  public synchronized void close() {
    if (writer != null) {
      writer.close();
    }
    if (reader != null) {
      reader.close();
    }
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException ex) {
      }
      socket = null;
    }
  }
  
  /**
   * Returns the characters of src; a single-character input is XORed with 0x45, and any other
   * length passes through unchanged.
   */
  private static char[] xorChars(final String src) {
    char[] chars = src.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x45;
    }
    return chars;
  }
  
  /**
   * XORs each character in place with a key that repeats every five positions; for example
   * position 7 uses 7 % 5 = 2, which is key 0x05. The result is returned as an interned String.
   */
  private static String xorString(final char[] chars) {
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 0x6d;
        break;

      case 1:
        key = 0x5c;
        break;

      case 2:
        key = 0x05;
        break;

      case 3:
        key = 0x74;
        break;

      default:
        key = 0x45;
        break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

}
