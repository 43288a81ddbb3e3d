package com.fenlenia.lsplat.player;

/** @noinspection ALL*/
public final class R {
    private R() {
    }
    public static final class attr {
        private attr() {
        }
        public static int bottom_visibility = 2130968740;

        public static int play_screen = 2130969558;

        public static int play_type = 2130969559;
    }
    public static final class color {
        private color() {
        }
        public static int chooseScreen = 2131099745;

        public static int mediaEmptyBackground = 2131100059;

        public static int mediaNameBackground = 2131100060;

        public static int mediaScreenLine = 2131100061;

        public static int playError = 2131100148;

        public static int playErrorText = 2131100149;

        public static int playScreenTitle = 2131100150;

        public static int recordDefault = 2131100174;

        public static int recording = 2131100180;

        public static int transparent = 2131100303;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int loading_play_item = 2131231275;

        public static int progress_rotate = 2131231478;

        public static int record_status = 2131231492;

        public static int video_item_shape_one = 2131232010;

        public static int video_item_shape_two = 2131232011;
    }
    public static final class id {
        private id() {
        }
        public static int add_video_img = 2131361901;

        public static int color_filter = 2131362277;

        public static int device_image = 2131362437;

        public static int itemParent = 2131363076;

        public static int line_view = 2131363211;

        public static int live = 2131363236;

        public static int multiple = 2131363394;

        public static int play_error_layout = 2131363577;

        public static int play_error_text = 2131363578;

        public static int play_list = 2131363579;

        public static int play_status_img = 2131363581;

        public static int playback = 2131363587;

        public static int playerBottom = 2131363589;

        public static int single = 2131364450;

        public static int video_item_title = 2131364845;

        public static int video_layout = 2131364846;

        public static int video_loading = 2131364847;

        public static int video_progress = 2131364853;

        public static int vr = 2131364881;
    }
    public static final class layout {
        private layout() {
        }
        public static int media_play_layout = 2131558963;

        public static int media_window_item = 2131558969;
    }
    public static final class mipmap {
        private mipmap() {
        }
        public static int add_device_icon = 2131689474;

        public static int loading_bar = 2131689683;
    }
    public static final class string {
        private string() {
        }
        public static int beginRecord = 2131886561;

        public static int changeStreamFailed = 2131886719;

        public static int cloud_package_3month = 2131886759;

        public static int cloud_package_6month = 2131886760;

        public static int cloud_package_month = 2131886765;

        public static int cloud_package_year = 2131886767;

        public static int cutSucc = 2131886927;

        public static int direct_devices = 2131887060;

        public static int failure_double_speed = 2131887197;

        public static int local_conn = 2131887421;

        public static int max_device_limit = 2131887730;

        public static int name_channel = 2131887836;

        public static int no_double_speed = 2131887856;

        public static int no_permission_device = 2131887860;

        public static int not_support_ptz = 2131887875;

        public static int not_support_talk = 2131887876;

        public static int p2p_conn = 2131887923;

        public static int play_error_text = 2131887958;

        public static int player_error_402 = 2131887978;

        public static int player_error_403 = 2131887979;

        public static int player_error_425 = 2131887980;

        public static int player_error_connect_failed = 2131887981;

        public static int recorderror = 2131888093;

        public static int relay_conn = 2131888109;

        public static int upnp_conn = 2131888911;
    }
    public static final class styleable {
        private styleable() {
        }
        public static int[] HsMediaPlayerView = { 2130968740, 2130969558, 2130969559 };
        public static int HsMediaPlayerView_bottom_visibility = 0;
        public static int HsMediaPlayerView_play_screen = 1;
        public static int HsMediaPlayerView_play_type = 2;
    }
}
