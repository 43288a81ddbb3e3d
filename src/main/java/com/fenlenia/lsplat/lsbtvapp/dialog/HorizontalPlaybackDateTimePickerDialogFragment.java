package com.fenlenia.lsplat.lsbtvapp.dialog;

/**
 * The date and time picker of the landscape playback screen: the month and the time side by side.
 */
public class HorizontalPlaybackDateTimePickerDialogFragment extends PlaybackDateTimePickerDialogFragment {

    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
