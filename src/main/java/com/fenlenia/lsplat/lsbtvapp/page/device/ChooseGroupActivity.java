/*
 * Lets the user pick one device group and returns its id to the calling activity. The starting
 * group id comes in through an intent extra. Group lists arrive through DeviceListViewModel's
 * LiveData, and the activity copies each one into groupList, adding "-1" title rows when none are
 * present. GroupAdapter then draws each entry as a title, a default group or a custom group, based
 * on its id. Tapping a row updates currentGroupId and currentEditGroup and refreshes only the old
 * and new rows. Save returns currentGroupId under RESULT_KEY_FOR_GROUP, and successful create,
 * delete or edit results from DeviceGroupViewModel trigger a fresh group load.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceGroupViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述 设备分组设置界面
 */

public class ChooseGroupActivity extends HsBaseActivity {

    /**
     * Public extra key under which the chosen group id is put in the result intent; callers read
     * it in onActivityResult.
     */
    public static final String RESULT_KEY_FOR_GROUP = "result_key_for_group";

    private DeviceListViewModel deviceListViewModel;

    private DeviceGroupViewModel deviceGroupViewModel;

    private RecyclerView recyclerView;

    private GroupAdapter adapter;

    private final List<DeviceGroup> groupList = new ArrayList<>();

    /**
     * The DeviceGroup row currently marked as chosen. It is kept so that a later tap can refresh
     * that row's position and clear its mark. When a reloaded list has no entry matching
     * currentGroupId, this keeps its earlier value.
     */
    private DeviceGroup currentEditGroup = null;
    /**
     * The group id that decides which row shows the check mark. It is seeded from the intent,
     * replaced on each tap and returned by Save. It stays null when the extra is absent.
     */
    private String currentGroupId;

    /**
     * Private extra key, written only by start and read only in onCreate.
     */
    private final static String CURRENT_GROUP_ID_KEY = "current_key";

