/*
 * Checks that DataTransfer, on construction, copies exactly the declared byte count from its input
 * to its output and reads nothing beyond it.
 */
package alrarix.storage.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DataTransferTest {

    @Test
    void copiesTheDeclaredSizeAndLeavesTheRestOfTheStream() throws Exception {
        byte[] data = new byte[100_000];
        // A byte pattern that repeats every 256 bytes makes any shift or loss visible.
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataTransfer(out, in, 70_000, false);
        assertArrayEquals(Arrays.copyOf(data, 70_000), out.toByteArray());
        // 100,000 minus 70,000 leaves 30,000, so the copy must not have read ahead past the
        // declared size.
        assertEquals(30_000, in.available());
    }
}
