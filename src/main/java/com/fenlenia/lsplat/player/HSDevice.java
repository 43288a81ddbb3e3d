package com.fenlenia.lsplat.player;

import com.fenlenia.lsplat.hsplayer.IotIDevice;

/**
 * A device (or one channel of it) in a play window.
 */
public interface HSDevice extends IotIDevice {
    /**
     * The name shown on the window.
     */
    String deviceNickName();
}
