/*
 * Edits one plan entry held as three ints, start and end as minutes since midnight and a type,
 * passed in and back through the LAUNCHER contract under DATA_KEY. The time row opens
 * SelectTimeDialogFragment seeded from the entry, and onSelectTime validates the pick and writes
 * it back. The list of selectable types comes from the device config's "type" sub-attribute in
 * showContent, and tapping a row copies that type into data[2]. Save returns the edited array with
 * RESULT_OK only after a change; otherwise it just finishes.
 */
package com.taltator.ibpct.page.device.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.SelectTimeDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPlanTimeActivity extends BaseDeviceConfigActivity implements SelectTimeDialogFragment.SelectTimeListener {

    /**
     * parseResult ignores resultCode and returns null when there is no intent or no array, which
     * is what the caller gets when Save is pressed without any change.
     */
    public static ActivityResultContract<int[], int[]> LAUNCHER = new ActivityResultContract<int[], int[]>() {
        @Override
        public Intent createIntent(Context context, int[] input) {
            Intent intent = new Intent(context, EditPlanTimeActivity.class);
            intent.putExtra(DATA_KEY, input);
            return intent;
        }

        @Override
        public int[] parseResult(int resultCode, Intent intent) {
            if (intent != null && intent.hasExtra(DATA_KEY)) {
                return intent.getIntArrayExtra(DATA_KEY);
            }
            return null;
        }
    };

    /**
     * Set by a valid time pick or a type tap; Save attaches a result only when this is true.
     */
    private boolean hasChanged = false;

    private final static String DATA_KEY = "data_k";

    private TextView timeTextView;
    private RecyclerView recyclerView;
    // [0]-[1] time_value  [2] type
    private int[] data;

    // 需要显示几个
    private int[] types;

    private SelectTimeDialogFragment selectTimeDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_edit_plan_time);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(getString(R.string.edit_time_value));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        // The returned array is the same one read from the launch intent, edited in place.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener((v) -> {
            if (hasChanged) {
                Intent intent = new Intent();
                intent.putExtra(DATA_KEY, data);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        });
        // Must be read before initView, which formats data[0] and data[1] straight away.
        data = getIntent().getIntArrayExtra(DATA_KEY);
        initView();
        initViewModel();

    }

    private void initView() {
        findViewById(R.id.record_time_layout).setOnClickListener(v -> {
            if (selectTimeDialogFragment == null) {
                selectTimeDialogFragment = new SelectTimeDialogFragment();
            }
            // Splits the stored minutes into hour/minute pairs for the dialog, e.g. data[0]=90
            // gives start {1,30}.
            int[] start = new int[2];
            int[] end = new int[2];
            parseTime(data[0], start);
            parseTime(data[1], end);
            selectTimeDialogFragment.setInitTime(start[0], start[1], end[0], end[1]);

            selectTimeDialogFragment.show(getSupportFragmentManager(), "select_time");
        });
        timeTextView = findViewById(R.id.record_time);
        recyclerView = findViewById(R.id.recyclerview);

        // 00:00-23:59
        try {
            // E.g. data {0, 1439, t} shows "00:00-23:59"; any exception here is only printed.
            timeTextView.setText(parseTime(data[0]) + "-" + parseTime(data[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rows are inflated with no parent, so they get these default params, which make each row
        // fill the list width.
        MyLinearLayoutManager myLinearLayoutManager = new MyLinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(myLinearLayoutManager);
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    public void onSelectTime(int startHour, int startMinute, int endHour, int endMinute, int requestCode) {
        // Compares times in seconds; a non-midnight start that is not before the end is rejected
        // and the dialog stays open, e.g. 10:00–09:00 gives 36000 >= 32400. A 00:00 start is
        // always accepted.
        if ((startHour * 3600 + startMinute * 60) != 0 &&  ( (startHour * 3600 + startMinute * 60) >= (endHour * 3600 + endMinute * 60))) {
            // 开始时间不能大于结束时间
            showMessage(R.string.time_error);
            return;
        }
        // Dismissed only once the pick passes the check above.
        selectTimeDialogFragment.dismiss();
        // 只有改变了数据  才需要保存重新获取
        hasChanged = true;
        // Stored as minutes since midnight, e.g. 23:59 becomes 1439.
        data[0] = startHour * 60 + startMinute;
        data[1] = endHour * 60 + endMinute;
        // 00:00-23:59
        try {
            timeTextView.setText(parseTime(data[0]) + "-" + parseTime(data[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hours wrap modulo 24, but a wrap to 0 from at least one full hour keeps the unwrapped hours,
     * so 1440 prints "24:00" rather than "00:00", while 30 prints "00:30".
     */
    private String parseTime(int min) {
        int minute = min % 60;
        int hours = min / 60;
        int hour = hours % 24;
        if (hour == 0 && min >= 60 ) {
            hour = hours;
        }
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * Same split as the string version, written into out[0] (hour) and out[1] (minute); out needs
     * at least two slots.
     */
    private void  parseTime(int min, int[] out) {
        int minute = min % 60;
        int hours = min / 60;
        int hour = hours % 24;
        if (hour == 0 && min >= 60 ) {
            hour = hours;
        }
        out[0] =  hour;
        out[1] =  minute;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView typeImageView;
        private TextView typeNameTextView;
        private View chooseView;

        public ViewHolder(View itemView) {
            super(itemView);
            typeImageView = itemView.findViewById(R.id.type_time);
            typeNameTextView = itemView.findViewById(R.id.time_value);
            chooseView = itemView.findViewById(R.id.choose_item);
            itemView.setOnClickListener((v) -> {
                // The tag is the adapter position set in onBindViewHolder, used to look up the
                // type value.
                int pos = (int) v.getTag();
                data[2] = types[pos];
                // 只有改变了数据  才需要保存重新获取
                hasChanged = true;
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    // A full refresh moves the choose marker to the newly picked row.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

            });
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(requireActivity(), R.layout.myls_type_plan_time_item, null);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Indexed by the type value, not the row position, so type values are expected to lie
            // in 0–4.
            int[] valueRes = new int[]{
                    R.string.timing_type_event,
                    R.string.alert_push,
                    R.string.external_alarm_type_event,
                    0,
                    R.string.intelligent_light
            };
            holder.itemView.setTag(position);
            // The row icon's drawable level is the type value itself.
            holder.typeImageView.setImageLevel(types[position]);
            holder.typeNameTextView.setText(valueRes[types[position]]);
            // Only the row whose type equals the entry's current type data[2] shows the marker.
            holder.chooseView.setVisibility(data[2] != (types[position]) ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // The list stays empty until showContent fills types.
            return types == null ? 0 : types.length;
        }
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        String type = deviceConfig.querySubAttr(-2147483539, "type");
        try {
            // Expects JSON like {"array":[0,1,4]}, giving types {0,1,4}; if anything fails, the
            // exception is printed and types keeps its previous value.
            JSONArray jsonArray = new JSONObject(type).optJSONArray("array");
            types = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                types[i] = jsonArray.optInt(i);
            }

            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/regular-record-property";
    }
}
