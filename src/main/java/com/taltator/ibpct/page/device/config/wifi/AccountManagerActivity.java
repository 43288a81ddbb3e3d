/*
 * Shows a device's user accounts in three groups: one admin row, and two RecyclerViews for
 * operators and for common users. initView builds the views and gives each RecyclerView an Adapter
 * over one of two field lists. showContent reads three JSON arrays from deviceConfig, parses them
 * into DevUserItem objects and copies them into those same lists in place before notifying the
 * adapters. Tapping any user opens WifiUserInfoActivity with that user's JSON. The two add buttons
 * open WifiAddUserActivity with OPERATOR or USER, and currentDevice disables the admin row unless
 * the device's local user is admin.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.nvr.DevUserItem;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AccountManagerActivity extends BaseDeviceConfigActivity {

    private AppCompatTextView adminNameTextView;

    /**
     * Both lists are final and each Adapter keeps a reference to one of them, so showContent must
     * refill them with clear and addAll rather than replace them.
     */
    private final List<DevUserItem> operatorUserList = new ArrayList<>();
    private final List<DevUserItem> commonUserList = new ArrayList<>();

    private RecyclerView operatorRecyclerView;
    private RecyclerView usrRecyclerView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AccountManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_account_manager);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_account_manager);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // showContent dereferences adminNameTextView and both RecyclerViews, so initView has to
        // run before anything that can lead to showContent.
        initView();
        initViewModel();
    }

    @Override
    public void currentDevice(BindDeviceInfo deviceItem) {
        super.currentDevice(deviceItem);
        if (deviceItem != null) {
           // TextUtils.equals treats null as unequal to "admin", so a missing local user also
           // disables the admin row.
           String userName = deviceItem.deviceInfo.getLocalUser();
           View adminItem = findViewById(R.id.admin_item);
            // only the admin account may open the admin entry
            if (!TextUtils.equals(userName, "admin")) {
                adminItem.setEnabled(false);
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // Path of the user-management configuration this screen loads; it is handed to the base
        // class through this override.
        return "/api/system/user-manager-app";
    }

    private void initView() {
        View adminItem = findViewById(R.id.admin_item);
        adminNameTextView = adminItem.findViewById(R.id.user_text);

        operatorRecyclerView = findViewById(R.id.action_recyclerview);
        usrRecyclerView = findViewById(R.id.usr_recyclerview);
        View addUsrItem = findViewById(R.id.add_common_usr);
        ((TextView) addUsrItem.findViewById(R.id.action_dec)).setText(R.string.dev_add_common_usr);

        // A LayoutManager can be attached to only one RecyclerView, so each list gets its own
        // instance.
        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(requireActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams(){
                // Rows are inflated with a null parent and so carry no layout params of their own;
                // RecyclerView falls back on these, giving full-width rows whose height wraps
                // their content.
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                );
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        operatorRecyclerView.setLayoutManager(linearLayoutManager);

        LinearLayoutManager commonManager = new MyLinearLayoutManager(requireActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams(){
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                );
            }
        };
        commonManager.setOrientation(LinearLayoutManager.VERTICAL);
        usrRecyclerView.setLayoutManager(commonManager);

        // One decoration instance is added to both lists, so both draw the same
        // divider_line_margin line between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.divider_line_margin));
        operatorRecyclerView.addItemDecoration(dividerItemDecoration);
        usrRecyclerView.addItemDecoration(dividerItemDecoration);

        operatorRecyclerView.setAdapter(new Adapter(operatorUserList));
        usrRecyclerView.setAdapter(new Adapter(commonUserList));

        adminItem.setOnClickListener(v -> {
            // The tag stays null until showContent finds an admin entry, so taps before then do
            // nothing; after it, the tag holds that admin's JSON string.
            if (adminNameTextView.getTag() instanceof String) {
                WifiUserInfoActivity.start(requireActivity(), (String) adminNameTextView.getTag());
            }
        });

        View addActionUsrView = findViewById(R.id.add_action_usr);
        // OPERATOR opens the add screen from the operator section; the common-user button below
        // passes USER.
        addActionUsrView.setOnClickListener(v -> WifiAddUserActivity.start(requireActivity(), WifiAddUserActivity.OPERATOR));

        addUsrItem.setOnClickListener(v -> WifiAddUserActivity.start(requireActivity(), WifiAddUserActivity.USER));
    }

    /**
     * Returns null for a null or empty string, for an empty array such as "[]", or when any
     * exception is thrown, for example on malformed JSON. Otherwise it returns one entry per array
     * element. For "[{...},{...}]" that is two DevUserItem.parse results, and an element that is
     * not an object reaches DevUserItem.parse as null.
     */
    private List<DevUserItem> parse(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray.length() > 0) {
                    List<DevUserItem> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(DevUserItem.parse(jsonArray.optJSONObject(i)));
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void showContent() {
        // With no deviceConfig nothing is changed, and the lists keep whatever they showed before.
        if (deviceConfig != null) {
            List<DevUserItem> adminList = parse(deviceConfig.querySubAttr(-2147483514, "admin"));
            // When no admin entry parses, the admin row keeps its previous text and tag rather
            // than being cleared.
            if (adminList != null && adminList.size() > 0) {
                // show the first non-null admin entry
                for (DevUserItem item : adminList) {
                    if (item != null) {
                        adminNameTextView.setText(item.getUsername());
                        adminNameTextView.setTag(item.toJson().toString());
                        break;
                    }
                }
            }

            List<DevUserItem> operatorList = parse(deviceConfig.querySubAttr(-2147483514, "action"));
            // Clearing first means a null result from parse (missing, empty or bad data) leaves
            // the operator list empty rather than stale.
            operatorUserList.clear();
            if (operatorList != null) {
                operatorUserList.addAll(operatorList);
            }
            if (operatorRecyclerView.getAdapter() != null) {
                operatorRecyclerView.getAdapter().notifyDataSetChanged();
            }


            List<DevUserItem> commonList = parse(deviceConfig.querySubAttr(-2147483514, "user"));
            // Common users follow the same clear-then-fill steps as operators, under the "user"
            // key.
            commonUserList.clear();
            if (commonList != null) {
                commonUserList.addAll(commonList);
            }
            if (usrRecyclerView.getAdapter() != null) {
                usrRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView userNameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            userNameTextView = itemView.findViewById(R.id.user_text);
            // The tag read here is the DevUserItem stored by onBindViewHolder, so a tap opens the
            // user bound to this row at that moment.
            itemView.setOnClickListener(v -> {
                DevUserItem item = (DevUserItem) v.getTag();
                WifiUserInfoActivity.start(requireActivity(), item.toJson().toString());
            });
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private List<DevUserItem> dataList;

        public Adapter(List<DevUserItem> dataList) {
            this.dataList = dataList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent leaves the row's size to the layout manager's
            // generateDefaultLayoutParams.
            View itemView = View.inflate(requireActivity(), R.layout.myls_dev_user_item_layout, null);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AccountManagerActivity.ViewHolder holder, int position) {
            DevUserItem item = dataList.get(position);
            // The item is kept as the row's tag so the ViewHolder's click listener can find which
            // user was tapped.
            holder.itemView.setTag(item);
            holder.userNameTextView.setText(item.getUsername());
        }

        @Override
        public int getItemCount() {
            // Both adapters are built over the final field lists, but a null list would show zero
            // rows instead of failing.
            return dataList == null ? 0 : dataList.size();
        }
    }
}
