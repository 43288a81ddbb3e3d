package com.taltator.ibpct.dialog;

import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.List;

/**
 * The option picker under the name the new-presentation screens use; the first option starts
 * selected.
 */
public class ListDialog extends ListOptionsDialogFragment {

    public void setOptionsList(List options) {
        setOptionsList(options, 0);
    }

    public interface OptionsListener extends ListOptionsDialogFragment.OptionsListener {
    }
}
