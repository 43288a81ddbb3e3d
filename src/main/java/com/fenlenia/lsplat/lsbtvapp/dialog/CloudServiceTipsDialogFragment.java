package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Tells about the cloud service before a device's plans are shown. The terms link and the
 * confirmation go to the listener; the confirmation hands back the device mark given with setData.
 * The screens keep one dialog and set the device before each show.
 */
public class CloudServiceTipsDialogFragment extends BaseDialogFragment {

    private CloudServiceTipsListener listener;
    private String data = "";
    private boolean btvTips = true;
    private TextView tipsTextView;

    public void setListener(CloudServiceTipsListener listener) {
        this.listener = listener;
    }

    /**
     * The device mark handed back by onConfirm.
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * True for a device of the own cloud (bought per camera or recorder channel), false for an IoT
     * device.
     */
    public void setBtvTips(boolean btvTips) {
        this.btvTips = btvTips;
        showTips();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cloud_service_tips_layout, container, false);
        tipsTextView = root.findViewById(R.id.tips);
        showTips();
        root.findViewById(R.id.service_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickServiceUrl();
                }
            }
        });
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(data);
                }
            }
        });
        return root;
    }

    private void showTips() {
        if (tipsTextView != null) {
            tipsTextView.setText(btvTips ? R.string.cloud_service_buy_tips : R.string.cloud_service_buy_tips_iot);
        }
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    public interface CloudServiceTipsListener {
        void onClickServiceUrl();

        void onConfirm(String tag);
    }
}
