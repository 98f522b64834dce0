package com.evtelin.tools;

import java.util.ArrayList;

/**
 * Unbounded list of download samples (size in bytes, duration in Clock nanos). The average is the
 * mean duration of a request in milliseconds. The caller caps its length with removeSample and
 * decides when computeAverage runs.
 */
public class LatencyHistory {
    /**
     * Les durées des samples
     */
    private ArrayList samples = null;
    /**
     * La latence moyenne (en millisecondes)
     */
    private int average = 0;
    /**
     * Le régulateur auquel est attaché ce calculateur de moyenne
     */
    final private BandwidthRegulator owner;

    public LatencyHistory(BandwidthRegulator regulator) {
        owner = regulator;
        samples = new ArrayList();
        average = 0;
    }

    public int size() {
        return samples.size();
    }

    /**
     * Only the duration enters the average; the size is not used.
     */
    public void addSample(int size, long time) {
        samples.add(Long.valueOf(time));
    }

    public void removeSample(int index) {
        samples.remove(index);
    }

    /**
     * Moyenne des durées des slidingWindowSize premiers samples, en millisecondes
     */
    public void computeAverage(int slidingWindowSize) {
        if ((slidingWindowSize <= 0) || (slidingWindowSize > samples.size())) {
            average = 0;
        } else {
            long sum = 0;
            for (int i = 0; i < slidingWindowSize; i++) {
                sum += ((Long)samples.get(i)).longValue();
            }
            average = (int)(sum / slidingWindowSize / 1000000);
        }
    }

    public int getAverage() {
        return average;
    }
}
