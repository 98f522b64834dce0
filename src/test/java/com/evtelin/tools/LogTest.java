/*
 * Checks two edge cases of logging. A display event logged before any initialisation is still
 * marked as happened. With log4j absent, the first log calls switch both log flags off instead of
 * failing.
 */
package com.evtelin.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import org.junit.jupiter.api.Test;

/** Logging before its initialisation, and without the logging library. */
class LogTest {
    @Test
    void displayEventIsMarkedBeforeInitialisation() {
        PerfLog.logDisplay(PerfLog.firstTileEvent, 42);
        assertTrue(PerfLog.findEvent(PerfLog.firstTileEvent).isHappened());
    }

    @Test
    void firstLogCallWithoutTheLoggingLibrary() throws Exception {
        // The location the compiled classes under test were loaded from.
        URL classes = Log.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the platform loader, so this loader sees the JDK but not the class path
        // holding log4j. The classes load afresh with their own static state.
        try (URLClassLoader noLog4j = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            Class<?> config = noLog4j.loadClass(AConfiguration.class.getName());
            // The flags are set by reflection on the copy in noLog4j, because the test's own
            // AConfiguration is a different class.
            config.getField("log4jEnabled").setBoolean(null, true);
            config.getField("sondeEnabled").setBoolean(null, true);
            noLog4j.loadClass(Log.class.getName()).getMethod("info", String.class).invoke(null, "notice");
            noLog4j.loadClass(PerfLog.class.getName()).getMethod("logNanos", long.class, String.class).invoke(null, 1L, "paint");
            assertFalse(config.getField("log4jEnabled").getBoolean(null));
            assertFalse(config.getField("sondeEnabled").getBoolean(null));
        }
    }
}
