package com.syderel.pcm;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of 16-bit little-endian PCM audio, which FrameReader cuts into frames.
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
}
