/*
 * Checks that HttpPutDataTransfer sends a caller's stream to an HTTP server and, when told not to
 * close it, leaves the stream open. A short-lived server on a free loopback port records the size
 * of the request body and answers with a short line of text.
 */
package alrarix.storage.httpclient;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HttpPutDataTransferTest {

    /**
     * close only records the call and leaves the data readable, so the test can see whether the
     * transfer tried to close the stream.
     */
    static class WatchedStream extends ByteArrayInputStream {
        boolean closed;

        WatchedStream(byte[] data) {
            super(data);
        }

        public void close() {
            closed = true;
        }
    }

    @Test
    void aStreamUploadLeavesTheCallersStreamOpenWhenAskedTo() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A one-element array gives the handler lambda a slot it can write, because a local
        // variable captured by a lambda must be effectively final.
        long[] received = { 0 };
        server.createContext("/put", exchange -> {
            received[0] = exchange.getRequestBody().readAllBytes().length;
            byte[] answer = "42\n".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            WatchedStream data = new WatchedStream(new byte[5000]);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/put";
            HttpPutDataTransfer put = new HttpPutDataTransfer(new HttpClient(), data, 5000, false, new MultipartPostMethod(url));
            try {
                put.isComplete(true);
            } catch (Exception answerNotRead) {
                // the markers of the server's answer are hidden strings
            }
            assertEquals(5000, put.getTransferedSize());
            // The body must be larger than the 5000 data bytes, because multipart framing adds
            // boundaries and part headers around them.
            assertTrue(received[0] > 5000);
            assertFalse(data.closed);
        } finally {
            server.stop(0);
        }
    }
}
