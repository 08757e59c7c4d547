/*
 * Holds, in static state, a registry of storage servers. loadServers asks a server at the
 * configured host and port for a count, then for each entry in turn, and caches one
 * StorageConnection per server id in a Hashtable. getCurrent and getServer look connections up by
 * id, loading the cache on first use; clearCache disconnects every cached connection and forces a
 * reload. A separate pending slot holds the connection that is currently moving a file body, and
 * StorageConnection sets and clears it.
 */
package alrarix.storage.transfer;

import alrarix.blues.orb.BluesProtocol;
import alrarix.storage.SSInfo;
import alrarix.storage.StorageConstants;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class StorageServerRegistry {
  public static final int defaultPort = StorageConstants.STORAGE_SERVER_DEFAULT_PORT;
  /**
   * Set by configure and read only by loadServers, so it must be configured before the first load.
   */
  private static String host = null;
  private static int port = defaultPort;
  /**
   * Stays at -1 until setIndex is called; getCurrent throws while the value is negative.
   */
  private static int index = -1;
  private static StorageConnection current = null;
  private static StorageConnection pending = null;
  /**
   * A null value means not loaded; ensureLoaded uses this to trigger loadServers.
   */
  private static Hashtable cache = null;
  /**
   * Message thrown by getCurrent when no index has been set.
   */
  private static final String errorText = xorString(xorChars(""));
  
  private static void ensureLoaded() throws SGException {
    if (cache == null) {
      loadServers();
    }
  }
  
  private static StorageConnection findCached(int id) {
    StorageConnection conn = null;
    if (cache != null) {
      conn = (StorageConnection) cache.get(new Integer(id));
    }
    return conn;
  }
  
  /**
   * Stores the connection under its server id only if that id is absent, so a duplicate id keeps
   * the first connection. The table is created on first use.
   */
  private static void cacheEntry(StorageConnection conn) {
    StorageConnection prev = findCached(conn.getInfo().getID());
    if (cache == null) {
      cache = new Hashtable();
    }
    if (prev == null) {
      cache.put(new Integer(conn.getInfo().getID()), conn);
    }
  }
  
  private static synchronized void notifyEntry(StorageConnection conn) {
  }
  
  public static synchronized void configure(final String server, int port) {
    StorageServerRegistry.host = new String(server);
    StorageServerRegistry.port = port;
  }

  /**
   * Does nothing when the cache already exists. It sends code 2, and a reply of 5 carries the
   * count; for each i from 0 it sends code 3 and i, expecting 5 followed by id, host and port
   * fields. A different per-entry reply throws with the server's text but keeps the entries
   * already cached. A different reply to the count request loads nothing and leaves the cache
   * null.
   */
  public static synchronized void loadServers() throws SGException {
    SGSocket sock = null;
    if (cache == null) {
      try {
        String request = new String();
        sock = new SGSocket(host, port);
        Socket nsSock = sock.getSocket();
        DataOutputStream output = new DataOutputStream(nsSock.getOutputStream());
        output.write(BluesProtocol.ENCODED_BYTES, 0, BluesProtocol.ENCODED_BYTES.length);
        output.writeByte(2);
        
        sock.send(2);
        if (sock.recv() == 5) {
          int nodeCount = Integer.parseInt(sock.recvField());
          for (int i=0; i<nodeCount; i++) {
            sock.send(3);
            sock.sendField(String.valueOf(i));
            if (sock.recv() == 5) {
              String nodeID = sock.recvField();
              int nodeNumber = Integer.parseInt(nodeID);
              String nodeHost = sock.recvField();
              String nodePort = sock.recvField();
              StorageConnection conn = new StorageConnection();
              conn.setInfo(new SSInfo(nodeNumber, nodeHost, Integer.parseInt(nodePort)));
              cacheEntry(conn);
            } else {
              throw new SGException(sock.recvField());
            }
          }
        }
      } catch (SGNetException ex) {
        throw new SGException(ex.toString());
      } catch (IOException ex) {
        throw new SGException(ex.toString());
      } finally {
        // sock is still null if the SGSocket constructor threw; the catch-all absorbs that case
        // along with any close error.
        try { sock.close(); } catch (Exception ex) { }
      }
    }
  }
  
  /**
   * Disconnects every cached connection before dropping the table and current, so the next lookup
   * reloads the list and each connection reconnects lazily.
   */
  public static synchronized void clearCache() throws SGException {
    Enumeration en = null;
    StorageConnection conn = null;
    if (cache != null) {
      en = cache.elements();
      while (en.hasMoreElements()) {
        conn = (StorageConnection) en.nextElement();
        conn.disconnect();
        conn = null;
      }
      cache.clear();
    }
    cache = null;
    current = null;
  }

  public static void setIndex(int idx) {
    index = idx;
  }

  /**
   * Once a connection is found, it is memoized in current and returned from then on, so a later
   * setIndex has no effect until clearCache resets it. The index is looked up as a server id.
   */
  public static StorageConnection getCurrent() throws SGException {
    if (current != null) {
      return current;
    } else if (index < 0) {
      throw new SGException(errorText);
    }
    ensureLoaded();
    StorageConnection conn = findCached(index);
    current = conn;
    if (current == null) {
      throw new SGException(SGMsgID.getMsg(SGMsgID.CANT_FOUND_DEFAULT_STORAGE_SERVER));
    }
    return current;
  }
  
  /**
   * Returns null rather than throwing when no server has that id; negative ids throw.
   */
  public static StorageConnection getServer(int nodeIndex) throws SGException {
    StorageConnection conn = null;
    if (nodeIndex < 0) {
      throw new SGException(SGMsgID.getMsg(SGMsgID.CANT_FOUND_STORAGE_SERVER));
    }
    ensureLoaded();
    conn = findCached(nodeIndex);
    return conn;
  }
  
  /**
   * Load failures are swallowed and counted as 0 servers.
   */
  public static int count() {
    int size = 0;
    try {
      ensureLoaded();
      if (cache != null) {
        size = cache.size();
      }
    } catch (SGException ex) {
    }
    return size;
  }
  
  /**
   * Returns the cached connections in Hashtable enumeration order, or null when loading left the
   * cache null.
   */
  public static Enumeration listServers(int start) throws SGException {
    Enumeration elements = null;
    ensureLoaded();
    if (cache != null) {
      elements = cache.elements();
    }
    return elements;
  }
  
  public static synchronized StorageConnection getPending() throws SGException {
    return pending;
  }

  /**
   * Synchronized on the class, like getPending, so transfer threads and pollers see updates to
   * pending in order.
   */
  public static synchronized void setPending(StorageConnection conn) throws SGException {
    pending = conn;
  }

  /**
   * Returns the characters of src; a single-character input is XORed with 0x29.
   */
  private static char[] xorChars(final String src) {
    char[] chars = src.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x29;
    }
    return chars;
  }
  
  /**
   * XORs each character in place with a key that repeats every five positions; for example
   * position 3 uses key 0x6b.
   */
  private static String xorString(final char[] chars) {
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 0x7a;
        break;

      case 1:
        key = 0x74;
        break;

      case 2:
        key = 0x62;
        break;

      case 3:
        key = 0x6b;
        break;

      default:
        key = 0x29;
        break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

}
