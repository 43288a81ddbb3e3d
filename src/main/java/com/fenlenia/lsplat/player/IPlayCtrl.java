/*
 * Shared constants for the player layer: intent actions and extra keys for control commands and
 * status reports, event type codes, and command codes for action(). The interface also declares
 * action in two forms and the two setResource forms.
 */
package com.fenlenia.lsplat.player;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface IPlayCtrl {
    /**
     * Control broadcast action; the PLAY_CTRL_* keys below name its extras, including a single
     * target hash or an array of hashes.
     */
    String PLAY_CTRL_ACTION = "com.play.ctrl.action";
    String PLAY_CTRL_MARK = "ctrlMark";
    String PLAY_CTRL_CMD = "ctrlCmd";
    String PLAY_CTRL_PARAMS = "ctrlParams";
    String PLAY_CTRL_LONG_PARAMS = "long_ctrlParams";
    String PLAY_CTRL_TARGET_HASH = "ctrlHash";
    String PLAY_CTRL_TARGET_HASH_ARRAY = "ctrlHashArray";


    /**
     * Status broadcast action sent by HsPlayerManager; each one carries PLAY_STATUS_RECEIVER_MARK
     * so receivers can tell pages apart.
     */
    String PLAY_STATUS_RECEIVER_ACTION = "com.play.report.status";
    String PLAY_STATUS_RECEIVER_MARK = "report.status.mark";
    /**
     * Boolean extra that is true when any player of the page is playing or loading.
     */
    String PLAY_STATUS_PAGE_PLAYING_STATUS = "hasPlayingWindow"; // boolean

    String PLAY_STATUS_REPORT_HASH = "reportHash";
    String PLAY_STATUS_CURRENT_STATUS = "currentStatus";
    String PLAY_STATUS_CURRENT_STREAM = "currentStream"; // Value -> int
    String PLAY_STATUS_SUPPORT_STREAM = "supportStream";
    String PLAY_STATUS_PLAYBACK_FILES = "playbackFiles";
    String PLAY_STATUS_PLAYBACK_TIME = "playbackTime";
    String RECORD_TIME = "recordTimeKey";
    String PLAYBACK_RECORD_TYPE = "recordTypeKey";
    String PLAYBACK_RATE_VALUE = "recordRateKey";
    /**
     * Record type put into status broadcasts when no player is current.
     */
    int PLAYBACK_RECORD_ALL = 0;

    String PLAY_STATUS_CTRL_ERROR = "ctrlError";
    String PLAY_STATUS_PLAY_ERROR = "playError";

    String PLAY_DEVICE_MARK = "deviceMarkTag";
    String PLAY_DEVICE_TYPE = "deviceTypeFl";

    String PLAY_STATUS_CURRENT_DEVICE_PLATFORM = "devicePlatform";
    String PLAY_STATUS_CURRENT_DEVICE_TYPE = "deviceType";

    String PLAY_STATUS_CURRENT_DEVICE_ATTR = "deviceAttr";

    String PLAY_STATUS_CURRENT_DEVICE_SCREENSHOT_FILE = "screenshotFile";
    String PLAY_STATUS_CURRENT_DEVICE_RECORD_FILE = "recordFile";


    String UPDATE_PLAY_STATUS_ACTION = "com.multi.win.update.view";

    /**
     * Event type codes, numbered 1 to 12.
     */
    int MOTION_DETECTION = 1;
    int TIMING = 2; // 定时录像
    int OUT_OF_BOUNDS_DETECTION = 3;
    int AREA_INVASION = 4;
    int ENTER_AREA_DETECTION = 5;
    int LEAVE_AREA_DETECTION = 6;
    int WANDERING = 7;
    int PEOPLE_GATHER = 8;
    int PEOPLE_ALARM = 9;
    int PET_ALARM = 10;
    int CAR_SHAPE = 11;
    int EXTERNAL_ALARM = 12;

    /**
     * With source retention the annotation is dropped at compile time and only marks action's
     * parameter; its int fields are implicitly public static final and serve as the command codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayCtrlAction {

        int MEDIA_PLAYER_CURRENT_RECORD = 1;
        int MEDIA_PLAYER_CURRENT_SCREENSHOT = 2;
        int MEDIA_PLAYER_CURRENT_PTZ = 3;
        int MEDIA_PLAYER_CURRENT_PLAY_CTRL = 4;
        int MEDIA_PLAYER_PAGE_WINDOW_PLAY_CTRL = 5;
        int MEDIA_PLAYER_CURRENT_TALK = 6;
        int MEDIA_PLAYER_CURRENT_SOUND = 7;
        int MEDIA_PLAYER_CURRENT_SWITCH_WINDOW_SIZE = 8;
        int MEDIA_PLAYER_CURRENT_SWITCH_STREAM = 9;
        int MEDIA_PLAYER_CURRENT_DEVICE_ATTR = 10;
        int MEDIA_PLAYER_CURRENT_NVR_CALL = 11;
        int MEDIA_PLAYER_INTO_DEAD_LINE = 12;
        int MEDIA_PLAYER_CURRENT_SEEK = 13;
        int MEDIA_PLAYER_CURRENT_CHANGE_TIME = 14;
        int MEDIA_PLAYER_CURRENT_CHANGE_TYPE = 15;
        int MEDIA_PLAYER_CURRENT_CHANGE_PASSWORD = 16;
        int MEDIA_PLAYER_CURRENT_CHANGE_RATE = 17;
        int MEDIA_PLAYER_CURRENT_PAUSE = 18;
        int MEDIA_PLAYER_SET_VR_ATTR = 19;
    }

    /**
     * Two overloads so the command value can be passed as int or long.
     */
    void action(@PlayCtrlAction int action, int cmd);
    void action(@PlayCtrlAction int action, long cmd);

    /**
     * Takes a prepared layout for windowSize windows, with a notify flag.
     */
    void setResource(PlayListItem resource, int windowSize, boolean notify);

    /**
     * Takes a device list and window count and returns a PlayListItem.
     */
    PlayListItem setResource(List<? extends HSDevice> devices, int windowSize);
}
