package com.fenlenia.lsplat.lsbtvapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The country list of the older country page: a list that tells its listener when a row is chosen,
 * before the row's own click handling runs.
 */
public class MyListView extends ListView {

    public interface ChooseListener {
        void choose();
    }

    private ChooseListener chooseListener;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (chooseListener != null) {
            chooseListener.choose();
        }
        return super.performItemClick(view, position, id);
    }
}
