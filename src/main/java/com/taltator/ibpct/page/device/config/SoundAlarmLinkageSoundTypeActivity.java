/*
 * Lets the user pick the sound a device's audio alarm linkage plays. showContent builds dataList
 * from two title rows and the two string-resource arrays, then reads the current and supported
 * type numbers from the config. It drops unsupported rows and stores the current selection in
 * resData. The adapter renders the rows using each resource id as its view type. A tap updates
 * resData, refreshes the list, and posts a setting carrying the numeric type. Numbers above 10 map
 * to audioAlarmTypeArray at position number minus 100, and the rest map to audioTypeArray at their
 * own position.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundAlarmLinkageSoundTypeActivity extends BaseDeviceConfigActivity {

    /**
     * Holds string resource ids only; the ids warning_sound and beep act as section titles, and
     * each id also serves as its row's view type.
     */
    private final List<Integer> dataList = new ArrayList<>();
    private RecyclerView recyclerView;

    //报警声音
    private final int[] audioAlarmTypeArray = {
            R.string.beep_sound, R.string.barking, R.string.police_car_whistle, R.string.wifi_channel_alarm_sound
    };

    //提示音
    private final int[] audioTypeArray = {
            R.string.private_area, R.string.warning_area, R.string.monitoring_area, R.string.welcome_audio, R.string.deep_water_warning, R.string.dangerous_zone, R.string.valuable_objects, R.string.high_and_low_warning, R.string.customize
    };

    /**
     * Resource id of the selected row; the check mark is shown on the row whose id equals it.
     */
    private int resData = audioTypeArray[0];

    public static void start(Context context) {
        Intent intent = new Intent(context, SoundAlarmLinkageSoundTypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_sound_alarm_linkage_sound_type);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_type);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Null-checked before use; setFillViewport makes the scroll content stretch to the
        // viewport height.
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }
        initView();
        initViewModel();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        // Rows are inflated with a null parent and so lack layout params; these defaults give them
        // full width instead of the wrap-content width LinearLayoutManager would use.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio-alarm";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    public void showContent() {
        // Without a config, the list and the adapter are left untouched.
        if (deviceConfig == null) {
            return;
        }
        // The list is rebuilt from scratch on each call, so repeated calls do not duplicate rows:
        // a title, 4 alarm sounds, a title, then 9 tip sounds, for 15 entries.
        dataList.clear();
        int selectPosition = 0;
        dataList.add(R.string.warning_sound);
        for (int resId : audioAlarmTypeArray) {
            dataList.add(resId);
        }
        dataList.add(R.string.beep);
        for (int resId : audioTypeArray) {
            dataList.add(resId);
        }
        // The reply is read as {"audio_type":{"current":n,"array":[...]}}. A missing object or
        // array throws, the catch skips filtering, and dataList stays unfiltered.
        String audioTypeString = deviceConfig.querySubAttr(-2147483534, "all");
        if (!TextUtils.isEmpty(audioTypeString)) {
            try {
                JSONObject jsonObject = new JSONObject(audioTypeString);
                JSONObject audioTypeCurrentObj = jsonObject.optJSONObject("audio_type");
                // optInt yields 0 when "current" is absent, which selects private_area.
                int audioTypeCurrent = audioTypeCurrentObj.optInt("current");
                JSONArray supportTypeArray = audioTypeCurrentObj.optJSONArray("array");
                int resData = R.string.private_area;
                //大于10：报警声音
                if (audioTypeCurrent > 10) {
                    // Example: 102 gives position 2, police_car_whistle. Values 11 to 99 clamp to
                    // position 0. Values of 104 or more throw, and the catch then leaves both the
                    // field and the list unfiltered.
                    resData = audioAlarmTypeArray[Math.max(0, audioTypeCurrent - 100)];
                } else {
                    // Example: 3 gives welcome_audio, while 9 or 10 give 0, which matches no row,
                    // so no row is marked.
                    resData = audioTypeCurrent < audioTypeArray.length ? audioTypeArray[audioTypeCurrent] : 0;
                }
                // The field is set before filtering, so the mark survives even if the filtering
                // loop throws.
                this.resData = resData;

                // Removing through the iterator avoids a ConcurrentModificationException while
                // traversing.
                for (Iterator<Integer> iterator = dataList.listIterator(); iterator.hasNext(); ) {
                    int next = iterator.next();
                    //跳过标题，标题始终保留
                    if (next == R.string.warning_sound || next == R.string.beep) {
                        continue;
                    }
                    boolean isMatch = false;
                    // Each row is kept only if some supported number maps to its id by the same
                    // rule. For example, [0,101] keeps private_area and barking plus both titles.
                    for (int k = 0; k < supportTypeArray.length(); k++) {
                        int supportType = supportTypeArray.optInt(k);
                        int resId = 0;
                        //大于10：报警声音
                        if (supportType > 10) {
                            resId = audioAlarmTypeArray[Math.max(0, supportType - 100)];
                        } else {
                            resId = supportType < audioTypeArray.length ? audioTypeArray[supportType] : 0;
                        }
                        if (next == resId) {
                            //说明匹配，不需要移除
                            isMatch = true;
                            break;
                        }
                    }
                    // Titles are never removed, even when every row in their section is.
                    if (!isMatch) {
                        //该项不需要显示出来，移除掉
                        iterator.remove();
                    }
                }
                //判断当前选择哪项
                for (int index = 0; index < dataList.size(); index++) {
                    if (resData == dataList.get(index)) {
                        //说明找到选中项了
                        selectPosition = index;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The adapter is refreshed once the list is rebuilt, filtered or not.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = null;
            // The view type is the row's resource id, so only the two title ids get the title
            // layout.
            if (viewType == R.string.beep || viewType == R.string.warning_sound) {
                inflate = View.inflate(SoundAlarmLinkageSoundTypeActivity.this, R.layout.myls_audio_link_type_item_title, null);
            } else {
                inflate = View.inflate(SoundAlarmLinkageSoundTypeActivity.this, R.layout.myls_audio_link_type_item, null);
            }
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position is stored in the tag because the click listener is attached once, in
            // the ViewHolder constructor, and reads it from there.
            holder.itemView.setTag(position);
            holder.itemView.setEnabled(true);
            holder.nameAppCompatTextView.setEnabled(true);
            holder.nameAppCompatTextView.setText(dataList.get(position));
            // The title layout may have no choose_status view, in which case this field is null.
            if (holder.chooseStatusImageView != null) {
                holder.chooseStatusImageView.setVisibility(resData == dataList.get(position) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView nameAppCompatTextView;
        ImageView chooseStatusImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameAppCompatTextView = itemView.findViewById(R.id.name);
            try {
                chooseStatusImageView = itemView.findViewById(R.id.choose_status);
            } catch (Exception e) {
                chooseStatusImageView = null;
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a view that has not been bound yet and so has no Integer tag.
                    if (!(v.getTag() instanceof Integer)) {
                        return;
                    }
                    int position = (int) v.getTag();
                    int data = dataList.get(position);
                    if (data == R.string.beep || data == R.string.warning_sound) {
                        //标题不需要点
                        return;
                    }
                    // The selection is updated and redrawn locally first; the device setting is
                    // sent afterwards from the posted runnable.
                    resData = data;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.post(() -> {
                        try {
                            int index = 0;
                            boolean isFound = false;
                            // Reverse mapping for alarm sounds: the position counts up until a
                            // match, then 100 is added. For barking, beep_sound misses (index 1)
                            // and barking matches, giving 101.
                            for (int soundResId : audioAlarmTypeArray) {
                                if (data == soundResId) {
                                    index += 100;
                                    isFound = true;
                                    break;
                                }
                                index++;
                            }
                            // Tip sounds map to their plain position; for example,
                            // deep_water_warning gives 4.
                            if (!isFound) {
                                index = 0;
                                for (int soundResId : audioTypeArray) {
                                    if (data == soundResId) {
                                        isFound = true;
                                        break;
                                    }
                                    index++;
                                }
                            }
                            // A row found in neither array sends nothing.
                            if (isFound) {
                                // The body is {"type":n}. Loading is shown and isWaitSettingBack
                                // is set before the setting is sent.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", index);
                                showLoading();
                                isWaitSettingBack = true;
                                deviceConfig.setting(-2147483534, jsonObject.toString());
                            }
                        } catch (JSONException e) {
                        }
                    });
                }
            });
        }
    }
}
