/*
 * Tests several small utilities in turn. The first is an object pool that creates, validates,
 * expires and hands back objects under a size limit. Then come a per-thread context map, a
 * blocking queue, and a singleton that routes data-manipulation events to listeners registered for
 * a source object. The rest cover result sorting and paging, a tree node, a stopwatch, a line
 * reader that tracks its byte position, and deep copying of CDObject values. The subclasses
 * defined here supply the hooks each test exercises.
 */
package alrarix.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ContainersTest {

    /** A pool of StringBuilders; a builder holding "bad" no longer validates. */
    static class BuilderPool extends ObjectPool {
        /**
         * Every object the pool passes to expire, in order, so tests can check which ones were
         * discarded.
         */
        final List<Object> expired = new ArrayList<>();
        /**
         * Counts create calls and also numbers each new builder's text, so the first one holds
         * "obj1".
         */
        int created;

        BuilderPool(int max) {
            super(Long.MAX_VALUE, max, 0);
        }

        Object create() {
            created++;
            return new StringBuilder("obj" + created);
        }

        void expire(Object obj) {
            expired.add(obj);
        }

        /**
         * A builder whose text is exactly "bad" fails validation; a test makes one by editing a
         * builder after check-in.
         */
        boolean validate(Object obj) {
            return !obj.toString().equals("bad");
        }
    }

    @Test
    void objectPoolReusesCheckedInObjects() throws Exception {
        BuilderPool pool = new BuilderPool(2);
        Object a = pool.checkOut();
        pool.checkin(a);
        // The checked-in builder comes back instead of a new one, so create has run only once.
        assertSame(a, pool.checkOut());
        assertEquals(1, pool.created);
        // With the only created object checked out again, the pool reports {1, 0}.
        assertArrayEquals(new int[] { 1, 0 }, pool.getObjectPoolInfo());
    }

    @Test
    void objectPoolExpiresInvalidAndForeignObjects() throws Exception {
        BuilderPool pool = new BuilderPool(2);
        StringBuilder a = (StringBuilder) pool.checkOut();
        pool.checkin(a);
        // The builder is changed while it sits idle in the pool, so the next check-out finds it
        // invalid, expires it and creates a second one.
        a.replace(0, a.length(), "bad");
        Object b = pool.checkOut();
        assertNotSame(a, b);
        assertEquals(List.of(a), pool.expired);

        Object stranger = new Object();
        // An object the pool never created is expired rather than kept.
        pool.checkin(stranger);
        assertTrue(pool.expired.contains(stranger));
        assertThrows(IllegalArgumentException.class, () -> pool.checkin(null));
    }

    @Test
    void objectPoolWaitsAtItsLimitUntilACheckIn() throws Exception {
        BuilderPool pool = new BuilderPool(1);
        Object only = pool.checkOut();
        AtomicReference<Object> got = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                got.set(pool.checkOut());
            } catch (Exception e) {
                got.set(e);
            }
        });
        t.start();
        // join with a timeout returns after 300 ms whether or not the thread ended. A thread still
        // running shows that the limit of one blocks the second check-out.
        t.join(300);
        assertTrue(t.isAlive(), "the second check-out waits");
        // Checking in wakes the waiting thread, which receives the same object, so create still
        // ran only once.
        pool.checkin(only);
        t.join(5000);
        assertSame(only, got.get());
        assertEquals(1, pool.created);
    }

    @Test
    void objectPoolLimitSetters() {
        BuilderPool pool = new BuilderPool(5);
        // A maximum of 2 below the minimum of 3 is not kept; the test expects the maximum to
        // become Integer.MAX_VALUE.
        pool.setMinObjectNum(3);
        pool.setMaxObjectNum(2);
        assertEquals(Integer.MAX_VALUE, pool.getMaxObjects());
        pool.setMaxObjectNum(4);
        // Likewise a minimum of 9 above the maximum of 4 falls back to 0, and an expiration time
        // of 0 reads back as Long.MAX_VALUE.
        pool.setMinObjectNum(9);
        assertEquals(0, pool.getMinObjects());
        pool.setExpirationTime(0);
        assertEquals(Long.MAX_VALUE, pool.getExpirationTime());
    }

    @Test
    void threadContextKeepsOneMapPerThread() throws Exception {
        ThreadContext.put("k", "main");
        AtomicReference<Object> seen = new AtomicReference<>("unset");
        Thread t = new Thread(() -> {
            // The new thread sees null for a key the main thread put, and its own put leaves the
            // main thread's value alone.
            seen.set(ThreadContext.get("k"));
            ThreadContext.put("k", "other");
        });
        t.start();
        t.join();
        assertNull(seen.get());
        assertEquals("main", ThreadContext.get("k"));
        assertTrue(ThreadContext.exists("k"));
        assertEquals("main", ThreadContext.remove("k"));
        assertFalse(ThreadContext.exists("k"));
    }

    @Test
    void blockingQueueHandsObjectsAcrossThreadsInOrder() throws Exception {
        BlockingQueue q = new BlockingQueue();
        List<Object> got = new ArrayList<>();
        Thread consumer = new Thread(() -> {
            try {
                for (int i = 0; i < 3; i++) got.add(q.dequeue());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        consumer.start();
        // The pause lets the consumer reach dequeue on the empty queue first, so enqueue must wake
        // a waiting reader.
        Thread.sleep(100);
        q.enqueue("a");
        q.enqueue("b");
        q.enqueue("c");
        consumer.join(5000);
        // Objects come out in the order they went in.
        assertEquals(List.of("a", "b", "c"), got);
        assertTrue(q.isEmpty());
        assertThrows(IllegalArgumentException.class, () -> q.enqueue(null));
    }

    /**
     * Records each call as listener name, event method and data object, so a test can check which
     * listener got which event through which method.
     */
    static class RecordingListener extends DMLEventListenerAdapter {
        final List<String> calls = new ArrayList<>();
        final String name;

        RecordingListener(String name) {
            this.name = name;
        }

        public void insert(DMLEvent e) { calls.add(name + ":insert:" + e.getDataObject()); }
        public void delete(DMLEvent e) { calls.add(name + ":delete:" + e.getDataObject()); }
        public void update(DMLEvent e) { calls.add(name + ":update:" + e.getDataObject()); }
        public void select(DMLEvent e) { calls.add(name + ":select:" + e.getDataObject()); }
    }

    @Test
    void daEventHandlerDeliversDmlEventsToTheSourcesListeners() throws Exception {
        // The handler is shared for the whole run, so listeners registered here stay on it; a
        // fresh source object keeps them apart from other registrations.
        DAEventHandler h = DAEventHandler.getInstance();
        Object source = new Object();
        RecordingListener pre = new RecordingListener("pre");
        RecordingListener post = new RecordingListener("post");
        h.addPreEventListener(source, pre);
        h.addPostEventListener(source, post);

        h.invokePreEvent(new DMLEvent(source, "row1", DMLEvent.DML_INSERT, null));
        h.invokePostEvent(new DMLEvent(source, "row2", DMLEvent.DML_UPDATE, null));
        h.invokePostEvent(new DMLEvent(source, "row3", DMLEvent.DML_DELETE, null));
        h.invokePreEvent(new DMLEvent(source, "row4", DMLEvent.DML_SELECT, null));
        // An event from a source with no listeners reaches neither recorder.
        h.invokePostEvent(new DMLEvent(new Object(), "other", DMLEvent.DML_INSERT, null));

        // Pre listeners get only events passed to invokePreEvent and post listeners only those
        // passed to invokePostEvent. Each event goes to the method matching its DML kind.
        assertEquals(List.of("pre:insert:row1", "pre:select:row4"), pre.calls);
        assertEquals(List.of("post:update:row2", "post:delete:row3"), post.calls);
        assertArrayEquals(new IDAEventListener[] { pre }, h.getPreEventListeners(source, IDMLEventListener.class));
        assertEquals(0, h.getPostEventListeners(new Object(), IDMLEventListener.class).length);
    }

    @Test
    void daSorterSortsAndPages() {
        Integer[] rows = { 5, 3, 9, 1, 7 };
        // Sorting gives 1, 3, 5, 7, 9, and offset 1 with count 3 takes 3, 5, 7. The page keeps the
        // input's array type and the given total, offset and session key.
        SortedResultSet page = DASorter.getSortedResultSet(rows, 5, 1, 3, 42L, Comparator.naturalOrder());
        assertArrayEquals(new Integer[] { 3, 5, 7 }, page.getResultArray());
        assertEquals(Integer[].class, page.getResultArray().getClass());
        assertEquals(5, page.m_nTotalRows);
        assertEquals(1, page.m_nRowOffset);
        assertEquals(42L, page.m_lSessionKey);

        // From offset 3 only 7 and 9 remain, so a count of 10 is cut short instead of failing.
        SortedResultSet tail = DASorter.getSortedResultSet(rows, 5, 3, 10, 1L, Comparator.naturalOrder());
        assertArrayEquals(new Integer[] { 7, 9 }, tail.getResultArray());

        // With no rows, the total is 0 and the result array is null.
        SortedResultSet none = DASorter.getSortedResultSet(null, 0, 0, 10, 1L, Comparator.naturalOrder());
        assertEquals(0, none.m_nTotalRows);
        assertNull(none.getResultArray());
    }

    @Test
    void sortedResultSetSurvivesSerialisation() throws Exception {
        SortedResultSet page = DASorter.getSortedResultSet(new String[] { "b", "a" }, 2, 0, 2, 7L, Comparator.naturalOrder());
        // The page is copied by serialising it and reading it back; the sorted order and fields
        // must survive.
        SortedResultSet back = (SortedResultSet) IOUtils.objectCopier(page);
        assertArrayEquals(new String[] { "a", "b" }, back.getResultArray());
        assertEquals(7L, back.m_lSessionKey);
        assertEquals(2, back.m_nTotalRows);
    }

    /** A tree node whose children are keyed by their object. */
    static class Node extends AbstractTreeNode {
        Node(Object obj) { super(obj); }
        /**
         * A child that is not already a Node is wrapped in one, but the map key stays the raw
         * object, so removeChild takes the object that was added.
         */
        public void addChild(Object obj) { m_mapChild.put(obj, obj instanceof Node ? obj : new Node(obj)); }
        public void addChilds(Object[] objs) { for (Object o : objs) addChild(o); }
        public Object removeChild(Object obj) { return m_mapChild.remove(obj); }
        public Object[] removeChilds(Object[] objs) { return null; }
        public void removeAll() { m_mapChild.clear(); }
    }

    @Test
    void treeNodeCountsAndListsItsWholeSubtree() {
        Node root = new Node("root");
        Node mid = new Node("mid");
        mid.addChilds(new Object[] { "x", "y" });
        root.addChild(mid);
        root.addChild("z");
        // root has two direct children, mid and z, and four in its whole subtree: mid, x, y and z.
        assertEquals(2, root.getChildCount());
        assertEquals(4, root.getAllChildCount());
        assertEquals(4, root.getAllChildTreeNodes().size());
        // getAllChilds yields the objects the nodes hold, not the Node wrappers.
        assertTrue(root.getAllChilds().containsAll(List.of("mid", "x", "y", "z")));
        assertTrue(root.existsChild("z"));
        // existsChild looks only at direct children, and x sits under mid.
        assertFalse(root.existsChild("x"));
    }

    @Test
    void stopwatchMeasuresBetweenStartAndStop() throws Exception {
        Stopwatch w = new Stopwatch();
        assertEquals(0, w.getElapsedTime());
        w.start();
        Thread.sleep(50);
        long elapsed = w.stop().getElapsedTime();
        assertTrue(elapsed >= 50, "elapsed " + elapsed);
        Thread.sleep(20);
        // After stop, the elapsed time stays fixed although time passes. reset returns it to 0
        // and, like stop, returns the stopwatch itself.
        assertEquals(elapsed, w.getElapsedTime());
        assertEquals(0, w.reset().getElapsedTime());
    }

    @Test
    void bufferedFileGivesEachLineAndThePositionAfterIt() throws Exception {
        List<String> expected = List.of("first", "", "한글 line", "last");
        for (String eol : new String[] { "\n", "\r\n" }) {
            String text = String.join(eol, expected);
            // A 4-character buffer is shorter than most lines, so lines cross buffer refills.
            BufferedFile f = new BufferedFile(new StringReader(text), 4);
            List<String> lines = new ArrayList<>();
            long position = 0;
            String line;
            while ((line = f.readLine()) != null) {
                lines.add(line);
                // The expected pointer adds each line's bytes plus its line end, except after the
                // last line, which has none. With "\r\n" it is 5 + 2 = 7 after "first" and 9 after
                // the empty line.
                position += line.getBytes().length + (lines.size() < expected.size() ? eol.length() : 0);
                assertEquals(position, f.getFilePointer(), "after '" + line + "' with " + eol.length() + "-byte line ends");
            }
            assertEquals(expected, lines);
            f.close();
            // A closed reader must refuse further reads.
            assertThrows(IOException.class, f::readLine);
        }
        // A buffer size of 0 is rejected.
        assertThrows(IllegalArgumentException.class, () -> new BufferedFile(new StringReader(""), 0));
    }

    /** A CDObject holding a name and a mutable list. */
    public static class Doc extends CDObject {
        String name;
        ArrayList<String> tags = new ArrayList<>();

        public Doc() {}

        /**
         * readExternal must read the fields in the same order they are written here: name, then
         * tags.
         */
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(name);
            out.writeObject(tags);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            name = (String) in.readObject();
            tags = (ArrayList<String>) in.readObject();
        }
    }

    @Test
    void cdObjectCopiesDeep() {
        Doc d = new Doc();
        d.name = "doc";
        d.tags.add("a");
        // The clone owns its own tags list, so adding "b" leaves the original at ["a"] and makes
        // compare report a difference.
        Doc c = (Doc) d.clone();
        assertNotSame(d, c);
        assertEquals("doc", c.name);
        assertTrue(d.compare(c));
        c.tags.add("b");
        assertEquals(List.of("a"), d.tags);
        assertFalse(d.compare(c));

        // The copies array has the input's runtime type, Doc[], and each element is copied deeply.
        // An empty input gives null rather than an empty array.
        CDObject[] copies = CDObject.copyCDObjects(new Doc[] { new Doc() {}, d });
        assertEquals(Doc[].class, copies.getClass());
        assertNotSame(d.tags, ((Doc) copies[1]).tags);
        assertEquals("doc", ((Doc) copies[1]).name);
        assertNull(CDObject.copyCDObjects(new CDObject[0]));
    }
}
