/*
 * Shows the cloud storage service state of one device, picked out by a mark passed in the
 * launching intent, and leads to the buy or renew flow. The static start method forces light mode
 * before launching, and resetDarkMode puts back the app's saved mode on back press and on destroy.
 * In onCreate two device lists from a shared view model are observed. The first match for the
 * mark, at the top level or among children, fixes deviceItem, which then sets the name, image and
 * status texts. Both pay buttons open one reused tips dialog, and scrolling fades in a custom
 * title bar.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.CloudServiceTipsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.List;

/**
 * 设备详情
 */
public class CloudDeviceActivity extends HsBaseActivity {

    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * Stays empty when the intent carries no mark extra.
     */
    private String deviceMark = "";

    private ImageView deviceImageView;
    private TextView cloudServicesStateTextView;
    private NestedScrollView nestedScrollView;
    private TextView cloudServicesTV;
    private CustomTitleView customTitleView;
    private TextView deviceNameTextView;

    private DeviceListViewModel deviceListViewModel;
    /**
     * Created on the first tap and kept, so its listener is set only once.
     */
    private CloudServiceTipsDialogFragment cloudServiceTipsDialogFragment;

    /**
     * Null until an observed list contains the mark; once set, both observers ignore later
     * emissions, so the first matching list wins.
     */
    private DeviceItem deviceItem;
    private TextView toPayMenu;
    private TextView activateNowBig;

    public static void start(Context context, String deviceMark) {
        // Light mode is forced for this page; resetDarkMode undoes it when the page is left.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Intent intent = new Intent(context, CloudDeviceActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.color_ddecff), getColorIntByRes(R.color.color_ddecff));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_cloud_device);
        // The base title is hidden because the layout's own cloud_title_view is used instead and
        // faded in by the scroll listener below.
        getCustomTitleView().setVisibility(View.GONE);
        getBaseRootView().setBackgroundResource(R.color.color_ddecff);
        ((View) getBaseStatusView().getParent()).setBackgroundResource(R.color.color_ddecff);
        // This listener is on the hidden base title; it still restores the saved night mode before
        // finishing.
        getCustomTitleView().setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDarkMode();
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            this.deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }

        customTitleView = findViewById(R.id.cloud_title_view);
        deviceImageView = findViewById(R.id.device_image);
        deviceNameTextView = findViewById(R.id.device_name);
        cloudServicesStateTextView = findViewById(R.id.service_status);
        nestedScrollView = findViewById(R.id.scroll_view);
        cloudServicesTV = findViewById(R.id.cloud_services_tv);
        toPayMenu = findViewById(R.id.to_pay_menu);
        activateNowBig = findViewById(R.id.activate_now_big);

