/*
 * Checks that closing a collection applet ends every program thread, which the program's thread
 * class AppThread lets the test pick out. The first test waits for a page-list thumbnail to reach
 * the shared cache, checks that the network, decode and polling threads are alive, closes the
 * applet, and then expects no such thread and an empty cache. The second serves the pages from a
 * local HTTP server that blocks on page 2, and checks that close returns within 2 s while the
 * blocked worker is only asked to stop. destroyStopsEverything is public and static so other tests
 * can run it on another applet class.
 */
package com.evtelin.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import com.evtelin.network.CachedFileSystem;
import com.evtelin.tools.AppThread;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.SyncThread;
import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class Pix2WebCollectionDestroyTest {
    @TempDir
    Path dir;

    /** The names of the program's live threads: every one of them is an AppThread. */
    static List<String> programThreads() {
        // Only AppThread instances count, so threads of JUnit, AWT and the HTTP server are
        // ignored; sorting keeps failure messages in a stable order.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof AppThread && t.isAlive())
                .map(Thread::getName).sorted().collect(Collectors.toList());
    }

    /** Waits a bounded time for the program's threads to end, then returns those still running. */
    static List<String> programThreadsAfterStop() throws InterruptedException {
        // Threads end asynchronously after a stop request, so this polls every 50 ms for up to 5
        // s; the returned list names any thread that outlived the wait.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !programThreads().isEmpty())
            Thread.sleep(50);
        return programThreads();
    }

    /**
     * Starts the page's applet, waits for a thumbnail of the page list to reach the cache, closes the
     * applet, and checks that every thread of the program ends once asked to stop and that the cache is
     * emptied.
     */
    public static void destroyStopsEverything(Path dir, String code) throws Exception {
        // Three pages p0001 to p0003 with their thumbnails, matching the parameters from "p", to
        // ".jpg" and nbnum "4" given below.
        AppletPage.writePages(dir, "p", 1, 3);
        Applet applet = AppletPage.start(AppletPage.writeHtml(dir, code,
                "docUrl", dir.toUri().toString(), "min", "1", "max", "3", "from", "p", "to", ".jpg", "nbnum", "4"));
        // A cached thumbnail shows that the network and decode threads have really done work
        // before the applet is closed.
        String thumbnail = dir.toUri() + "p0002_tnl.jpg";
        CachedFileSystem cache = CommonsContext.getCachedFileSystem();
        try {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && !cache.isCached(thumbnail))
                Thread.sleep(50);
            assertTrue(cache.isCached(thumbnail));
            List<String> running = programThreads();
            // Without this check, the final empty list could pass only because these threads were
            // never started.
            assertTrue(running.containsAll(List.of("NetworkServerThread", "NetworkWorkerThread-0",
                    "BackgroundTaskExecutorThread_decode_0", "UpdatePollingThread")), running.toString());
        } finally {
            // In finally, so the applet and its window are closed even when an assertion above
            // fails.
            AppletPage.close(applet);
        }
        assertEquals(List.of(), programThreadsAfterStop());
        // Closing must also clear the cache, so the thumbnail that was cached above is gone.
        assertFalse(cache.isCached(thumbnail));
    }

    @Test
    void destroyLeavesNoThreadOfTheProgramAndEmptiesTheCache() throws Exception {
        destroyStopsEverything(dir, AppletPage.COLLECTION);
    }

    /**
     * A worker blocked on a server that never answers for page 2: destroy() asks it to stop and
     * returns at once instead of waiting for it.
     */
    @Test
    void destroyReturnsPromptlyWhileAWorkerWaitsOnAServerThatNeverAnswers() throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        CountDownLatch stalled = new CountDownLatch(1), release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port on the loopback interface; the applet reads the
        // real port from docUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool runs each exchange on its own thread, so the handler parked on page 2 does
        // not hold back the requests for pages 1 and 3.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", x -> {
            // Every request whose path contains p0002, the page or its thumbnail, first signals
            // stalled and then waits for release without ever answering.
            if (x.getRequestURI().getPath().contains("p0002")) {
                stalled.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
                x.close();
                return;
            }
            // Every other request is served from the temporary directory; the leading slash is cut
            // so that the path resolves under dir.
            byte[] body = Files.readAllBytes(dir.resolve(x.getRequestURI().getPath().substring(1)));
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            Applet applet = AppletPage.start(AppletPage.writeHtml(dir, AppletPage.COLLECTION, "docUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/", "min", "1", "max", "3", "from", "p", "to", ".jpg", "nbnum", "4"));
            // Closing is only meaningful once a worker is really blocked on page 2; this waits up
            // to 10 s for that.
            assertTrue(stalled.await(10, TimeUnit.SECONDS));

            // assertTimeoutPreemptively runs close on another thread and aborts it after 2 s, so a
            // close that waits on the blocked worker fails instead of hanging.
            assertTimeoutPreemptively(Duration.ofSeconds(2), () -> AppletPage.close(applet));
            List<Thread> running = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t instanceof AppThread && t.isAlive()).collect(Collectors.toList());
            // The blocked network worker must still be alive, which shows that close did not wait
            // for it, and each remaining program thread must carry a stop request.
            assertTrue(running.stream().anyMatch(t -> t.getName().startsWith("NetworkWorkerThread")), running.toString());
            for (Thread t : running)
                assertTrue(((SyncThread) t).isStopRequested(), t.getName());
        } finally {
            // Releasing the parked handler lets the worker's request end, so the worker can act on
            // its stop request; the final check then expects every program thread gone.
            release.countDown();
            server.stop(0);
        }
        assertEquals(List.of(), programThreadsAfterStop());
    }
}
