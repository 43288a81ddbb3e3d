/*
 * Shows the purchase history of cloud service records for one device, identified by a mark passed
 * in the launching intent. The device is looked up in two device lists observed from
 * DeviceListViewModel, and the first match triggers a first-page request of up to MAX_SIZE records
 * through CloudServiceViewModel. Results arrive through the cloud record LiveData, are merged into
 * cloudRecordList, sorted newest first and shown by the inner Adapter, with an empty icon when no
 * record is left. Scrolling the outer NestedScrollView to the bottom asks for further pages, but
 * only for devices whose source has its lowest bit set.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.ICloudRecord;
import com.talroria.appbaselib.settings.LanguageManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CloudStorageCloudServiceGoodsRecordActivity extends HsBaseActivity {

    /**
     * Launches the screen for the device whose deviceTagMark equals deviceMark; the mark is the
     * only input this activity reads from the intent.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, CloudStorageCloudServiceGoodsRecordActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    private static final String DEVICE_MARK_KEY = "device_mark";

    /**
     * Page size sent with every record request, both for the first page and for each further page.
     */
    private static final int MAX_SIZE = 20;
    /**
     * Stays an empty string when the intent has no mark extra.
     */
    private String deviceMark = "";
    private CloudServiceViewModel cloudServiceViewModel;
    private DeviceListViewModel deviceListViewModel;
    private RecyclerView recyclerView;
    /**
     * Null until one of the device list observers finds a match; once set it is never searched for
     * again, so later list updates do not restart the first request.
     */
    private DeviceItem deviceItem;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_cloud_service_goods_record);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.purchase_history);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }
        recyclerView = findViewById(R.id.goods_record_recyclerview);
        emptyView = findViewById(R.id.empty_icon_record);
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        // Rows are inflated without a parent, so RecyclerView gives them these default params;
        // returning MATCH_PARENT width makes each row span the list instead of the WRAP_CONTENT
        // default of LinearLayoutManager.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new Adapter());
        initViewModel();
        getNestedScrollView().setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int visibleItemCount;
            int totalItemCount;
            int pastVisiblesItems;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child holds the scrolled content, and its measured height minus the
                // viewport height is the largest scrollY. Example: content 2000 px and viewport
                // 800 px, so scrollY 1200 or more while moving down (scrollY > oldScrollY) counts
                // as reaching the bottom.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // True means no further page is pending; it is cleared before the request,
                        // so repeated scroll events at the bottom send only one request until the
                        // record observer sets it back.
                        if (isLoadMoreRunning) {
                            if (isIotDevice()) {
                                // Asks for more only when the last adapter position is on screen:
                                // first visible 15 plus 5 attached children against 20 items gives
                                // 20 >= 20.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    isLoadMoreRunning = false;
                                    showLoading();
                                    // false marks a follow-up page, in contrast with the true sent
                                    // by the device observers for the first page.
                                    cloudServiceViewModel.requestDeviceCloudServiceRecord(deviceItem, MAX_SIZE, false);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Also the replace-or-append switch for the record observer: true when the next result should
     * replace the list, false while a follow-up page is awaited.
     */
    private boolean isLoadMoreRunning = true;

    /**
     * Backing list for the Adapter; it is changed only in the record observer, which then calls
     * notifyDataSetChanged.
     */
    private final List<ICloudRecord> cloudRecordList = new ArrayList<>();

    /**
     * Tests the lowest bit of deviceSource: a source of 3 gives 3 & 1 = 1 and enables paging, 2
     * gives 0 and disables it. A null device also returns false.
     */
    private boolean isIotDevice() {
        return deviceItem != null && (deviceItem.deviceSource() & 1) > 0;
    }

    private void initViewModel() {
        cloudServiceViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(CloudServiceViewModel.class);
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        cloudServiceViewModel.getCloudRecordLiveData().observe(this, new Observer<List<ICloudRecord>>() {
            @Override
            public void onChanged(List<ICloudRecord> cloudRecords) {
                // The flag is read before being reset to true, so even a null result re-enables
                // paging and hides the loading view.
                boolean running = isLoadMoreRunning;
                isLoadMoreRunning = true;
                dismissLoading();
                if (cloudRecords != null) {
                    // A first page (flag true) replaces the list; a follow-up page (flag false) is
                    // appended, and the merged list is then re-sorted as a whole.
                    if (running) {
                        cloudRecordList.clear();
                    }
                    cloudRecordList.addAll(cloudRecords);
                    Collections.sort(cloudRecordList, new Comparator<ICloudRecord>() {
                        @Override
                        public int compare(ICloudRecord o1, ICloudRecord o2) {
                            // Negating Long.compare sorts by packageTime in descending order, so
                            // the newest purchase comes first; equal times compare as 0.
                            return Long.compare(o1.packageTime(), o2.packageTime()) * -1;
                        }
                    });
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                        // The empty icon is animated only when its state changes, so repeated
                        // empty or non-empty results do not replay the animation.
                        if (cloudRecordList.size() == 0) {
                            if (emptyView.getVisibility() != View.VISIBLE) {
                                animationShowView(emptyView);
                            }
                        } else {
                            if (emptyView.getVisibility() == View.VISIBLE) {
                                animationDismissView(emptyView);
                            }
                        }
                    }
                }
            }
        });

        // Both device list observers run the same search; whichever list first contains the mark
        // sets deviceItem, and after that the null check makes every later update do nothing.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null) {
                    return;
                }
                if (deviceItem == null) {
                    // Stop at the first device or child device whose mark matches
                    search:
                    for (DeviceItem deviceItem : deviceItems) {
                        if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                            CloudStorageCloudServiceGoodsRecordActivity.this.deviceItem = deviceItem;
                            break;
                        } else {
                            if (deviceItem.getChildList() != null) {
                                for (DeviceItem childDevice : deviceItem.getChildList()) {
                                    if (TextUtils.equals(deviceMark, childDevice.deviceTagMark())) {
                                        CloudStorageCloudServiceGoodsRecordActivity.this.deviceItem = childDevice;
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                    // Outside the loop the name refers to the field again, so the first-page
                    // request is sent only when a match was found; with no match the screen waits
                    // for the next list update.
                    if (deviceItem != null) {
                        showLoading();
                        cloudServiceViewModel.requestDeviceCloudServiceRecord(deviceItem, MAX_SIZE, true);
                    }
                }
            }
        });

        // Mirrors the observer above over the IoT device list, so a device present in either list
        // can be resolved.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null) {
                    return;
                }
                if (deviceItem == null) {
                    // Stop at the first device or child device whose mark matches
                    search:
                    for (DeviceItem deviceItem : deviceItems) {
                        if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                            CloudStorageCloudServiceGoodsRecordActivity.this.deviceItem = deviceItem;
                            break;
                        } else {
                            if (deviceItem.getChildList() != null) {
                                for (DeviceItem childDevice : deviceItem.getChildList()) {
                                    if (TextUtils.equals(deviceMark, childDevice.deviceTagMark())) {
                                        CloudStorageCloudServiceGoodsRecordActivity.this.deviceItem = childDevice;
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                    if (deviceItem != null) {
                        showLoading();
                        cloudServiceViewModel.requestDeviceCloudServiceRecord(deviceItem, MAX_SIZE, true);
                    }
                }
            }
        });
    }

    /**
     * Whole amounts print without decimals, and others use Double's own text: 12.0 gives "12",
     * 12.5 gives "12.5".
     */
    public String fmtPrice(double price) {
        if (price == (long) price)
            return String.format("%d", (long) price);
        else
            return String.format("%s", price);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView timeTextView;
        TextView priceTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title);
            timeTextView = itemView.findViewById(R.id.time);
            priceTextView = itemView.findViewById(R.id.price);
        }
    }


    /**
     * Binds each position of cloudRecordList to one row, so the list should only change right
     * before notifyDataSetChanged.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(CloudStorageCloudServiceGoodsRecordActivity.this, R.layout.cloud_record_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ICloudRecord item = cloudRecordList.get(position);
            holder.titleTextView.setText(item.description());
            // A currencyType of 2 selects CNY and any other value selects USD; the symbol is then
            // localised with the system locale and placed before the formatted price.
            Currency currency = Currency.getInstance(item.currencyType() == 2 ? "CNY" : "USD");
            holder.priceTextView.setText(currency.getSymbol(getDefaultLocal()) + fmtPrice(item.price()));
            // packageTime is read as epoch milliseconds and formatted in the default locale's
            // date-time style.
            holder.timeTextView.setText(DateFormat.getDateTimeInstance().format(new Date(item.packageTime())));
        }

        @Override
        public int getItemCount() {
            return cloudRecordList.size();
        }
    }

    /**
     * System locale from LanguageManager, used only for the currency symbol.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getSystemLocale();
    }
}