        findViewById(R.id.to_pay_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCloudService();
            }
        });

        findViewById(R.id.activate_now_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCloudService();
            }
        });

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The fade distance is the top of the cloud services text minus 45dp. If it is
                // 500px, scrollY 250 gives percentage 0.5 and background alpha 127. If it is not
                // positive, the middle branch is never taken and the bar jumps straight to opaque.
                int top = cloudServicesTV.getTop() - SizeUtil.dp2px(45f, CloudDeviceActivity.this);
                // At or above the top, the title text is cleared and the background is fully
                // transparent.
                if (scrollY <= 0) {
                    customTitleView.setTitleContent("");
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));
                    customTitleView.getRootView().getBackground().setAlpha(0);
                } else if (scrollY > 0 && scrollY < top) {
                    customTitleView.setTitleContent(R.string.activate_cloud_service);
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));

                    float percentage = (float) scrollY / top;
                    customTitleView.getRootView().getBackground().setAlpha((int) (255f * percentage));
                    customTitleView.getTitleContentTextView().setAlpha(percentage);
                } else {
                    customTitleView.setTitleContent(R.string.activate_cloud_service);
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));
                    customTitleView.getTitleContentTextView().setAlpha(1.0f);
                    customTitleView.getRootView().getBackground().setAlpha(255);
                }
            }
        });

        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceListViewModel.class);
        // This searches the btv list for the device whose tag mark equals deviceMark. The search
        // checks each top-level item first and then its children; a match at either level ends the
        // whole search.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceItem == null) {
                    outer:
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            deviceItem = item;
                            // This plain break is already in the outer loop, so it ends the search
                            // just like break outer below.
                            break;
                        }
                        if (item.getChildList() == null)
                            continue;
                        // NVR的子设备
                        for (DeviceItem childItem : item.getChildList()) {
                            if (TextUtils.equals(deviceMark, childItem.deviceTagMark())) {
                                deviceItem = childItem;
                                break outer;
                            }
                        }
                    }
                    if (deviceItem != null) {
                        deviceNameTextView.setText(deviceItem.deviceName());
                        setServiceStatus();
                        int deviceType = deviceItem.getDeviceType();
                        // In this list, types 1 and 9 get the camera image. Other odd types,
                        // tested by the low bit, get an NVR image, and attribute 12 equal to "2"
                        // selects the wifi NVR picture. Even types keep the layout's default
                        // image.
                        if (deviceType == 1 || deviceType == 9) {
                            deviceImageView.setImageResource(R.mipmap.image_ipc);
                        } else if ((deviceType & 1) > 0) {
                            boolean isBind2g = TextUtils.equals(deviceItem.queryDeviceAttr(12), "2");
                            deviceImageView.setImageResource(isBind2g ? R.mipmap.wifi_nvr_large : R.mipmap.img_nvr);
                        }
                    }
                }
            }
        });

        // Same search as the btv observer, but it only runs while deviceItem is still null, so it
        // fills in devices the btv list did not contain.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceItem == null) {
                    outer:
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            deviceItem = item;
                            break;
                        }
                        if (item.getChildList() == null)
                            continue;
                        // NVR的子设备
                        for (DeviceItem childItem : item.getChildList()) {
                            if (TextUtils.equals(deviceMark, childItem.deviceTagMark())) {
                                deviceItem = childItem;
                                break outer;
                            }
                        }
                    }
                    if (deviceItem != null) {
                        deviceNameTextView.setText(deviceItem.deviceName());
                        setServiceStatus();
                        int deviceType = deviceItem.getDeviceType();
                        // Unlike the btv list, only type 1 gets a camera image here, using a
                        // different drawable. Type 9 has its low bit set, so it falls through to
                        // the NVR branch.
                        if (deviceType == 1) {
                            deviceImageView.setImageResource(R.mipmap.device_list_ipc);
                        } else if ((deviceType & 1) > 0) {
                            boolean isBind2g = TextUtils.equals(deviceItem.queryDeviceAttr(12), "2");
                            deviceImageView.setImageResource(isBind2g ? R.mipmap.wifi_nvr_large : R.mipmap.img_nvr);
                        }
                    }
                }
            }
        });
    }


    /**
     * Both the small menu button and the large button route here.
     */
    private void toCloudService() {
        if (cloudServiceTipsDialogFragment == null) {
            cloudServiceTipsDialogFragment = new CloudServiceTipsDialogFragment();
            cloudServiceTipsDialogFragment.setListener(new CloudServiceTipsDialogFragment.CloudServiceTipsListener() {
                @Override
                public void onClickServiceUrl() {
                    WebActivity.start(CloudDeviceActivity.this, 79);
                }

                @Override
                public void onConfirm(String s) {
                    CloudStorageCloudServiceActivity.start(CloudDeviceActivity.this, s);
                }
            });
        }
        // Guards against showing the dialog twice on quick repeated taps. The
        // executePendingTransactions call below makes isAdded true right after show, so a second
        // tap is caught.
        if (cloudServiceTipsDialogFragment.isAdded()) {
            return;
        }
        // The dialog gets the mark and the tips flag only when the device was found; otherwise it
        // is shown with whatever data it already holds.
        if (deviceItem != null) {
            cloudServiceTipsDialogFragment.setData(deviceMark);
            // Btv tips are shown when bit 0 of deviceSource is clear. For example, source 2 gives
            // true and source 3 gives false.
            cloudServiceTipsDialogFragment.setBtvTips((deviceItem.deviceSource() & 1) != 0 ? false : true);
        }

        cloudServiceTipsDialogFragment.show(getSupportFragmentManager(), "cloud_service_tips");
        getSupportFragmentManager().executePendingTransactions();
    }


    /**
     * Maps attribute 5 to the status label and both button texts: empty or "0" means no service
     * and activate, "1" means active and renew, and "2" means inactive and renew. Any other value
     * leaves the texts as they were.
     */
    private void setServiceStatus() {
        if (deviceItem != null) {
            String status = deviceItem.queryDeviceAttr(5);
            if (TextUtils.isEmpty(status) || TextUtils.equals("0", status)) {
                cloudServicesStateTextView.setText(R.string.service_none);
                toPayMenu.setText(R.string.activate_now);
                activateNowBig.setText(R.string.activate_now);
            } else if (TextUtils.equals("1", status)) {
                cloudServicesStateTextView.setText(R.string.service_active);
                toPayMenu.setText(R.string.renew_now);
                activateNowBig.setText(R.string.renew_now);
            } else if (TextUtils.equals("2", status)) {
                cloudServicesStateTextView.setText(R.string.service_inactive);
                activateNowBig.setText(R.string.renew_now);
                toPayMenu.setText(R.string.renew_now);
            }
        }
    }

    @Override
    public void onBackPressed() {
        resetDarkMode();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        resetDarkMode();
        super.onDestroy();
    }

    /**
     * Reads the stored app UI mode: 0 follows the system, 1 is always light and 2 is always dark.
     * Any other value leaves the light mode that start forced.
     */
    private void resetDarkMode() {
        int appUiModeValue = StatusDataManager.getInstance().getAppUiModeValue();
        if (appUiModeValue == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (appUiModeValue == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (appUiModeValue == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }
}
