package com.mellaza.player.wrapper;

/**
 * Marks where a playback stream jumps, so frames of the old position are dropped: action 1 (forward) keeps
 * frames from timeFlag on, -1 (backward) keeps frames before timeFlag, 0 (paused) keeps none until the flag
 * is checked off, 2 only flushes the frames already queued.
 */
public class PlaybackTimeFlag {
    public int action;
    public long timeFlag;

    boolean accepts(long timeStamp) {
        if (action == 1) {
            return timeStamp >= timeFlag;
        } else if (action == -1) {
            return timeStamp < timeFlag;
        }
        return false;
    }
}
