package com.fenlenia.lsplat.btv.player.bean;

import java.util.List;

/**
 * One video stream of a device as its configuration reports it: the resolutions it offers, the one in use,
 * its quality and its frame rate.
 */
public class DeviceStream {
    private List<String> resolution;
    private int now_resolution;
    private int quality;
    private FrameRate frame_rate;

    public List<String> getResolution() {
        return resolution;
    }

    public int getNow_resolution() {
        return now_resolution;
    }

    public int getQuality() {
        return quality;
    }

    public FrameRate getFrame_rate() {
        return frame_rate;
    }

    public static class FrameRate {
        private int now_rate;
        private int totle_rate;

        public int getNow_rate() {
            return now_rate;
        }

        public int getTotle_rate() {
            return totle_rate;
        }
    }
}
