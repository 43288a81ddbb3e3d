/*
 * Shows the cloud-service device list on the home screen, built from three view-model feeds: bound
 * devices of two kinds, plus device groups. Each feed's observer adds its filtered rows and sets a
 * bit in deviceLoadStatus. Once all three bits are set, the loading indicator is hidden and either
 * the list or the empty layout is shown. Tapping a row opens the cloud video screen, opens the
 * service tips dialog, or expands and collapses groups and devices, which rebuilds the row list
 * and applies it through DiffUtil. Every resume after the first reloads all feeds.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.CloudServiceTipsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.CloudServiceCloudVideoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.CloudStorageCloudServiceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeCloudFragment extends HsBaseFragment {
    /**
     * View-type codes returned by the two type lookups and matched in listAction; DEFAULT_ITEM
     * covers any row that is not a DeviceItem.
     */
    private static final int DEFAULT_ITEM = 1;
    private static final int SHOW_GROUP = 0x02;
    private static final int SHOW_DEVICE = 0x03;
    private static final int SHOW_CHANNEL = 0x04;

    // Bit set of the data sources that have finished loading
    private int deviceLoadStatus = 0;

    /**
     * One bit per data source. Only the two bound-device bits and DEVICE_LOAD_DEV_BIND_GROUP are
     * ever set, by the observers through addData.
     */
    static final int DEVICE_LOAD_LOCAL_DIRECT = 0x02;
    static final int DEVICE_LOAD_LOCAL_SN_DEV = 0x04;
    static final int DEVICE_LOAD_LOCAL_FAVORITE = 0x08;
    static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0x10;
    static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0x20;
    static final int DEVICE_LOAD_IOT_BIND_GROUP = 0x40;
    static final int DEVICE_LOAD_DEV_BIND_GROUP = 0x80;

    private static final int CHECK_BTV_LOADED = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_LOCAL_FAVORITE | DEVICE_LOAD_LOCAL_SN_DEV | DEVICE_LOAD_LOCAL_DIRECT;
    private static final int CHECK_IOT_LOADED = DEVICE_LOAD_IOT_BIND_GROUP | DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_LOCAL_FAVORITE | DEVICE_LOAD_LOCAL_SN_DEV | DEVICE_LOAD_LOCAL_DIRECT;
    /**
     * Completion mask 0x10|0x20|0x80 = 0xB0. isDeviceLoadEnd requires the status to equal it
     * exactly, so all three observers must have reported.
     */
    private static final int CHECK_ALL_LOADED = DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_DEV_BIND_GROUP;


    private CustomTitleView customTitleView;
    private View smartCloudStorageLayout;
    private RecyclerView deviceRecyclerView;
    private FrameLayout deviceRecyclerViewLayout;
    private NestedScrollView nestedScrollView;
    private DeviceListAdapter deviceAdapter;

    /**
     * Expanded state per row object, 1 for expanded and 0 for collapsed. A missing key counts as
     * collapsed.
     */
    private final Map<Object, Integer> expandMap = new HashMap<>();
    /**
     * Rows backing the adapter, in display order. The observers, listAction and updateExpandData
     * all write to it, and the adapter reads it by position.
     */
    private final List<Object> deviceDataList = new ArrayList<>();
    /**
     * Latest group list, replaced on every group emission and searched by getGroupName.
     */
    private final List<DeviceGroup> deviceGroupList = new ArrayList<>();
    private final List<DeviceItem> queryDeviceList = new ArrayList<>();
    private HomeActionViewModel homeActionViewModel;
    private DeviceListViewModel deviceListViewModel;
    /**
     * Lets onResume skip the refresh on the first resume, because onViewCreated has already
     * started loading.
     */
    private boolean isFirst = true;
    private CloudServiceTipsDialogFragment cloudServiceTipsDialogFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without a parent, so it is not attached here; the fragment
        // machinery adds the returned view.
        View view = inflater.inflate(R.layout.activity_cloud_service_device, null);
        deviceRecyclerViewLayout = view.findViewById(R.id.device_recyclerView_layout);
        nestedScrollView = view.findViewById(R.id.scroll_view);
        customTitleView = view.findViewById(R.id.custom_title_view);
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only forwards action code 0 to the activity-scoped
                // HomeActionViewModel, so handling it is left to the activity.
                homeActionViewModel.action(0);
            }
        });
        // Starts the title bar fully transparent, matching the scrollY <= 0 state of the scroll
        // listener below.
        customTitleView.getRootView().getBackground().setAlpha(0);
        smartCloudStorageLayout = view.findViewById(R.id.smart_cloud_storage_layout);
        deviceRecyclerView = view.findViewById(R.id.device_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        deviceRecyclerView.setLayoutManager(layoutManager);
        deviceAdapter = new DeviceListAdapter();
        deviceRecyclerView.setAdapter(deviceAdapter);
        // Fade the title bar in while scrolling towards the device list
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The fade ends 45dp above the list's top edge. Example: list top 545px at density
                // 3 gives 545 - 135 = 410px.
                int deviceLayoutTop = deviceRecyclerViewLayout.getTop() - dpToPx(45);
                if (scrollY <= 0) {
                    customTitleView.setTitleContent("");
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));
                    customTitleView.getRootView().getBackground().setAlpha(0);
                } else if ((scrollY > 0) && (scrollY < deviceLayoutTop)) {
                    customTitleView.setTitleContent(R.string.cloud_services);
                    customTitleView.getRootView().setBackgroundColor(Color.parseColor("#DDECFF"));
                    // Linear fade by scroll progress. With deviceLayoutTop 410 and scrollY 205,
                    // alpha is 0.5, so the background alpha is (int)(0.5 * 255) = 127 and the
                    // title text alpha is 0.5.
                    float alpha = 1.0f * scrollY / deviceLayoutTop * 1.0f;
                    customTitleView.getRootView().getBackground().setAlpha((int) (alpha * 255));
                    customTitleView.getTitleContentTextView().setAlpha(alpha);
                } else {
                    // At or beyond the threshold the bar is fully opaque; the title text was
                    // already set in the middle branch.
                    customTitleView.getTitleContentTextView().setAlpha(1f);
                    customTitleView.getRootView().getBackground().setAlpha(255);
                }
            }
        });
        return view;
    }

    private int dpToPx(int dp) {
        return SizeUtil.dp2px(dp, getContext());
    }

    // Keeps only devices outside group "1" whose cloud permission attribute is "1"
    private void removeShareDevice(List<DeviceItem> deviceItems) {
        // Changes the list in place through its iterator, so callers see the filtered list. A null
        // list is ignored and null entries are kept.
        if (deviceItems != null) {
            for (Iterator<DeviceItem> iterator = deviceItems.iterator(); iterator.hasNext(); ) {
                DeviceItem item = iterator.next();
                if (item == null) {
                    continue;
                }
                try {
                    // Devices in group "1" are dropped before their permission attribute is read.
                    if (TextUtils.equals(item.groupId(), "1")) {
                        iterator.remove();
                        continue;
                    }
                    String cloudPromissionSet = item.queryDeviceAttr(10);
                    if (!TextUtils.equals(cloudPromissionSet, "1")) {
                        iterator.remove();
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both view models are scoped to the activity, so their data is shared with other
        // fragments of the same activity.
        homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        deviceListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceListViewModel.getBtvDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null) {
                    // If this feed's bit is already set, a repeated emission adds no rows but
                    // still calls addData. Because requestUpdateDeviceList clears the bit before
                    // each load, only the first emission per load adds rows.
                    if ((deviceLoadStatus & DEVICE_LOAD_BTV_BIND_DEVICE) == 0) {
                        removeShareDevice(deviceItems);
                        deviceDataList.addAll(deviceItems);
                    }
                }
                // Called even for a null list, so a failed feed still counts as loaded and loading
                // can finish.
                addData(DEVICE_LOAD_BTV_BIND_DEVICE);
            }
        });
        deviceListViewModel.getIotDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null) {
                    if ((deviceLoadStatus & DEVICE_LOAD_IOT_BIND_DEVICE) == 0) {
                        removeShareDevice(deviceItems);
                        deviceDataList.addAll(deviceItems);
                    }
                }
                addData(DEVICE_LOAD_IOT_BIND_DEVICE);
            }
        });
        deviceListViewModel.getGroupLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> groupList) {
                // Clearing first means a null emission leaves the group list empty rather than
                // stale, and the bit is still set.
                deviceGroupList.clear();
                if (groupList == null) {
                    addData(DEVICE_LOAD_DEV_BIND_GROUP);
                    return;
                }
                deviceGroupList.addAll(groupList);
                addData(DEVICE_LOAD_DEV_BIND_GROUP);
            }
        });
        // Must run after the observers are registered, so the results of its requests reach them.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirst) {
            // Runs on every resume except the first, e.g. after returning from the cloud video or
            // purchase screens, so service status is reloaded.
            refresh();
        }
        isFirst = false;
    }

    private void toCloudService(DeviceItem deviceItem) {
        // The dialog and its listener are created once and reused. Later calls only update its
        // data before showing it again.
        if (cloudServiceTipsDialogFragment == null) {
            cloudServiceTipsDialogFragment = new CloudServiceTipsDialogFragment();
            cloudServiceTipsDialogFragment.setListener(new CloudServiceTipsDialogFragment.CloudServiceTipsListener() {
                @Override
                public void onClickServiceUrl() {
                    // The argument is passed on to WebActivity as it stands.
                    WebActivity.start(requireContext(), 79);
                }

                @Override
                public void onConfirm(String tag) {
                    CloudStorageCloudServiceActivity.start(requireContext(), tag);
                }
            });
        }
        if (deviceItem != null) {
            // Only a non-null device updates the dialog; with null it shows whatever data it was
            // last given.
            cloudServiceTipsDialogFragment.setData(deviceItem.deviceTagMark());
            // The BTV tips flag is true when bit 0 of the device source is clear, e.g. source 2
            // gives true and source 3 gives false.
            cloudServiceTipsDialogFragment.setBtvTips((deviceItem.deviceSource() & 1) == 0);
        }
        cloudServiceTipsDialogFragment.show(getChildFragmentManager(), "cloud_service_tips");
    }

    // Toggles the expanded state of a group or device and inserts or removes its children
    private void listAction(Object data) {
        // actionType is the state before this tap. The map is flipped at once, so 0 becomes 1
        // (expand) and 1 becomes 0 (collapse).
        int actionType = expandMap.containsKey(data) ? expandMap.get(data) : 0;
        expandMap.put(data, actionType == 0 ? 1 : 0);
        // True when the row was expanded, so the branches below collapse it.
        boolean isExpand = actionType != 0;
        // The position is looked up before any change, and expanded children are inserted right
        // after it.
        int type = getTypeFormObjectData(data);
        int position = getPositionByData(data);
        List<Object> tempList;
        switch (type) {
            case DEFAULT_ITEM:
            case SHOW_CHANNEL:
                break;
            case SHOW_GROUP:
                DeviceGroup deviceGroup = (DeviceGroup) data;
                tempList = new ArrayList<>();
                tempList.addAll(deviceDataList);
                if (isExpand) {
                    // Collapsing a group removes every DeviceItem with the group's id, wherever it
                    // sits, and resets any expanded child to 0.
                    for (Iterator<Object> iterator = tempList.iterator(); iterator.hasNext(); ) {
                        Object object = iterator.next();
                        if (object instanceof DeviceItem) {
                            if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) object).groupId())) {
                                iterator.remove();
                                if (expandMap.containsKey(object)) {
                                    expandMap.put(object, 0);
                                }
                            }
                        }
                    }
                } else {
                    // Children come fresh from the view model on each expand. An empty or null
                    // result returns before the list changes.
                    List<DeviceItem> tempDeviceList = deviceListViewModel.queryGroupDevice(deviceGroup.getGroupId());
                    if (tempDeviceList == null || tempDeviceList.isEmpty()) {
                        return;
                    }
                    tempList.addAll(position + 1, tempDeviceList);
                }
                updateExpandData(tempList);
                break;
            case SHOW_DEVICE:
                DeviceItem deviceItem = (DeviceItem) data;
                // Odd device types, which include type 1, are not expanded here.
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    return;
                }
                tempList = new ArrayList<>();
                tempList.addAll(deviceDataList);
                if (isExpand) {
                    for (Iterator<Object> iterator = tempList.iterator(); iterator.hasNext(); ) {
                        Object object = iterator.next();
                        if (object instanceof DeviceItem) {
                            if (object != deviceItem) {
                                // Collapsing a device removes every other row whose serial number
                                // contains this device's serial. Rows whose serials only embed it
                                // as a substring are removed too.
                                if (((DeviceItem) object).getSerialNumber().contains(deviceItem.getSerialNumber())) {
                                    iterator.remove();
                                    if (expandMap.containsKey(object)) {
                                        expandMap.put(object, 0);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Channel rows come from the device's own child list, placed right after the
                    // device.
                    List<?> channelDeviceList = deviceItem.getChildList();
                    if (channelDeviceList == null || channelDeviceList.isEmpty()) {
                        return;
                    }
                    tempList.addAll(position + 1, channelDeviceList);
                }
                updateExpandData(tempList);
                break;
        }
    }

    private void updateExpandData(List<Object> newListData) {
        updateExpandData(newListData, false);
    }

    private void updateExpandData(List<Object> newListData, boolean updateAll) {
        // The old rows are copied because deviceDataList is overwritten next and the DiffUtil
        // callback compares the two lists.
        final List<Object> oldListData = new ArrayList<>();
        oldListData.addAll(deviceDataList);
        deviceDataList.clear();
        deviceDataList.addAll(newListData);
        DiffUtil
                .calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return oldListData.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return deviceDataList.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // Rows match only when they are the same object, so inserted or removed
                        // children are found by identity.
                        return oldListData.get(oldItemPosition) == deviceDataList.get(newItemPosition);
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        // With updateAll, every matched row is reported as changed, so it is
                        // rebound even when it is the same object.
                        if (updateAll) {
                            return false;
                        }
                        return oldListData.get(oldItemPosition) == deviceDataList.get(newItemPosition);
                    }
                })
                .dispatchUpdatesTo(deviceAdapter);
    }

    class DeviceListAdapter extends RecyclerView.Adapter<DeviceItemViewHolder> {

        @Override
        public DeviceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // One layout serves every view type, and it is inflated without a parent.
            View itemView = View.inflate(requireContext(), R.layout.item_cloud_service_device, null);
            return new DeviceItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceItemViewHolder holder, int position) {
            Object object = deviceDataList.get(position);
            // The bound object is stored as the tag so expandOnClickListener can read it back from
            // the clicked view.
            holder.itemView.setTag(object);
            // The cast assumes every row is a DeviceItem.
            holder.setData((DeviceItem) object);
        }

        @Override
        public int getItemCount() {
            return deviceDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type code only makes RecyclerView keep separate pools per type;
            // onCreateViewHolder ignores it.
            return getTypeFormPosition(position);
        }
    }

    class DeviceItemViewHolder extends RecyclerView.ViewHolder {

        ImageView deviceImageView;
        TextView deviceNameTextView;
        TextView deviceServiceStatusTextView;
        private View shopCarView;

        public DeviceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceImageView = itemView.findViewById(R.id.device_img);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            deviceServiceStatusTextView = itemView.findViewById(R.id.service_status);
            shopCarView = itemView.findViewById(R.id.shop_car);
            // The row and the cart button share one listener, which tells them apart by view id.
            itemView.setOnClickListener(expandOnClickListener);
            shopCarView.setOnClickListener(expandOnClickListener);
        }

        public void setData(DeviceItem deviceItem) {
            // The cart button carries its own copy of the device, since its clicks do not go
            // through the row's tag.
            shopCarView.setTag(deviceItem);
            boolean isBtv = false;
            int deviceType = deviceItem.getDeviceType();
            // Odd types other than 1 count as BTV. Type 3 is BTV, type 1 is not, and even types
            // are never BTV.
            if ((deviceType&1)>0&&deviceType!=1){
                isBtv=true;
            }
            if (isBtv) {
                itemView.setBackgroundResource(R.color.homeUserBackground);
            } else {
                itemView.setBackgroundResource(R.drawable.click_ripple);
            }
            // Icon levels: type 1 gives 1, BTV gives 3, and others give 2. Example: type 2 with
            // attribute 12 equal to "2" becomes 4.
            int iconLevel = deviceType == 1 ? 1 : (isBtv ? 3 : 2);
            boolean is4g = TextUtils.equals(deviceItem.queryDeviceAttr(12), "2");
            if (iconLevel == 2 && is4g) {
                iconLevel = 4;
            }
            deviceImageView.setImageLevel(iconLevel);
            // Only level 2 rows hide the cart button and the status label, since they return early
            // below.
            shopCarView.setVisibility(iconLevel == 2 ? View.GONE : View.VISIBLE);
            deviceNameTextView.setText(deviceItem.deviceName());
            if (iconLevel == 2) {
                deviceServiceStatusTextView.setVisibility(View.GONE);
                return;
            }
            deviceServiceStatusTextView.setVisibility(View.VISIBLE);
            String serviceStatus = deviceItem.queryDeviceAttr(5);

            // An empty or "0" status means no service, "1" active and "2" inactive. Only "1" uses
            // the neutral colour and background.
            if (TextUtils.isEmpty(serviceStatus) || TextUtils.equals("0", serviceStatus)) {
                deviceServiceStatusTextView.setText(R.string.service_none);
                deviceServiceStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
                deviceServiceStatusTextView.setBackgroundResource(R.drawable.service_status_bg1);
            } else if (TextUtils.equals("1", serviceStatus)) {
                deviceServiceStatusTextView.setText(R.string.service_active);
                deviceServiceStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_516696));
                deviceServiceStatusTextView.setBackgroundResource(R.drawable.service_status_bg2);
            } else if (TextUtils.equals("2", serviceStatus)) {
                deviceServiceStatusTextView.setText(R.string.service_inactive);
                deviceServiceStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
                deviceServiceStatusTextView.setBackgroundResource(R.drawable.service_status_bg1);
            }
        }

        /**
         * Returns the first group whose id matches, or "" when none does or the list is empty.
         */
        private String getGroupName(String groupId) {
            for (DeviceGroup deviceGroup : deviceGroupList) {
                if (TextUtils.equals(deviceGroup.getGroupId(), groupId)) {
                    return deviceGroup.getGroupName();
                }
            }
            return "";
        }
    }

    private View.OnClickListener expandOnClickListener = (v) -> {
        Object data = v.getTag();
        if (data instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) data;
            // Any odd type, type 1 included, takes the service path. Other taps fall through to
            // expand or collapse.
            boolean isDevice = (deviceItem.getDeviceType() & 0x01) > 0;
            if (isDevice) {
                String cloudStatus = deviceItem.queryDeviceAttr(5);
                boolean hasService = TextUtils.equals("1", cloudStatus) ||
                        TextUtils.equals("2", cloudStatus);
                // Tapping a row that already has a service opens the cloud videos. The cart button
                // always opens the tips dialog, whatever the status.
                if (hasService && (v.getId() != R.id.shop_car)) {
                    CloudServiceCloudVideoActivity.start(requireContext(), deviceItem.deviceTagMark());
                    return;
                }
                toCloudService(deviceItem);
                return;
            }
        }
        // Groups, non-DeviceItem tags and even-typed devices are toggled here.
        listAction(data);
    };

    /**
     * Compares by identity and keeps the last match. A missing object yields 0, so its children
     * would go after row 0.
     */
    private int getPositionByData(Object data) {
        int result = 0;
        for (int i = 0; i < deviceDataList.size(); i++) {
            if (data == deviceDataList.get(i)) {
                result = i;
            }
        }
        return result;
    }


    private int getTypeFormPosition(int position) {
        // An out-of-range position returns 0, which is none of the type constants.
        if (position >= deviceDataList.size()) {
            return 0;
        }
        Object temp = deviceDataList.get(position);
        if (temp instanceof DeviceItem) {
            int value = ((DeviceItem) temp).getDeviceType();
            if (value == 1) {
                return SHOW_DEVICE;
            }
            // Type 1 maps to SHOW_DEVICE before the odd check. Other odd types map to SHOW_CHANNEL
            // and even types to SHOW_DEVICE.
            return (value & 1) != 0
                    ? SHOW_CHANNEL
                    : SHOW_DEVICE;
        } else {
            return DEFAULT_ITEM;
        }
    }

    /**
     * Same mapping as getTypeFormPosition but from the object, so listAction works on objects not
     * in the list.
     */
    private int getTypeFormObjectData(Object o) {
        if (o instanceof DeviceItem) {
            int value = ((DeviceItem) o).getDeviceType();
            if (value == 1) {
                return SHOW_DEVICE;
            }
            return (value & 1) != 0
                    ? SHOW_CHANNEL
                    : SHOW_DEVICE;
        }
        return DEFAULT_ITEM;
    }


    private void loadData() {
        // Requests data only while the list is empty, so a new view on a fragment that still holds
        // rows does not load again.
        if (deviceDataList.size() == 0) {
            showLoading();
            // Clears the two bound-device bits before the requests go out, so each new emission
            // adds its rows again.
            requestUpdateDeviceList();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }


    private void refresh() {
        // Skipped while loading is showing, so two reloads never run at once.
        if (!isLoadingShowing()) {
            deviceDataList.clear();
            // The adapter is told at once so the old rows disappear before the new ones arrive.
            deviceAdapter.notifyDataSetChanged();
            showLoading();
            // Set before the requests, so addData cannot dismiss the indicator early. It stays
            // visible at least until the delayed task runs.
            waitRefresh = true;
            requestUpdateDeviceList();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
            // Keep the loading indicator visible for at least five seconds
            customTitleView.postDelayed(() -> {
                waitRefresh = false;
                dismissLoading();
            }, 5000);
        }
    }

    private boolean waitRefresh = false;

    @Override
    public void dismissLoading() {
        // While a refresh holds the indicator, dismissals are ignored; the delayed task in refresh
        // clears the flag and dismisses it.
        if (waitRefresh) {
            return;
        }
        waitRefresh = false;
        super.dismissLoading();
    }

    private void addData(int status) {
        addStatus(status);
        // Each observer call rechecks completion, so the last of the three feeds triggers the full
        // redraw and the empty-layout choice.
        if (isDeviceLoadEnd()) {
            dismissLoading();
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
            // The empty layout and the list swap visibility: with zero rows only the empty layout
            // shows.
            smartCloudStorageLayout.setVisibility(deviceDataList.size() == 0 ? View.VISIBLE : View.GONE);
            deviceRecyclerView.setVisibility(deviceDataList.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }


    private boolean isDeviceLoadEnd() {
        // An exact match is required, so a status with extra bits would never count as complete.
        return deviceLoadStatus == CHECK_ALL_LOADED;
    }

    void requestUpdateDeviceList() {
        // The group bit is kept, so after a refresh only the two device feeds must report again;
        // the status stays at 0x80 until both arrive.
        deviceLoadStatus = deviceLoadStatus & (~DEVICE_LOAD_BTV_BIND_DEVICE & ~DEVICE_LOAD_IOT_BIND_DEVICE &
                ~DEVICE_LOAD_IOT_BIND_GROUP);
    }


    private void addStatus(int addStatus) {
        // Both branches give the same result as OR-ing the bit into the status, e.g. 0x80 | 0x10 =
        // 0x90.
        if (deviceLoadStatus == 0) {
            deviceLoadStatus = addStatus;
            return;
        }
        deviceLoadStatus |= addStatus;
    }
}
