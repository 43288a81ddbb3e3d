/*
 * Subclass of LSLivePlayer adding a private needTime flag, initially true.
 */
package com.fenlenia.lsplat.player;

import com.fenlenia.lsplat.btv.player.ls.LSLivePlayer;

public class MyLivePlayerIml extends LSLivePlayer {
    private boolean needTime = true;
}
