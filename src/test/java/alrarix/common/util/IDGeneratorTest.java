/*
 * Checks IDGenerator's static and per-instance ids and that 500 session ids from SIDGenerator do
 * not repeat.
 */
package alrarix.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IDGeneratorTest {

    @Test
    void generatesDistinctIdsInOrder() {
        long first = IDGenerator.generate();
        long[] ids = IDGenerator.generate(1000);
        assertEquals(1000, ids.length);
        long last = first;
        for (long id : ids) {
            // Each id in the batch must be greater than the one before, starting from the single
            // id drawn first.
            assertTrue(id > last, "ids rise: " + last + " then " + id);
            last = id;
        }
    }

    @Test
    void refusesAnEmptyBatch() {
        assertThrows(IllegalArgumentException.class, () -> IDGenerator.generate(0));
        // Both a batch size of zero and a negative time are refused.
        assertThrows(IllegalArgumentException.class, () -> new IDGenerator().getID(-1));
    }

    @Test
    void idsOfOneMillisecondAreNumberedAndTheNextOneRestarts() throws Exception {
        IDGenerator g = new IDGenerator();
        long t = 1_000_000L;
        long a = g.getID(t), b = g.getID(t), c = g.getID(t + 1);
        assertEquals(a + 1, b);
        // The first id in a new millisecond is that millisecond times one million, here 1,000,001
        // × 1,000,000; ids within one millisecond rise by one.
        assertEquals((t + 1) * 1_000_000L, c);
    }

    @Test
    void sessionIdsAreDistinct() {
        SIDGenerator g = SIDGenerator.getInstance();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 500; i++)
            assertTrue(seen.add(g.generateSID()));
    }
}
