package com.evtelin.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import com.evtelin.network.CachedFileSystem;
import com.evtelin.tools.AppThread;
import com.evtelin.tools.CommonsContext;
import java.applet.Applet;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class Pix2WebCollectionDestroyTest {
    @TempDir
    Path dir;

    /** The names of the program's live threads: every one of them is an AppThread. */
    static List<String> programThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof AppThread && t.isAlive())
                .map(Thread::getName).sorted().collect(Collectors.toList());
    }

    /**
     * Starts the page's applet, waits for a thumbnail of the page list to reach the cache, closes the
     * applet, and checks that no thread of the program outlives destroy() and that the cache is emptied.
     */
    public static void destroyStopsEverything(Path dir, String code) throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        Applet applet = AppletPage.start(AppletPage.writeHtml(dir, code,
                "docUrl", dir.toUri().toString(), "min", "1", "max", "3", "from", "p", "to", ".jpg", "nbnum", "4"));
        String thumbnail = dir.toUri() + "p0002_tnl.jpg";
        CachedFileSystem cache = CommonsContext.getCachedFileSystem();
        try {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && !cache.isCached(thumbnail))
                Thread.sleep(50);
            assertTrue(cache.isCached(thumbnail));
            List<String> running = programThreads();
            assertTrue(running.containsAll(List.of("NetworkServerThread", "NetworkWorkerThread-0",
                    "BackgroundTaskExecutorThread_decode_0", "UpdatePollingThread")), running.toString());
        } finally {
            AppletPage.close(applet);
        }
        assertEquals(List.of(), programThreads());
        assertFalse(cache.isCached(thumbnail));
    }

    @Test
    void destroyLeavesNoThreadOfTheProgramAndEmptiesTheCache() throws Exception {
        destroyStopsEverything(dir, AppletPage.COLLECTION);
    }
}
