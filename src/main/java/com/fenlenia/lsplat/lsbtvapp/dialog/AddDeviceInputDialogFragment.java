package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Asks for a device's serial number. The hosting activity implements InputSerialNumberListener; the
 * dialog closes when it accepts the serial and stays open when it returns false.
 */
public class AddDeviceInputDialogFragment extends EditValueDialogFragment {

    public interface InputSerialNumberListener {
        boolean onInputResult(String serial);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setTitle(context.getString(R.string.please_input_serial));
        setEditTextHint(context.getString(R.string.serial_number));
        if (context instanceof InputSerialNumberListener) {
            final InputSerialNumberListener listener = (InputSerialNumberListener) context;
            setListener(new EditValueListener() {
                @Override
                public boolean onEditValue(String value) {
                    return listener.onInputResult(value.trim());
                }
            });
        }
    }
}
