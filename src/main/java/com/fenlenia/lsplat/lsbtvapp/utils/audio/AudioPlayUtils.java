package com.fenlenia.lsplat.lsbtvapp.utils.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a PCM file recorded by AudioRecordUtils (8 kHz mono 16-bit) on its own thread. The
 * listener hears of the start, the end and of errors on the main thread; stop ends playback
 * without an end call.
 */
public class AudioPlayUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayListener listener;
    private volatile Thread playThread;

    public interface PlayListener {
        void onPlayStart();

        void onPlayEnd();

        void onPlayError();
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public synchronized void play(final String path) {
        stop();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playFile(path);
            }
        }, "audio-play");
        playThread = thread;
        thread.start();
    }

    public synchronized void stop() {
        playThread = null;
    }

    private void playFile(String path) {
        Thread self = Thread.currentThread();
        int bufferSize = AudioTrack.getMinBufferSize(AudioRecordUtils.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioRecordUtils.AUDIO_FORMAT);
        if (bufferSize <= 0) {
            bufferSize = AudioRecordUtils.SAMPLE_RATE / 5 * 2;
        }
        AudioTrack audioTrack = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(AudioRecordUtils.SAMPLE_RATE)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .setEncoding(AudioRecordUtils.AUDIO_FORMAT)
                            .build())
                    .setBufferSizeInBytes(bufferSize)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
            audioTrack.play();
            notifyListener(0);
            byte[] buffer = new byte[bufferSize];
            int read;
            while (playThread == self && (read = inputStream.read(buffer)) > 0) {
                audioTrack.write(buffer, 0, read);
            }
            if (playThread == self) {
                notifyListener(1);
            }
        } catch (Exception e) {
            notifyListener(2);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                } catch (Exception ignore) {
                }
                audioTrack.release();
            }
        }
    }

    /**
     * 0 start, 1 end, 2 error.
     */
    private void notifyListener(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlayListener l = listener;
                if (l == null) {
                    return;
                }
                if (event == 0) {
                    l.onPlayStart();
                } else if (event == 1) {
                    l.onPlayEnd();
                } else {
                    l.onPlayError();
                }
            }
        });
    }
}
