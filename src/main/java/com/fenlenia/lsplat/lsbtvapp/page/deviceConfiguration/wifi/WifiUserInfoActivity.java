/*
 * Shows one device user passed in as a JSON string, with an action to change that user's password
 * and a button to delete the user. onCreate builds the views first, then parses the extra into
 * devUserItem, fills the name and title, and hides delete for level 0 users. A missing extra or
 * malformed JSON closes the page. Deleting goes through a confirmation dialog that sends a JSON
 * command under one setting id, and settingCallback closes the page on success. Tapping the list
 * row opens the password page with the user serialized back to JSON.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;
import com.fenlenia.lsplat.work.data.model.nvr.DevUserItem;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiUserInfoActivity extends BaseDeviceConfigActivity {

    private static final String DATA_KEY = "data_k";

    public static void start(Context context, String data){
        Intent intent = new Intent(context,WifiUserInfoActivity.class);
        intent.putExtra(DATA_KEY,data);
        context.startActivity(intent);
    }

    private AppCompatTextView userNameTextView;
    private RecyclerView recyclerView;
    private View deleteView;
    private WarningDialogFragment deleteWarningDialogFragment;
    /**
     * This is null until the extra parses; the adapter count, the row click and the delete
     * confirmation all check it.
     */
    private DevUserItem devUserItem;

    @Override
    public void showContent() {
        
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_user_info);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        // The title starts empty and becomes the user name once the extra parses.
        getCustomTitleView().setTitleContent("");
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // initView must run before the parsing below, which writes to userNameTextView and
        // deleteView; parsing first would dereference null fields.
        initView();
        initViewModel();
        Intent intent=getIntent();
        if(intent.hasExtra(DATA_KEY)){
            String result=intent.getStringExtra(DATA_KEY);
            try {
                // A JSONException from malformed text is caught and closes the page, so no
                // half-filled page stays open.
                devUserItem=DevUserItem.parse(new JSONObject(result));
                userNameTextView.setText(devUserItem.getUsername());
                getCustomTitleView().setTitleContent(devUserItem.getUsername());
                // level 0 users cannot be deleted
                if(devUserItem.getUserLevel()==0){
                    deleteView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();

            }
        }else{
            finish();
        }
    }

    private void initView(){
        userNameTextView=findViewById(R.id.user_item).findViewById(R.id.user_text);
        recyclerView=findViewById(R.id.action_recyclerview);
        deleteView=findViewById(R.id.delete_user);
        deleteView.setOnClickListener(view ->{
            if(deleteWarningDialogFragment==null){
                deleteWarningDialogFragment=new WarningDialogFragment("",getString(R.string.delete_tips));
                deleteWarningDialogFragment.setWarningDialogListener(()->{
                    // Both are rechecked at confirm time; if either is null, confirming sends
                    // nothing.
                    if(devUserItem!=null&&deviceConfig!=null){
                        try {
                            JSONObject object=new JSONObject();
                            // action 2 deletes the user
                            object.put("action",2);
                            // Example: a user with id 5 produces {"action":2,"userId":5}.
                            object.put("userId",devUserItem.getUserId());
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483526,object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
            deleteWarningDialogFragment.show(getSupportFragmentManager(),"delete_dialog");
        });
        // Items are inflated with a null parent and so carry no layout params. RecyclerView then
        // takes these defaults, making each row full width and as tall as its content.
        LinearLayoutManager layoutManager=new MyLinearLayoutManager(requireActivity()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration decorator=new DividerItemDecoration(requireActivity(),DividerItemDecoration.VERTICAL);
        decorator.setDrawable(AppCompatResources.getDrawable(requireActivity(),R.drawable.divider_line_margin));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decorator);
        // Parsing finishes later in the same onCreate, before the first layout pass. The adapter
        // therefore already reports one row when the list first lays out, without a notify call.
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    public void settingCallback(boolean state) {
        // On failure the page stays open so the delete can be retried.
        super.settingCallback(state);
        if(state){
            showMessage(R.string.set_success);
            finish();
        }else{
            showMessage(R.string.operateFaile);
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/system/user-manager-app";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder>{
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= View.inflate(requireActivity(), R.layout.add_action_item_layout,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // With a loaded user the count is one, so the row shows the change-password label and
            // the method returns here.
            if(getItemCount()==1){
                holder.actionNameTextView.setText(R.string.change_password);
                return;
            }
            int [] data={R.string.dev_account_password,R.string.dev_safe_key,R.string.dev_safe_email};
            holder.actionNameTextView.setText(data[position]);

        }

        @Override
        public int getItemCount() {
            // The list has no row at all until a user is parsed.
            if(devUserItem==null){
                return 0;
            }
            return 1;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private AppCompatTextView actionNameTextView;
        /**
         * Every row gets the right-arrow icon and opens the password page; the click is ignored
         * while devUserItem is null.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView rightImageView=itemView.findViewById(R.id.img);
            actionNameTextView=itemView.findViewById(R.id.action_dec);
            rightImageView.setImageResource(R.drawable.command_arrow_right_item_click);
            itemView.setOnClickListener(view ->{
                if(devUserItem!=null){
                    WifiChangeDevPasswordActivity.start(requireActivity(),devUserItem.toJson().toString());
                }
            });

        }
    }
}
