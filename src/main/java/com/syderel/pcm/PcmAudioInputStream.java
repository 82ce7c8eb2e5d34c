package com.syderel.pcm;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of 16-bit little-endian PCM that can also be read as samples scaled to -1..1.
 */
public class PcmAudioInputStream extends InputStream {

    private final InputStream in;

    public PcmAudioInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    /**
     * Fills samples with the next samples of the stream; returns how many were read, -1 at the
     * end.
     */
    public int readSamples(double[] samples) throws IOException {
        int count = 0;
        while (count < samples.length) {
            int low = in.read();
            int high = in.read();
            if (low < 0 || high < 0) {
                break;
            }
            samples[count++] = ((short) ((high << 8) | low)) / 32768.0;
        }
        return count == 0 ? -1 : count;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
