/*
 * Shows one device user, passed in as JSON, and offers a password change and deletion for that
 * user. onCreate parses the intent extra into devUserItem and finishes the activity if the extra
 * is absent or the JSON is malformed. The one-row list opens WifiChangeDevPasswordActivity with
 * the user serialized back to JSON. The delete button first asks for confirmation, then sends an
 * action-2 setting carrying the user id. settingCallback closes the screen when that setting
 * succeeds.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.nvr.DevUserItem;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiUserInfoActivity extends BaseDeviceConfigActivity {

    /**
     * Intent extra key for the user's JSON; start writes it and onCreate reads it.
     */
    private static final String DATA_KEY = "data_k";

    private DevUserItem devUserItem;

    private AppCompatTextView userNameTextView;

    private RecyclerView recyclerView;

    private WarningDialogFragment deleteWarningDialogFragment;

    private View deleteView;

    /**
     * dataJson must be a JSON object that DevUserItem.parse accepts; otherwise the activity closes
     * as soon as it is created.
     */
    public static void start(Context context, String dataJson) {
        Intent intent = new Intent(context, WifiUserInfoActivity.class);
        intent.putExtra(DATA_KEY, dataJson);
        context.startActivity(intent);
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/system/user-manager-app";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    public void showContent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_wifi_user_info);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent("");
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // initView must run before parsing, because the parse block writes to userNameTextView and
        // deleteView.
        initView();
        initViewModel();
        Intent intent = getIntent();
        if(intent.hasExtra(DATA_KEY)) {
            String json = intent.getStringExtra(DATA_KEY);
            try {
                devUserItem = DevUserItem.parse(new JSONObject(json));
                userNameTextView.setText(devUserItem.getUsername());
                getCustomTitleView().setTitleContent(devUserItem.getUsername());
                // Users with level 0 get no delete option.
                if(devUserItem.getUserLevel() == 0) {
                    deleteView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON closes the screen instead of showing an empty user.
                finish();
            }
        } else {
            finish();
        }
    }

    private void initView() {
        userNameTextView = findViewById(R.id.user_item).findViewById(R.id.user_text);
        recyclerView = findViewById(R.id.action_recyclerview);
        deleteView = findViewById(R.id.delete_user);
        deleteView.setOnClickListener(v -> {
            // The dialog and its listener are built once, on the first tap, and reused after that;
            // the listener reads devUserItem and deviceConfig at confirm time, so it does nothing
            // if either is null.
            if(deleteWarningDialogFragment == null) {
                deleteWarningDialogFragment = new WarningDialogFragment("", getString(R.string.delete_tips));
                deleteWarningDialogFragment.setWarningDialogListener(() -> {
                    if(devUserItem == null || deviceConfig == null)
                        return;
                    JSONObject paramObj = new JSONObject();
                    try {
                        // The payload pairs action 2 with the user's id, and the outcome arrives
                        // in settingCallback.
                        paramObj.put("action", 2);
                        paramObj.put("userId", devUserItem.getUserId());
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483514, paramObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
            deleteWarningDialogFragment.show(getSupportFragmentManager(), "delete_dialog");
        });

        // Overriding generateDefaultLayoutParams makes rows span the list's width. Item views are
        // inflated with a null parent and carry no layout params, so RecyclerView falls back to
        // these defaults.
        LinearLayoutManager mLayoutManager = new MyLinearLayoutManager(requireActivity()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        Drawable drawable = AppCompatResources.getDrawable(requireActivity(), R.drawable.divider_line_margin);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    public void settingCallback(boolean success) {
        super.settingCallback(success);
        if(success) {
            showMessage(R.string.set_success);
            finish();
        } else {
            showMessage(R.string.operateFaile);
        }
    }

    /**
     * Lists the actions available for the user; it has rows only while devUserItem is set.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(requireActivity(), R.layout.myls_add_action_item_layout, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // With exactly one item the row reads as a password change; for larger counts, ids
            // maps positions 0 to 2 to the other labels.
            if(getItemCount() == 1) {
                holder.actionNameTextView.setText(R.string.change_password);
            } else {
                int[] ids = {R.string.dev_account_password, R.string.dev_safe_key, R.string.dev_safe_email};
                holder.actionNameTextView.setText(ids[position]);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 while devUserItem is null and 1 otherwise. The adapter is attached before
            // parsing, but the first layout pass happens after onCreate has set devUserItem.
            if(devUserItem == null)
                return 0;
            return 1;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView actionNameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            ImageView imageView = itemView.findViewById(R.id.img);
            actionNameTextView = itemView.findViewById(R.id.action_dec);
            imageView.setImageResource(R.drawable.command_arrow_right_item_click);
            // Every row opens the password screen with the current user serialized through toJson;
            // taps are ignored if devUserItem is null.
            itemView.setOnClickListener(v -> {
                if(devUserItem != null) {
                    WifiChangeDevPasswordActivity.start(requireActivity(), devUserItem.toJson().toString());
                }
            });
        }
    }
}
