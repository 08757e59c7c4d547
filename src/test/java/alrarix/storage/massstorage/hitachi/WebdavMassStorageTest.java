/*
 * Tests the WebDAV clients WebdavMassStorage and WebdavStorage against Tomcat's WebdavServlet,
 * started once for the class on an OS-chosen loopback port. The servlet serves the temporary docs
 * folder, so each test can check the effect of a remote call on disk. The static url built at
 * startup is the base that every test passes to its clients. The tests cover directories, uploads,
 * listing, downloads and deletes, calls made before connect, and a WORM upload whose source stream
 * fails.
 */
package alrarix.storage.massstorage.hitachi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The WebDAV library against Tomcat's WebDAV servlet on loopback, in the context /dav. */
class WebdavMassStorageTest {

    @TempDir
    static Path work;
    /**
     * Folder behind the /dav context; the server path /dav/box/a.bin is the file docs/box/a.bin.
     */
    static Path docs;
    static Tomcat tomcat;
    static String url;

    @BeforeAll
    static void startServer() throws Exception {
        docs = Files.createDirectory(work.resolve("docs"));
        tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createDirectory(work.resolve("base")).toString());
        // Port 0 lets the OS pick a free port, which is read back from the connector when url is
        // built.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        // The context is /dav, so client paths carry the /dav prefix.
        Context ctx = tomcat.addContext("/dav", docs.toString());
        Wrapper dav = Tomcat.addServlet(ctx, "dav", new WebdavServlet());
        // Writable mode is needed for the MKCOL, PUT and DELETE calls the tests make.
        dav.addInitParameter("readonly", "false");
        dav.addInitParameter("listings", "true");
        // Maps every path in the context to the WebDAV servlet.
        ctx.addServletMappingDecoded("/*", "dav");
        tomcat.start();
        url = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/dav/";
    }

    @AfterAll
    static void stopServer() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    void storesListsFetchesAndDeletesFiles() throws Exception {
        byte[] content = "stored on the mass storage\n".getBytes();
        File source = Files.write(work.resolve("source.bin"), content).toFile();

        // Built before its folder exists and connected only later, so the listing at the next
        // check shows that it uses its own base URL and not the one storage was given.
        WebdavMassStorage box = new WebdavMassStorage(url + "box/", "user", "pass");
        WebdavMassStorage storage = new WebdavMassStorage(url, "user", "pass");
        storage.connect();
        // WebdavMassStorage takes full server paths, including the context prefix.
        assertTrue(storage.makeDirectory("/dav/box/"));
        assertTrue(storage.exists("/dav/box/"));
        assertFalse(storage.exists("/dav/none/"));
        assertTrue(storage.putFile("/dav/box/", "a.bin", source));
        File fetched = work.resolve("fetched.bin").toFile();
        assertTrue(storage.downloadFile("/dav/box/", "a.bin", fetched));
        assertArrayEquals(content, Files.readAllBytes(fetched.toPath()));

        box.connect();
        assertEquals(Arrays.asList("a.bin"), Arrays.asList(box.listEntries()), "each instance keeps its own URL");

        assertTrue(storage.deleteFile("/dav/box/a.bin"));
        // The delete is checked on the served folder itself, not only through the client.
        assertFalse(Files.exists(docs.resolve("box/a.bin")));

        // WebdavStorage takes a root folder and a metadata folder, and later paths are relative to
        // that root.
        WebdavStorage repository = new WebdavStorage(url, "/dav/root/", "/dav/meta/", "user", "pass");
        // A second instance with other folders is built before repository connects; the check on
        // root/p1/doc.bin shows that repository still writes under its own root.
        new WebdavStorage(url, "/dav/other/", "/dav/other-meta/", "user", "pass");
        repository.connect();
        // An empty path creates the root folder itself, which must exist before p1/ can be made in
        // it.
        assertTrue(repository.createDirectory(""));
        assertTrue(repository.createDirectory("p1/"));
        assertTrue(repository.exists("p1/"));
        assertFalse(repository.exists("p2/"));
        assertTrue(repository.uploadWithMetadata("p1/", "doc.bin", source, "metadata"));
        assertTrue(Files.exists(docs.resolve("root/p1/doc.bin")));
        assertTrue(repository.downloadFile("p1/", "doc.bin", fetched));
        assertArrayEquals(content, Files.readAllBytes(fetched.toPath()));
    }

    @Test
    void refusesACallBeforeConnect() {
        assertThrows(MassStorageException.class, () -> new WebdavMassStorage(url, "user", "pass").makeDirectory("/dav/x/"));
        assertThrows(MassStorageException.class,
                () -> new WebdavStorage(url, "/dav/root/", "/dav/meta/", "user", "pass").createDirectory("x/"));
        // Before connect the write count is reported as -1 rather than an exception being thrown.
        assertEquals(-1, new WebdavMassStorage(url, "user", "pass").getWriteCount());
    }

    @Test
    void aWormUploadWhoseStreamFailsReportsTheError() throws Exception {
        org.apache.webdav.lib.WebdavResource resource = new org.apache.webdav.lib.WebdavResource(new org.apache.commons.httpclient.HttpURL(url));
        // A stream whose every read fails, standing in for a source that is lost during the
        // upload.
        java.io.InputStream failing = new java.io.InputStream() {
            public int read() throws java.io.IOException {
                throw new java.io.IOException("disk gone");
            }
        };
        alrarix.storage.server.wormstorage.WormUploadTask task =
                new alrarix.storage.server.wormstorage.WormUploadTask(failing, "/dav/worm.bin", resource);
        // Asking for completion with true must surface the stream's IOException rather than report
        // success.
        assertThrows(java.io.IOException.class, () -> task.isComplete(true));
    }
}
