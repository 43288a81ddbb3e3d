/*
 * Shows the user's device groups in a list and lets them create, rename and delete custom groups,
 * reporting back to the caller whether a group was deleted. Group data arrives through
 * DeviceListViewModel's group LiveData; the activity inserts header rows with id "-1", and the
 * adapter picks one of three row sections by id. Create, rename and delete requests go through
 * DeviceGroupViewModel, and each success re-requests the group list, so the list observer ends the
 * loading indicator while failures end it directly. The fields isCreateGroup and currentEditGroup
 * carry the choice made in a row or the toolbar over to the dialog callbacks onGroupName and
 * onWarningDialogSure.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceGroupViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditGroupDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroupActivity extends HsBaseActivity implements EditGroupDialogFragment.EditGroupListener, WarningDialogFragment.WarningDialogListener {

    /**
     * Extra key under which toBack reports that groups changed; LAUNCHER reads the same key.
     */
    private static final String SHOULD_UPDATE_KEY = "update_key";

    /**
     * Contract for launching this screen through the activity result API; it takes no input and
     * yields true when the caller should reload its device list.
     */
    public static ActivityResultContract<Void, Boolean> LAUNCHER = new ActivityResultContract<Void, Boolean>() {

        @Override
        public Intent createIntent(@NonNull Context context, Void input) {
            return new Intent(context, DeviceGroupActivity.class);
        }

        @Override
        public Boolean parseResult(int resultCode, @Nullable Intent intent) {
            // An extra in the returned intent takes priority, and the result code is used only
            // when there is no intent. Finishing without a result gives RESULT_CANCELED with a
            // null intent, which maps to false.
            boolean isUpdate = false;
            if (intent != null) {
                return intent.getBooleanExtra(SHOULD_UPDATE_KEY, false);
            }
            if (resultCode == RESULT_OK) {
                isUpdate = true;
            }
            return isUpdate;
        }
    };

    /**
     * Plain start with no result, for callers that do not need to know about deletions.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceGroupActivity.class);
        context.startActivity(intent);
    }

    /**
     * Backing list for GroupAdapter, holding the server groups plus inserted header rows; it is
     * rebuilt on each group LiveData emission.
     */
    private final List<DeviceGroup> groupList = new ArrayList<>();
    private GroupAdapter adapter;
    private RecyclerView recyclerView;
    private DeviceListViewModel deviceListViewModel;
    private LoginViewModel loginViewModel;
    private EditGroupDialogFragment editGroupDialogFragment;
    private WarningDialogFragment deleteWarningDialogFragment;
    /**
     * True after the add button opened the dialog and false after a row's rename was tapped;
     * onGroupName uses it to choose between create and rename.
     */
    private boolean isCreateGroup = false;
    /**
     * The group targeted by a row's rename or delete action, read later by onGroupName and
     * onWarningDialogSure once the dialog answers.
     */
    private DeviceGroup currentEditGroup = null;
    private DeviceGroupViewModel deviceGroupViewModel;
    /**
     * Set only after a successful delete; it decides whether back navigation reports a result.
     */
    private boolean isShouldUpdateDeviceList = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_group);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_group_change);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setRightPlayDevice(ContextCompat.getDrawable(this, R.mipmap.group_add));
        getCustomTitleView().getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCreateGroup();
            }
        });
        getCustomTitleView().setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBack();
            }
        });
        recyclerView = findViewById(R.id.group_recyclerView);
        // Rows are inflated without a parent and so carry no layout params; this override makes
        // the layout manager give them full width and content height.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);

        loginViewModel = ViewModelProviders.of(
                this, CustomViewModelFactory.getInstanceViewModel()
        ).get(LoginViewModel.class);
        // Hides the add-group button unless the login result is true; a null emission leaves its
        // visibility unchanged.
        loginViewModel.getLoginResult().observe(this, loginResult -> {
            if (loginResult != null) {
                getCustomTitleView().getRightPlayDevice().setVisibility(loginResult ? View.VISIBLE : View.GONE);
            }
        });

        deviceListViewModel = ViewModelProviders.of(
                this,
                CustomViewModelFactory.getInstanceViewModel()
        ).get(DeviceListViewModel.class);
        // Each create, rename or delete success calls getGroup, and its result lands here, which
        // is why this observer ends the loading indicator those actions showed.
        deviceListViewModel.getGroupLiveData().observe(
                this,
                (List<DeviceGroup> deviceGroups) -> {
                    dismissLoading();
                    // Cleared first so that a null emission empties the list instead of keeping
                    // stale rows.
                    groupList.clear();
                    if (deviceGroups != null) {
                        groupList.addAll(deviceGroups);
                        // headers are only added when the list has none yet
                        boolean hasTitle = false;
                        for (DeviceGroup deviceGroup : groupList) {
                            if (TextUtils.equals("-1", deviceGroup.getGroupId())) {
                                hasTitle = true;
                                break;
                            }
                        }
                        // Example: server groups [A, B, C] become [default header, A, B, C] after
                        // the insert at index 0; size 4 then allows the custom header at index 3,
                        // giving [default header, A, B, custom header, C]. With two groups the
                        // custom header lands at the end, and with one group the size of 2 is
                        // under 3, so only the default header is added.
                        if (!hasTitle) {
                            DeviceGroup currentGroup = new DeviceGroup();
                            currentGroup.setGroupId("-1");
                            currentGroup.setGroupName(getString(R.string.def_group));
                            DeviceGroup customGroup = new DeviceGroup();
                            customGroup.setGroupId("-1");
                            customGroup.setGroupName(getString(R.string.custom_group));
                            groupList.add(0, currentGroup);
                            if (groupList.size() >= 3) {
                                //有可能会插入数据报错
                                try {
                                    groupList.add(3, customGroup);
                                } catch (Exception e) {
                                    //ignore exception;
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
        );
        deviceGroupViewModel = ViewModelProviders.of(this).get(
                DeviceGroupViewModel.class
        );
        // On success the list is re-fetched and its observer dismisses the loading; on failure
        // loading is dismissed here because no refresh follows.
        deviceGroupViewModel.getCreateGroupLiveData().observe(
                this,
                (Boolean success) -> {
                    if (success) { //创建成功获取列表
                        deviceListViewModel.getGroup();
                    } else {
                        dismissLoading();
                    }
                }
        );
        // Follows the same pattern as creation, but also marks that the caller must reload its
        // device list on return.
        deviceGroupViewModel.getDeleteGroupLiveData().observe(
                this,
                (Boolean success) -> {
                    if (success) {
                        //需要返回上一页需要更新数据
                        isShouldUpdateDeviceList = true;
                        deviceListViewModel.getGroup();
                    } else {
                        dismissLoading();
                    }
                }
        );
        // Rename results follow the creation pattern and do not set the return flag.
        deviceGroupViewModel.getEditGroupLiveData().observe(
                this,
                (Boolean success) -> {
                    if (success) {
                        deviceListViewModel.getGroup();
                    } else {
                        dismissLoading();
                    }
                }
        );
    }

    /**
     * Marks the dialog as a create so that onGroupName calls createGroup rather than editGroup.
     */
    private void toCreateGroup() {
        isCreateGroup = true;
        editGroupDialogFragment = EditGroupDialogFragment.toCreate();
        editGroupDialogFragment.show(getSupportFragmentManager(), "create");
    }

    /**
     * Receives the name entered in the dialog and returns false only for an empty name, after
     * showing a hint, and true otherwise. A rename with no target group returns true without
     * sending a request. Loading is shown before each request and ended by the result observers.
     */
    @Override
    public boolean onGroupName(String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            showMessage(R.string.group_name_tips);
            return false;
        } else if (isCreateGroup) {
            showLoading();
            deviceGroupViewModel.createGroup(groupName);
        } else if (currentEditGroup == null) {
            return true;
        } else {
            showLoading();
            deviceGroupViewModel.editGroup(groupName, currentEditGroup.getGroupId());
        }
        return true;
    }

    /**
     * Adapter over groupList; every row uses the same layout, and binding shows one of its three
     * sections.
     */
    class GroupAdapter extends RecyclerView.Adapter<GroupItemViewHolder> {
        @NonNull
        @Override
        public GroupItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(DeviceGroupActivity.this, R.layout.group_item_layout, null);
            return new GroupItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupItemViewHolder holder, int position) {
            // Id "-1" marks the inserted headers, ids "0" and "1" use the plain default-group
            // section, and any other id gets the custom section with rename and delete controls.
            DeviceGroup deviceGroup = groupList.get(position);
            if (TextUtils.equals("-1", deviceGroup.getGroupId())) {
                holder.showTitle(deviceGroup.getGroupName());
                return;
            }
            if ((TextUtils.equals("0", deviceGroup.getGroupId())) ||
                    (TextUtils.equals("1", deviceGroup.getGroupId()))) {
                holder.showDefaultGroupName(deviceGroup.getGroupName());
                return;
            }
            //自定义
            holder.showCustomGroup(deviceGroup);
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }
    }

    /**
     * One holder keeps all three row sections, and each show method sets the visibility of all
     * three, so a recycled holder never keeps a previous row's section.
     */
    class GroupItemViewHolder extends RecyclerView.ViewHolder {

        View defaultGroupTitleLayoutView;
        TextView defaultTitleNameTextView;
        View defaultGroupNameLayoutView;
        TextView defaultGroupNameTextView;
        View customGroupLayoutView;
        AppCompatTextView customGroupNameTextView;
        View customGroupDeleteView;

        public GroupItemViewHolder(@NonNull View itemView) {
            super(itemView);
            defaultGroupTitleLayoutView = itemView.findViewById(R.id.default_group_layout);
            defaultTitleNameTextView = itemView.findViewById(R.id.name);
            defaultGroupNameLayoutView = itemView.findViewById(R.id.default_group_name_layout);
            defaultGroupNameTextView = itemView.findViewById(R.id.group_name);
            customGroupLayoutView = itemView.findViewById(R.id.custom_group_name_layout);
            customGroupNameTextView = itemView.findViewById(R.id.custom_group_name);
            customGroupDeleteView = itemView.findViewById(R.id.delete);

            // The edit dialog opens on ACTION_UP only when the raw tap x lies within twice the
            // total start padding of the view's left screen edge. For example, a view at x 100
            // with a start padding of 40 accepts taps up to 180. Returning true consumes every
            // touch event on the text view.
            customGroupNameTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        KLog.d("debug click onTouch x = %f , left = %d , location = %d",
                                event.getRawX(), ((AppCompatTextView) v).getTotalPaddingLeft(), location[0]);
                        // only a tap on the leading drawable area opens the edit dialog
                        if (event.getRawX() <= (location[0] + ((AppCompatTextView) v).getTotalPaddingStart() * 2)) {
                            DeviceGroup deviceGroup = getDeviceGroupByView(v);
                            // Dismisses any earlier dialog before the field is replaced, so only
                            // one edit dialog is referenced.
                            if (editGroupDialogFragment != null) {
                                editGroupDialogFragment.dismiss();
                            }
                            isCreateGroup = false;
                            currentEditGroup = deviceGroup;
                            editGroupDialogFragment = EditGroupDialogFragment.toEdit(deviceGroup.getGroupName());
                            editGroupDialogFragment.show(getSupportFragmentManager(), "edit");
                        }
                    }
                    return true;
                }
            });

            // The delete button only records the target and asks for confirmation; the request
            // itself is sent from onWarningDialogSure.
            customGroupDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceGroup deviceGroup = getDeviceGroupByView(v);
                    currentEditGroup = deviceGroup;
                    deleteWarningDialogFragment = new WarningDialogFragment("", getString(R.string.ensuredeletegroup));
                    deleteWarningDialogFragment.show(getSupportFragmentManager(), "delete");
                }
            });
        }

        public void showTitle(String title) {
            defaultGroupTitleLayoutView.setVisibility(View.VISIBLE);
            defaultGroupNameLayoutView.setVisibility(View.GONE);
            customGroupLayoutView.setVisibility(View.GONE);
            defaultTitleNameTextView.setText(title);
        }

        public void showDefaultGroupName(String defaultGroupName) {
            defaultGroupTitleLayoutView.setVisibility(View.GONE);
            defaultGroupNameLayoutView.setVisibility(View.VISIBLE);
            customGroupLayoutView.setVisibility(View.GONE);
            defaultGroupNameTextView.setText(defaultGroupName);
        }

        /**
         * The tags set here are what getDeviceGroupByView reads in the listeners, which ties each
         * click to the row's current group after recycling. With a null group the section is
         * shown, but its text and tags keep their previous values.
         */
        public void showCustomGroup(DeviceGroup deviceGroup) {
            defaultGroupTitleLayoutView.setVisibility(View.GONE);
            defaultGroupNameLayoutView.setVisibility(View.GONE);
            customGroupLayoutView.setVisibility(View.VISIBLE);
            if (deviceGroup == null) {
                return;
            }
            customGroupNameTextView.setText(deviceGroup.getGroupName());
            customGroupNameTextView.setTag(deviceGroup);
            customGroupDeleteView.setTag(deviceGroup);
        }

        /**
         * Returns null when the view has no DeviceGroup tag.
         */
        private DeviceGroup getDeviceGroupByView(View view) {
            DeviceGroup deviceGroup = null;
            Object tag = view.getTag();
            if (tag instanceof DeviceGroup) {
                deviceGroup = (DeviceGroup) tag;
            }
            return deviceGroup;
        }
    }


    /**
     * Runs when the delete warning is confirmed; the target group comes from currentEditGroup,
     * which the delete button set.
     */
    @Override
    public void onWarningDialogSure() {
        if (currentEditGroup == null) {
            return;
        }
        showLoading();
        deviceGroupViewModel.deleteGroup(currentEditGroup.getGroupId());
    }

    /**
     * Sets RESULT_OK with the flag only after a successful delete; otherwise it finishes with no
     * result set, which LAUNCHER reads as false.
     */
    private void toBack() {
        if (isShouldUpdateDeviceList) {
            Intent intent = new Intent();
            intent.putExtra(SHOULD_UPDATE_KEY, isShouldUpdateDeviceList);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Goes through toBack only when there is a result to report, and uses the default back
     * handling otherwise.
     */
    @Override
    public void onBackPressed() {
        if (isShouldUpdateDeviceList) {
            toBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * dismissAllowingStateLoss avoids the exception a plain dismiss can throw once the activity
     * state has been saved, which may already be true at destruction.
     */
    @Override
    protected void onDestroy() {
        if (editGroupDialogFragment != null) {
            editGroupDialogFragment.dismissAllowingStateLoss();
        }
        if (deleteWarningDialogFragment != null) {
            deleteWarningDialogFragment.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }
}
