/*
 * Shows the users a device has been shared with, and lets them be selected and deleted in an edit
 * mode. The device is named by a mark string from the start intent. Both device-list observers
 * search top-level and child devices for that mark, and the first match starts the share-user
 * request. The share-user observer refills the list that the adapter reads and resizes the
 * selection helper. The delete observer reloads that list after a successful delete. Selection
 * state lives in chooseUtils, keyed by list position, and is shared by the title actions, the
 * select-all button, row clicks and row binding.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IShareUser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DeviceShareRecordsActivity extends HsBaseActivity {

    private RecyclerView deviceShareRecyclerview;
    private DeviceListViewModel deviceListViewModel;

    private View selectLayout;
    private AppCompatTextView selectView;

    private AppCompatTextView deleteView;

    /**
     * True while in selection mode. The adapter reads it on every bind to show or hide the choose
     * icon, so each change must be followed by a full refresh, as editableChange does.
     */
    private boolean mEditable = false;
    private DeviceShareViewModel deviceShareViewModel;
    private DeviceShareRecordsAdapter deviceShareRecordsAdapter;
    /**
     * Read by the adapter and indexed by the positions stored in chooseUtils. It is refilled in
     * place with clear and addAll rather than replaced, so the adapter keeps seeing the same list.
     */
    private final List<IShareUser> deviceShareRecordsList = new ArrayList<>();
    /**
     * Stays null until a device list holds an entry whose mark matches. Once set, later
     * device-list emissions are ignored, and delete results are dropped while it is still null.
     */
    private DeviceItem deviceItem;
    private static final String DEVICE_MARK_KEY = "device_mark";
    private String deviceMark = "";
    private ChooseUtils chooseUtils = new ChooseUtils();

    /**
     * The mark passed here is the only way the screen learns which device's shares to load.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, DeviceShareRecordsActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        setSupportSpringScroll(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_records);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(getString(R.string.share_record));
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.finish);
        getCustomTitleView().setRightPlayDevice(ContextCompat.getDrawable(this, R.mipmap.manage_share_edit));
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        // initData runs before initView, yet its observers use the adapter that initView creates.
        // This works because LiveData delivers values to an observer only once its owner is at
        // least started, which is after onCreate returns.
        initData();
        initView();

        // When every row is chosen, the button offers select_null; otherwise it offers select_all.
        chooseUtils.setListener(new ChooseUtils.ChooseChangedListener() {
            @Override
            public void onAllChoose(boolean isAll) {
                selectView.setText(isAll ? R.string.select_null : R.string.select_all);

            }

            @Override
            public void onChooseChanged() {

            }
        });
        // The edit icon and the finish text both toggle the mode, and editableChange keeps exactly
        // one of them visible.
        getCustomTitleView().getRightPlayDevice().setOnClickListener(v -> editableChange());
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(v -> editableChange());

    }

    /**
     * Flips the mode, swaps which title control is shown, and shows or hides the select bar. It
     * clears all choices in both directions, so entering edit mode always starts with nothing
     * chosen, then rebinds every row.
     */
    private void editableChange() {
        mEditable = !mEditable;
        if (mEditable) {
            getCustomTitleView().getRightPlayDevice().setVisibility(View.GONE);
            getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
        } else {
            getCustomTitleView().getRightPlayDevice().setVisibility(View.VISIBLE);
            getCustomTitleView().getTitleRightContentTextView().setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
        }
        chooseUtils.clearChoose();
        deviceShareRecordsAdapter.notifyDataSetChanged();
    }

    private void initView() {
        deviceShareRecyclerview = findViewById(R.id.device_share_recyclerview);
        selectLayout = findViewById(R.id.select_layout);
        selectView = findViewById(R.id.select_all);
        deleteView = findViewById(R.id.delete);
        deviceShareRecordsAdapter = new DeviceShareRecordsAdapter(this);
        // Rows are inflated without a parent, so they arrive with no layout params and
        // RecyclerView asks for defaults. This override makes them full width instead of the
        // WRAP_CONTENT width the base manager would give.
        deviceShareRecyclerview.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        });
        deviceShareRecyclerview.setAdapter(deviceShareRecordsAdapter);
        // Toggles between all and none, then rebinds every row so each choose icon matches.
        selectView.setOnClickListener(v -> {
            if (chooseUtils.isAllChoose()) {
                chooseUtils.clearChoose();
            } else {
                chooseUtils.toChooseAll();
            }

            deviceShareRecordsAdapter.notifyDataSetChanged();
        });
        // Maps each chosen position to its user. For example, positions {0, 2} in a three-user
        // list give the first and third users. With nothing chosen it does nothing. Otherwise the
        // loading indicator stays up until the delete observer dismisses it.
        deleteView.setOnClickListener(v -> {
            List<IShareUser> deleteList = new ArrayList<>();
            Iterator<Integer> iterator = chooseUtils.getChoosePosition().iterator();
            while (iterator.hasNext()) {
                int position = iterator.next();
                deleteList.add(deviceShareRecordsList.get(position));
            }
            if (deleteList.size() > 0) {
                showLoading();
                deviceShareViewModel.deleteShare(deleteList, deviceItem);
            }
        });
    }

    private void initData() {

        deviceShareViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceShareViewModel.class);
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, deviceList -> {
            if (null != deviceList) {
                if (deviceItem == null) { // 未设置Detail显示任何设备，获取当前设备 刷新
                    // The label lets a match in a child list stop the outer loop as well. Without
                    // it, the search would go on through later top-level items, and a later match
                    // could replace the device. A top-level match needs only a plain break, since
                    // the outer loop is the innermost one there.
                    searchLoop:
                    for (DeviceItem mDeviceItem : deviceList) {
                        if (TextUtils.equals(deviceMark, mDeviceItem.deviceTagMark())) {
                            deviceItem = mDeviceItem;
                            break;
                        }
                        if (null == mDeviceItem.getChildList()) {
                            continue;
                        }
                        for (DeviceItem subItem : mDeviceItem.getChildList()) {
                            if (TextUtils.equals(deviceMark, subItem.deviceTagMark())) {
                                deviceItem = subItem;
                                break searchLoop;
                            }
                        }
                    }
                    // The request is skipped when the share-user LiveData already holds a value.
                    if (deviceItem != null && deviceShareViewModel.getShareUser().getValue() == null) {
                        showLoading();
                        deviceShareViewModel.getShareUserList(deviceItem);
                    }
                }
            }
        });
        // Same search as the observer above, run on the second device list. Whichever list yields
        // a match first sets deviceItem, and the other observer then does nothing.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, deviceList -> {
            if (null != deviceList) {
                if (deviceItem == null) { // 未设置Detail显示任何设备，获取当前设备 刷新
                    searchLoop:
                    for (DeviceItem mDeviceItem : deviceList) {
                        if (TextUtils.equals(deviceMark, mDeviceItem.deviceTagMark())) {
                            deviceItem = mDeviceItem;
                            break;
                        }
                        if (null == mDeviceItem.getChildList()) {
                            continue;
                        }
                        for (DeviceItem subItem : mDeviceItem.getChildList()) {
                            if (TextUtils.equals(deviceMark, subItem.deviceTagMark())) {
                                deviceItem = subItem;
                                break searchLoop;
                            }
                        }
                    }
                    if (deviceItem != null && deviceShareViewModel.getShareUser().getValue() == null) {
                        showLoading();
                        deviceShareViewModel.getShareUserList(deviceItem);
                    }
                }
            }
        });
        // Loading is dismissed on every emission, including null. A null keeps the current rows.
        // The max length is set after the refill, so select-all counts against the new size.
        deviceShareViewModel.getShareUser().observe(this, deviceShareRecordsInfoList -> {
            dismissLoading();
            if (null == deviceShareRecordsInfoList) {
                return;
            }
            deviceShareRecordsList.clear();
            deviceShareRecordsList.addAll(deviceShareRecordsInfoList);
            deviceShareRecordsAdapter.notifyDataSetChanged();
            chooseUtils.setMaxLength(deviceShareRecordsList.size());
        });
        // On true, the old positions would point into the list about to be replaced, so choices
        // are cleared before the reload. The loading indicator then stays up until the share-user
        // observer dismisses it. On false or null, the indicator is simply dismissed.
        deviceShareViewModel.getDeleteShareLiveData().observe(this, aBoolean -> {
            if (deviceItem == null) return;
            if (aBoolean == null) {
                dismissLoading();
                return;
            }
            if (aBoolean) {
                chooseUtils.clearChoose();
                deviceShareViewModel.getShareUserList(deviceItem);
            } else {
                dismissLoading();
            }
        });
    }

    /**
     * On API 24 and later this reads the first locale of the system configuration. Earlier
     * versions fall back to the JVM default locale.
     */
    private static Locale getSystemLocale() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    public class DeviceShareRecordsAdapter extends RecyclerView.Adapter<DeviceShareRecordsHolder> {
        private Context mContext;

        public DeviceShareRecordsAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public DeviceShareRecordsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.device_list_share_records_item, null);
            return new DeviceShareRecordsHolder(view);
        }

        @Override
        public void onBindViewHolder(DeviceShareRecordsHolder holder, int position) {
            // The tag is rewritten on every bind, so a recycled row reports its current position
            // to the click listener in the holder.
            holder.itemView.setTag(position);
            // Loads the user's icon, showing a default user image if the load fails.
            Glide.with(mContext).load(deviceShareRecordsList.get(position).iconUrl()).error(R.mipmap.command_user_default).into(holder.headImg);
            holder.userName.setText(deviceShareRecordsList.get(position).name());
            holder.userEmailAccount.setText(deviceShareRecordsList.get(position).account());
            holder.shareData.setText(formatTime(deviceShareRecordsList.get(position).shareTime()));
            // Outside edit mode the icon is hidden. Inside it, the icon shows whether chooseUtils
            // holds this position.
            if(mEditable) {
                holder.chooseStatusImageView.setVisibility(View.VISIBLE);
                if (chooseUtils.isChoose(position)) {
                    holder.chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
                } else {
                    holder.chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
                }
            }else {
                holder.chooseStatusImageView.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return deviceShareRecordsList.size();
        }

        /**
         * Treats the value as milliseconds since the epoch and formats medium date and time in the
         * system locale. For example, 0 gives the epoch instant shown in the device's time zone.
         */
        private String formatTime(long millisecond) {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getSystemLocale()).format(new Date(millisecond));
        }
    }

    class DeviceShareRecordsHolder extends RecyclerView.ViewHolder {
        private ImageView headImg;

        private TextView userName;

        private TextView userEmailAccount;

        private TextView shareData;

        private ImageView chooseStatusImageView;

        public DeviceShareRecordsHolder(View itemView) {
            super(itemView);
            headImg = itemView.findViewById(R.id.head_img);
            userName = itemView.findViewById(R.id.user_name);
            userEmailAccount = itemView.findViewById(R.id.user_email_account);
            shareData = itemView.findViewById(R.id.share_data);
            chooseStatusImageView = itemView.findViewById(R.id.choose_status);
            // Toggles the row in chooseUtils and rebinds only that row. The listener does not
            // check mEditable, but editableChange clears any such choices whenever the mode
            // changes.
            itemView.setOnClickListener(v -> {
                if(v.getTag() instanceof Integer){
                    int position = (int) v.getTag();
                    chooseUtils.action(position);
                    deviceShareRecordsAdapter.notifyItemChanged(position);
                }
            });
        }

    }
}
