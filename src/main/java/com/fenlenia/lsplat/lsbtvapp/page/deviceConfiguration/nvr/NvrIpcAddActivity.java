/*
 * Shows a form for one IPC channel on an NVR, binding the name, IP, protocol, port, user name and
 * password views from its layout. The password field has two controls: a clear button that empties
 * it and gives it focus again, and a toggle that switches between masked and plain text. The
 * toggle keeps its state in its own view tag under the password_show_ctrl id, and isShow reads
 * that state back.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.nvr;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;

public class NvrIpcAddActivity extends BaseDeviceConfigActivity {

    private TextView ipcNameTextView;
    private TextView ipTextView;
    private TextView protocolTypeTextView;
    private View protocolTypeView;
    private TextView portTextView;
    private TextView userNameTextView;
    private EditText passwordEditText;
    private View passwordClearView;
    private ImageView passwordShowCtrlImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_ipc_add);
        ipcNameTextView = findViewById(R.id.ipc_name);
        ipTextView = findViewById(R.id.ip_value);
        protocolTypeTextView = findViewById(R.id.protocol_value);
        protocolTypeView = findViewById(R.id.protocol_type);
        portTextView = findViewById(R.id.port_value);
        userNameTextView = findViewById(R.id.user_name);
        passwordEditText = findViewById(R.id.password);
        passwordClearView = findViewById(R.id.password_clear);
        passwordShowCtrlImageView = findViewById(R.id.password_show_ctrl);
        passwordClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
                passwordEditText.requestFocus();
            }
        });
        passwordShowCtrlImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tag set, the first tap reads false, stores true, and switches to plain
                // text with the visible icon. The next tap reads true and masks the text again.
                boolean show = isShow(v);
                v.setTag(R.id.password_show_ctrl,!show);
                if (show) {
                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_invisible);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_visible);
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character once the display of the text has
                // changed.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });
    }

    private boolean isShow(View v){
        // The tag is keyed on the toggle view. A missing value, or any value that is not a
        // Boolean, counts as hidden.
        Object show = v.getTag(R.id.password_show_ctrl);
        boolean isShow = false;
        if (show instanceof Boolean){
            isShow = (boolean) show;
        }
        return isShow;
    }

    @Override
    public void showContent() {

    }

    @Override
    public String deviceConfigUrl() {
        // Same endpoint path as the channel manager screen.
        return "/api/channel/channel-edit";
    }
}
