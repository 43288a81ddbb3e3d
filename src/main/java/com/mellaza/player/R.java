package com.mellaza.player;

public final class R {

    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static int hs_vr_player_root_layout = 0x7f0d01fb;
    }

    public static final class id {
        private id() {
        }

        public static int play_view_hide = 0x7f0a0701;

        public static int play_view_real = 0x7f0a0702;
    }
}
