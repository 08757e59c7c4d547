/*
 * Tests the IOUtils file and stream helpers and HangulFilter's handling of an external command,
 * using files written into a per-test temporary folder. Contents come from data(n), which gives
 * identical bytes for the same length, so results compare against a second call. Edge cases
 * covered include copies cut at a size limit and zip entries that would land outside their target
 * folder. Others are short or empty files given to the gzip check, open file descriptors left by
 * repeated checks, and multi-byte characters split across read chunks. The last is a filter
 * process that writes heavily to its error stream.
 */
package alrarix.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilsTest {

    @TempDir
    Path dir;

    /**
     * Deterministic, so the same n always yields the same bytes and a second call serves as the
     * expected value.
     */
    private static byte[] data(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + 7);
        return b;
    }

    private File write(String name, byte[] content) throws IOException {
        File f = dir.resolve(name).toFile();
        // Creating the parent folders lets tests write nested paths such as "gone/a/b/c.txt" in
        // one call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }

    @Test
    void copiesStreamsAndFiles() throws Exception {
        byte[] src = data(100_000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 100000 bytes go in 1000-byte chunks, and the return value must be the total copied.
        assertEquals(src.length, IOUtils.streamCopier(new ByteArrayInputStream(src), out, 1000, true));
        assertArrayEquals(src, out.toByteArray());

        File from = write("a.bin", src);
        File to = dir.resolve("b.bin").toFile();
        assertEquals(src.length, IOUtils.fileCopier(from.getPath(), to.getPath()));
        assertArrayEquals(src, Files.readAllBytes(to.toPath()));
    }

    @Test
    void streamCopierStopsAtTheGivenSize() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 2500-byte limit with 1000-byte chunks needs a final partial chunk of 500; a limit of 0
        // copies nothing.
        assertEquals(2500, IOUtils.streamCopier(new ByteArrayInputStream(data(10_000)), out, 1000, 2500, false));
        assertArrayEquals(Arrays.copyOf(data(10_000), 2500), out.toByteArray());
        assertEquals(0, IOUtils.streamCopier(new ByteArrayInputStream(data(10)), new ByteArrayOutputStream(), 1000, 0, false));
    }

    @Test
    void zipsAndUnzipsFilesAndDirectories() throws Exception {
        File one = write("src/one.txt", "first".getBytes(StandardCharsets.UTF_8));
        File two = write("src/two.bin", data(5000));
        File zip = dir.resolve("flat.zip").toFile();
        // The flat zipper stores each file under its name alone, so unZip puts both straight into
        // out.
        IOUtils.zipper(new String[] { one.getPath(), two.getPath() }, zip.getPath());
        File out = dir.resolve("flat").toFile();
        out.mkdirs();
        IOUtils.unZip(zip.getPath(), out.getPath());
        assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(out, "one.txt").toPath()));
        assertArrayEquals(data(5000), Files.readAllBytes(new File(out, "two.bin").toPath()));

        write("tree/sub/deep.txt", "deep".getBytes(StandardCharsets.UTF_8));
        write("tree/top.txt", "top".getBytes(StandardCharsets.UTF_8));
        File zip1 = dir.resolve("tree.zip").toFile();
        // Entries keep the path from the given folder's name down, so they land under tree/. The
        // missing path is expected to cause no error.
        IOUtils.zipperWithDirectories(new String[] { dir.resolve("tree").toString(), dir.resolve("missing").toString() }, zip1.getPath());
        File out1 = dir.resolve("tree-out").toFile();
        out1.mkdirs();
        IOUtils.unZip(zip1.getPath(), out1.getPath());
        assertEquals("deep", new String(Files.readAllBytes(out1.toPath().resolve("tree/sub/deep.txt")), StandardCharsets.UTF_8));
        assertEquals("top", new String(Files.readAllBytes(out1.toPath().resolve("tree/top.txt")), StandardCharsets.UTF_8));
    }

    @Test
    void unZipRefusesAnEntryOutsideItsTarget() throws Exception {
        File zip = dir.resolve("evil.zip").toFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // Joined to the target folder, this entry name would resolve to the folder's parent.
            z.putNextEntry(new ZipEntry("../escaped.txt"));
            z.write("x".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        File out = dir.resolve("target").toFile();
        out.mkdirs();
        assertThrows(java.io.IOException.class, () -> IOUtils.unZip(zip.getPath(), out.getPath()));
        // The refused entry must not be written beside the target either.
        assertFalse(dir.resolve("escaped.txt").toFile().exists());
    }

    @Test
    void tellsAGzipFileFromAnother() throws Exception {
        File gz = dir.resolve("a.gz").toFile();
        try (GZIPOutputStream g = new GZIPOutputStream(new FileOutputStream(gz))) {
            g.write(data(100));
        }
        // A GZIP file starts with the bytes 0x1f 0x8b, so a file holding only the first of them,
        // or nothing, must not count.
        assertTrue(IOUtils.isGZIPFile(gz.getPath()));
        assertFalse(IOUtils.isGZIPFile(write("plain.txt", data(100)).getPath()));
        assertFalse(IOUtils.isGZIPFile(write("one.txt", new byte[] { 0x1f }).getPath()));
        assertFalse(IOUtils.isGZIPFile(write("empty.txt", new byte[0]).getPath()));

        // On Linux, /proc/self/fd lists this process's open file descriptors. If each check left
        // its file open, the count would rise by 50.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++)
            IOUtils.isGZIPFile(gz.getPath());
        assertTrue(new File("/proc/self/fd").list().length < open + 50, "each check closes its file");
    }

    @Test
    void serialisesAndCopiesObjects() throws Exception {
        HashMap map = new HashMap();
        ArrayList list = new ArrayList(Arrays.asList("a", "b"));
        map.put("list", list);
        byte[] bytes = IOUtils.convertObject2ByteArray(map);
        assertEquals(map, IOUtils.convertByteArray2Object(bytes));

        // objectCopier must copy deeply: adding to the copy's list leaves the original with two
        // elements.
        HashMap copy = (HashMap) IOUtils.objectCopier(map);
        assertEquals(map, copy);
        ((ArrayList) copy.get("list")).add("c");
        assertEquals(2, list.size());

        // A null object converts to null bytes, and null bytes back to null.
        assertNull(IOUtils.convertObject2ByteArray(null));
        assertNull(IOUtils.convertByteArray2Object(null));
    }

    @Test
    void deletesADirectoryTree() throws Exception {
        write("gone/a/b/c.txt", data(10));
        write("gone/d.txt", data(10));
        IOUtils.deleteDirectory(dir.resolve("gone").toString());
        assertFalse(dir.resolve("gone").toFile().exists());
    }

    @Test
    void readsAFileInChunks() throws Exception {
        String text = "line one\nline two\n";
        File f = write("text.txt", text.getBytes());
        // A chunk size of 3 splits the text many times, and -1 is also accepted; both must give
        // the whole text.
        assertEquals(text, IOUtils.readFile(f, 3));
        assertEquals(text, IOUtils.readFile(f, -1));
        String multiByte = "second line, d\u00e9j\u00e0 vu";
        File g = write("multi.txt", multiByte.getBytes(StandardCharsets.UTF_8));
        // "second line, d" is 14 one-byte characters and é takes two bytes in UTF-8, so a 15-byte
        // chunk ends inside it. The text must still decode correctly.
        assertEquals(multiByte, IOUtils.readFile(g, 15));
        // A null file, a missing file and a directory must each fail.
        assertThrows(Exception.class, () -> IOUtils.readFile(null, 10));
        assertThrows(Exception.class, () -> IOUtils.readFile(dir.resolve("none").toFile(), 10));
        assertThrows(Exception.class, () -> IOUtils.readFile(dir.toFile(), 10));
    }

    @Test
    void aFilterCommandThatCannotStartFailsEvenWithAnOldOutputFile() throws Exception {
        File in = write("in.txt", "text".getBytes(StandardCharsets.UTF_8));
        File stale = write("out.txt", "from an earlier run".getBytes(StandardCharsets.UTF_8));
        // The command names a file that does not exist, so the process cannot start. The stale
        // output file must not be taken as success.
        HangulFilter.m_szFilterCommand = dir.resolve("no-such-filter").toString();
        assertFalse(HangulFilter.filter(in, stale));
    }

    @Test
    void aFilterThatWritesMuchToItsErrorStreamFinishes() throws Exception {
        File in = write("in.txt", "text".getBytes(StandardCharsets.UTF_8));
        File out = dir.resolve("filtered.txt").toFile();
        // The script writes 200000 bytes to its error stream before writing the output file. If
        // that stream were not drained, the child could block on a full pipe and never finish.
        File script = write("noisy.sh", ("yes noise | head -c 200000 >&2\necho filtered > '" + out + "'\n").getBytes(StandardCharsets.UTF_8));
        HangulFilter.m_szFilterCommand = "sh " + script;
        int waiting = HangulFilter.m_nFilteringWaitingTime;
        // Both the wait time and System.out are shared static state, so the finally block puts
        // them back.
        HangulFilter.m_nFilteringWaitingTime = 5000;
        java.io.PrintStream stdout = System.out;
        System.setOut(new java.io.PrintStream(new ByteArrayOutputStream()));
        try {
            assertTrue(HangulFilter.filter(in, out));
        } finally {
            System.setOut(stdout);
            HangulFilter.m_nFilteringWaitingTime = waiting;
        }
    }
}
