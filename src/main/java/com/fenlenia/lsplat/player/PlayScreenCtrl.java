package com.fenlenia.lsplat.player;

import android.view.View;

/**
 * The windows of a player screen: how many, paging through them, and the add button of an empty one.
 */
public interface PlayScreenCtrl {

    interface WindowStatusListener {
        /**
         * @param page   the page shown, from 1
         * @param number the number of pages
         */
        void page(int page, int number);

        void windowSize(int size);
    }

    void switchWindow(int rowWindowSize, int columnWindowSize);

    void setOnClickAddListener(View.OnClickListener onClickAddListener);

    void setWindowStatusListener(WindowStatusListener windowStatusListener);

    void doubleClick();
}
