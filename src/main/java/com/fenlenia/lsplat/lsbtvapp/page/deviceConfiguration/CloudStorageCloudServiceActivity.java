/*
 * Shows the cloud storage packages for one device, found by a mark string passed in the intent,
 * and lets the user pick and pay for a package. onCreate builds the views, picks USD or RMB prices
 * from the app locale, reads the mark and subscribes to two view models: the device list observers
 * find the device and request its cloud data, and the cloud service observers fill the goods map,
 * the package state and the expiry date. Two nested RecyclerViews render the goods: outer rows per
 * storage cycle, inner horizontal cards per item. The selected card is kept in chooseGoodsItem,
 * which the activate button and the pay dialog read; a successful payment triggers a status
 * refresh.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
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
import com.talroria.appbaselib.log.KLog;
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

/***
 *   云存套餐页面
 */
public class CloudStorageCloudServiceActivity extends HsBaseActivity {

    /**
     * Intent extra key for the device mark; if the extra is absent, deviceMark keeps its initial
     * value.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    private RecyclerView packageRecyclerView;
    /**
     * Goods keyed by package type, the same key held in currentType (1 or 0). The btv cloud
     * service observer replaces its contents wholesale, and both adapters and the pay dialog read
     * from it, so it is the single source for what is shown.
     */
    private final Map<Integer,Goods> goodsMap = new HashMap<>();
    private TextView deviceNameTextView;
    private View statusViewInMain;
    // 指定设备的 tag
    private String deviceMark = "";
    private CloudServiceViewModel cloudServiceViewModel;
    private DeviceListViewModel deviceListViewModel;
    private TextView cloudServicesStateTextView;
    private TextView serviceExpirationTimeStateTextView;
    private TextView serviceExpirationTimeTextView;
    private View motionDetectionLayout;
    private View videoRecordingThroughoutTheDayLayout;
    // 1 移动侦测, 0 全天录像
    private int currentType = 1;
    private TextView deviceTypeTextView;
    private TextView serialNumberTextView;
    private TextView currentPackageTextView;
    private TextView activateNowTextView;
    private PayOptionsDialogFragment payOptionsDialogFragment;
    /**
     * Chooses which price list, USD or RMB, the inner cards bind. It is set from the locale in
     * onCreate and flipped by the pay dialog's currency switch, after which the outer adapter is
     * refreshed.
     */
    private boolean showUSD = true;
    // 选择的商品
    private Goods.GoodsItem chooseGoodsItem;
    /**
     * Null until a device list observer finds an item whose mark matches deviceMark; once set,
     * both observers return early, so the device is resolved only once. isIotDevice and every
     * cloud service request depend on it.
     */
    private DeviceItem deviceItem;
    /**
     * Lets onResume skip its refresh on the first resume, because the device list observers
     * already start the first data request.
     */
    private boolean isFirstEnter = true;
    private ImageView deviceImageView;

    /***
     *  进入云存套餐页面
     * @param context context
     * @param deviceMark deviceMark
     */
    public static void start(Context context, String deviceMark) {
        // Delegates to CloudPackageActivity.start with the same mark rather than building an
        // intent for this class.
        CloudPackageActivity.start(context,deviceMark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        // The layout must be set before setStatusView and initView, which look up views in it.
        setContentView(R.layout.activity_cloud_storage_cloud_service);
        getCustomTitleView().setVisibility(View.GONE);
        setStatusView();
        initView();
        // Must run before any card is bound, because the inner adapter picks its price list from
        // showUSD.
        showUSD = !isChina();
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)){
            // Read before initViewModel so the device list observers have the mark to match
            // against when they fire.
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        initViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, so it only clears the flag; later resumes fall
        // through to the refresh below.
        if (isFirstEnter){
            isFirstEnter = false;
            return;
        }
        // Clears any loading indicator left showing when the page was left, before deciding
        // whether to reload.
        dismissLoading();
        if (chooseGoodsItem == null){
            return;
        }
        // Only a selected item with money type 1 triggers a reload here, and only once the view
        // model and device exist; other money types rely on the pay result observer.
        if (chooseGoodsItem.getMoneyType() == 1
                && cloudServiceViewModel != null && deviceItem != null){
            showLoading();
            cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
        }
    }

    /**
     * Both country and language of the app locale must equal Locale.CHINA's; for example a zh
     * locale with country TW gives false, so showUSD becomes true.
     */
    private boolean isChina() {
        Locale defaultLocal = getDefaultLocal();
        return TextUtils.equals(Locale.CHINA.getCountry(), defaultLocal.getCountry()) &&
                TextUtils.equals(Locale.CHINA.getLanguage(), defaultLocal.getLanguage());
    }

