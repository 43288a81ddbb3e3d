/*
 * Extends the record plan screen for NVRs by adding a channel selector and hiding the encoding
 * type row. The device stores a zero-based channel index under one sub-attribute, while the UI
 * shows it one-based. On create the page reads that index, or sends 0 if it is absent. In parallel
 * it learns the channel count from the device list view model, by finding the device whose mark
 * matches the current one and counting its children. Picking a channel in the dialog writes the
 * new index and refreshes the config from deviceConfigUrl.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

public class NvrLocalStorageVideoPlanActivity extends RecordPlanActivity {

    public static void start(Context context) {
        Intent nvrLocalStorageVideoPlanIntent = new Intent(context, NvrLocalStorageVideoPlanActivity.class);
        context.startActivity(nvrLocalStorageVideoPlanIntent);
    }

    private DeviceListViewModel deviceListViewModel;

    /**
     * One-based number shown to the user; the value sent to the device is always this minus one.
     */
    private int currentChannelPosition = 1;
    private ListOptionsDialogFragment optionsDialogFragment;
    private TextView channelValueView;
    private View channelView;


    /**
     * Falls back to 4 unless initDate finds the matching device and reads its child count.
     */
    private int channelSize = 4;

    @Override
    public int layoutId() {
        return R.layout.activity_nvr_local_storage_video_plan;
    }

    @Override
    public boolean isNvr() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the whole row holding the encoding type view, not just the view itself.
        View encodeTypeParent = (View) findViewById(R.id.encoding_type).getParent();
        encodeTypeParent.setVisibility(View.GONE);
        getChannelSize();

        channelView = findViewById(R.id.channel_position);
        channelValueView = findViewById(R.id.channel_value);
        channelValueView.setText(currentChannelPosition + "");
        if (deviceConfig != null) {
            String channel = deviceConfig.querySubAttr(-2147483555, "");
            KLog.d("debug channelStr = " + channel);
            if (TextUtils.isEmpty(channel)) {
                //未查询到通道时，直接应用默认值下发配置
                deviceConfig.setting(-2147483555, (currentChannelPosition - 1) + "");
            } else {
                try {
                    currentChannelPosition = Integer.parseInt(channel);
                    // Converts the stored zero-based index to one-based: a stored "2" displays as
                    // 3. If parsing fails, the default of 1 is kept.
                    currentChannelPosition = currentChannelPosition + 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                channelValueView.setText(String.valueOf(currentChannelPosition));
            }
        }

        channelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelPosition();
            }
        });
    }

    /**
     * 获取 nvr 子设备数量，默认是4个通道
     */
    private void getChannelSize() {
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        // Each observer acts only on its first delivery. Whichever list contains the device sets
        // channelSize, and a later list without it leaves channelSize unchanged.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;

            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });

        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;

            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });
    }

    /**
     * Searches top-level items first, then each item's children, stopping at the first mark match.
     * The inner break ends only the child loop, so isEqualDevice carries the match out to end the
     * outer loop.
     */
    private void initDate(List<DeviceItem> deviceItems) {
        if (deviceItems != null) {
            DeviceItem nvrDevice = null;
            for (DeviceItem deviceItem : deviceItems) {
                if (TextUtils.equals(deviceConfigViewModel.getDeviceMark(), deviceItem.deviceTagMark())) {
                    nvrDevice = deviceItem;
                    break;
                } else {
                    if (deviceItem.getChildList() != null) {
                        boolean isEqualDevice = false;
                        for (DeviceItem childItem : deviceItem.getChildList()) {
                            if (TextUtils.equals(deviceConfigViewModel.getDeviceMark(), childItem.deviceTagMark())) {
                                nvrDevice = childItem;
                                isEqualDevice = true;
                                break;
                            }
                        }
                        if (isEqualDevice) {
                            break;
                        }
                    }
                }
            }
            if (nvrDevice != null) {
                try {
                    // A matched device with a null child list throws here, which is caught,
                    // leaving channelSize unchanged.
                    channelSize = nvrDevice.getChildList().size();
                } catch (Exception e) {
                }
            }
        }
    }


    @Override
    public void showContent() {
        // channelValueView is assigned only after super.onCreate returns, so any earlier call to
        // this method finds it null.
        if (channelValueView != null) {
            channelValueView.setText(currentChannelPosition + "");
        }
        super.showContent();
    }

    private void showChannelPosition() {
        if (deviceConfig != null) {
            // The dialog and its listener are built once and reused; only the option list is
            // rebuilt on each open.
            if (optionsDialogFragment == null) {
                optionsDialogFragment = new ListOptionsDialogFragment();
                optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int key) {
                        // The dialog position is zero-based: position 0 displays as 1 and sends
                        // "0".
                        currentChannelPosition = position + 1;
                        deviceConfig.setting(-2147483555, position + "");
                        showLoading();
                        deviceConfig.refresh(deviceConfigUrl());
                    }
                });
            }
            List<String> accessList = new ArrayList<>();
            // Builds the labels "1" through channelSize, so the default of 4 gives "1", "2", "3",
            // "4", with the current channel marked.
            for (int i = 1; i <= channelSize; i++) {
                accessList.add(i + "");
            }
            optionsDialogFragment.setOptionsList(accessList, currentChannelPosition + "");
            optionsDialogFragment.show(getSupportFragmentManager(), "set_ch");
        }
    }
}
