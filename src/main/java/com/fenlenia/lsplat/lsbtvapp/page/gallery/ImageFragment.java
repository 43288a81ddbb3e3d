/*
 * Makes MediaFragment's shared list show only images by returning its IMAGE type.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

/**
 * The gallery's pictures tab.
 */
public class ImageFragment extends MediaFragment {

    @Override
    public int getShowMediaType() {
        return MediaFragment.IMAGE;
    }
}
