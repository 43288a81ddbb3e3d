/*
 * An abstract FrameLayout base for each window of the multi-window player; its constructor only
 * passes context and attributes to FrameLayout.
 */
package com.fenlenia.lsplat.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A window of the multi-window player.
 */
public abstract class IPlayView extends FrameLayout {
    public IPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
