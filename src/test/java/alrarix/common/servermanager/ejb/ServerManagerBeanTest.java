/*
 * Checks that ServerManagerBean.shutdown ends the JVM with exit status 0. The bean runs in a child
 * Java process, because a shutdown would otherwise end the test run itself. If shutdown returns
 * without ending the child, the child sleeps well past the parent's 60-second wait, so the parent
 * kills it and the first assertion fails.
 */
package alrarix.common.servermanager.ejb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ServerManagerBeanTest {

    /** Does the EJB container's part in a child JVM, since shutdown ends the JVM. */
    public static class Container {
        public static void main(String[] args) throws Exception {
            ServerManagerBean bean = new ServerManagerBean();
            bean.setSessionContext(null);
            bean.ejbCreate();
            bean.ping();
            bean.shutdown(0);
            Thread.sleep(120_000);
            System.exit(3);
        }
    }

    @Test
    void shutdownEndsTheServerWithStatusZero() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Output is discarded so that a full pipe cannot stall the child, and the --add-exports
        // flags open the listed JDK packages to classpath code.
        Process child = new ProcessBuilder(java,
                "--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED",
                "--add-exports", "java.rmi/sun.rmi.transport=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), Container.class.getName())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        boolean ended = child.waitFor(60, TimeUnit.SECONDS);
        if (!ended)
            child.destroyForcibly();
        assertTrue(ended, "the server did not shut down");
        assertEquals(0, child.exitValue());
    }
}
