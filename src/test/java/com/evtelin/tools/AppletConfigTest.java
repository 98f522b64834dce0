/*
 * Starts the collection applet from a generated host page with configN parameters. Each parameter
 * names the AConfiguration class followed by a field assignment. The tests check the effects: the
 * number of worker threads, a tunable left as it was after a malformed entry, and the lines that
 * log4j and the performance log produce. start() writes three pages and their parameters, then
 * appends the test's own.
 */
package com.evtelin.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import java.applet.Applet;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The configN parameters of the host page, and the logging they switch on. */
class AppletConfigTest {
    /**
     * Each entry is this class name and '@', followed by name=value.
     */
    static final String CONF = "com.evtelin.tools.AConfiguration@";

    @TempDir
    Path dir;

    Applet start(String... params) throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        List<String> all = new ArrayList<String>(List.of("docUrl", dir.toUri().toString(), "min", "1", "max", "3",
                "from", "p", "to", ".jpg", "nbnum", "4"));
        all.addAll(List.of(params));
        return AppletPage.start(AppletPage.writeHtml(dir, AppletPage.COLLECTION, all.toArray(new String[0])));
    }

    @Test
    void configEntriesSetTheTunablesUntilAMalformedOne() throws Exception {
        // config1 has no "=value". config2 comes after it and is not applied, so blinkMilliseconds
        // stays at 500 instead of 900.
        Applet applet = start("config0", CONF + "nbCommunicationThreads=2", "config1", CONF + "blinkMilliseconds",
                "config2", CONF + "blinkMilliseconds=900");
        try {
            // Counts live threads named with the worker prefix, which should match
            // nbCommunicationThreads=2.
            long workers = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t.isAlive() && t.getName().startsWith("NetworkWorkerThread-")).count();
            assertEquals(2, workers);
            assertEquals(500, AConfiguration.blinkMilliseconds);
        } finally {
            AppletPage.close(applet);
        }
    }

    @Test
    void log4jAndPerformanceLogSwitchedOnByConfig() throws Exception {
        final List<String> lines = new ArrayList<String>();
        // Records "logger name, message" for every event on the root logger. Logging threads add
        // lines while the test reads them, so both sides synchronise on the list.
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) {
                synchronized (lines) {
                    lines.add(e.getLoggerName() + " " + e.getRenderedMessage());
                }
            }

            public boolean requiresLayout() {
                return false;
            }

            public void close() {
            }
        });
        Applet applet = start("config0", CONF + "log4jEnabled=true", "config1", CONF + "sondeEnabled=true");
        try {
            // The page list's thumbnails go through the network queue and a worker, which the
            // performance log records: elapsed time, then the bytes read.
            String thumbnail = dir.toUri() + "p0002_tnl.jpg";
            // The expected ending is ";size;url", the bytes read from the thumbnail file followed
            // by its URL.
            String download = ";" + Files.size(dir.resolve("p0002_tnl.jpg")) + ";" + thumbnail;
            // Workers log asynchronously, so the test polls for up to ten seconds for the download
            // line before asserting.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && !has(lines, "ANetworkWorkerThread ;vitesse telechargement", download))
                Thread.sleep(50);
            assertTrue(has(lines, "ANetworkServer ANetworkServerThread ready...", ""), lines.toString());
            assertTrue(has(lines, "AQueue ; nombre de requetes reseau", ""), lines.toString());
            assertTrue(has(lines, "ANetworkWorkerThread ;vitesse telechargement", download), lines.toString());
        } finally {
            AppletPage.close(applet);
        }
    }

    /**
     * A line matches when it starts with start and ends with end; an empty end matches any line.
     */
    static boolean has(List<String> lines, String start, String end) {
        synchronized (lines) {
            return lines.stream().anyMatch(l -> l.startsWith(start) && l.endsWith(end));
        }
    }
}
