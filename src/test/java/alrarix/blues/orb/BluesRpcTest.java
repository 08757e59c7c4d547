/*
 * Tests a remote call path end to end over loopback. A loopback listener hands each accepted
 * socket to a StorageServer thread, and FilesClient stubs reach a FileService by its numeric
 * service ID through a ConnectionPool. Plain calls return values or raise the service's own
 * checked exceptions. put and get transfers move file bytes through the service's stream callbacks
 * into and out of a temporary folder. The listener and the store folder are static, so every test
 * shares one server, while each test builds its own pool and client.
 */
package alrarix.blues.orb;

import static org.junit.jupiter.api.Assertions.*;

import alrarix.blues.GetDataStreamContext;
import alrarix.blues.IDataTransfer;
import alrarix.blues.PutDataStreamContext;
import alrarix.blues.orb.tcp.ConnectionPool;
import alrarix.storage.StorageException;
import alrarix.storage.server.StorageServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A caller's service reached over TCP on loopback, through StorageServer's
 * handling of each accepted connection.
 */
public class BluesRpcTest {

    /**
     * The ID the service reports and the clients address; 424242 in a later test is an ID with no
     * service behind it.
     */
    static final long SERVICE_ID = 7001L;

    /**
     * Each failing method declares a different checked exception, so the tests can see that the
     * service's own exception type reaches the caller rather than a wrapper.
     */
    public interface RIFiles {
        String greet(String name) throws RemoteException;

        void fail(String message) throws StorageException;

        void open(String name) throws java.io.FileNotFoundException;
    }

    /** The server side: answers calls and stores streams in a folder. */
    public static class FileService extends DispatchingService implements RIFiles {
        /**
         * Stream requests name a file inside this folder, which the tests also read directly.
         */
        final File store;

        FileService(File store) {
            this.store = store;
        }

        public long getServiceID() { return SERVICE_ID; }

        public String getName() { return "files"; }

        /**
         * For "blues" this returns "hello blues (5)"; the length shows the argument arrived
         * intact.
         */
        public String greet(String name) { return "hello " + name + " (" + name.length() + ")"; }

        public void fail(String message) throws StorageException { throw new StorageException(message); }

        public void open(String name) throws java.io.FileNotFoundException { throw new java.io.FileNotFoundException(name); }

        /**
         * The request sent with a client put is used as the target file name, and the return value
         * set here comes back through the transfer's getReturn.
         */
        public void getOutputStream(PutDataStreamContext ctx) throws Exception {
            ctx.setOutputStream(new FileOutputStream(new File(store, (String) ctx.getRequest())));
            ctx.setReturn("stored " + ctx.getRequest());
        }

        /**
         * A missing file makes FileInputStream throw here, which is the failure
         * aStreamTheServiceCannotOpenFailsTheTransfer expects at the client.
         */
        public void getInputStream(GetDataStreamContext ctx) throws Exception {
            File f = new File(store, (String) ctx.getRequest());
            ctx.setInputStream(new FileInputStream(f));
            ctx.setStreamLength(f.length());
        }

        public IDataTransfer put(File file, Object metaData) { return null; }
        public IDataTransfer put(InputStream is, long length, boolean closeStream, Object metaData) { return null; }
        public IDataTransfer get(File file, Object metaData) { return null; }
        public IDataTransfer get(OutputStream os, boolean closeStream, Object metaData) { return null; }
    }

    /** The client side: a stub that invokes the service's methods remotely. */
    public static class FilesClient extends ServiceObject implements RIFiles {
        /**
         * Reported through getServiceID, so giving it a number no service holds exercises the
         * unregistered-service failure.
         */
        final long id;

        FilesClient(ConnectionPool pool, long id) {
            super(pool);
            this.id = id;
        }

        public long getServiceID() { return id; }

        public String greet(String name) throws RemoteException {
            try {
                // The method is looked up on the interface by name and parameter types, so it must
                // match RIFiles exactly. A RemoteException or unchecked exception passes through
                // unchanged, and any other checked exception is wrapped in a RemoteException.
                return (String) invoke(RIFiles.class.getMethod("greet", String.class), new Object[] { name });
            } catch (RemoteException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RemoteException("greet", e);
            }
        }

