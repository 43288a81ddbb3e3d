package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Pop-up under a new-password field that tells the password rules while the user types. It
 * takes no touches, so the field keeps the keyboard.
 */
public class PasswordInputTipsPopupWindow {
    private final PopupWindow popupWindow;

    public PasswordInputTipsPopupWindow(Context context, int width) {
        TextView tipsTextView = (TextView) View.inflate(context, R.layout.password_input_tips_layout, null);
        popupWindow = new PopupWindow(tipsTextView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);
    }

    public void show(View anchor) {
        if (!popupWindow.isShowing()) {
            PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, 0, Gravity.START);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
