/*
 * Checks LoggerFactory's cached loggers, their filtering by level and their console output. It
 * also checks the choice of logger name through a system property, the boot and default loggers,
 * and LoggingHelper.traceObject on a ragged array and on a plain runtime object. printed captures
 * System.out around a call, and this works because SimpleLoggerImpl looks up System.out on every
 * log call.
 */
package alrarix.util.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LoggerFactoryTest {

    private static String printed(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // An autoflushing PrintStream writes each line into the buffer immediately, and the
        // finally block restores the console even when the call throws.
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    void handsOutCachedLoggersThatPrintAtOrAboveTheirLevel() {
        Logger logger = LoggerFactory.getLogger(LoggerFactoryTest.class);
        assertEquals(LoggerFactoryTest.class.getName(), logger.getName());
        // The same instance must come back for the class and for its name, so loggers are cached
        // by name.
        assertSame(logger, LoggerFactory.getLogger(LoggerFactoryTest.class.getName()));

        String out = printed(() -> {
            logger.debug("quiet detail");
            logger.info("shown info");
            logger.safeWarn("TAG", "shown warning");
            // The error's stack trace is printed with the line, so the cause's message also
            // appears in the output.
            logger.error("shown error", new IllegalStateException("the cause"));
        });
        assertFalse(out.contains("quiet detail"));
        assertTrue(out.contains("shown info"));
        assertTrue(out.contains("TAG") && out.contains("shown warning"));
        assertTrue(out.contains("shown error") && out.contains("the cause"));
        assertTrue(logger.isEnabledFor(Logger.INFO));
        assertFalse(logger.isDebugEnabled());

        ((SimpleLoggerImpl) logger).setLevel(Logger.ERROR);
        try {
            String quieter = printed(() -> {
                logger.warn("dropped warning");
                logger.fatal("kept fatal");
            });
            assertFalse(quieter.contains("dropped warning"));
            assertTrue(quieter.contains("kept fatal"));
        } finally {
            ((SimpleLoggerImpl) logger).setLevel(Logger.INFO);
        }
    }

    @Test
    void aBlankOrUnsetKeyGivesTheDefaultName() {
        // The first argument names a system property; when that property is unset or the key is
        // empty, the second argument becomes the logger name.
        assertEquals("alrarix.test.fallback", LoggerFactory.getLogger("alrarix.test.unset.key", "alrarix.test.fallback").getName());
        assertEquals("alrarix.test.blank", LoggerFactory.getLogger("", "alrarix.test.blank").getName());
        System.setProperty("alrarix.test.set.key", "alrarix.test.named");
        try {
            assertEquals("alrarix.test.named", LoggerFactory.getLogger("alrarix.test.set.key", "x").getName());
        } finally {
            // The property is cleared in finally so it cannot leak into other tests that run in
            // the same JVM.
            System.clearProperty("alrarix.test.set.key");
        }
    }

    @Test
    void bootAndDefaultLoggersWork() {
        Logger boot = LoggerFactory.getBootLogger();
        assertSame(boot, LoggerFactory.getBootLogger());
        assertTrue(printed(() -> boot.error("boot trouble")).contains("boot trouble"));
        Logger def = LoggerFactory.getDefaultLogger();
        assertSame(def, LoggerFactory.getDefaultLogger());
        assertTrue(printed(() -> def.error("default trouble")).contains("default trouble"));
    }

    static class Cell {
        final String v;

        Cell(String v) {
            this.v = v;
        }
    }

    @Test
    void tracesEveryCellOfARaggedTableAndObjectsOfTheRuntime() {
        // The rows have 2, 1 and 3 cells, so all six values appear only if traceObject follows
        // each row's own length.
        String table = LoggingHelper.traceObject(new Object[][] { { new Cell("a1"), new Cell("a2") }, { new Cell("b1") }, { new Cell("c1"), new Cell("c2"), new Cell("c3") } });
        for (String v : new String[] { "a1", "a2", "b1", "c1", "c2", "c3" })
            assertTrue(table.contains(v), v);
        // For an object without its own structure, the trace still names its runtime class.
        assertTrue(LoggingHelper.traceObject(Integer.valueOf(42)).contains(Integer.class.getName()));
    }
}
