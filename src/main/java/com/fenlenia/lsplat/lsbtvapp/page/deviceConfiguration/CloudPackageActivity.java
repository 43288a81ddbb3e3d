/*
 * Shows the cloud storage packages on offer for one device, which is found by the mark passed in
 * the launching intent, and lets the user pick a package, switch currency and start payment.
 * Device-list observers locate the device and request its cloud service data. The data observers
 * then fill the status, expiry, current-package and price views and feed the package list. The
 * fields goodsMap, currentType, showUSD, chooseGoodsItem and deviceItem are shared by the click
 * handlers, the observers and the adapter, and each rebind reads their current values. After a
 * successful payment the screen waits, checks the order and reloads the data, so the new state
 * appears.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.Goods;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.PayOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.talroria.appbaselib.settings.LanguageManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CloudPackageActivity extends HsBaseActivity {

    /**
     * Intent extra key: start() writes the device mark under it and onCreate reads it back.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * Goods by tab type, 1 for the motion-detection tab and 0 for the all-day recording tab. The
     * goods observer replaces the whole map on each delivery, so the adapter only reads this copy.
     */
    private final Map<Integer, Goods> goodsMap = new HashMap<>();
    /**
     * Stays empty when the intent has no extra, so no device in the lists will match it by
     * deviceTagMark.
     */
    private String deviceMark = "";
    /**
     * Key into goodsMap for the tab shown. The tab click handlers set it to 1 or 0 before they
     * rebind the list.
     */
    private int currentType = 1;
    /**
     * When true the USD lists are shown, otherwise the RMB lists. onCreate sets it from the app
     * locale, and the pay-options dialog flips it after converting the selection.
     */
    private boolean showUSD = true;
    /**
     * The selected package. Null means none is selected yet: a tab switch clears it, and the goods
     * observer or the first package bind refills it. The activate button does nothing while it is
     * null.
     */
    private Goods.GoodsItem chooseGoodsItem = null;
    /**
     * Created on the first paid activation and reused after that, so its listener is attached only
     * once.
     */
    private PayOptionsDialogFragment payOptionsDialogFragment;

    /**
     * Launches this screen for the device whose tag mark equals deviceMark.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, CloudPackageActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initView must bind the views before initViewModel registers
        // observers that write to them. showUSD is set before the first goods delivery so that the
        // default selection comes from the right currency.
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_cloud_package);
        // Hides the base activity's title bar, because the layout has its own title_view with the
        // record button.
        getCustomTitleView().setVisibility(View.GONE);
        setStatusView();
        initView();
        // Any app locale other than zh_CN starts in USD. For example, zh_TW makes isChina false,
        // so prices show in USD.
        showUSD = !isChina();
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        // Registers the observers. Loading and the first data request start only once a device
        // list delivers a match.
        initViewModel();
    }

    /**
     * Lets onResume skip the first resume, because the device lookup in initViewModel already
     * issues the first data request.
     */
    private boolean isFirstEnter = true;

    /**
     * On each later resume, for example after returning from payment or from the record screen, it
     * clears any loading left showing and reloads the cloud data if the device is known.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstEnter) {
            isFirstEnter = false;
        } else {
            dismissLoading();
            if (null != cloudServiceViewModel && null != deviceItem) {
                showLoading();
                cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
            }
        }
    }

    private ImageView deviceImageView;
    private TextView deviceNameTextView;
    private TextView serviceTimeTextView;
    private TextView serviceTimeStatusTextView;
    private TextView currentPackageTextView;
    private TextView activateNowTextView;
    private TextView moneyTypeTextView;
    private TextView moneyNumberTextView;
    private View motionDetectionLayout;
    private View videoRecordingThroughoutTheDayLayout;
    private RecyclerView packageRecyclerView;

    private void initView() {
        // 设置右边的按钮
        CustomTitleView mCustomTitleView = findViewById(R.id.title_view);
        // The title bar's right button opens the purchase record screen for the same device mark.
        mCustomTitleView.getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudStorageCloudServiceGoodsRecordActivity.start(CloudPackageActivity.this, deviceMark);
            }
        });

        deviceImageView = findViewById(R.id.device_image);
        deviceNameTextView = findViewById(R.id.device_name);
        serviceTimeTextView = findViewById(R.id.service_time);
        serviceTimeStatusTextView = findViewById(R.id.service_time_status);
        currentPackageTextView = findViewById(R.id.current_package);
        activateNowTextView = findViewById(R.id.activate_now);
        moneyTypeTextView = findViewById(R.id.money_type);
        moneyNumberTextView = findViewById(R.id.money_num);
        // Items free on first use go straight to payment with no currency choice. Any other item
        // opens the pay-options dialog, which shows its price.
        activateNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == chooseGoodsItem) {
                    return;
                }
                boolean isFirstFree = chooseGoodsItem.isFirstFree();
                if (isFirstFree) {
                    showLoading();
                    // The payment string resource is passed through to the view model. The result
                    // arrives on getPayResultLiveData.
                    cloudServiceViewModel.toPay(deviceItem, chooseGoodsItem, requireActivity(), getString(R.string.PayPal));
                } else {
                    if (null == payOptionsDialogFragment) {
                        payOptionsDialogFragment = new PayOptionsDialogFragment();
                        // The listener reads chooseGoodsItem, goodsMap and showUSD when each
                        // callback fires, not when it is created, so it stays current even though
                        // it is attached only once.
                        payOptionsDialogFragment.setListener(new PayOptionsDialogFragment.PayOptionsListener() {
                            @Override
                            public void onChoosePayType(int type) {
                                // Goods for the open tab. The list being converted comes from
                                // here.
                                Goods goods = goodsMap.get(currentType);
                                // The active day is the key for the non-IoT group lookup below. A
                                // value that is not an integer string throws NumberFormatException
                                // here.
                                int activeDay = Integer.parseInt(chooseGoodsItem.getActiveDay());
                                // (type == 1) == showUSD is true when the picked option already
                                // matches the shown currency, with type 1 taken as USD. For
                                // example, type 1 with showUSD true returns here with no change,
                                // while type 2 with showUSD true goes on to convert.
                                if (type == 1 == showUSD) {
                                    return;
                                } else {
                                    // Despite the names, usdItems holds the currency now shown and
                                    // rmbItems the one being switched to. The branches below swap
                                    // the sources based on showUSD.
                                    List<Goods.GoodsItem> usdItems;
                                    List<Goods.GoodsItem> rmbItems;
                                    // IoT devices flatten every group of each currency in map
                                    // iteration order. The index pairing below then needs both
                                    // maps to yield the same groups in the same order and with the
                                    // same sizes.
                                    if (isIotDevice()) {
                                        if (showUSD) {
                                            usdItems = new ArrayList<>();
                                            Map<Integer, List<Goods.GoodsItem>> goodsUSD = goods.getGoodsUSD();
                                            for (Map.Entry<Integer, List<Goods.GoodsItem>> next : goodsUSD.entrySet()) {
                                                usdItems.addAll(next.getValue());
                                            }
                                            rmbItems = new ArrayList<>();
                                            Map<Integer, List<Goods.GoodsItem>> goodsRMB = goods.getGoodsRMB();
                                            for (Map.Entry<Integer, List<Goods.GoodsItem>> next : goodsRMB.entrySet()) {
                                                rmbItems.addAll(next.getValue());
                                            }
                                        } else {
                                            usdItems = new ArrayList<>();
                                            Map<Integer, List<Goods.GoodsItem>> goodsRMB = goods.getGoodsRMB();
                                            for (Map.Entry<Integer, List<Goods.GoodsItem>> next : goodsRMB.entrySet()) {
                                                usdItems.addAll(next.getValue());
                                            }
                                            rmbItems = new ArrayList<>();
                                            Map<Integer, List<Goods.GoodsItem>> goodsUSD = goods.getGoodsUSD();
                                            for (Map.Entry<Integer, List<Goods.GoodsItem>> next : goodsUSD.entrySet()) {
                                                rmbItems.addAll(next.getValue());
                                            }
                                        }
                                    } else {
                                        if (showUSD) {
                                            // Non-IoT devices compare only the group for the
                                            // chosen item's active day, so the two lists have
                                            // matching positions within that group.
                                            usdItems = goods.getGoodsUSD().get(activeDay);
                                            rmbItems = goods.getGoodsRMB().get(activeDay);
                                        } else {
                                            usdItems = goods.getGoodsRMB().get(activeDay);
                                            rmbItems = goods.getGoodsUSD().get(activeDay);
                                        }
                                    }
                                    // Finds the selection by equals and takes the item at the same
                                    // index in the other currency. For example, the 2nd item of
                                    // the USD 30-day list becomes the 2nd item of the RMB 30-day
                                    // list. If no item matches, the selection stays unchanged.
                                    for (int i = 0; i < usdItems.size(); i++) {
                                        Goods.GoodsItem goodsItem = usdItems.get(i);
                                        if (chooseGoodsItem.equals(goodsItem)) {
                                            chooseGoodsItem = rmbItems.get(i);
                                            // The dialog gets currency code 2 for moneyType 2, and
                                            // 1 for any other value.
                                            payOptionsDialogFragment.setPrice(chooseGoodsItem.getPrice(), chooseGoodsItem.getMoneyType() != 2 ? 1 : 2);
                                            showPrice(moneyTypeTextView, moneyNumberTextView, chooseGoodsItem.getMoneyType(), chooseGoodsItem.isFirstFree() ? 0 : chooseGoodsItem.getPrice());
                                            break;
                                        }
                                    }
                                }
                                // The flip comes after the conversion, so the full rebind below
                                // draws the list in the new currency. It is reached only when the
                                // early return above was not taken.
                                showUSD = !showUSD;
                                RecyclerView.Adapter<?> adapter = packageRecyclerView.getAdapter();
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void toPay(int type) {
                                showLoading();
                                cloudServiceViewModel.toPay(deviceItem, chooseGoodsItem, requireActivity(), getString(R.string.PayPal));
                            }
                        });
                    }
                    // Runs on every show, because the selection may have changed since the dialog
                    // was last opened.
                    payOptionsDialogFragment.setPrice(chooseGoodsItem.getPrice(), chooseGoodsItem.getMoneyType() != 2 ? 1 : 2);
                    payOptionsDialogFragment.show(getSupportFragmentManager(), "pay_options");
                }
            }
        });

        motionDetectionLayout = findViewById(R.id.motion_detection_layout);
        videoRecordingThroughoutTheDayLayout = findViewById(R.id.video_recording_throughout_the_day_layout);

        motionDetectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the tab highlight. It clears the selection so that the next goods delivery
                // or package bind picks the first item of the new tab.
                motionDetectionLayout.setBackgroundResource(R.drawable.rectangle_top_colors_white_bg);
                videoRecordingThroughoutTheDayLayout.setBackgroundResource(R.drawable.rectangle_colors_e6e6e6_bg);
                chooseGoodsItem = null;
                currentType = 1;
                setAdapter();
            }
        });
        videoRecordingThroughoutTheDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionDetectionLayout.setBackgroundResource(R.drawable.rectangle_colors_e6e6e6_bg);
                videoRecordingThroughoutTheDayLayout.setBackgroundResource(R.drawable.rectangle_top_colors_white_bg);
                chooseGoodsItem = null;
                currentType = 0;
                setAdapter();
            }
        });
        packageRecyclerView = findViewById(R.id.package_recyclerview);
        // Rows are inflated with a null parent and so have no layout params. The RecyclerView asks
        // this manager for defaults, which makes each row fill the width.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        packageRecyclerView.setLayoutManager(linearLayoutManager);

        RecyclerView.ItemDecoration mDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 10 dp gap below every row, title rows included.
                outRect.bottom = SizeUtil.dp2px(10,requireActivity());
            }
         };
        packageRecyclerView.addItemDecoration(mDecoration);
        // The adapter is set before any data arrives. getItemCount returns 0 until goods exist for
        // the current tab.
        packageRecyclerView.setAdapter(new PackageAdapter());
    }

    private CloudServiceViewModel cloudServiceViewModel;
    private DeviceListViewModel deviceListViewModel;
    private DeviceItem deviceItem;

    /**
     * After an IoT payment succeeds, this shows loading again 500 ms later, keeping the wait
     * visible until payCheckTask runs.
     */
    private final Runnable payLoadingTask = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };

    /**
     * Runs 30 s after an IoT payment succeeds. A first-free item reloads the service data
     * directly. A paid item first asks the view model to check the order, and the check observer
     * reloads on success.
     */
    private final Runnable payCheckTask = new Runnable() {
        @Override
        public void run() {
            if (chooseGoodsItem.isFirstFree()) {
                showLoading();
                cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
            } else {
                showLoading();
                cloudServiceViewModel.checkWeChat(deviceItem);
            }
        }
    };

    /**
     * Wires the whole flow: a device-list delivery locates the device and calls
     * requestDeviceCloudServiceData. That request fills the order, goods, active-time and status
     * LiveData read below. toPay feeds the pay-result observer, which leads to the check and
     * reload.
     */
    private void initViewModel() {
        // The view model comes from a shared factory instance, and onDestroy deletes it from the
        // factory there.
        cloudServiceViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(CloudServiceViewModel.class);

        cloudServiceViewModel.getCurrentOrderLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // An empty value or "0" means no current package.
                if (TextUtils.isEmpty(s) || TextUtils.equals("0", s)) {
                    currentPackageTextView.setText(R.string.none);
                } else {
                    try {
                        // Status 2 (service inactive) shows "none" even when an order name exists.
                        // Any exception here falls back to showing the name.
                        if (cloudServiceViewModel.getCloudServiceStatus().getValue() != null && cloudServiceViewModel.getCloudServiceStatus().getValue() == 2) {
                            currentPackageTextView.setText(R.string.none);
                        } else {
                            currentPackageTextView.setText(s);
                        }
                    } catch (Exception e) {
                        currentPackageTextView.setText(s);
                    }
                }
            }
        });

        cloudServiceViewModel.getBtvCloudServiceLiveData().observe(this, new Observer<Map<Integer, Goods>>() {
            @Override
            public void onChanged(Map<Integer, Goods> integerGoodsMap) {
                // Every goods delivery ends the loading started by a data request.
                dismissLoading();
                if (integerGoodsMap != null) {
                    goodsMap.clear();
                    goodsMap.putAll(integerGoodsMap);
                    // Only picks a default when nothing is selected, so a reload after payment
                    // keeps the user's choice.
                    if (null == chooseGoodsItem) {
                        Goods goods = goodsMap.get(currentType);
                        Map<Integer, List<Goods.GoodsItem>> map;
                        if (showUSD) {
                            map = goods.getGoodsUSD();
                        } else {
                            map = goods.getGoodsRMB();
                        }
                        // Sorts the group keys so that the default is the first item of the
                        // smallest key. For example, keys {30, 7, 90} give the first item of the 7
                        // list.
                        ArrayList<Integer> aa = new ArrayList<>(map.keySet());
                        Collections.sort(aa);
                        chooseGoodsItem = map.get(aa.get(0)).get(0);
                        if (null != chooseGoodsItem) {
                            showPrice(moneyTypeTextView, moneyNumberTextView, chooseGoodsItem.getMoneyType(), chooseGoodsItem.isFirstFree() ? 0 : chooseGoodsItem.getPrice());
                        }
                    }
                    // Rebinds the list and redraws the highlight for the new data.
                    RecyclerView.Adapter<?> adapter = packageRecyclerView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        cloudServiceViewModel.getCloudServiceActiveTime().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null) {
                    // The value is treated as seconds since the epoch. The 1000L literal makes the
                    // multiplication long, because int seconds times an int 1000 would overflow
                    // past about 2.1 million seconds.
                    long value = integer.intValue() * 1000L;
                    serviceTimeTextView.setVisibility(View.VISIBLE);
                    Date date = new Date(value);

                    // Uses the JVM default locale's medium date style, not the app locale from
                    // getDefaultLocal.
                    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    String text = df.format(date);
                    serviceTimeTextView.setText(text);
                }
            }
        });

        cloudServiceViewModel.getCloudServiceStatus().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Status 0 hides the time views and offers buy. Status 1 shows the expiration time
                // in the service colour and offers renew. Status 2 marks the service inactive in
                // black text and offers renew. Other values leave the views as they are.
                if (integer != null) {
                    if (integer == 0) {
                        serviceTimeTextView.setVisibility(View.INVISIBLE);
                        serviceTimeStatusTextView.setVisibility(View.INVISIBLE);
                        activateNowTextView.setText(R.string.buy_now);
                    } else if (integer == 1) {
                        activateNowTextView.setText(R.string.renew_now);
                        serviceTimeTextView.setVisibility(View.VISIBLE);
                        serviceTimeStatusTextView.setText(R.string.service_expiration_time);
                        serviceTimeStatusTextView.setVisibility(View.VISIBLE);
                        serviceTimeStatusTextView.setTextColor(getColorIntByRes(R.color.cloud_service));
                        serviceTimeTextView.setTextColor(getColorIntByRes(R.color.cloud_service));
                    } else if (integer == 2) {
                        serviceTimeTextView.setVisibility(View.VISIBLE);
                        serviceTimeStatusTextView.setText(R.string.service_inactive);
                        serviceTimeStatusTextView.setVisibility(View.VISIBLE);
                        serviceTimeTextView.setTextColor(getColorIntByRes(R.color.black_text));
                        activateNowTextView.setText(R.string.renew_now);
                    }
                }
            }
        });

        cloudServiceViewModel.getPayResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                // A failed or null result only ends loading. Success starts a check whose path
                // depends on the device source.
                if (result != null) {
                    if (result) {
                        if (isIotDevice()) {
                            showLoading();
                            // IoT devices wait before checking. Both tasks are posted on the list
                            // view so that onDestroy can remove them.
                            packageRecyclerView.postDelayed(payLoadingTask, 500);
                            packageRecyclerView.postDelayed(payCheckTask, 30000);
                        } else {
                            // Non-IoT devices check at once. A first-free item needs no order
                            // check and reloads directly.
                            if (chooseGoodsItem.isFirstFree()) {
                                showLoading();
                                cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                            } else {
                                showLoading();
                                cloudServiceViewModel.checkWeChat(deviceItem);
                            }
                        }
                    } else {
                        dismissLoading();

                    }
                } else {
                    dismissLoading();

                }
            }
        });

        cloudServiceViewModel.getCheckWeChatLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                // A confirmed check reloads the service data, which ends loading in the goods
                // observer. Otherwise loading just ends.
                if (result != null) {
                    if (result) {
                        showLoading();
                        cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                    } else {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
            }
        });

        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        // Takes only the first list delivery that matches. Once deviceItem is set, later
        // deliveries of either list are ignored.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceItem == null) {
                    for (DeviceItem item : deviceItems) {
                        // Matches top-level devices first, then one level of children.
                        // Grandchildren are not searched.
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            deviceItem = item;
                            break;
                        } else if (item.getChildList() == null) {
                            continue;
                        } else {
                            boolean flag = false;
                            List<? extends DeviceItem> childList = item.getChildList();
                            for (DeviceItem subItem : childList) {
                                if (TextUtils.equals(deviceMark, subItem.deviceTagMark())) {
                                    deviceItem = subItem;
                                    flag = true;
                                    break;
                                }
                            }

                            // Carries the inner break out of the outer loop once a child matches.
                            if (flag) {
                                break;
                            }
                        }
                    }
                    if (null != deviceItem) {
                        deviceNameTextView.setText(deviceItem.deviceName());
                        int deviceType = deviceItem.getDeviceType();
                        // Type 1 gets the camera image. Other types with bit 0 set get the
                        // recorder image, with the wifi variant when attribute 12 equals "2".
                        // Types with bit 0 clear keep the layout's image.
                        if (deviceType == 1) {
                            deviceImageView.setImageResource(R.mipmap.image_ipc);
                        } else {
                            if ((deviceType & 1) > 0) {
                                boolean boxWifi = TextUtils.equals(deviceItem.queryDeviceAttr(12), "2"); //WIFI BOX
                                deviceImageView.setImageResource(boxWifi ? R.mipmap.wifi_nvr_large : R.mipmap.img_nvr);
                            }
                        }
                        showLoading();
                        // First cloud data request for this device. The goods observer later
                        // dismisses the loading.
                        cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);

                    }
                }
            }
        });

        // Same lookup as the list above. Here, though, a null list or an already found device
        // returns early, before the display and request code.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceItem == null) {
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            deviceItem = item;
                            break;
                        } else if (item.getChildList() == null) {
                            continue;
                        } else {
                            boolean flag = false;
                            List<? extends DeviceItem> childList = item.getChildList();
                            for (DeviceItem subItem : childList) {
                                if (TextUtils.equals(deviceMark, subItem.deviceTagMark())) {
                                    deviceItem = subItem;
                                    flag = true;
                                    break;
                                }
                            }

                            if (flag) {
                                break;
                            }
                        }
                    }
                } else {
                    return;
                }
                if (null != deviceItem) {
                    deviceNameTextView.setText(deviceItem.deviceName());
                    int deviceType = deviceItem.getDeviceType();
                    if (deviceType == 1) {
                        deviceImageView.setImageResource(R.mipmap.image_ipc);
                    } else {
                        if ((deviceType & 1) > 0) {
                            boolean boxWifi = TextUtils.equals(deviceItem.queryDeviceAttr(12), "2");
                            deviceImageView.setImageResource(boxWifi ? R.mipmap.wifi_nvr_large : R.mipmap.img_nvr);
                        }
                    }
                    showLoading();
                    cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                }
            }
        });

    }

    /**
     * Writes the currency symbol and the formatted amount into the given pair of views. It serves
     * both the header and the list rows.
     */
    public void showPrice(TextView typeView, TextView priceView, int type, double price) {
        typeView.setText(getMoneySymbol(type));
        priceView.setText(fmtPrice(price));
    }

    /**
     * Money type 2 maps to CNY and any other value to USD. The symbol is localized for the app
     * locale.
     */
    public String getMoneySymbol(int type) {
        Currency instance;
        if (type == 2) {
            instance = Currency.getInstance("CNY");
        } else {
            instance = Currency.getInstance("USD");
        }
        return instance.getSymbol(getDefaultLocal());
    }

    /**
     * Same type-to-currency rule as getMoneySymbol, but returns the currency's localized display
     * name.
     */
    public String getMoneyName(int type) {
        Currency instance;
        if (type == 2) {
            instance = Currency.getInstance("CNY");
        } else {
            instance = Currency.getInstance("USD");
        }
        return instance.getDisplayName(getDefaultLocal());
    }

    /**
     * Whole amounts drop the decimal part and other amounts use Double's string form. For example,
     * 30.0 gives "30" and 29.9 gives "29.9".
     */
    public String fmtPrice(double price) {
        long a = (long) price;
        if (price == a) {
            return String.format("%d", a);
        }
        return String.format("%s", price);
    }

    /**
     * Holds a package row. The highlight and click target is the name text's parent, not the row
     * root.
     */
    class PackageViewHolder extends RecyclerView.ViewHolder {
        private TextView packageNameTextView;
        private TextView moneyTypeTextView;
        private TextView moneyValueTextView;
        private View backgroundView;

        public PackageViewHolder(View itemView) {
            super(itemView);
            packageNameTextView = itemView.findViewById(R.id.package_item_name);
            moneyTypeTextView = itemView.findViewById(R.id.money_type);
            moneyValueTextView = itemView.findViewById(R.id.money_num);
            backgroundView = (View) packageNameTextView.getParent();
        }

        /**
         * Chosen rows and unchosen rows get different backgrounds. Every bind sets one, so
         * recycled rows do not keep a stale highlight.
         */
        public void setChooseStatus(boolean isChoose) {
            if (isChoose) {
                backgroundView.setBackgroundResource(R.drawable.goods_item_choose);
            } else {
                backgroundView.setBackgroundResource(R.drawable.goods_item_unchoose);
            }
        }
    }

    /**
     * Holds a title row. The same layout serves both a group header and the final exchange-rate
     * note.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mainTitleTextView;
        private TextView subTitleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mainTitleTextView = itemView.findViewById(R.id.seven_days_storage_cycle);
            subTitleTextView = itemView.findViewById(R.id.seven_days_storage_cycle_content);
        }
    }

    /**
     * Lists each active-day group, sorted by key, as a title row followed by its items, with one
     * note row at the end. For example, groups 7→[a, b] and 30→[c] give: 0 title, 1 a, 2 b, 3
     * title, 4 c, 5 note. Counts and view types come from the USD map, so the RMB map must have
     * the same groups and sizes.
     */
    class PackageAdapter extends RecyclerView.Adapter {

        /**
         * View type for header and note rows. Package rows use type 0.
         */
        private static final int TITLE_VIEW = 0x0001;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TITLE_VIEW) {
                // Inflated with a null parent, so the row width comes from the layout manager's
                // defaults set in initView.
                View view = View.inflate(requireActivity(), R.layout.cloud_package_title_item, null);
                return new TitleViewHolder(view);
            } else {
                View view = View.inflate(requireActivity(), R.layout.cloud_package_item_layout, null);
                return new PackageViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Rebuilt on every bind from the current tab, currency and device source.
            List<Goods.GoodsItem> dataList = new ArrayList<>();
            // The last position is the exchange-rate note, which has no item and hides the main
            // title.
            if (position == getItemCount() - 1) {
                if (holder instanceof TitleViewHolder) {
                    ((TitleViewHolder) holder).mainTitleTextView.setVisibility(View.GONE);
                    ((TitleViewHolder) holder).subTitleTextView.setVisibility(View.VISIBLE);
                    ((TitleViewHolder) holder).subTitleTextView.setText("· " + getString(R.string.exchange_rate_explained));
                }
                return;
            }
            Goods goods = goodsMap.get(currentType);
            if (goods != null) {
                if (isIotDevice()) {
                    Map<Integer, List<Goods.GoodsItem>> dataMap;
                    if (showUSD) {
                        dataMap = goods.getGoodsUSD();
                    } else {
                        dataMap = goods.getGoodsRMB();
                    }
                    ArrayList<Integer> mapKeyList = new ArrayList<>(dataMap.keySet());
                    Collections.sort(mapKeyList);
                    for (Integer mapKey : mapKeyList) {
                        dataList.add(dataMap.get(mapKey).get(0));
                        List<Goods.GoodsItem> goodsItems = dataMap.get(mapKey);
                        dataList.addAll(goodsItems);
                    }
                } else {
                    Map<Integer, List<Goods.GoodsItem>> dataMap;
                    if (showUSD) {
                        dataMap = goods.getGoodsUSD();
                    } else {
                        dataMap = goods.getGoodsRMB();
                    }
                    ArrayList<Integer> mapKeyList = new ArrayList<>(dataMap.keySet());
                    Collections.sort(mapKeyList);
                    for (Integer mapKey : mapKeyList) {
                        dataList.add(dataMap.get(mapKey).get(0));
                        List<Goods.GoodsItem> goodsItems = dataMap.get(mapKey);
                        dataList.addAll(goodsItems);
                    }
                }
                // With the positions lined up as above, the example position 3 gets the first item
                // of the 30 group, which is used for the title.
                Goods.GoodsItem mItem = dataList.get(position);
                if (mItem == null) return;
                if (holder instanceof TitleViewHolder) {
                    try {
                        ((TitleViewHolder) holder).mainTitleTextView.setVisibility(View.VISIBLE);
                        ((TitleViewHolder) holder).subTitleTextView.setVisibility(View.VISIBLE);
                        // Titles fall back to string templates filled with the active day when the
                        // item has none. Any exception here leaves the title row as it is.
                        if (TextUtils.isEmpty(mItem.getMainTitle())) {
                            ((TitleViewHolder) holder).mainTitleTextView.setText(getString(R.string.seven_days_storage_cycle, mItem.getActiveDay() + ""));
                        } else {
                            ((TitleViewHolder) holder).mainTitleTextView.setText(mItem.getMainTitle());
                        }
                        if (TextUtils.isEmpty(mItem.getSubTitle())) {
                            ((TitleViewHolder) holder).subTitleTextView.setText(getString(R.string.seven_days_storage_cycle_content, mItem.getActiveDay() + ""));
                        } else {
                            ((TitleViewHolder) holder).subTitleTextView.setText(mItem.getSubTitle());
                        }
                    } catch (Exception e) {
                    }
                } else {
                    PackageViewHolder mHolder = (PackageViewHolder) holder;
                    mHolder.packageNameTextView.setText(mItem.getGoods());
                    if (null == chooseGoodsItem) {
                        // Index 0 is the first group's placeholder, which is the first item of the
                        // smallest group. It is taken only when nothing is selected.
                        chooseGoodsItem = dataList.get(0);
                        if (null != chooseGoodsItem) {
                            showPrice(moneyTypeTextView, moneyNumberTextView, chooseGoodsItem.getMoneyType(), chooseGoodsItem.isFirstFree() ? 0 : chooseGoodsItem.getPrice());
                        }
                    }
                    if (mItem.isFirstFree()) {
                        // First-free items show a price of 0 in the row, matching the header.
                        showPrice(mHolder.moneyTypeTextView, mHolder.moneyValueTextView, mItem.getMoneyType(), 0);
                    } else {
                        showPrice(mHolder.moneyTypeTextView, mHolder.moneyValueTextView, mItem.getMoneyType(), mItem.getPrice());
                    }
                    // The highlight is decided by equals against the shared selection, so it
                    // follows the item even after a rebind.
                    mHolder.setChooseStatus(mItem.equals(chooseGoodsItem));
                    // The tag carries the bound item to the click handler. Because the listener
                    // reads the tag, a recycled row always selects its current item.
                    mHolder.backgroundView.setTag(mItem);
                    mHolder.backgroundView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click makes the tagged item the selection and rebinds every row to
                            // move the highlight. It then updates the header price.
                            Object tag = v.getTag();
                            if (tag != null && tag instanceof Goods.GoodsItem) {
                                chooseGoodsItem = (Goods.GoodsItem) tag;
                                RecyclerView.Adapter<?> adapter = packageRecyclerView.getAdapter();
                                adapter.notifyDataSetChanged();
                                showPrice(moneyTypeTextView, moneyNumberTextView, chooseGoodsItem.getMoneyType(), chooseGoodsItem.isFirstFree() ? 0 : chooseGoodsItem.getPrice());
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count is the number of groups, plus one row per item, plus one note row. The
            // example above gives 2 + 3 + 1 = 6. Before goods exist for the tab, the exception
            // path returns 0.
            int count = 0;
            try {
                Goods goods = goodsMap.get(currentType);
                count += goods.getGoodsUSD().size();
                if (goods != null) {
                    if (isIotDevice()) {
                        Map<Integer, List<Goods.GoodsItem>> dataMap = goods.getGoodsUSD();
                        ArrayList<Integer> mapKeyList = new ArrayList<>(dataMap.keySet());
                        Set<Map.Entry<Integer, List<Goods.GoodsItem>>> entries = dataMap.entrySet();
                        for (Map.Entry<Integer, List<Goods.GoodsItem>> mapKey : entries) {
                            count += mapKey.getValue().size();
                        }
                    } else {
                        Map<Integer, List<Goods.GoodsItem>> dataMap = goods.getGoodsUSD();
                        ArrayList<Integer> mapKeyList = new ArrayList<>(dataMap.keySet());
                        Set<Map.Entry<Integer, List<Goods.GoodsItem>>> entries = dataMap.entrySet();
                        for (Map.Entry<Integer, List<Goods.GoodsItem>> mapKey : entries) {
                            count += mapKey.getValue().size();
                        }
                    }
                }
            } catch (Exception e) {
                return 0;
            }
            return count + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The first and last positions are always title rows. Other title positions are found
            // by adding each group's size plus one.
            if (position == 0 || position == getItemCount() - 1) {
                return TITLE_VIEW;
            } else {
                try {
                    Goods goods = goodsMap.get(currentType);
                    if (goods != null) {
                        if (isIotDevice()) {
                            Map<Integer, List<Goods.GoodsItem>> dataMap = goods.getGoodsUSD();
                            ArrayList<Integer> mapKeyList = new ArrayList<>(dataMap.keySet());
                            Set<Map.Entry<Integer, List<Goods.GoodsItem>>> entries = dataMap.entrySet();
                            int count = 0;
                            for (Map.Entry<Integer, List<Goods.GoodsItem>> mapKey : entries) {
                                // In the example, the first group ends the count at 3, so position
                                // 3 is the next title. The second group brings the count to 5,
                                // which is the note row.
                                int listSize = mapKey.getValue().size() + 1;
                                count += listSize;
                                if (position == count) {
                                    return TITLE_VIEW;
                                }
                            }
                        } else {
                            Map<Integer, List<Goods.GoodsItem>> dataMap = goods.getGoodsUSD();
                            ArrayList<Integer> mapKeyList = new ArrayList<>(dataMap.keySet());
                            Set<Map.Entry<Integer, List<Goods.GoodsItem>>> entries = dataMap.entrySet();
                            int count = 0;
                            for (Map.Entry<Integer, List<Goods.GoodsItem>> mapKey : entries) {
                                int listSize = mapKey.getValue().size() + 1;
                                count += listSize;
                                if (position == count) {
                                    return TITLE_VIEW;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Type 0 is a package row. It is also returned when the lookup fails.
            return 0;
        }
    }

    /**
     * Only rebinds the existing adapter. The adapter reads currentType and chooseGoodsItem itself.
     */
    private void setAdapter() {
        RecyclerView.Adapter<?> adapter = packageRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An IoT device is one whose deviceSource has bit 0 set. It is false until the device is
     * found, so earlier binds use the non-IoT path.
     */
    private boolean isIotDevice() {
        return null != deviceItem && (deviceItem.deviceSource() & 1) > 0;
    }

    /**
     * Gives the placeholder view the status bar's height and a gradient background, so content
     * starts below the bar.
     */
    private void setStatusView() {
        View hintView = findViewById(R.id.status_view_hint);
        int statusBarHeight = getStatusBarHeight();
        hintView.setBackgroundResource(R.drawable.cloud_storage_cloud_service_gradient_bg);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) hintView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        hintView.setLayoutParams(layoutParams);
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    private int getStatusBarHeight() {
        // Returns 0 when the system has no status_bar_height dimension, which collapses the
        // placeholder.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Both country and language must match zh_CN. For example, en_CN is false, so that locale
     * shows USD.
     */
    private boolean isChina() {
        Locale defaultLocal = getDefaultLocal();
        return TextUtils.equals(Locale.CHINA.getCountry(), defaultLocal.getCountry()) && TextUtils.equals(Locale.CHINA.getLanguage(), defaultLocal.getLanguage());
    }

    private Locale getDefaultLocal() {
        // App-chosen locale from LanguageManager. It is used for the currency text and the USD
        // default, not for the date format.
        return LanguageManager.getAppLocal();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending IoT post-payment tasks so that none runs after the activity is gone.
        packageRecyclerView.removeCallbacks(payLoadingTask);
        packageRecyclerView.removeCallbacks(payCheckTask);
        super.onDestroy();
        // Deletes the shared cloud service view model from the factory after destruction, so the
        // next opening of this screen starts with a fresh one.
        CustomViewModelFactory.getInstanceViewModel().deleteCloudServiceViewModel();
    }
}
