package com.evtelin.tools;

import com.evtelin.display.ViewLayer;
import com.evtelin.images.jpeg2000.ImageDecoder;
import com.evtelin.images.jpeg2000.Jpeg2kImageDecoder;
import com.evtelin.network.CachedFileSystem;
import com.evtelin.network.NetworkManager;

import java.applet.Applet;
import java.awt.Component;

/**
 * Systèmes communs de l'application : applet, configuration, cache, réseau, pool de bitmaps,
 * décodeur, tâches de fond et réglages d'impression. init() les démarre, deinit() les arrête dans
 * l'ordre inverse.
 */
public final class CommonsContext {
    private static final CommonsContext instance = new CommonsContext();

    private static volatile Applet applet = null;
    private static volatile AConfiguration configuration = null;
    private static volatile PrintSettings printSettings = new PrintSettings(instance);
    private static volatile BitmapPool bitmapPool = null;
    private static volatile CachedFileSystem cachedFileSystem = null;
    private static volatile ImageDecoder imageDecoder = null;
    private static volatile BandwidthRegulator bandwidthRegulator = null;
    private static volatile TaskPool backgroundScheduler = null;
    private static volatile NetworkManager networkServer = null;
    private static volatile boolean networkServerRunning = false;

    private CommonsContext() {
    }

    /**
     * Démarre les systèmes communs. La configuration de l'applet est appliquée avant tout le reste,
     * qui lit les réglages statiques d'AConfiguration.
     */
    public static void init(Applet anApplet, AConfiguration config) {
        applet = anApplet;
        configuration = config;
        printSettings = new PrintSettings(instance);
        config.applyAppletConfig();
        if (AConfiguration.log4jEnabled)
            Log.initialize();
        if (AConfiguration.sondeEnabled)
            PerfLog.initialize();
        if (AConfiguration.useMemoryManager)
            bitmapPool = new BitmapPool(Runtime.getRuntime().maxMemory() / 2);
        cachedFileSystem = new CachedFileSystem();
        Jpeg2kImageDecoder.initJp2Support();
        imageDecoder = new Jpeg2kImageDecoder();
        if (AConfiguration.regulateProgressiveClusterSize)
            bandwidthRegulator = new BandwidthRegulator();
        backgroundScheduler = new TaskPool("decode",
                AConfiguration.useNbOfProcessors ? Runtime.getRuntime().availableProcessors() : 1);
        if (AConfiguration.useNetworkServer) {
            // The workers built by start() read getNetworkServer() in their constructor.
            networkServer = new NetworkManager();
            networkServer.start();
            networkServerRunning = true;
        }
        ViewLayer.loadCursors();
    }

    /**
     * Arrête les systèmes communs dans l'ordre inverse d'init. La configuration reste disponible.
     */
    public static void deinit() {
        networkServerRunning = false;
        if (networkServer != null)
            networkServer.stop();
        networkServer = null;
        if (backgroundScheduler != null)
            backgroundScheduler.stop();
        backgroundScheduler = null;
        bandwidthRegulator = null;
        imageDecoder = null;
        if (cachedFileSystem != null)
            cachedFileSystem.purge(null);
        cachedFileSystem = null;
        if (bitmapPool != null)
            bitmapPool.trimTo(0);
        bitmapPool = null;
        applet = null;
    }

    public static CommonsContext getInstance() {
        return instance;
    }

    public static Applet getApplet() {
        return applet;
    }

    /**
     * The applet serves as image observer and media tracker host.
     */
    public static Component getComponent() {
        return applet;
    }

    public static AConfiguration getConfiguration() {
        if (configuration == null)
            configuration = new AConfiguration();
        return configuration;
    }

    /**
     * Outside a browser the applet has no stub, and showStatus then throws a NullPointerException.
     */
    public static void setStatusText(String text) {
        Applet a = applet;
        if (a != null) {
            try {
                a.showStatus(text);
            } catch (NullPointerException ex) {
                Log.info(text);
            }
        }
    }

    public static CachedFileSystem getCachedFileSystem() {
        return cachedFileSystem;
    }

    public static NetworkManager getNetworkServer() {
        return networkServer;
    }

    public static boolean isNetworkServerRunning() {
        return networkServerRunning;
    }

    public static BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    public static ImageDecoder getImageDecoder() {
        return imageDecoder;
    }

    public static TaskPool getBackgroundScheduler() {
        return backgroundScheduler;
    }

    /**
     * The bandwidth regulator that retunes the JPEG 2000 cluster size; null unless
     * regulateProgressiveClusterSize.
     */
    public static BandwidthRegulator getBandwidthRegulator() {
        return bandwidthRegulator;
    }

    public static PrintSettings getPrintSettings() {
        return printSettings;
    }
}
