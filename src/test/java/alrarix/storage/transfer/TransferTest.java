/*
 * Tests the SGSP2 client StorageConnection against a storage server that BluesRpcTest starts once
 * for the class on loopback. Each test builds its own connection aimed at that listener's port.
 * Socket-level tests pair SocketWriter, SocketSender and SocketReceiver over a local socket pair,
 * with no server involved. ZipUtil is checked for file handles left open, through Linux's /proc.
 * The @AfterAll method closes the shared listener.
 */
package alrarix.storage.transfer;

import static org.junit.jupiter.api.Assertions.*;

import alrarix.blues.orb.BluesRpcTest;
import alrarix.storage.SSInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SGSP2 client against StorageServer's ClientSession on loopback, its socket streams, and ZipUtil. */
class TransferTest {

    @TempDir
    static Path dir;

    static ServerSocket listener;

    @BeforeAll
    static void startServer() throws Exception {
        listener = BluesRpcTest.startStorageServer();
    }

    @AfterAll
    static void stopServer() throws Exception {
        listener.close();
    }

    static StorageConnection connection() {
        StorageConnection connection = new StorageConnection();
        // Each call gives a fresh, unconnected client aimed at the shared listener's port, with
        // server id 1.
        connection.setInfo(new SSInfo(1, "127.0.0.1", listener.getLocalPort()));
        return connection;
    }

    /** The server's path of a local file: its store root is the file system's here, as its base folder is hidden. */
    static String serverPath(Path p) {
        // Drops the leading slash of an absolute Unix path; for example /tmp/x/stored.bin becomes
        // tmp/x/stored.bin, which the server resolves from its root.
        return p.toAbsolutePath().toString().substring(1);
    }

    @Test
    void fetchesAFileByName() throws Exception {
        // 15 characters times 10,000 gives 150,000 bytes, far more than one buffer.
        byte[] content = "stored by name\n".repeat(10_000).getBytes();
        Path stored = Files.write(dir.resolve("stored.bin"), content);
        File local = dir.resolve("fetched.bin").toFile();
        StorageConnection connection = connection();
        try {
            assertTrue(connection.sendFileNamed(local, serverPath(stored)));
            assertArrayEquals(content, Files.readAllBytes(local.toPath()));
        } finally {
            connection.disconnect();
        }
    }

    @Test
    void aFileTheServerCannotSendFailsInsteadOfHanging() throws Exception {
        // A folder rather than a file, which the server cannot send as file content.
        Path folder = Files.createDirectories(dir.resolve("folder"));
        Files.write(folder.resolve("inside.txt"), "x".getBytes());
        File local = dir.resolve("not-fetched.bin").toFile();
        StorageConnection connection = connection();
        // The preemptive 10 second limit turns a hang into a failure, and the call must end in
        // SGException.
        assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThrows(SGException.class, () -> connection.sendFileNamed(local, serverPath(folder))));
        assertFalse(local.exists(), "the partial file is removed");
        connection.disconnect();
    }

    @Test
    void aNonAsciiStringArrivesWhole() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            SocketReceiver receiver = new SocketReceiver(peer, 1024);
            // Characters from Latin and Hangul outside ASCII check that the length sent matches
            // the encoded bytes rather than the character count.
            new SocketWriter(client, 1024).writeString("d\u00e9j\u00e0/\ud55c\uae00.txt");
            assertEquals("d\u00e9j\u00e0/\ud55c\uae00.txt", receiver.readString());
            SocketSender sender = new SocketSender(client, new byte[1024]);
            sender.writeString("\u00fcber");
            // SocketSender buffers its writes, so without flush the receiver would wait for data
            // that was never sent.
            sender.flush();
            assertEquals("\u00fcber", receiver.readString());
        }
    }

    @Test
    void aFileCutShortByThePeerFailsAndIsRemoved() throws Exception {
        File partial = dir.resolve("partial.bin").toFile();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            OutputStream out = client.getOutputStream();
            out.write(new byte[10]);
            // Shutting down output gives the receiver end of stream after 10 of the 100 promised
            // bytes.
            client.shutdownOutput();
            assertThrows(SGException.class, () -> new SocketReceiver(peer, 1024).receiveFile(partial, 100));
            assertFalse(partial.exists());
        }
    }

    /**
     * Counts this process's open file descriptors through /proc/self/fd, so it works on Linux
     * only.
     */
    static long openFiles() throws Exception {
        try (java.util.stream.Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.count();
        }
    }

    @Test
    void compressingAFileLeavesNoFileOpen() throws Exception {
        Path source = Files.write(dir.resolve("plain.txt"), "to be zipped".getBytes());
        // The first run happens before the count, so files opened once by loading classes do not
        // show up as a leak.
        assertTrue(ZipUtil.compressFile(dir.resolve("plain.zip").toString(), source.toString(), 1024));
        long before = openFiles();
        assertTrue(ZipUtil.compressFile(dir.resolve("again.zip").toString(), source.toString(), 1024));
        // The count may drop but must not grow after a second compression.
        assertTrue(openFiles() <= before, "the source and the archive are closed");
    }
}