    /**
     * 需要返回,在ACTIVITY 中的  onActivityResult 获取
     * <pre>
     *  if (requestCode == XX) {
     *          if (RESULT_OK == resultCode) {
     *             if (!TextUtils.isEmpty(data.getStringExtra((ChooseGroupActivity.RESULT_KEY_FOR_GROUP)))) {
     *             }
     *       }
     *    }
     * </pre>
     *
     * @param activity       需要获取返回值参数的类
     * @param currentGroupId 设备当前的分组id
     * @param requestCode    startActivityForResult 的请求码
     */
    public static void start(Activity activity, String currentGroupId, int requestCode) {
        // The activity is launched with startActivityForResult so that the Save result reaches the
        // caller's onActivityResult under requestCode.
        Intent intent = new Intent(activity, ChooseGroupActivity.class);
        intent.putExtra(CURRENT_GROUP_ID_KEY, currentGroupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_group);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.choose_group);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        // A null or empty currentGroupId is returned as RESULT_CANCELED with no data, so callers
        // only ever receive a non-empty id with RESULT_OK.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener((v) -> {
            if (!TextUtils.isEmpty(currentGroupId)) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY_FOR_GROUP, currentGroupId);
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED); //视为取消
            }
            finish();
        });
        Intent intent = getIntent();
        // Without the extra, currentGroupId stays null: no row is checked, and Save cancels unless
        // the user taps a group first.
        if (intent != null && intent.hasExtra(CURRENT_GROUP_ID_KEY)) {
            currentGroupId = intent.getStringExtra(CURRENT_GROUP_ID_KEY);
        }

        recyclerView = findViewById(R.id.group_recyclerView);
        // Rows are inflated with a null parent, so they carry no layout params. RecyclerView then
        // falls back to these defaults, which make each row span the full width and wrap its
        // height.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChooseGroupActivity.this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);

        deviceListViewModel = ViewModelProviders.of(ChooseGroupActivity.this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        // Each emission rebuilds groupList from scratch. A null emission leaves the list empty and
        // still refreshes the adapter. dismissLoading here also ends the loading state started by
        // the create, delete and edit reloads below.
        deviceListViewModel.getGroupLiveData().observe(this, deviceGroups -> {
            dismissLoading();
            groupList.clear();
            if (deviceGroups != null) {
                groupList.addAll(deviceGroups);
                boolean hasDefGroup = false;
                boolean hasCurrentGroup = false;
                // A single pass finds both an existing "-1" title row and the entry matching
                // currentGroupId. The loop stops once both are found.
                for (DeviceGroup deviceGroup : groupList) {
                    if (TextUtils.equals("-1", deviceGroup.getGroupId())) {  // -1 为标题项，列表中已有标题
                        hasDefGroup = true;
                    }
                    if (TextUtils.equals(currentGroupId, deviceGroup.getGroupId())) {
                        //找到当前编辑的group
                        currentEditGroup = deviceGroup;
                        hasCurrentGroup = true;
                    }
                    if (hasDefGroup && hasCurrentGroup) {
                        break;
                    }
                }
                //添加fake group
                if (!hasDefGroup) {
                    //列表中没有标题项时，手动添加默认分组和自定义分组两个标题
                    DeviceGroup title1 = new DeviceGroup();
                    // Both inserted titles use id "-1", so the adapter draws them as headers and
                    // the click listener never receives them.
                    title1.setGroupId("-1");
                    title1.setGroupName(getString(R.string.def_group));

                    DeviceGroup title2 = new DeviceGroup();
                    title2.setGroupId("-1");
                    title2.setGroupName(getString(R.string.custom_group));

                    groupList.add(0, title1);
                    // 自定义分组标题放在两个默认分组之后，列表较短时放在末尾
                    groupList.add(Math.min(3, groupList.size()), title2);
                }
            }
            adapter.notifyDataSetChanged();
        });

        // Unlike deviceListViewModel, this one is obtained without CustomViewModelFactory.
        deviceGroupViewModel = ViewModelProviders.of(ChooseGroupActivity.this).get(DeviceGroupViewModel.class);
        // On success, the group list is reloaded and loading is dismissed when that list arrives.
        // On failure, loading is dismissed here. The delete and edit observers below follow the
        // same pattern.
        deviceGroupViewModel.getCreateGroupLiveData().observe(this, aBoolean -> {
            if (aBoolean) {
                deviceListViewModel.getGroup();
            } else {
                dismissLoading();
            }
        });
        deviceGroupViewModel.getDeleteGroupLiveData().observe(this, aBoolean -> {
            if (aBoolean) {
                deviceListViewModel.getGroup();
            } else {
                dismissLoading();
            }
        });
        deviceGroupViewModel.getEditGroupLiveData().observe(this, aBoolean -> {
            if (aBoolean) {
                deviceListViewModel.getGroup();
            } else {
                dismissLoading();
            }
        });
    }

    /**
     * There is a single view type. The row kind is chosen from the group id: "-1" is a title, "0"
     * or "1" is a default group, and any other id is a custom group.
     */
    class GroupAdapter extends RecyclerView.Adapter<GroupItemViewHolder> {

        @NonNull
        @Override
        public GroupItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(ChooseGroupActivity.this, R.layout.group_item_layout, null);
            return new GroupItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupItemViewHolder holder, int position) {
            DeviceGroup group = groupList.get(position);
            if (TextUtils.equals("-1", group.getGroupId())) {    // -1 为标题项
                holder.showTitle(group.getGroupName());
            } else {
                if (TextUtils.equals("0", group.getGroupId()) || TextUtils.equals("1", group.getGroupId())) {
                    holder.showDefaultGroupName(group);
                } else {
                    holder.showCustomGroup(group);
                }
            }
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }
    }

    /**
     * Every row inflates one layout holding all three sub-layouts. Each show method sets the
     * visibility of all three, so a recycled holder bound to a different kind shows only the right
     * one.
     */
    class GroupItemViewHolder extends RecyclerView.ViewHolder {

        View defaultGroupTitleLayoutView;
        TextView defaultTitleNameTextView;
        View defaultGroupNameLayoutView;
        TextView defaultGroupNameTextView;
        ImageView chooseImageView;

        View customGroupLayoutView;
        AppCompatTextView customGroupNameTextView;
        ImageView customGroupDeleteView;

        public GroupItemViewHolder(@NonNull View itemView) {
            super(itemView);
            defaultGroupTitleLayoutView = itemView.findViewById(R.id.default_group_layout);
            defaultTitleNameTextView = itemView.findViewById(R.id.name);

            defaultGroupNameLayoutView = itemView.findViewById(R.id.default_group_name_layout);
            defaultGroupNameTextView = itemView.findViewById(R.id.group_name);
            chooseImageView = itemView.findViewById(R.id.choose_status);

            customGroupLayoutView = itemView.findViewById(R.id.custom_group_name_layout);
            customGroupNameTextView = itemView.findViewById(R.id.custom_group_name);
            customGroupNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            customGroupDeleteView = itemView.findViewById(R.id.delete);
            // The view with id delete is given the selection image and used as the check mark for
            // custom groups.
            customGroupDeleteView.setImageResource(R.mipmap.is_select);

            // One listener serves both clickable sub-layouts and reads the group from the tag set
            // by the show methods. Title rows never get this listener. Group "1" is ignored, and
            // its layout is also disabled in showDefaultGroupName.
            View.OnClickListener onClickListener = v -> {
                DeviceGroup deviceGroup = getDeviceGroupByView(v);
                if (deviceGroup == null || TextUtils.equals("1", deviceGroup.getGroupId())) { //不可选择no group
                    return;
                }
                DeviceGroup oldDev = currentEditGroup;
                currentEditGroup = deviceGroup;
                currentGroupId = currentEditGroup.getGroupId();
                // If no group was marked before, oldDev is null and row 0 is refreshed instead.
                adapter.notifyItemChanged(getPositionByDevice(oldDev));
                adapter.notifyItemChanged(getPositionByDevice(currentEditGroup));
            };
            defaultGroupNameLayoutView.setOnClickListener(onClickListener);
            customGroupLayoutView.setOnClickListener(onClickListener);
        }

        public void showTitle(String title) {
            defaultGroupTitleLayoutView.setVisibility(View.VISIBLE);
            defaultGroupNameLayoutView.setVisibility(View.GONE);
            customGroupLayoutView.setVisibility(View.GONE);
            defaultTitleNameTextView.setText(title);
        }

        public void showDefaultGroupName(DeviceGroup group) {
            // The tag is what the click listener reads. It is reset on every bind, so a recycled
            // holder never reports the group it showed earlier.
            defaultGroupNameLayoutView.setTag(group);
            defaultGroupTitleLayoutView.setVisibility(View.GONE);
            defaultGroupNameLayoutView.setVisibility(View.VISIBLE);
            customGroupLayoutView.setVisibility(View.GONE);
            defaultGroupNameTextView.setText(group.getGroupName());
            // The check mark follows currentGroupId rather than currentEditGroup, so rebinding
            // after a tap moves the mark.
            if (TextUtils.equals(currentGroupId, group.getGroupId())) {
                chooseImageView.setVisibility(View.VISIBLE);
            } else {
                chooseImageView.setVisibility(View.GONE);
            }
            if (TextUtils.equals("1", group.getGroupId())) {
                defaultGroupNameLayoutView.setEnabled(false);
            } else {
                defaultGroupNameLayoutView.setEnabled(true);
            }
        }

        public void showCustomGroup(DeviceGroup deviceGroup) {
            customGroupLayoutView.setTag(deviceGroup);
            defaultGroupTitleLayoutView.setVisibility(View.GONE);
            defaultGroupNameLayoutView.setVisibility(View.GONE);
            customGroupLayoutView.setVisibility(View.VISIBLE);
            // Visibility is set before the null check, so a null group still shows an empty custom
            // row instead of the previous kind.
            if (deviceGroup == null)
                return;
            customGroupNameTextView.setText(deviceGroup.getGroupName());
            if (TextUtils.equals(currentGroupId, deviceGroup.getGroupId())) {
                customGroupDeleteView.setVisibility(View.VISIBLE);  //显示选中标记
            } else {
                customGroupDeleteView.setVisibility(View.GONE);
            }
        }

        /**
         * Returns null for views that were never tagged, which makes the click listener return
         * early.
         */
        private DeviceGroup getDeviceGroupByView(View view) {
            Object object = view.getTag();
            if (object instanceof DeviceGroup) {
                return (DeviceGroup) object;
            }
            return null;
        }

        /**
         * 根据分组id获取其在列表中的位置，用于更新 adapter item，找不到时返回0
         */
        private int getPositionByDevice(DeviceGroup deviceGroup) {
            if (deviceGroup == null) {
                return 0;
            }
            // The whole list is scanned and the last match wins. A group that is not found maps to
            // position 0.
            int position = 0;
            for (int ii = 0; ii < groupList.size(); ii++) {
                DeviceGroup group = groupList.get(ii);
                if (group != null && TextUtils.equals(group.getGroupId(), deviceGroup.getGroupId())) {
                    position = ii;
                }
            }
            return position;
        }
    }
}
