/*
 * Runs progressive requests against a local HTTP server with a set answer delay and checks
 * AConfiguration's cluster size. With regulation on, slow answers should enlarge it and fast
 * answers shrink it, and the Range of the next batch's first request should follow. Static fields
 * carry the delay to the server's handler and the Range header back to the test.
 */
package com.evtelin.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.network.NetworkRequest;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** The cluster size follows the latency of the progressive requests the network layer makes. */
class BandwidthRegulatorTest {
    /**
     * Written by the test thread and read by the server's handler thread; range crosses in the
     * other direction.
     */
    static volatile int delay;
    static volatile String range;
    /**
     * Gives every chunk URL a new number, so no two requests in the run share a URL.
     */
    static int count;

    /**
     * Asks twenty chunks one after the other from a server answering after delay ms; returns the
     * range asked by the first.
     */
    static String download(String base, int delayMillis) throws Exception {
        delay = delayMillis;
        String first = null;
        for (int i = 0; i < 20; i++) {
            NetworkRequest request = new NetworkRequest(base + "/chunk" + count++, true, 1000);
            CompletableFuture<Object> told = new CompletableFuture<>();
            request.addListener(told::complete);
            CommonsContext.getNetworkServer().enqueue(request);
            // Each request is awaited before the next is sent, so requests never overlap.
            told.get(10, TimeUnit.SECONDS);
            if (first == null)
                first = range;
        }
        return first;
    }

    @Test
    void slowAnswersEnlargeAndFastAnswersShrinkTheClusterSize() throws Exception {
        // Without TCP_NODELAY the test server adds the 40 ms of a delayed ACK to every answer.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            try {
                range = x.getRequestHeaders().getFirst("Range");
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
            // Every answer is a 206 of the same 100 bytes, whatever Range was asked.
            x.getResponseHeaders().add("Content-Range", "bytes 0-99/100");
            x.sendResponseHeaders(206, 100);
            x.getResponseBody().write(new byte[100]);
            x.close();
        });
        server.start();
        AConfiguration.regulateProgressiveClusterSize = true;
        CommonsContext.init(null, new AConfiguration());
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The first batch opens with 16384 bytes (0-16383). After twenty 90 ms answers the
            // size is 32 KiB, so the next batch opens with 0-32767. Twenty immediate answers then
            // bring it down to 8 KiB.
            assertEquals("bytes=0-16383", download(base, 90));
            assertEquals(32 * 1024, AConfiguration.progressiveClusterSize);
            assertEquals("bytes=0-32767", download(base, 0));
            assertEquals(8 * 1024, AConfiguration.progressiveClusterSize);
            assertTrue(AConfiguration.progressiveDownloadOfJp2K);
        } finally {
            CommonsContext.deinit();
            server.stop(0);
        }
    }
}
