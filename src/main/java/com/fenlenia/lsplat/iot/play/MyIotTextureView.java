package com.fenlenia.lsplat.iot.play;

import android.content.Context;

import com.fenlenia.lsplat.btv.player.ls.MyZoomTextureView;

/**
 * The view an IoT player draws on: the player's zoomable texture view.
 */
public class MyIotTextureView extends MyZoomTextureView {

    public MyIotTextureView(Context context) {
        super(context);
    }
}
