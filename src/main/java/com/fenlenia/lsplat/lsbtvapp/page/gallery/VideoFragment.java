/*
 * Makes MediaFragment's shared list show only videos by returning its VIDEO type.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

/**
 * The gallery's videos tab.
 */
public class VideoFragment extends MediaFragment {

    @Override
    public int getShowMediaType() {
        return MediaFragment.VIDEO;
    }
}
