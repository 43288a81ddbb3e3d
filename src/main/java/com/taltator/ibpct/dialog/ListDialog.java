package com.taltator.ibpct.dialog;

import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.List;

/**
 * The option list without a chosen entry: ListOptionsDialogFragment with the first option shown
 * at the mark.
 */
public class ListDialog extends ListOptionsDialogFragment {

    public void setOptionsList(List options) {
        setOptionsList(options, 0);
    }
}
