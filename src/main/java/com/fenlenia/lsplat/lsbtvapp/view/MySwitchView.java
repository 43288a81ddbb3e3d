package com.fenlenia.lsplat.lsbtvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The settings switch. setCheckedStatus shows a state read from the device without calling the
 * change listener, so only the user's toggles reach it; setChecked calls it as usual.
 */
public class MySwitchView extends SwitchCompat {

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public MySwitchView(Context context) {
        super(context);
    }

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedStatus(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
