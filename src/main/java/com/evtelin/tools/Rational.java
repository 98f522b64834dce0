/*
 * Holds a fraction as two public longs and rebuilds them from text, splitting on the first slash
 * and parsing each trimmed part as a decimal long.
 */
package com.evtelin.tools;

/**
 * Fraction numerator/denominator, read from "n/d" (or "n"). Zero until set.
 */
public class Rational {
    public long numerator;
    public long denominator;

    public Rational() {
        this(0l, 1l);
    }

    public Rational(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * An empty string gives zero.
     */
    public void parse(String s) {
        // Reset first, so "3/x" leaves 3/1 when the denominator parse throws.
        numerator = 0l;
        denominator = 1l;
        if (s.trim().length() == 0)
            return;
        int slash = s.indexOf('/');
        if (slash < 0) {
            numerator = Long.parseLong(s.trim());
        } else {
            numerator = Long.parseLong(s.substring(0, slash).trim());
            denominator = Long.parseLong(s.substring(slash + 1).trim());
        }
    }

    public boolean isZero() {
        return numerator == 0l;
    }

    public double doubleValue() {
        // The division is done in double, so a zero denominator gives infinity or NaN instead of
        // throwing; 1/4 gives 0.25.
        return (double)numerator / denominator;
    }
}
