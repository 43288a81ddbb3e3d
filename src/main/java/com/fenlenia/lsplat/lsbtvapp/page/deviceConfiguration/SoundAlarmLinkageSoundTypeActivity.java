/*
 * Lets the user view and change the sound type used by the sound-alarm linkage. showContent builds
 * a flat list of string resource ids: a warning_sound header, the alarm sounds, a beep header,
 * then the voice types. It then reads the device's current type and its supported types through
 * querySubAttr. From that it records the current choice in resData and drops rows the device does
 * not list. The Adapter uses each resource id both as the row text and as the view type, so
 * headers get a title layout. A tap stores the new choice in resData, redraws the list, then posts
 * a setting carrying the device code for that choice.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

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

import com.fenlenia.lsplat.lsbtvapp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundAlarmLinkageSoundTypeActivity extends BaseDeviceConfigActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SoundAlarmLinkageSoundTypeActivity.class));
    }

    /**
     * These are string resource ids in display order, shared by showContent, the Adapter and the
     * click handler. The two header ids only mark sections and are never selectable.
     */
    private final List<Integer> dataList = new ArrayList<>();

    /**
     * The device code for an alarm sound is 100 plus its index here. For example,
     * police_car_whistle at index 2 has code 102.
     */
    private final int[] audioAlarmTypeArray = {R.string.beep_sound, R.string.barking, R.string.police_car_whistle, R.string.wifi_channel_alarm_sound};

    /**
     * The device code for a voice type is its index here. For example, welcome_audio is 3 and
     * customize is 8.
     */
    private final int[] audioTypeArray = {
            R.string.private_area
            , R.string.warning_area
            , R.string.monitoring_area
            , R.string.welcome_audio
            , R.string.deep_water_warning
            , R.string.dangerous_zone
            , R.string.valuable_objects
            , R.string.high_and_low_warning
            , R.string.customize
    };

    /**
     * This is the resource id of the checked row. It starts at private_area (code 0) until device
     * data or a tap replaces it.
     */
    private int resData = audioTypeArray[0];

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_alarm_linkage_sound_type);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_type);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }
        initView();
        initViewModel();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        // Rows are inflated with a null parent and so carry no layout params. RecyclerView then
        // asks for default params, and this override makes each row span the full width.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
        // With no deviceConfig the list is neither rebuilt nor redrawn.
        if (deviceConfig != null) {
            // The list is cleared first so that repeated calls do not duplicate rows.
            dataList.clear();
            dataList.add(R.string.warning_sound);
            for (int i : audioAlarmTypeArray) {
                dataList.add(i);
            }
            dataList.add(R.string.beep);
            for (int i : audioTypeArray) {
                dataList.add(i);
            }
            // If this string is empty, the full unfiltered list is shown.
            String jsonDataStr = deviceConfig.querySubAttr(-2147483542, "all");
            if (!TextUtils.isEmpty(jsonDataStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonDataStr);
                    // If audio_type is missing, the next line throws; the catch then leaves the
                    // full list in place.
                    JSONObject audioTypeObject = jsonObject.optJSONObject("audio_type");
                    int current = audioTypeObject.optInt("current");
                    JSONArray audioTypeJsonArray = audioTypeObject.optJSONArray("array");
                    int data = R.string.private_area;
                    /**
                     * current>10 时为报警音（减去100为下标），否则为语音类型下标
                     */
                    if (current > 10) {
                        // For example, current 101 gives index 1, which is barking.
                        data = audioAlarmTypeArray[Math.max(0, current - 100)];
                    } else {
                        // For example, current 3 gives welcome_audio. A value of 9 or 10 gives 0,
                        // which matches no row, so no check mark is shown.
                        data = current < audioTypeArray.length ? audioTypeArray[current] : 0;
                    }
                    resData = data;
                    // The header ids are always kept. Every other row stays only if some entry of
                    // array maps to the same id under the rule used for current. For example,
                    // array [0,101] keeps private_area and barking along with both headers.
                    Iterator<Integer> listIterator = dataList.listIterator();
                    // The label lets a match jump straight to the next row, skipping the removal
                    // below.
                    A:
                    while (listIterator.hasNext()) {
                        int show = listIterator.next();
                        if (show == R.string.warning_sound || show == R.string.beep) {
                            continue;
                        }
                        for (int i = 0; i < audioTypeJsonArray.length(); i++) {
                            int map = audioTypeJsonArray.optInt(i);
                            if (map > 10) {
                                map = audioAlarmTypeArray[Math.max(0, map - 100)];
                            } else {
                                map = map < audioTypeArray.length ? audioTypeArray[map] : 0;
                            }
                            if (show == map) {
                                continue A;
                            }
                        }
                        // Removal goes through the iterator so that the walk over dataList stays
                        // valid.
                        listIterator.remove();
                    }
                    for (int i = 0; i < dataList.size(); i++) {
                        if (data == dataList.get(i)) {
                            break;
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // The adapter is refreshed once the list is rebuilt, filtered or not.
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Because getItemViewType returns the row's resource id, each distinct id is its own view
     * type. Header rows are inflated from the title layout and every other row from the item
     * layout.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public @NonNull
        ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == R.string.beep || viewType == R.string.warning_sound) {
                view = View.inflate(SoundAlarmLinkageSoundTypeActivity.this, R.layout.audio_link_type_item_title, null);
            } else {
                view = View.inflate(SoundAlarmLinkageSoundTypeActivity.this, R.layout.audio_link_type_item, null);
            }
            return new ViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The click listener in ViewHolder reads this position back to find the tapped entry.
            holder.itemView.setTag(position);
            holder.itemView.setEnabled(true);
            holder.nameAppCompatTextView.setEnabled(true);
            holder.nameAppCompatTextView.setText(dataList.get(position));
            // The check mark appears only on the row whose id equals resData, and only if the
            // row's layout has the choose_status view.
            if (holder.chooseStatusImageView != null) {
                holder.chooseStatusImageView.setVisibility(resData == dataList.get(position) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView nameAppCompatTextView;

        ImageView chooseStatusImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameAppCompatTextView = itemView.findViewById(R.id.name);
            try {
                chooseStatusImageView = itemView.findViewById(R.id.choose_status);
            } catch (Exception exception) {
                chooseStatusImageView = null;
            }
            // The listener is set once per holder and reads the current position from the tag set
            // at bind time, so recycled holders map to the right entry.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int position = (int) v.getTag();
                        int data = dataList.get(position);
                        // Header rows ignore taps.
                        if (data == R.string.beep || data == R.string.warning_sound) {
                            return;
                        }
                        // The check mark moves right away; the device setting is sent afterwards
                        // from the posted runnable.
                        resData = data;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int code = 0;
                                    boolean hasFindData = false;
                                    // 报警音类型编码为下标加 100
                                    for (int i : audioAlarmTypeArray) {
                                        if (data == i) {
                                            // code has been counting the index. For example,
                                            // barking at index 1 becomes 101.
                                            code = 100 + code;
                                            hasFindData = true;
                                            break;
                                        }
                                        code++;
                                    }
                                    // When the id is not an alarm sound, the counting restarts
                                    // over the voice types. For example, dangerous_zone gives 5.
                                    if (hasFindData == false) {
                                        code = 0;
                                        for (int i : audioTypeArray) {
                                            if (data == i) {
                                                hasFindData = true;
                                                break;
                                            }
                                            code++;
                                        }

                                    }
                                    // Only an id found in one of the two arrays is sent, as
                                    // {"type":code}, using the same code that showContent queries.
                                    if (hasFindData) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("type", code);
                                        showLoading();
                                        // The flag is raised before deviceConfig.setting is
                                        // called, together with the loading indicator.
                                        isWaitSettingBack = true;
                                        deviceConfig.setting(-2147483542, jsonObject.toString());
                                    }
                                } catch (JSONException jsonException) {
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
