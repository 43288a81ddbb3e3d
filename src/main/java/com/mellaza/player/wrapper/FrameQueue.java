package com.mellaza.player.wrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * The frames the SDK delivered, one queue per "deviceId:channel", read by the player that plays that channel.
 * A full queue drops its oldest frame, so a slow reader shows the latest picture.
 */
public class FrameQueue {
    private static final int MAX_FRAMES = 50;
    private static FrameQueue instance;

    private final Map<String, LinkedBlockingDeque<FramePacket>> queues = new ConcurrentHashMap<>();
    private final Map<String, PlaybackTimeFlag> clearFlags = new ConcurrentHashMap<>();

    public static synchronized FrameQueue getInstance() {
        if (instance == null) {
            instance = new FrameQueue();
        }
        return instance;
    }

    private LinkedBlockingDeque<FramePacket> queue(String id) {
        LinkedBlockingDeque<FramePacket> queue = queues.get(id);
        if (queue == null) {
            queues.putIfAbsent(id, new LinkedBlockingDeque<FramePacket>());
            queue = queues.get(id);
        }
        return queue;
    }

    public void writeFrame(FramePacket framePacket) {
        String id = framePacket.getQueueId();
        PlaybackTimeFlag flag = clearFlags.get(id);
        if (flag != null) {
            if (!flag.accepts(framePacket.getTimeStamp())) {
                return;
            }
            // The first frame of the new position lifts the flag
            clearFlags.remove(id, flag);
        }
        LinkedBlockingDeque<FramePacket> queue = queue(id);
        while (queue.size() >= MAX_FRAMES) {
            queue.pollFirst();
        }
        queue.offerLast(framePacket);
    }

    /**
     * The next frame of the channel, waiting up to timeoutMs; null when none came.
     */
    public FramePacket readFrame(String id, long timeoutMs) {
        try {
            return queue(id).pollFirst(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Milliseconds of video waiting in the channel's queue.
     */
    public int getDuration(String id) {
        LinkedBlockingDeque<FramePacket> queue = queues.get(id);
        if (queue == null) {
            return 0;
        }
        FramePacket first = queue.peekFirst();
        FramePacket last = queue.peekLast();
        if (first == null || last == null) {
            return 0;
        }
        return (int) Math.abs(last.getTimeStamp() - first.getTimeStamp());
    }

    public void clear(String id) {
        LinkedBlockingDeque<FramePacket> queue = queues.get(id);
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Flushes the frames of the old position and drops the ones still coming for it (see PlaybackTimeFlag).
     */
    public void addPlaybackTimeClearFlag(String ftag, PlaybackTimeFlag flag) {
        if (flag.action == 2) {
            clearFlags.remove(ftag);
        } else {
            clearFlags.put(ftag, flag);
        }
        clear(ftag);
    }

    /**
     * Lifts a pending flag: the stream is closing, or resumes where it paused.
     */
    public void checkPlaybackTimeClearFlag(String ftag) {
        clearFlags.remove(ftag);
    }
}
