package com.taltator.ibpct.page.device.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the device's alarm outputs as switch rows and writes the enabled set back as one bitmask
 * for the event page named by configUrl.
 */
public class NewNvrChannelAlarmOutLinkActivity extends BaseDeviceConfigActivity{
    private RecyclerView recyclerView;
    private static final String CONFIG_URL_KEY="url_k_con";
    private String configUrl;
    private int dataSize=0;
    /**
     * Bitmask of enabled outputs where bit i is row "A-(i+1)". For example, 5 (binary 101) turns
     * on. Java masks the shift count, so 1<<32 equals 1, and only the first 32 rows
     * have their own bit.
     */
    private int contentData=0;

    public static void start(Context context,String url){
        Intent intent = new Intent(context,NewNvrChannelAlarmOutLinkActivity.class);
        intent.putExtra(CONFIG_URL_KEY,url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_new_nvr_channel_alarm_out_link);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.alarm_output_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = this.getIntent();
        if (intent.hasExtra(CONFIG_URL_KEY))
            configUrl=intent.getStringExtra(CONFIG_URL_KEY);

        // Every query and write is keyed by this URL, so the page closes without one.
        if(TextUtils.isEmpty(configUrl)){
            finish();
            return;
        }

        recyclerView = findViewById(R.id.recyclerview);

        // Rows are inflated with no parent and so carry no layout params. This default makes each
        // row fill the list width.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NewNvrChannelAlarmOutLinkActivity.this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
                return params;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A 1dp gap under each row works as the divider.
                outRect.bottom = SizeUtil.dp2px(NewNvrChannelAlarmOutLinkActivity.this,1.0F);
            }
        });
        recyclerView.setAdapter(new Adapter());

        initViewModel();
    }

    @Override
    public void showContent() {
        if(deviceConfig!=null){
            // The same sub-attribute id is used here and in updateAlarmData, so read and write
            // target the same record.
            String alarmLinkJson = deviceConfig.querySubAttr(IPCLinkConfigAllActivity.LINKAGE_OPTIONS, configUrl);
            JSONObject alarmLinkJsonObject = null;
            try {
                alarmLinkJsonObject = new JSONObject(alarmLinkJson);
                alarmLinkJsonObject.optInt("linkType");
                // The list is refreshed only when the reply carries linkOutPutValue. Missing
                // numbers default to 0, which leaves the list empty or every switch off.
                if(alarmLinkJsonObject.has("linkOutPutValue")){
                    dataSize = alarmLinkJsonObject.optInt("alarmOutNum",0);
                    contentData = alarmLinkJsonObject.optInt("linkOutPutValue",0);
                    if(recyclerView.getAdapter()!=null)
                        recyclerView.getAdapter().notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateAlarmData(){
        showLoading();
        isWaitSettingBack=true;
        JSONObject updateLinkJson =new JSONObject();
        try {
            // The mask is sent as a decimal string, not as a number.
            updateLinkJson.put("linkOutPutValue",""+contentData);

            // linkType is derived from the event URL. A URL not listed here sends the mask with no
            // linkType.
            if(TextUtils.equals(configUrl,"/api/event/motion"))
                updateLinkJson.put("linkType",0);
            else if(TextUtils.equals(configUrl,"/api/event/video-loss"))
                updateLinkJson.put("linkType",1);
            else if(TextUtils.equals(configUrl,"/api/event/video-cover"))
                updateLinkJson.put("linkType",2);
            else if(TextUtils.equals(configUrl,"/api/event/exception"))
                updateLinkJson.put("linkType",3);
            else if(TextUtils.equals(configUrl,"/api/event/alarm-in"))
                updateLinkJson.put("linkType",4);
            else if(TextUtils.equals(configUrl,"/api/event/alarm-out"))
                updateLinkJson.put("linkType",5);
            else if(TextUtils.equals(configUrl,"/api/event/intrusion"))
                updateLinkJson.put("linkType",6);
            else if(TextUtils.equals(configUrl,"/api/event/line-crossing"))
                updateLinkJson.put("linkType",7);
            else if(TextUtils.equals(configUrl,"/api/event/loitering"))
                updateLinkJson.put("linkType",8);
            else if(TextUtils.equals(configUrl,"/api/event/people-gathering"))
                updateLinkJson.put("linkType",9);
            else if(TextUtils.equals(configUrl,"/api/event/vehicle"))
                updateLinkJson.put("linkType",10);
            else if(TextUtils.equals(configUrl,"/api/event/region-entrance"))
                updateLinkJson.put("linkType",11);
            else if(TextUtils.equals(configUrl,"/api/event/region-exiting"))
                updateLinkJson.put("linkType",12);
            else if(TextUtils.equals(configUrl,"/api/event/face-snap"))
                updateLinkJson.put("linkType",13);
            else if(TextUtils.equals(configUrl,"/api/event/human-detect"))
                updateLinkJson.put("linkType",14);
            else if(TextUtils.equals(configUrl,"/api/event/device-revoke-detect"))
                updateLinkJson.put("linkType",15);
            else if(TextUtils.equals(configUrl,"/api/event/illegal-parking"))
                updateLinkJson.put("linkType",16);
            else if(TextUtils.equals(configUrl,"/api/event/audio-detection"))
                updateLinkJson.put("linkType",17);
            else if(TextUtils.equals(configUrl,"/api/event/line-crossing-count"))
                updateLinkJson.put("linkType",18);
        } catch (Exception e){

        }
        // This still runs if building the JSON failed, sending whatever fields were added before
        // the error.
        deviceConfig.setting(IPCLinkConfigAllActivity.LINKAGE_OPTIONS, updateLinkJson.toString());
    }

    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View childView = View.inflate(NewNvrChannelAlarmOutLinkActivity.this, R.layout.myls_nvr_alarm_out_link_item,null);

            return new ViewHolder(childView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.configNameTextView.setText("A-"+(i+1));
            // The position stored on the switch tells the shared listener which bit to flip.
            viewHolder.enableSwitchView.setTag(i);
            // The row is on when its bit is set in contentData.
            if((contentData&(1<<i))!=0){
                viewHolder.enableSwitchView.setCheckedStatus(true);
            }else {
                viewHolder.enableSwitchView.setCheckedStatus(false);
            }
        }

        @Override
        public int getItemCount() {
            return dataSize;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView configNameTextView;
        private MySwitchView enableSwitchView;

        public ViewHolder(View itemView) {
            super(itemView);
            configNameTextView = itemView.findViewById(R.id.link_name);
            enableSwitchView = itemView.findViewById(R.id.switchview_item);
            enableSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    if(view.getTag() instanceof Integer){
                        int mPos = (Integer)view.getTag();
                        // This flips the bit from the current mask rather than reading isChecked,
                        // so it relies on the switch showing the mask's state. Each toggle sends
                        // the whole mask at once.
                        if((contentData&(1<<mPos))!=0){
                            contentData = contentData&(~(1<<mPos));
                        }else {
                            contentData = contentData|(1<<mPos);
                        }
                        updateAlarmData();
                    }
                }
            });
        }
    }
}
