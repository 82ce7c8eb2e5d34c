package com.syderel.pcm;

/**
 * One frame of audio samples, each scaled to -1..1.
 */
public class DoubleFrame {

    private final double[] data;

    public DoubleFrame(double[] data) {
        this.data = data;
    }

    public double[] getData() {
        return data;
    }
}