        public void fail(String message) throws StorageException {
            try {
                // The declared StorageException passes through as itself, keeping the service's
                // message; other checked exceptions are wrapped as unchecked.
                invoke(RIFiles.class.getMethod("fail", String.class), new Object[] { message });
            } catch (StorageException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void open(String name) throws java.io.FileNotFoundException {
            try {
                invoke(RIFiles.class.getMethod("open", String.class), new Object[] { name });
            } catch (java.io.FileNotFoundException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @TempDir
    static Path store;

    static ServerSocket listener;

    /** A loopback listener that serves each connection with a StorageServer thread, as the README's accept loop does. */
    public static ServerSocket startStorageServer() throws Exception {
        // Port 0 lets the system pick a free port, read back later with getLocalPort. Binding to
        // the loopback address keeps the server off other interfaces.
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                // Runs until stopServer closes the socket; accept then throws and the empty catch
                // ends the thread.
                while (true) {
                    Socket socket = listener.accept();
                    new StorageServer(socket).start();
                }
            } catch (Exception closed) {
            }
        });
        // A daemon thread does not keep the JVM alive after the tests finish.
        accept.setDaemon(true);
        accept.start();
        return listener;
    }

    @BeforeAll
    static void startServer() throws Exception {
        // The instance is not kept; the tests reach it only through SERVICE_ID.
        new FileService(store.toFile());
        listener = startStorageServer();
    }

    @AfterAll
    static void stopServer() throws Exception {
        listener.close();
    }

    static ConnectionPool pool() {
        return new ConnectionPool("127.0.0.1", listener.getLocalPort());
    }

    @Test
    void remoteCallAndStreamRoundTrip(@TempDir Path local) throws Exception {
        FilesClient client = new FilesClient(pool(), SERVICE_ID);
        assertEquals("hello blues (5)", client.greet("blues"));
        // The second call checks that a connection returned to the pool serves again.
        assertEquals("hello again (5)", client.greet("again"), "a pooled connection serves a second call");

        byte[] data = new byte[300_000];
        // i * 7 repeats every 256 bytes, and adding i / 1000 shifts that pattern every thousand
        // bytes, so blocks at different offsets mostly differ.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7 + i / 1000);
        File src = local.resolve("src.bin").toFile();
        Files.write(src.toPath(), data);

        // "stored.bin" is the request the service uses as the file name under store, so its return
        // text comes back as "stored stored.bin".
        IDataTransfer put = client.put(src, "stored.bin");
        assertTrue(put.isComplete(true));
        assertEquals("stored stored.bin", put.getReturn());
        assertEquals(data.length, put.getTransferedSize());
        assertArrayEquals(data, Files.readAllBytes(store.resolve("stored.bin")));

        File back = local.resolve("back.bin").toFile();
        // The stored file is read back into a local file and then into a memory stream, and both
        // copies must equal the original bytes.
        assertTrue(client.get(back, "stored.bin").isComplete(true));
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(client.get(out, true, "stored.bin").isComplete(true));
        assertArrayEquals(data, out.toByteArray());

        // Only the first 1000 bytes of the array are offered, with 1000 as the declared length, so
        // part.bin must hold exactly that many.
        IDataTransfer putStream = client.put(new ByteArrayInputStream(data, 0, 1000), 1000, true, "part.bin");
        assertTrue(putStream.isComplete(true));
        assertEquals(1000, Files.size(store.resolve("part.bin")));
        client.close();
    }

    @Test
    void theServicesExceptionReachesTheCaller() {
        FilesClient client = new FilesClient(pool(), SERVICE_ID);
        StorageException e = assertThrows(StorageException.class, () -> client.fail("no such thing"));
        assertEquals("no such thing", e.getMessage());
        java.io.FileNotFoundException io = assertThrows(java.io.FileNotFoundException.class, () -> client.open("gone.txt"));
        assertEquals("gone.txt", io.getMessage());
        client.close();
    }

    @Test
    void aStreamTheServiceCannotOpenFailsTheTransfer(@TempDir Path local) {
        ConnectionPool pool = pool();
        FilesClient client = new FilesClient(pool, SERVICE_ID);
        // missing.bin is not in store, so the service's open fails. The test expects the transfer
        // to throw and the pool to keep its one connection.
        assertThrows(Exception.class, () -> client.get(local.resolve("x").toFile(), "missing.bin").isComplete(true));
        assertEquals(1, pool.connections.size(), "the refused transfer's connection goes back to the pool");
        // The local source file does not exist, and the test expects a RemoteException.
        assertThrows(RemoteException.class, () -> client.put(local.resolve("absent.bin").toFile(), "x"));
        client.close();
    }

    @Test
    void aServiceNobodyRegisteredFailsWithRemoteException() {
        FilesClient client = new FilesClient(pool(), 424242L);
        assertThrows(RemoteException.class, () -> client.greet("anyone"));
        client.close();
    }

    @Test
    void aConnectionThatCannotBeMadeFailsWithRemoteException() throws Exception {
        int port;
        // The socket is bound only to get a free port and is closed at once, so nothing listens
        // there when the client connects.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        FilesClient client = new FilesClient(new ConnectionPool("127.0.0.1", port), SERVICE_ID);
        assertThrows(RemoteException.class, () -> client.greet("nobody"));
    }
}