    private void initViewModel() {
        // The view model comes from the shared custom factory; onDestroy asks the same factory to
        // delete it.
        cloudServiceViewModel = ViewModelProviders.of(this,
                CustomViewModelFactory.getInstanceViewModel()).
                get(CloudServiceViewModel.class);
        cloudServiceViewModel.getCurrentOrderLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String packageType) {
                // An empty type or "0" means no package; the text shows "none".
                if (TextUtils.isEmpty(packageType) || TextUtils.equals("0",packageType)){
                    currentPackageTextView.setText(R.string.none);
                    return;
                }
                try {
                    // Status 2 also forces "none" whatever the type string; any exception while
                    // reading the status is swallowed and the raw type is shown.
                    if (cloudServiceViewModel.getCloudServiceStatus().getValue()!= null &&
                            cloudServiceViewModel.getCloudServiceStatus().getValue() == 2){
                        currentPackageTextView.setText(R.string.none);
                        return;
                    }
                }catch (Exception e){
                    // ignore
                }
                currentPackageTextView.setText(packageType);
            }
        });
        // A null map keeps the previous goods but still hides the loading indicator. Copying into
        // goodsMap keeps one map the adapters can read, and notifying the outer adapter rebuilds
        // every row and its inner card list.
        cloudServiceViewModel.getBtvCloudServiceLiveData().observe(this, new Observer<Map<Integer,Goods>>() {
            @Override
            public void onChanged(Map<Integer,Goods> integerGoodsMap) {
                dismissLoading();
                if (integerGoodsMap!= null){
                    goodsMap.clear();
                    goodsMap.putAll(integerGoodsMap);
                    packageRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        // 服务到期时间
        cloudServiceViewModel.getCloudServiceActiveTime().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == null){
                    return;
                }
                // The value is in seconds; multiplying by 1000L widens to long before the product
                // is formed, so for example 1700000000 becomes 1700000000000 ms instead of
                // overflowing an int.
                long timeStamp = integer * 1000L;
                cloudServicesStateTextView.setVisibility(View.GONE);
                serviceExpirationTimeStateTextView.setVisibility(View.VISIBLE);
                serviceExpirationTimeTextView.setVisibility(View.VISIBLE);
                // Showing a date hides the plain state text; DateFormat here formats with the JVM
                // default locale, not the app locale from LanguageManager.
                serviceExpirationTimeTextView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timeStamp)));
            }
        });
        // 套餐状态
        cloudServiceViewModel.getCloudServiceStatus().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Status 0 shows the "none" state with the activate label, 1 hides the state text
                // and shows the renew label, 2 shows the "over" state, clears the current package
                // and shows renew. Other values change nothing. Status 1 leaves the expiry views
                // to the active time observer.
                if (integer == null){
                    return;
                }
                if (integer == 0){
                    serviceExpirationTimeStateTextView.setVisibility(View.GONE);
                    serviceExpirationTimeTextView.setVisibility(View.GONE);
                    cloudServicesStateTextView.setVisibility(View.VISIBLE);
                    cloudServicesStateTextView.setText(R.string.lefttime_none);
                    activateNowTextView.setText(R.string.activate_now);
                }else if (integer == 1){
                    cloudServicesStateTextView.setVisibility(View.GONE);
                    activateNowTextView.setText(R.string.renew_now);
                } else if (integer == 2){
                    currentPackageTextView.setText(R.string.none);
                    serviceExpirationTimeStateTextView.setVisibility(View.GONE);
                    serviceExpirationTimeTextView.setVisibility(View.GONE);
                    cloudServicesStateTextView.setVisibility(View.VISIBLE);
                    cloudServicesStateTextView.setText(R.string.lefttime_over);
                    activateNowTextView.setText(R.string.renew_now);
                }
            }
        });
        // 支付结果
        cloudServiceViewModel.getPayResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean payResult) {
                // Null and false both only hide the loading indicator; true starts a status
                // refresh.
                if (payResult == null){
                    dismissLoading();
                    return;
                }
                if (payResult){
                    // For IoT devices the refresh waits 30 seconds; meanwhile the loading
                    // indicator is shown now and shown again 500 ms later.
                    if (isIotDevice()){
                        showLoading();
                        packageRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showLoading();
                            }
                        },500);
                        // 30s 后刷新套餐状态
                        packageRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // chooseGoodsItem is read when the runnable runs, 30 seconds after
                                // posting. A first-free item refreshes the status directly; any
                                // other item first goes through checkWeChat, whose observer then
                                // refreshes.
                                if (chooseGoodsItem.isFirstFree()){
                                    showLoading();
                                    cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                                }else {
                                    showLoading();
                                    cloudServiceViewModel.checkWeChat(deviceItem);
                                }
                            }
                        },30000);
                    } else {
                        // Non-IoT devices take the same two branches immediately, without the
                        // delay.
                        if (chooseGoodsItem.isFirstFree()){
                            showLoading();
                            cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                        } else {
                            showLoading();
                            cloudServiceViewModel.checkWeChat(deviceItem);
                        }
                    }
                }else {
                    dismissLoading();
                }
            }
        });
        // 查询微信，结束后刷新套餐
        cloudServiceViewModel.getCheckWeChatLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean checkWeChat) {
                // True refreshes the package status for the device; null or false only hides the
                // loading indicator.
                if (checkWeChat == null){
                    dismissLoading();
                    return;
                }
                if (checkWeChat){
                    showLoading();
                    cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                } else {
                    dismissLoading();
                }
            }
        });
        // Same factory as the cloud service view model, so both are obtained the same way.
        deviceListViewModel = ViewModelProviders.of(this,
                CustomViewModelFactory.getInstanceViewModel()).
                get(DeviceListViewModel.class);
        // Searches the btv device list once for the device whose mark matches deviceMark. Each
        // top-level item is tested before its children, and only one level of children is
        // searched; the first match wins and ends both loops.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null){
                    return;
                }
                if (deviceItem != null){
                    return;
                }
                outer:
                for (DeviceItem d: deviceItems){
                    if (TextUtils.equals(deviceMark,d.deviceTagMark())){
                        deviceItem = d;
                        // A top-level match breaks the only loop running, so no later item or
                        // child is examined.
                        break;
                    }
                    if (d.getChildList() == null){
                        continue;
                    }
                    for (DeviceItem child : d.getChildList()){
                        if (TextUtils.equals(deviceMark,child.deviceTagMark())){
                            deviceItem = child;
                            break outer;
                        }
                    }
                }
                if (deviceItem != null){
                    deviceNameTextView.setText(deviceItem.deviceName());
                    serialNumberTextView.setText(deviceItem.getSerialNumber());
                    // 设置设备类型
                    int type = deviceItem.getDeviceType();
                    // Type 1 shows IPC; any other odd type, such as 3, shows NVR; an even type,
                    // such as 2, sets neither image nor text and leaves the layout's defaults.
                    if (type == 1){
                        // ipc
                        deviceImageView.setImageResource(R.mipmap.image_ipc);
                        deviceTypeTextView.setText("IPC");
                    }else {
                        if ((type & 1) > 0){
                            // nvr
                            deviceImageView.setImageResource(R.mipmap.img_nvr);
                            deviceTypeTextView.setText("NVR");
                        }
                    }
                    // The loading indicator shown here is hidden by the goods observer when the
                    // packages arrive.
                    showLoading();
                    cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                }
            }
        });

        // Same search and header setup as the btv observer, over the IoT list; whichever list
        // delivers a match first sets deviceItem, and the other then returns early.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null){
                    return;
                }
                if (deviceItem != null){
                    return;
                }
                outer:
                for (DeviceItem d: deviceItems){
                    if (TextUtils.equals(deviceMark,d.deviceTagMark())){
                        deviceItem = d;
                        break;
                    }
                    if (d.getChildList() == null){
                        continue;
                    }
                    for (DeviceItem child : d.getChildList()){
                        if (TextUtils.equals(deviceMark,child.deviceTagMark())){
                            deviceItem = child;
                            break outer;
                        }
                    }
                }
                if (deviceItem != null){
                    deviceNameTextView.setText(deviceItem.deviceName());
                    serialNumberTextView.setText(deviceItem.getSerialNumber());
                    // 设置设备类型
                    int type = deviceItem.getDeviceType();
                    if (type == 1){
                        // ipc
                        deviceImageView.setImageResource(R.mipmap.image_ipc);
                        deviceTypeTextView.setText("IPC");
                    }else {
                        if ((type & 1) > 0){
                            // nvr
                            deviceImageView.setImageResource(R.mipmap.img_nvr);
                            deviceTypeTextView.setText("NVR");
                        }
                    }
                    showLoading();
                    cloudServiceViewModel.requestDeviceCloudServiceData(deviceItem);
                }
            }
        });
    }

    private void initView() {
        CustomTitleView customTitleView = findViewById(R.id.title_view);
        customTitleView.getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 订单记录
                CloudStorageCloudServiceGoodsRecordActivity.start(CloudStorageCloudServiceActivity.this,deviceMark);
            }
        });
        packageRecyclerView = findViewById(R.id.package_recyclerview);
        deviceNameTextView = findViewById(R.id.device_name);
        cloudServicesStateTextView = findViewById(R.id.cloud_services_state);
        // 服务到期时间 状态
        serviceExpirationTimeStateTextView = findViewById(R.id.service_expiration_time_state);
        // 服务到期时间
        serviceExpirationTimeTextView = findViewById(R.id.service_expiration_time);
        // 设备型号
        deviceTypeTextView = findViewById(R.id.device_type);
        // 序列号
        serialNumberTextView = findViewById(R.id.serial_number);
        // 当前套餐
        currentPackageTextView = findViewById(R.id.current_package);

        activateNowTextView = findViewById(R.id.activate_now);

        motionDetectionLayout = findViewById(R.id.motion_detection_layout);
        videoRecordingThroughoutTheDayLayout = findViewById(R.id.video_recording_throughout_the_day_layout);
        deviceImageView = findViewById(R.id.device_image);
        // The row views are inflated with a null parent, so they carry no layout params and get
        // these defaults: full width, height wrapping content.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        packageRecyclerView.setLayoutManager(linearLayoutManager);
        packageRecyclerView.setAdapter(new PackageAdapter());
        // 移动侦测
        motionDetectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionDetectionLayout.setBackgroundResource(R.drawable.rectangle_top_colors_white_bg);
                videoRecordingThroughoutTheDayLayout.setBackgroundResource(R.drawable.rectangle_colors_e6e6e6_bg);
                chooseGoodsItem = null;
                currentType = 1;
                setAdapter();
            }
        });
        // 全天录像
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
        // 立即购买或者订阅
        activateNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no card selected the button does nothing.
                if (chooseGoodsItem == null) {
                    return;
                }
                if (chooseGoodsItem.isFirstFree()) {
                    // 免费套餐 直接开通
                    showLoading();
                    // A first-free item is submitted directly, without the payment options dialog,
                    // passing the PayPal label string.
                    cloudServiceViewModel.toPay(deviceItem, chooseGoodsItem, CloudStorageCloudServiceActivity.this, getString(R.string.PayPal));
                } else {
                    // 点击购买
                    if (payOptionsDialogFragment == null){
                        // The dialog and its listener are created once and reused; the listener
                        // reads the fields at call time, so it always sees the current selection
                        // and currency.
                        payOptionsDialogFragment = new PayOptionsDialogFragment();
                        payOptionsDialogFragment.setListener(new PayOptionsDialogFragment.PayOptionsListener() {
                            @Override
                            public void onChoosePayType(int payType) {
                                // goods is the entry for the current tab; loopDay is the storage
                                // cycle stamped onto the item when its card was bound, and it keys
                                // the per-cycle lists below.
                                Goods goods = goodsMap.get(currentType);
                                int loopDay = chooseGoodsItem.getLoopDay();
                                // Parsed as (payType == 1) == showUSD. Traced through the swap
                                // below, payType 1 ends on USD and any other value ends on RMB, so
                                // the call returns unchanged when that currency is already shown;
                                // for example payType 1 with showUSD true returns at once.
                                if (payType == 1 == showUSD){
                                    return;
                                }
                                List<Goods.GoodsItem> toList;
                                List<Goods.GoodsItem> fromList;
                                // IoT devices have a single card row, so both lists are built by
                                // flattening every cycle in the map's iteration order; other
                                // devices use only the selected cycle's lists.
                                if (isIotDevice()){
                                    if (showUSD){
                                        toList = new ArrayList<>();
                                        for (Map.Entry<Integer, List<Goods.GoodsItem>> entry: goods.getGoodsUSD().entrySet()){
                                            List<Goods.GoodsItem> list = entry.getValue();
                                            toList.addAll(list);
                                        }
                                        fromList = new ArrayList<>();
                                        for (Map.Entry<Integer, List<Goods.GoodsItem>> entry: goods.getGoodsRMB().entrySet()){
                                            List<Goods.GoodsItem> list = entry.getValue();
                                            fromList.addAll(list);
                                        }
                                    }else {
                                        toList = new ArrayList<>();
                                        for (Map.Entry<Integer, List<Goods.GoodsItem>> entry: goods.getGoodsRMB().entrySet()){
                                            List<Goods.GoodsItem> list = entry.getValue();
                                            toList.addAll(list);
                                        }
                                        fromList = new ArrayList<>();
                                        for (Map.Entry<Integer, List<Goods.GoodsItem>> entry: goods.getGoodsUSD().entrySet()){
                                            List<Goods.GoodsItem> list = entry.getValue();
                                            fromList.addAll(list);
                                        }
                                    }
                                }else {
                                    if (showUSD){
                                        toList =  goods.getGoodsUSD().get(loopDay);
                                        fromList = goods.getGoodsRMB().get(loopDay);
                                    }else {
                                        fromList = goods.getGoodsUSD().get(loopDay);
                                        toList = goods.getGoodsRMB().get(loopDay);
                                    }
                                }
                                // The swap relies on the two currency lists being index-parallel:
                                // the item at index i in the shown currency maps to index i in the
                                // other, so a USD item at index 2 becomes the RMB item at index 2.
                                for (int i = 0; i<toList.size(); i++){
                                    if (chooseGoodsItem.equals(toList.get(i))){
                                        chooseGoodsItem = fromList.get(i);
                                        int type = chooseGoodsItem.getMoneyType();
                                        // The dialog gets currency code 2 for money type 2 and 1
                                        // for any other type, the same mapping used when it is
                                        // first shown.
                                        payOptionsDialogFragment.setPrice(chooseGoodsItem.getPrice(),type != 2 ? 1 : 2);
                                        break;
                                    }
                                }
                                // The flag flips after the search, and the outer refresh makes
                                // every card rebind from the other price list.
                                showUSD = !showUSD;
                                packageRecyclerView.getAdapter().notifyDataSetChanged();
                            }

                            @Override
                            public void toPay(int payType) {
                                showLoading();
                                // Pays for chooseGoodsItem as it stands, which may be the
                                // currency-swapped item.
                                cloudServiceViewModel.toPay(deviceItem, chooseGoodsItem, CloudStorageCloudServiceActivity.this, getString(R.string.PayPal));
                            }
                        });
                    }
                    // The price is reset on every show, because the selection may have changed
                    // since the dialog was created.
                    payOptionsDialogFragment.setPrice(chooseGoodsItem.getPrice(),chooseGoodsItem.getMoneyType() != 2 ? 1 : 2);
                    payOptionsDialogFragment.show(getSupportFragmentManager(),"pay_options");
                }
            }
        });
        // Here goodsMap is still empty, so the outer adapter reports zero rows until the goods
        // arrive.
        setAdapter();
    }

    /**
     * Only refreshes the existing adapter; it never creates one, and does nothing if none is set.
     */
    private void setAdapter() {
        if (packageRecyclerView.getAdapter() != null){
            packageRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Outer rows. For non-IoT devices there is one card row per storage cycle key of the USD map,
     * all of view type 0. For IoT devices there are exactly two rows: position 0 is a card row and
     * position 1 is a title row, because the view type equals the position.
     */
    class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0){
                View view = View.inflate(CloudStorageCloudServiceActivity.this, R.layout.cloud_package_item,null);
                return new PackageViewHolder(view);
            }else {
                View view = View.inflate(CloudStorageCloudServiceActivity.this, R.layout.iot_package_item,null);
                return new IotPackageTitleViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (holder instanceof PackageViewHolder){
                if (payloads.isEmpty()){
                    super.onBindViewHolder(holder, position, payloads);
                    return;
                }
                // The "showChoose" payload is forwarded to every inner card, so only their
                // highlight is recomputed instead of rebuilding the row and its inner adapter.
                // Empty payloads fall back to a full bind.
                if (payloads.get(0).equals("showChoose")){
                    PackageViewHolder viewHolder = (PackageViewHolder) holder;
                    if (viewHolder.recyclerView.getAdapter() != null){
                        for (int i = 0; i<viewHolder.recyclerView.getAdapter().getItemCount(); i++){
                            viewHolder.recyclerView.getAdapter().notifyItemChanged(i,"showChoose");
                        }
                    }
                }
            }else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Cycle keys come from the USD map and are sorted ascending, so for keys {30, 7}
            // position 0 shows the 7-day cycle. If the current tab has no goods, the row is left
            // as it was.
            Goods goods = goodsMap.get(currentType);
            if (goods != null){
                Map<Integer, List<Goods.GoodsItem>> goodsUSD  = goods.getGoodsUSD();
                List<Integer> typeList = new ArrayList<>(goodsUSD.keySet());
                Collections.sort(typeList);
                // 套餐类型（存储周期）
                if (holder instanceof PackageViewHolder){
                    // IoT card rows hide the cycle name and description; the separate title row
                    // shows them instead.
                    if (isIotDevice()){
                        ((PackageViewHolder) holder).packageNameTextView.setVisibility(View.INVISIBLE);
                        ((PackageViewHolder) holder).packageDecTextView.setVisibility(View.INVISIBLE);
                    } else {
                        // Index or formatting failures are swallowed and leave the previous texts
                        // in place.
                        try {
                            ((PackageViewHolder) holder).packageNameTextView.setText(getString(R.string.seven_days_storage_cycle, String.valueOf(typeList.get(position))));
                            ((PackageViewHolder) holder).packageDecTextView.setText(getString(R.string.seven_days_storage_cycle_content, String.valueOf(typeList.get(position))));
                        }catch (Exception e){
                            // ignore
                        }
                    }
                    ((PackageViewHolder) holder).recyclerView.setAdapter(new GoodsItemAdapter(typeList.get(position)));
                } else {
                    // The title row defaults to the smallest cycle and switches to the selected
                    // item's active day once a card is chosen.
                    String activeDay = String.valueOf(typeList.get(0));
                    if (chooseGoodsItem != null){
                        activeDay = chooseGoodsItem.getActiveDay();
                    }
                    try {
                        ((IotPackageTitleViewHolder) holder).packageNameTextView.setText(getString(R.string.seven_days_storage_cycle, activeDay));
                        ((IotPackageTitleViewHolder) holder).packageDecTextView.setText(getString(R.string.seven_days_storage_cycle_content, activeDay));
                    }catch (Exception e){
                        // ignore
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // IoT devices always report two rows; otherwise the count is the number of USD cycles,
            // and 0 when the current tab has no goods, since the null access is caught.
            if (isIotDevice()){
                return 2;
            }
            try {
                return goodsMap.get(currentType).getGoodsUSD().size();
            }catch (Exception e){
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Non-IoT rows all use view type 0, so every row gets a card holder.
            if (isIotDevice()){
                return position;
            }
            return 0;
        }
    }

    class PackageViewHolder extends RecyclerView.ViewHolder{
        TextView packageNameTextView;
        TextView packageDecTextView;
        RecyclerView recyclerView;
        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            packageNameTextView = itemView.findViewById(R.id.seven_days_storage_cycle);
            packageDecTextView = itemView.findViewById(R.id.seven_days_storage_cycle_content);
            recyclerView = itemView.findViewById(R.id.seven_days_storage_cycle_recyclerview);
            // Adds a 10 dp gap to the right of every card.
            RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.right = SizeUtil.dp2px(10.0F,
                            CloudStorageCloudServiceActivity.this);
                }
            };
            // Card width is the screen width minus fixed margins, divided by three, so three cards
            // fit across. On a 1080 px screen where dpToPx gives 51 for 17 and 90 for 30, an IoT
            // card is (1080 - 51 - 90) / 3 = 313 px; non-IoT subtracts 23 dp instead of 17.
            LinearLayoutManager manager = new LinearLayoutManager(CloudStorageCloudServiceActivity.this){
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    int width  =getResources().getDisplayMetrics().widthPixels;
                    int w;
                    if (isIotDevice()){
                        w = (width - dpToPx(17) - dpToPx(30)) /3;
                    }else {
                        w = (width - dpToPx(23) - dpToPx(30)) /3;
                    }
                    return new RecyclerView.LayoutParams(w,ViewGroup.LayoutParams.MATCH_PARENT);
                }
            };
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    class IotPackageTitleViewHolder extends RecyclerView.ViewHolder{
        TextView packageNameTextView;
        TextView packageDecTextView;
        public IotPackageTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            packageNameTextView = itemView.findViewById(R.id.iot_seven_days_storage_cycle);
            packageDecTextView = itemView.findViewById(R.id.iot_seven_days_storage_cycle_content);
        }
    }

    /**
     * Inner cards for one storage cycle, given by currentDay. Each bind reads the current tab's
     * goods and picks the USD or RMB list from showUSD at that moment.
     */
    class GoodsItemAdapter extends RecyclerView.Adapter<GoodsItemViewHolder>{

        private final int currentDay;
        public GoodsItemAdapter(int currentDay) {
            this.currentDay = currentDay;
        }

        @NonNull
        @Override
        public GoodsItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(CloudStorageCloudServiceActivity.this, R.layout.goods_item_layout_list,null);
            return new GoodsItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GoodsItemViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()){
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            // Payload bind only recomputes whether this card is the selected one.
            if (payloads.get(0).equals("showChoose")){
                Goods goods = goodsMap.get(currentType);
                if (goods != null){
                    Goods.GoodsItem data;
                    if (showUSD){
                        data = goods.getGoodsUSD().get(currentDay).get(position);
                    } else {
                        data = goods.getGoodsRMB().get(currentDay).get(position);
                    }
                    if (data == null){
                        return;
                    }
                    // Stamps the cycle onto the item; the pay dialog later uses it as loopDay to
                    // find the matching list in the other currency.
                    data.setLoopDay(currentDay);
                    holder.setChooseStatus(data.equals(chooseGoodsItem));
                }
            }

        }

        @Override
        public void onBindViewHolder(@NonNull GoodsItemViewHolder holder, int position) {
            Goods goods = goodsMap.get(currentType);
            if (goods != null){
                Goods.GoodsItem data;
                if (showUSD){
                    data = goods.getGoodsUSD().get(currentDay).get(position);
                } else {
                    data = goods.getGoodsRMB().get(currentDay).get(position);
                }
                if (data == null){
                    return;
                }
                data.setLoopDay(currentDay);

                holder.initView(data);
                holder.showTitle(data.getGoods());
                StringBuilder bottomDecString = new StringBuilder();
                // A first-free item shows a price of 0, the struck-through original price and the
                // free badge.
                if (data.isFirstFree()){
                    // 免费版本
                    holder.showPrice(data.getMoneyType(),0);
                    bottomDecString.append(getString(R.string.old_price)).append(holder.getMoneySymbol(data.getMoneyType()))
                            .append(holder.fmtPrice(data.getPrice()));
                    holder.bottomADTextView.setText(bottomDecString.toString());
                    holder.bottomADTextView.setTextColor(ContextCompat.getColor(CloudStorageCloudServiceActivity.this,R.color.color_6e4301));
                    holder.bottomADTextView.setBackgroundResource(R.drawable.goods_price_free);
                    // 设置成中划线
                    holder.bottomADTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.rightTopADTextView.setVisibility(View.VISIBLE);
                    holder.rightTopADTextView.setText(R.string.cloud_package_free);
                    holder.rightTopADTextView.setBackgroundResource(R.mipmap.tips_bg_1);
                    holder.rightTopADTextView.setTextColor(ContextCompat.getColor(CloudStorageCloudServiceActivity.this,R.color.color_6e4301));
                }else {
                    // 非免费套餐
                    holder.showPrice(data.getMoneyType(),data.getPrice());
                    // Paid items hide the corner badge and show an average daily price with the
                    // currency's display name.
                    holder.rightTopADTextView.setVisibility(View.GONE);
                    bottomDecString.append(getString(R.string.cloud_low));
                    KLog.d("debug service day activeDay = %s , loopDay = %d",data.getActiveDay(),data.getLoopDay());
                    bottomDecString.append(data.averagePrice()).append(holder.getMoneyName(data.getMoneyType()))
                            .append('/').append(getString(R.string.cloud_day));
                    holder.bottomADTextView.setText(bottomDecString.toString());
                    // 取消中划线
                    int flags= holder.bottomADTextView.getPaint().getFlags();
                    holder.bottomADTextView.getPaint().setFlags(flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

        }

        @Override
        public int getItemCount() {
            // The count is the smaller of the RMB and USD list sizes for this cycle, so every
            // index is valid in both currencies; with 4 RMB and 3 USD items, 3 cards show.
            Goods goods = goodsMap.get(currentType);
            if (goods != null){
                List<Goods.GoodsItem> rmb = goods.getGoodsRMB().get(currentDay);
                List<Goods.GoodsItem> usd = goods.getGoodsUSD().get(currentDay);
                return Math.min( rmb == null ? 0 : rmb.size(),
                        usd == null ? 0 : usd.size());
            }
            return 0;
        }
    }

    class GoodsItemViewHolder extends RecyclerView.ViewHolder{

        private View bgView;
        // 右上角标签
        private AppCompatTextView rightTopADTextView;
        // 商品名字
        private AppCompatTextView goodsItemTitleTextView;
        // 货币符号
        private TextView moneyTypeTextView;
        // 当前价格
        private TextView priceTextView;
        // 底部广告描述 原价、平均价格
        private AppCompatTextView bottomADTextView;

        public GoodsItemViewHolder(@NonNull View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.goods_item_bg);
            rightTopADTextView = itemView.findViewById(R.id.top_right_ad);
            goodsItemTitleTextView = itemView.findViewById(R.id.goods_title);
            moneyTypeTextView = itemView.findViewById(R.id.money_type);
            priceTextView = itemView.findViewById(R.id.price);
            bottomADTextView = itemView.findViewById(R.id.bottom_ad);
        }

        /**
         * The item is kept as the view's tag, so the click selects whatever item the recycled
         * holder currently shows. A click sends "showChoose" to every outer row, which forwards it
         * to each inner card to redraw its highlight.
         */
        public void initView(Goods.GoodsItem data) {
            bgView.setTag(data);
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null){
                        return;
                    }
                    if (!(v.getTag() instanceof Goods.GoodsItem)){
                        return;
                    }
                    chooseGoodsItem = (Goods.GoodsItem) v.getTag();
                    for (int i = 0; i<packageRecyclerView.getAdapter().getItemCount(); i++){
                        packageRecyclerView.getAdapter().notifyItemChanged(i,"showChoose");
                    }
                }
            });
            // 是否选中
            setChooseStatus(data.equals(chooseGoodsItem));
        }

        /**
         * Selected cards use the highlighted background and bottom style; others use the gray
         * style. The free branch of binding sets the same bottom style, which this call may
         * override.
         */
        public void setChooseStatus(boolean choose) {
            if (choose){
                bgView.setBackgroundResource(R.drawable.goods_item_choose);
                bottomADTextView.setTextColor(ContextCompat.getColor(CloudStorageCloudServiceActivity.this,R.color.color_6e4301));
                bottomADTextView.setBackgroundResource(R.drawable.goods_price_free);
            }else {
                bgView.setBackgroundResource(R.drawable.goods_item_unchoose);
                bottomADTextView.setTextColor(ContextCompat.getColor(CloudStorageCloudServiceActivity.this,R.color.color_666666));
                bottomADTextView.setBackgroundResource(R.drawable.goods_bottom_dec);
            }
        }

        // 展示标题
        public void showTitle(String title){
            // A null title is shown as empty text.
            if (title == null){
                title = "";
            }
            goodsItemTitleTextView.setText(title);
        }
        // 展示价格
        public void showPrice(int moneyType,double price){
            moneyTypeTextView.setText(getMoneySymbol(moneyType));
            priceTextView.setText(fmtPrice(price));
        }

        // 获取货币显示符号
        public String getMoneySymbol(int moneyType){
            Currency currency = Currency.getInstance(moneyType == 2 ? "CNY" : "USD");
            return currency.getSymbol(getDefaultLocal());
        }

        /**
         * Same currency mapping, returning the localised currency name used in the average price
         * text.
         */
        public String getMoneyName(int moneyType){
            Currency currency = Currency.getInstance(moneyType == 2 ? "CNY" : "USD");
            return currency.getDisplayName(getDefaultLocal());
        }

        // 格式化价格
        public String fmtPrice(double price){
            // Whole amounts print without decimals, so 30.0 becomes "30"; other amounts use the
            // double's own text, so 29.9 stays "29.9".
            if ((long) price == price){
                return String.format("%d",(long)price);
            }else {
                return String.format("%s",price);
            }
        }
    }

    /***
     *   设置状态栏部分
     */
    private void setStatusView() {
        // Sizes the placeholder view to the system status bar height so the gradient background
        // covers the area behind the status bar.
        statusViewInMain = findViewById(R.id.status_view_hint);
        int statusBarHeight = getStatusBarHeight();
        statusViewInMain.setBackgroundResource(R.drawable.cloud_storage_cloud_service_gradient_bg);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) statusViewInMain.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusViewInMain.setLayoutParams(layoutParams);
    }

    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; if it is not found, the id
        // is 0 and the height falls back to 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private boolean isIotDevice(){
        // Bit 0 of the device source marks an IoT device; for example source 3 is IoT and 2 is
        // not. This is false until deviceItem is found, so the adapters use the non-IoT layout
        // until then.
        return deviceItem != null && (deviceItem.deviceSource() & 1) > 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the shared factory to delete its CloudServiceViewModel when the page is destroyed.
        CustomViewModelFactory.getInstanceViewModel().deleteCloudServiceViewModel();
    }

    private Locale getDefaultLocal(){
        // The app-level locale from LanguageManager, used by isChina and the currency symbol and
        // name.
        return LanguageManager.getAppLocal();
    }

    private int dpToPx(int dp){
        // Converts through SizeUtil against this activity, and is used for the card width margins.
        return SizeUtil.dp2px(dp,this);
    }

}
