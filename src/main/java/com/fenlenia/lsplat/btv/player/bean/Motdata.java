package com.fenlenia.lsplat.btv.player.bean;

import java.util.List;

/**
 * The motion detection periods of one day: a list of start and end times.
 */
public class Motdata {
    private List<AlarmTime> time;

    public List<AlarmTime> getTime() {
        return time;
    }

    public static class AlarmTime {
        private String motst;
        private String motet;

        public String getMotst() {
            return motst;
        }

        public String getMotet() {
            return motet;
        }
    }
}
