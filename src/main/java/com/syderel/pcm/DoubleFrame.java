package com.syderel.pcm;

/**
 * One frame of audio samples, as FrameReader hands them out.
 */
public class DoubleFrame {
}
