/*
 * Captures the microphone as raw PCM on a background thread and wraps the finished capture in a
 * WAV file. startRecording starts the thread; stopRecording and cancelRecording clear the
 * recording flag that the loop polls, and the cancelled flag makes the thread delete the PCM file
 * once it has closed it. convertAudioToWav belongs after a stop, because it joins the capture
 * thread before reading the PCM file.
 */
package com.syderel.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone (44.1 kHz, mono, 16-bit PCM) on its own thread into the PCM file, and
 * turns that file into a WAV file.
 */
public class SepyaRecorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;
    /**
     * 44100 samples × 1 channel × 16 bits / 8 = 88200 bytes per second, used for pacing, for the
     * fallback buffer and as the WAV byte rate.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;

    private final String pcmPath;
    private final String wavPath;
    private Thread recordingThread;
    /**
     * Volatile so that writes from the caller's thread reach the capture loop without locking.
     */
    private volatile boolean recording = false;
    private volatile boolean cancelled = false;

    public SepyaRecorder(String pcmPath, String wavPath) {
        this.pcmPath = pcmPath;
        this.wavPath = wavPath;
    }

    /**
     * Starts capturing on a new thread and returns at once.
     */
    public void startRecording() {
        // A second start while capturing is ignored.
        if (recording) {
            return;
        }
        recording = true;
        // Reset so a cancel from an earlier run doesn't delete this run's PCM file.
        cancelled = false;
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeAudioDataToFile();
            }
        }, "SepyaRecorder");
        recordingThread.start();
    }

    /**
     * Ends the capture; the thread closes the PCM file.
     */
    public void stopRecording() {
        recording = false;
    }

    /**
     * Ends the capture and deletes the PCM file.
     */
    public void cancelRecording() {
        cancelled = true;
        recording = false;
        // While the thread is alive it deletes the file itself after closing it, so the delete
        // here only covers no thread or a finished one.
        if (recordingThread == null || !recordingThread.isAlive()) {
            new File(pcmPath).delete();
        }
    }

    private void writeAudioDataToFile() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for an unsupported format; the fallback
        // is a tenth of a second, 8820 bytes.
        if (bufferSize <= 0) {
            bufferSize = BYTES_PER_SECOND / 10;
        }
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        byte[] buffer = new byte[bufferSize];
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(pcmPath));
            audioRecord.startRecording();
            long start = System.currentTimeMillis();
            long written = 0;
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A negative count is an AudioRecord error code, so capture ends.
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                written += read;
                // Keep the capture in real time even when the source hands data faster
                long ahead = written * 1000 / BYTES_PER_SECOND - (System.currentTimeMillis() - start);
                // ahead is how far the written audio runs past wall-clock time: 176400 bytes
                // written 1500 ms after start is 2000 ms of audio, so the thread sleeps 500 ms.
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (IOException | IllegalStateException | InterruptedException e) {
            Log.e("SepyaRecorder", "Error recording audio", e);
        } finally {
            // Runs on every path, so the microphone is released even after an error in the loop.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Comes after the stream is closed, so a cancel deletes a finished file.
        if (cancelled) {
            new File(pcmPath).delete();
        }
    }

    /**
     * Waits for the capture to end, then writes the WAV file (44-byte header and the PCM data).
     */
    public File convertAudioToWav() {
        if (recordingThread != null) {
            try {
                // Joining makes sure the PCM file is complete and closed before its length goes
                // into the header; if interrupted, the flag is restored and conversion goes on.
                recordingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        File pcm = new File(pcmPath);
        File wav = new File(wavPath);
        // Without a PCM file the data size is 0 and the WAV holds only the header.
        long dataLength = pcm.exists() ? pcm.length() : 0;

        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'});
        // RIFF chunk size is everything after these 8 bytes: 36 header bytes plus the data.
        header.putInt((int) (36 + dataLength));
        header.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        // A 16-byte fmt chunk with format 1 (plain PCM), then channels, rate, byte rate and block
        // align of 2 bytes per mono 16-bit frame.
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) CHANNELS);
        header.putInt(SAMPLE_RATE);
        header.putInt(BYTES_PER_SECOND);
        header.putShort((short) (CHANNELS * BITS_PER_SAMPLE / 8));
        header.putShort((short) BITS_PER_SAMPLE);
        header.put(new byte[]{'d', 'a', 't', 'a'});
        header.putInt((int) dataLength);

        OutputStream out = null;
        InputStream in = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(wav));
            out.write(header.array());
            if (dataLength > 0) {
                in = new BufferedInputStream(new FileInputStream(pcm));
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            Log.e("SepyaRecorder", "Error writing the wav file", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The file is returned even when writing failed; the error is only logged.
        return wav;
    }
}
