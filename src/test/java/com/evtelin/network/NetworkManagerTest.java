/*
 * Checks the network layer and the cache it fills. One test sends a real fetch of a file URL
 * through the context's network server and waits for the request's listener. One stores the same
 * keys from two threads at once. One checks that an entry retained before any data is stored opens
 * no stream. Tests that call CommonsContext.init pair it with deinit in a finally block, so the
 * next test does not start inside the previous context.
 */
package com.evtelin.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.CommonsContext;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkManagerTest {
    @TempDir
    Path dir;

    @Test
    void pageImageFetchedFromFileUrlIntoCacheAndListenerTold() throws Exception {
        // The image goes to a temporary file so that its URI can serve as both the request URL and
        // the cache key.
        Path png = dir.resolve("p0001.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
        String key = png.toUri().toString();
        CommonsContext.init(null, new AConfiguration());
        try {
            NetworkRequest request = new NetworkRequest(key, false, 1000);
            // The listener completes the future from whichever thread delivers the event, so the
            // test thread can wait with a timeout instead of polling.
            CompletableFuture<NetworkRequestEvent> told = new CompletableFuture<>();
            request.addListener(told::complete);
            CommonsContext.getNetworkServer().enqueue(request);

            assertSame(request, told.get(10, TimeUnit.SECONDS).getSource());
            // The cached buffer must hold exactly the file's bytes, under the same URI string that
            // was requested.
            assertArrayEquals(Files.readAllBytes(png), CommonsContext.getCachedFileSystem().getBuffer(key).getBytes());
        } finally {
            CommonsContext.deinit();
        }
    }

    @Test
    void storesFromTwoThreadsAreEachCountedOnce() throws Exception {
        CachedFileSystem cache = new CachedFileSystem();
        // Both threads store the same 20000 keys, each with a size of 1. If a key stored by both
        // threads were counted twice, the size would pass 20000, up to 40000.
        Runnable stores = () -> {
            for (int i = 0; i < 20000; i++)
                cache.store("k" + i, 1, 0, new byte[1]);
        };
        Thread a = new Thread(stores);
        Thread b = new Thread(stores);
        a.start();
        b.start();
        a.join();
        b.join();
        assertEquals(20000, cache.currentSize);
    }

    @Test
    void entryWaitingForItsDataOpensNoStream() {
        CachedFileSystem cache = new CachedFileSystem();
        // a request being prepared holds its entry before any data is stored
        cache.retain("k");
        assertNull(cache.openStream("k"));
    }
}
