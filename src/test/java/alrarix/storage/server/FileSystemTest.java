/*
 * Checks FileSystem.getFreeSpace against java.io.File's usable space in megabytes, and checks that
 * a missing path makes it throw.
 */
package alrarix.storage.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemTest {

    @Test
    void reportsTheFreeSpaceOfAPathInMegabytes(@TempDir Path dir) {
        long mb = FileSystem.getFreeSpace(dir.toString());
        long expected = dir.toFile().getUsableSpace() / (1024 * 1024);
        // Free space can change while the test runs, so the match allows 64 MB or 1% of the
        // expected value, whichever is larger.
        assertTrue(Math.abs(mb - expected) <= Math.max(64, expected / 100), mb + " MB against " + expected + " MB");
    }

    @Test
    void refusesAPathThatDoesNotExist(@TempDir Path dir) {
        assertThrows(RuntimeException.class, () -> FileSystem.getFreeSpace(new File(dir.toFile(), "none").getPath()));
    }
}
