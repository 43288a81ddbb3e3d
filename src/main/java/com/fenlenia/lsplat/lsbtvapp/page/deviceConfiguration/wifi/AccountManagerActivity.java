/*
 * Shows a device's user accounts in three groups: one admin row, a list of operators and a list of
 * common users. showContent queries deviceConfig for each group with querySubAttr under one
 * numeric id and the keys "admin", "action" and "user", parses each JSON array through parse, and
 * refreshes the views. currentDevice disables the admin row when the current device's account is
 * not "admin". Both lists share one Adapter and ViewHolder that open WifiUserInfoActivity with the
 * tapped user's JSON, and the add buttons open WifiAddUserActivity with the OPERATOR or USER role.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.nvr.DevUserItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManagerActivity extends BaseDeviceConfigActivity {
    /**
     * Launches the screen with no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, AccountManagerActivity.class);
        context.startActivity(intent);
    }

    private RecyclerView operatorRecyclerView;
    private RecyclerView usrRecyclerView;
    private AppCompatTextView adminNameTextView;
    /**
     * These are final so the adapters created in initView keep pointing at the same instances.
     * showContent refills them in place with clear and addAll rather than replacing them.
     */
    private final List<DevUserItem> operatorUserList = new ArrayList<>();
    private final List<DevUserItem> commonUserList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground) , getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_account_manager);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    @Override
    public void currentDevice(DeviceItem deviceItem) {
        super.currentDevice(deviceItem);
        if (deviceItem != null){
            try {
                // Reads device attribute 2 as a JSON string. Any failure lands in the empty catch
                // and leaves the admin row as it was.
                String s = deviceItem.queryDeviceAttr(2);
                JSONObject jsonObject = new JSONObject(s);
                String account = jsonObject.optString("account");
                View adminItem = findViewById(R.id.admin_item);
                // A missing "account" key gives an empty string from optString, which also
                // disables the row. Nothing here enables the row again.
                if (!TextUtils.equals(account,"admin")){
                    adminItem.setEnabled(false);
                }
            }catch (Exception e){

            }
        }
    }

    private void initView(){
        View adminView = findViewById(R.id.admin_item);
        adminNameTextView = adminView.findViewById(R.id.user_text);
        operatorRecyclerView = findViewById(R.id.action_recyclerview);
        usrRecyclerView = findViewById(R.id.usr_recyclerview);
        View addCommonUsrView = findViewById(R.id.add_common_usr);
        TextView addCommonUsrTextView = addCommonUsrView.findViewById(R.id.action_dec);
        addCommonUsrTextView.setText(R.string.dev_add_common_usr);

        // Full-width default layout params are needed because rows are inflated without a parent.
        // Each list gets its own manager, since one layout manager serves a single RecyclerView.
        LinearLayoutManager operatorLayoutManager =  new MyLinearLayoutManager(requireActivity()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        operatorLayoutManager.setOrientation(RecyclerView.VERTICAL);
        operatorRecyclerView.setLayoutManager(operatorLayoutManager);

        LinearLayoutManager usrLayoutManager =  new MyLinearLayoutManager(requireActivity()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        usrLayoutManager.setOrientation(RecyclerView.VERTICAL);
        usrRecyclerView.setLayoutManager(usrLayoutManager);
        // One divider decoration instance, drawn with the margin divider drawable, is added to
        // both lists.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(requireActivity(),DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(AppCompatResources.getDrawable(requireActivity(),R.drawable.divider_line_margin));
        operatorRecyclerView.addItemDecoration(itemDecoration);
        usrRecyclerView.addItemDecoration(itemDecoration);
        operatorRecyclerView.setAdapter(new Adapter(operatorUserList));
        usrRecyclerView.setAdapter(new Adapter(commonUserList));
        adminView.setOnClickListener(v -> {
            // The admin row opens details only after showContent has stored the admin's JSON
            // string in this tag. A tap with no String tag does nothing.
            Object tag = adminNameTextView.getTag();
            if (tag instanceof String) {
                String s = ((String) tag);
                WifiUserInfoActivity.start(requireActivity(),s);
            }
        });
        View addActionUserView = findViewById(R.id.add_action_usr);
        // Each add button passes the role constant for the group it sits under.
        addActionUserView.setOnClickListener(v -> WifiAddUserActivity.start(requireActivity(), WifiAddUserActivity.OPERATOR));
        addCommonUsrView.setOnClickListener(v -> WifiAddUserActivity.start(requireActivity(), WifiAddUserActivity.USER));
    }

    private List<DevUserItem> parse(String jsonStr){
        try {
            // Returns null for a null or empty string, for an empty array, and when JSON parsing
            // throws. Otherwise it returns a list with one entry per array element, in order.
            if (!TextUtils.isEmpty(jsonStr)){
                JSONArray jsonArray = new JSONArray(jsonStr);
                if (jsonArray.length() > 0){
                    List<DevUserItem> array = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject gives null for an element that is not an object. Whatever
                        // DevUserItem.parse returns is added as is, and showContent skips null
                        // admin entries.
                        DevUserItem parse = DevUserItem.parse(jsonArray.optJSONObject(i));
                        array.add(parse);
                    }
                    return array;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void showContent() {
        final IDeviceConfig deviceConfig = this.deviceConfig;
        if (deviceConfig != null){
            // Only the first non-null admin is used. Its JSON form goes into the tag that the
            // admin row's click listener reads.
            List<DevUserItem> admins = parse(deviceConfig.querySubAttr(-2147483526,"admin"));
            if (admins != null && admins.size() > 0){
                for (DevUserItem admin:admins) {
                    if (admin != null){
                        adminNameTextView.setText(admin.getUsername());
                        adminNameTextView.setTag(admin.toJson().toString());
                        break;
                    }
                }
            }
            List<DevUserItem> operators = parse(deviceConfig.querySubAttr(-2147483526,"action"));
            // The list is cleared before refilling, so a null parse result leaves it empty instead
            // of showing the previous users.
            operatorUserList.clear();
            if (operators != null){
                operatorUserList.addAll(operators);
            }

            // The adapter holds operatorUserList itself, so notifying is enough to show the new
            // contents.
            if (operatorRecyclerView.getAdapter() != null){
                operatorRecyclerView.getAdapter().notifyDataSetChanged();
            }

            // Same steps as above for common users under the "user" key.
            List<DevUserItem> common = parse(deviceConfig.querySubAttr(-2147483526,"user"));
            commonUserList.clear();
            if (common != null){
                commonUserList.addAll(common);
            }

            if (usrRecyclerView.getAdapter() != null){
                usrRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/system/user-manager-app";
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Points at the activity's list, not a copy, so changes made there show after a notify.
         */
        private List<DevUserItem> dataList;

        public Adapter(List<DevUserItem> dataList){
            this.dataList = dataList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = View.inflate(requireActivity(), R.layout.dev_user_item_layout, null);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DevUserItem devUserItem = dataList.get(position);
            // The row's tag carries the bound user for the click listener set in ViewHolder.
            holder.itemView.setTag(devUserItem);
            holder.userNameTextView.setText(devUserItem.getUsername());
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private AppCompatTextView userNameTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userNameTextView = itemView.findViewById(R.id.user_text);
            // The listener is set once per holder but reads the tag at click time, so a recycled
            // row opens whichever user was bound last. The cast depends on onBindViewHolder having
            // set the tag.
            itemView.setOnClickListener(view -> {
                DevUserItem tag = (DevUserItem) view.getTag();
                WifiUserInfoActivity.start(requireActivity(),tag.toJson().toString());
            });
        }
    }
}
