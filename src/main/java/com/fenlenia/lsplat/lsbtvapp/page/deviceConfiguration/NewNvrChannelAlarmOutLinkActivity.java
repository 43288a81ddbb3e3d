/*
 * Shows the alarm-output linkage bitmask for the event path passed in at start, with one switch
 * row per alarm output, and writes changes back to the device. showContent parses the JSON
 * returned for the path. It takes alarmOutNum as the row count and linkOutPutValue as the mask,
 * and the adapter checks a row when its bit is set. Each switch toggle flips that row's bit in
 * contentData, and updateAlarmData sends the whole mask with a linkType code chosen from the path.
 * The path must be non-empty, or the screen closes before any view is set up.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道联动报警输出
 */
public class NewNvrChannelAlarmOutLinkActivity extends BaseDeviceConfigActivity {
    /**
     * Extra key shared by start and onCreate; both must use it for the path to arrive.
     */
    private static final String CONFIG_URL_KEY = "url_k_con";
    private String configUrl;
    /**
     * Number of rows shown; it stays 0, giving an empty list, until showContent reads alarmOutNum.
     */
    private int dataSize = 0;
    /**
     * Bitmask of linked outputs, with bit n for row n; for example 5 (binary 101) checks rows A-1
     * and A-3. It is read in showContent, changed by the switch listener and sent by
     * updateAlarmData.
     */
    private int contentData = 0;
    private RecyclerView recyclerView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, NewNvrChannelAlarmOutLinkActivity.class);
        intent.putExtra(CONFIG_URL_KEY, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nvr_channel_alarm_out_link);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.alarm_output_linkage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        if (intent.hasExtra(CONFIG_URL_KEY)) {
            configUrl = intent.getStringExtra(CONFIG_URL_KEY);
        }
        // Closing here also skips the list setup and initViewModel, so nothing further runs
        // without a path.
        if (TextUtils.isEmpty(configUrl)) {
            finish();
            return;
        }
        recyclerView = findViewById(R.id.recyclerview);
        // Rows are inflated with a null parent, so they carry no layout params and RecyclerView
        // falls back to these defaults; the override makes each row full width instead of
        // wrap-content.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 1dp gap under every row, converted to pixels for the screen density.
                outRect.bottom = SizeUtil.dip2px(1f, NewNvrChannelAlarmOutLinkActivity.this);
            }
        });
        recyclerView.setAdapter(new Adapter());
        initViewModel();
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            // The reply for this screen's path is parsed as a JSON object; text that does not
            // parse lands in the catch and leaves the list as it was.
            String json = deviceConfig.querySubAttr(0x80000070, configUrl);
            try {
                JSONObject jsonObject = new JSONObject(json);
                jsonObject.optInt("linkType");
                // The count and mask are only taken when linkOutPutValue is present; a missing
                // alarmOutNum then gives zero rows.
                if (jsonObject.has("linkOutPutValue")) {
                    dataSize = jsonObject.optInt("alarmOutNum", 0);
                    contentData = jsonObject.optInt("linkOutPutValue", 0);
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(NewNvrChannelAlarmOutLinkActivity.this, R.layout.nvr_alarm_out_link_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Labels are 1-based, so position 0 shows A-1.
            holder.configNameTextView.setText("A-" + (1 + position));
            // The single listener built in ViewHolder reads the row index from this tag, because
            // holders are reused across positions.
            holder.enableSwitchView.setTag(position);
            if (((1 << position) & contentData) != 0) {
                holder.enableSwitchView.setCheckedStatus(true);
            } else {
                holder.enableSwitchView.setCheckedStatus(false);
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

        public ViewHolder(View view) {
            super(view);
            configNameTextView = view.findViewById(R.id.link_name);
            enableSwitchView = view.findViewById(R.id.switchview_item);
            enableSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Object object = buttonView.getTag();
                    if (object instanceof Integer) {
                        int index = (int) object;
                        // Flips the stored bit rather than reading isChecked: with contentData 5
                        // and index 1, bit 2 is clear, so the mask becomes 7.
                        if ((contentData & (1 << index)) != 0) {
                            contentData = contentData & (~(1 << index));
                        } else {
                            contentData = contentData | (1 << index);
                        }
                        // Every toggle sends the full mask at once.
                        updateAlarmData();
                    }
                }
            });
        }
    }

    /**
     * Builds the setting payload from the mask as a decimal string plus a linkType code picked by
     * exact match on the path; a path outside this list is sent without linkType. The request goes
     * under the same attribute id that showContent queries.
     */
    private void updateAlarmData() {
        showLoading();
        isWaitSettingBack = true;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("linkOutPutValue", "" + contentData);
            if (TextUtils.equals(configUrl, "/api/event/motion")) {
                jsonObject.put("linkType", 0);
            } else if (TextUtils.equals(configUrl, "/api/event/video-loss")) {
                jsonObject.put("linkType", 1);
            } else if (TextUtils.equals(configUrl, "/api/event/video-cover")) {
                jsonObject.put("linkType", 2);
            } else if (TextUtils.equals(configUrl, "/api/event/exception")) {
                jsonObject.put("linkType", 3);
            } else if (TextUtils.equals(configUrl, "/api/event/alarm-in")) {
                jsonObject.put("linkType", 4);
            } else if (TextUtils.equals(configUrl, "/api/event/alarm-out")) {
                jsonObject.put("linkType", 5);
            } else if (TextUtils.equals(configUrl, "/api/event/intrusion")) {
                // 区域入侵
                jsonObject.put("linkType", 6);
            } else if (TextUtils.equals(configUrl, "/api/event/line-crossing")) {
                jsonObject.put("linkType", 7);
            } else if (TextUtils.equals(configUrl, "/api/event/loitering")) {
                jsonObject.put("linkType", 8);
            } else if (TextUtils.equals(configUrl, "/api/event/people-gathering")) {
                jsonObject.put("linkType", 9);
            } else if (TextUtils.equals(configUrl, "/api/event/vehicle")) {
                jsonObject.put("linkType", 10);
            } else if (TextUtils.equals(configUrl, "/api/event/region-entrance")) {
                jsonObject.put("linkType", 11);
            } else if (TextUtils.equals(configUrl, "/api/event/region-exiting")) {
                jsonObject.put("linkType", 12);
            }else if (TextUtils.equals(configUrl, "/api/event/face-snap")) {
                jsonObject.put("linkType", 13);
            }
        } catch (Exception e) {

        }
        deviceConfig.setting(0x80000070, jsonObject.toString());
    }

    /**
     * Reports the event path received in the start intent.
     */
    @Override
    public String deviceConfigUrl() {
        return configUrl;
    }
}
