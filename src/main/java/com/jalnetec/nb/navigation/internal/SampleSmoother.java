/*
 * Keeps an exponentially decayed weighted average of samples and reports a fallback value until
 * enough samples have been accepted. Each valid sample is rate-limited against the time of the
 * last accepted one, with separate minimum intervals for samples below the threshold and at or
 * above it. Values below the threshold are raised to it. reset clears the average and sets a new
 * fallback.
 */
package com.jalnetec.nb.navigation.internal;

public class SampleSmoother {
    private double decay;
    private int minSamples;
    private double initialValue;
    private double threshold;
    private int minIntervalBelow;
    private int minIntervalAbove;
    private double weightedSum;
    private double weightSum;
    private int sampleCount;
    private double fallbackValue;
    private long lastSampleTime;

    public SampleSmoother(double decayFactor, int minSampleCount, double initVal,
                          double threshholdVal, int minIntervalBelowVal, int minIntervalAboveVal) {
        this.weightedSum = 0.0D;
        this.weightSum = 0.0D;
        this.decay = decayFactor;
        this.sampleCount = 0;
        this.minSamples = minSampleCount;
        this.initialValue = initVal;
        this.threshold = threshholdVal;
        this.fallbackValue = initVal;
        this.minIntervalBelow = minIntervalBelowVal;
        this.minIntervalAbove = minIntervalAboveVal;
        this.lastSampleTime = 0L;
    }

    public double getSmoothedValue() {
        // With decay 0.5, samples 10 then 20 leave weightSum at 1.5 and weightedSum at 25, giving
        // 16.67; with minSamples 0 and no samples this is 0/0, which is NaN.
        return this.sampleCount >= this.minSamples ? this.weightedSum / this.weightSum : this.fallbackValue;
    }

    public void addSample(double sampleValue, long sampleTime, boolean sampleValid) {
        // Invalid samples change nothing, not even the last sample time.
        if (sampleValid) {
            if (sampleValue < this.threshold) {
                // With the last accepted sample at 1000 and an interval of 500, a sample at 1400
                // is dropped and one at 1500 accepted.
                if (this.lastSampleTime + (long) this.minIntervalBelow > sampleTime) {
                    return;
                }
                sampleValue = this.threshold;
            } else if (this.lastSampleTime + (long) this.minIntervalAbove > sampleTime) {
                return;
            }
            // exponentially weighted running average
            this.weightSum = this.weightSum * this.decay + 1.0D;
            this.weightedSum = sampleValue + this.decay * this.weightedSum;
            ++this.sampleCount;
            this.lastSampleTime = sampleTime;
        }
    }

    public void reset(double defaultValue) {
        this.weightedSum = 0.0D;
        this.weightSum = 0.0D;
        this.sampleCount = 0;
        this.fallbackValue = defaultValue;
        // A default of zero or less falls back to the initial value from the constructor.
        if (this.fallbackValue <= 0.0D) {
            this.fallbackValue = this.initialValue;
        }

        this.lastSampleTime = 0L;
    }
}
