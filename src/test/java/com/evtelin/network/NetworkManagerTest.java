package com.evtelin.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
        Path png = dir.resolve("p0001.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
        String key = png.toUri().toString();
        CommonsContext.init(null, new AConfiguration());
        try {
            NetworkRequest request = new NetworkRequest(key, false, 1000);
            CompletableFuture<NetworkRequestEvent> told = new CompletableFuture<>();
            request.addListener(told::complete);
            CommonsContext.getNetworkServer().enqueue(request);

            assertSame(request, told.get(10, TimeUnit.SECONDS).getSource());
            assertArrayEquals(Files.readAllBytes(png), CommonsContext.getCachedFileSystem().getBuffer(key).getBytes());
        } finally {
            CommonsContext.deinit();
        }
    }
}
