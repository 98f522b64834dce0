package com.evtelin.tools;

import java.util.ArrayList;

/**
 * Unbounded list of int samples. The caller caps its length with removeAt and decides when
 * computeAverage runs.
 */
public class MovingAverage {
    /**
     * Un banc de samples
     */
    private ArrayList samples = null;
    /**
     * La moyenne glissante
     */
    private double average = 0.0;
    /**
     * Le régulateur auquel est attaché ce calculateur de moyenne
     */
    final private BandwidthRegulator owner;
    /**
     * Constructeur
     */
    public MovingAverage(BandwidthRegulator regulator) {
        owner = regulator;
        samples = new ArrayList();
        average = 0.0;
    }

    public int size() {
        return samples.size();
    }

    /** Ajoute un sample
     * 
     */
    public void add(int sample) {
        samples.add(new Integer(sample));
    }

    /** Calcule la moyenne glissante
     * 
     */
    public void computeAverage(int slidingWindowSize) {
        // calcul la moyenne glissante sur les derniers samples
        int sum = 0;
        // moyenne == n'importe quoi
        if ((slidingWindowSize <= 0) || (slidingWindowSize > samples.size())) {
            average = 0.0;
        } else {
            // si tout va bien, alors
            for (int i = 0; i < slidingWindowSize; i++) {
                sum = sum + ((Integer)samples.get(i)).intValue();
            }
            average = (double)sum / slidingWindowSize;
        }
    }

    public double getAverage() {
        return average;
    }

    public void removeAt(int pos) {
        samples.remove(pos);
    }
}
