/*
 * Form for adding an IPC channel by hand. onCreate sets its own layout, binds the name, address,
 * protocol, port, user and password views, and wires two password controls. The clear control
 * empties the password field and gives it focus again. The eye control toggles between masked and
 * plain text and remembers its state as a Boolean tag stored on itself under the
 * password_show_ctrl id. deviceConfigUrl points this screen at the channel-edit path.
 */
package com.taltator.ibpct.page.device.config.nvr;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;

/**
 * 手动添加Ipc设置
 */
public class NvrIpcAddActivity extends BaseDeviceConfigActivity {

    private TextView ipcNameTextView;

    private TextView ipTextView;

    private TextView protocolTypeTextView;

    private TextView portTextView;

    private TextView userNameTextView;

    private EditText passwordEditText;

    private View passwordClearView,protocolTypeView;

    private ImageView passwordShowCtrlImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.myls_activity_nvr_ipc_add);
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
                // isShow reports the state before this tap, and the tag is then stored as its
                // opposite.
                boolean isShow = isShow(v);
                v.setTag(R.id.password_show_ctrl, !isShow);
                // Shown means switch back to masked. On the first tap no tag exists yet, so the
                // text becomes plain and the tag becomes true; the second tap masks it again.
                if (isShow) {
                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_invisible);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_visible);
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character: for a 5-character password the
                // selection becomes 5.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });
    }

    /**
     * Reads the visibility flag from the view's tag. Anything other than a Boolean, including no
     * tag at all, counts as hidden.
     */
    private boolean isShow(View v) {
        Object show = v.getTag(R.id.password_show_ctrl);
        if (show instanceof Boolean) {
            return (Boolean) show;
        }
        return false;
    }

    @Override
    public void showContent() {

    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/channel-edit";
    }
}
