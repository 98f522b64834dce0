package com.evtelin.tools;

/**
 * Collects latency and size samples. Every 20th latency sample it retunes
 * AConfiguration.progressiveDownloadOfJp2K and progressiveClusterSize.
 */
public class BandwidthRegulator {
    /*** constantes de conversion */
    private final double gigabyte = 1E9;
    private final double kilobyte = 1024.;
    /*** taille de la fenetre de travail */
    private final int sampleWindowSize = 20;
    private final int timeWindowSize = 20;
    private int timeSampleCount = 0;
    private final int countWindowSize = 10;
    private final int countWindowLimit = 10;
    private int sizeSampleCount = 0;
    /*** seuils de latence */
    private final int highLatency = 150;
    private final int midLatency = 50;
    private final int lowLatency = 10;
    /*** tailles de grappes */
    private final int clusterLarge = 32 * 1024;
    private final int clusterMedium = 16 * 1024;
    private final int clusterSmall = 8 * 1024;
    private final int clusterTiny = 4 * 1024;
    /*** seuil de débit */
    private final int speedThreshold = 5;
    /*** les moyennes mobiles des banques de mesures */
    // celle de la taille des downloads
    private MovingAverage sizeAverage = null;
    // celle des latences temporelles
    private LatencyHistory timeAverage = null;

    /***
     * constructeur
     */
    public BandwidthRegulator() {
        sizeAverage = new MovingAverage(this);
        timeAverage = new LatencyHistory(this);
    }

    public void recordLatency(long timeLatency, int size) {
        // prend un sample de la latence
        synchronized (timeAverage) {
            // au besoin, raccourcit la fenetre glissante
            if (timeAverage.size() == sampleWindowSize) {
                // Drops the oldest sample so the latency window never holds more than 20.
                timeAverage.removeSample(0);
            }
            timeAverage.addSample(size, timeLatency);
            // si le compteur dit qu'il est temps, calcule la moyenne
            timeSampleCount++;
            // The average is recomputed only every 20th sample. With both sizes at 20, the window
            // is full each time it is recomputed.
            if (timeSampleCount >= timeWindowSize) {
                timeAverage.computeAverage(timeAverage.size());
                // et réarme le compteur
                timeSampleCount = 0;
                adjustClusterSize();
            }
        }
    }

    /***
     * prise de mesure de taille
     */
    public void recordSize(int size) {
        synchronized (sizeAverage) {
            // raccourcit la fenetre si trop large
            if (sizeAverage.size() == countWindowSize) {
                // Keeps at most 10 size samples, and each average covers all of them.
                sizeAverage.removeAt(0);
            }
            sizeAverage.add(size);
            // si le compteur dit qu'il est temps, calcule la moyenne
            sizeSampleCount++;
            if (sizeSampleCount >= countWindowSize) {
                sizeAverage.computeAverage(sizeAverage.size());
                // et réinitialise le compteur de mesures à zero
                sizeSampleCount = 0;
            }
        }
    }

    /***
     * permet de chercher un reglage optimal de la taille du download en fonction des performances réseau
     */
    private void adjustClusterSize() {
        // Bands: above 150 disables progressive download; 51–149 gives 32 KiB or 16 KiB; 11–49
        // gives 16 KiB or 8 KiB; below 10 gives 8 KiB or 4 KiB. A size average below 5 picks the
        // larger cluster. E.g. latency 30 with size average 3 gives 16384. Averages of exactly
        // 150, 50 or 10 match no band and leave the settings as they were.
        int averageLatency = timeAverage.getAverage();
        // ****** très grandes latences
        if (averageLatency > highLatency) {
            AConfiguration.progressiveDownloadOfJp2K = false;
            return;
        }
        // ****** grandes latences
        if (averageLatency > midLatency && averageLatency < highLatency) {
            // quel débit ?
            if (sizeAverage.getAverage() < speedThreshold) {
                AConfiguration.progressiveDownloadOfJp2K = true;
                AConfiguration.progressiveClusterSize = clusterLarge;
            } else {
                AConfiguration.progressiveDownloadOfJp2K = true;
                AConfiguration.progressiveClusterSize = clusterMedium;
            }
            return;
        }
        // ****** latences moyennes
        if (averageLatency > lowLatency && averageLatency < midLatency) {
            // quel débit ?
            if (sizeAverage.getAverage() < speedThreshold) {
                AConfiguration.progressiveDownloadOfJp2K = true;
                AConfiguration.progressiveClusterSize = clusterMedium;
            } else {
                AConfiguration.progressiveDownloadOfJp2K = true;
                AConfiguration.progressiveClusterSize = clusterSmall;
            }
            return;
        }
        // ****** super rapide
        if (averageLatency < lowLatency) {
            // quel débit ?
            if (sizeAverage.getAverage() < speedThreshold) {
                AConfiguration.progressiveDownloadOfJp2K = true;
                AConfiguration.progressiveClusterSize = clusterSmall;
            } else {
                AConfiguration.progressiveDownloadOfJp2K = true;
                AConfiguration.progressiveClusterSize = clusterTiny;
            }
            return;
        }
    }
}
