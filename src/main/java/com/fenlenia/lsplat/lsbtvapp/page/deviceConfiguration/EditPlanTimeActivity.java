/*
 * Edits a recording plan held in an int array: start minute of day, end minute of day, and a
 * selected type value. The array arrives through the LAUNCHER contract's intent extra. The time
 * row opens a time-picker dialog, and the list rows pick the type. Both edits change the same
 * array in place and set hasChanged. The Save title button hands the array back only when
 * hasChanged is set. The list of selectable types is filled in showContent from the device
 * configuration's "type" sub-attribute.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.SelectTimeDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPlanTimeActivity extends BaseDeviceConfigActivity implements SelectTimeDialogFragment.SelectTimeListener {
    /**
     * The contract both sends and returns the int array under DATA_KEY, so a caller gets back the
     * array with the same layout it passed in.
     */
    public static ActivityResultContract<int[],int[]> LAUNCHER = new ActivityResultContract<int[], int[]>() {
        @Override
        public Intent createIntent(@NonNull Context context, int[] ints) {
            Intent intent = new Intent(context,EditPlanTimeActivity.class);
            intent.putExtra(DATA_KEY,ints);
            return intent;
        }

        @Override
        public int[] parseResult(int i, @Nullable Intent intent) {
            // Returns null when the screen closed without setResult, for example when Save was
            // pressed with no edits.
            if(intent != null && intent.hasExtra(DATA_KEY)) {
                return intent.getIntArrayExtra(DATA_KEY);
            }
            return null;
        }
    };
    /**
     * Index 0 is the start and index 1 the end, both in minutes since midnight; index 2 is the
     * chosen type and is compared with the entries of types.
     */
    private int[] data;
    private TextView timeTextView;
    private RecyclerView recyclerView;
    private final static String DATA_KEY = "data_k";
    /**
     * Stays null until showContent parses the type list; getItemCount reports 0 until then.
     */
    private int[] types;
    private SelectTimeDialogFragment selectTimeDialogFragment;
    /**
     * Set by a time change or a type click, and read only by the Save handler.
     */
    private boolean hasChanged = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(this.getColorIntByRes(R.color.homeUserBackground),this.getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_plan_time);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(getString(R.string.edit_time_value));
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(this.getString(R.string.save));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener((view -> {
            // Without an edit no result is set, so parseResult sees a null intent and the caller
            // receives null.
            if(this.hasChanged) {
                Intent intent = new Intent();
                intent.putExtra(DATA_KEY,this.data);
                setResult(RESULT_OK,intent);
            }
            finish();
        }));
        // This must happen before initView, which reads data[0] and data[1] to fill the time
        // label.
        data = getIntent().getIntArrayExtra(DATA_KEY);
        initView();
        initViewModel();
    }

    private void initView() {
        findViewById(R.id.record_time_layout).setOnClickListener((view) -> {
            // The dialog is created once and reused; each open resets its initial times from the
            // current data.
            if(selectTimeDialogFragment == null) {
                selectTimeDialogFragment = new SelectTimeDialogFragment();
            }
            int[] startT = new int[2];
            int[] endT = new int[2];
            parseTime( data[0],startT);
            parseTime( data[1],endT);
            selectTimeDialogFragment.setInitTime(startT[0], startT[1], endT[0], endT[1]);
            selectTimeDialogFragment.show(getSupportFragmentManager(),"select_time");
        });
        timeTextView = findViewById(R.id.record_time);
        recyclerView = findViewById(R.id.recyclerview);
        try{
            timeTextView.setText(parseTime(data[0])+"-"+parseTime(data[1]));
        }catch (Exception e){
            e.printStackTrace();
        }
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    public void onSelectTime(int h1, int m1, int h2, int m2, int day) {
        // Both ends are turned into seconds only for the comparison. For example, 08:30 to 17:00
        // gives 30600 and 61200, which is accepted.
        int leftVal = h1*3600 + m1*60;
        int rightVal = h2*3600 + m2*60;
        // A start of 00:00 is never rejected, whatever the end is. In any other case the start
        // must be strictly before the end, and on error the dialog stays open.
        if(leftVal != 0 && leftVal >= rightVal) {
            showMessage(R.string.time_error);
            return;
        }
        selectTimeDialogFragment.dismiss();
        this.hasChanged = true;
        // Stored in minutes, so 08:30 becomes 510 and 17:00 becomes 1020.
        data[0] = h1*60+m1;
        data[1] = h2*60+m2;
        try{
            timeTextView.setText(parseTime(data[0])+"-"+parseTime(data[1]));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Hours wrap modulo 24 unless that wrap gives 0. For example, 90 gives "01:30", 1500 gives
     * "01:00", and 1440 gives "24:00".
     */
    private String parseTime(int total){
        int m = total % 60;int h = total / 60;
        h = h%24;
        // a whole day (e.g. 1440 minutes) is shown as 24:00 rather than 00:00
        if(h == 0 && total >= 60) {
            h = total / 60;
        }
        return String.format(Locale.US,"%02d:%02d",h,m);
    }
    /**
     * Same hour rule as the string version, but writes hours into time[0] and minutes into time[1]
     * for the dialog.
     */
    private void parseTime(int total,int[] time){
        int m = total % 60;int h = total / 60;
        h = h%24;
        if(h == 0 && total >= 60) {
            h = total / 60;
        }
        time[0] = h;time[1] = m;
    }

    @Override
    public void showContent() {
        if(deviceConfig != null ){
            // Expects a JSON object whose "array" member lists the type values in display order. A
            // missing or malformed value throws and is only logged, so types keeps its earlier
            // value.
            String str = deviceConfig.querySubAttr(-2147483547,"type");
            try {
                JSONObject jsonObject = new JSONObject(str);
                JSONArray array = jsonObject.optJSONArray("array");
                this.types = new int[array.length()];
                for(int i = 0;i<array.length();i++){
                    this.types[i] = array.optInt(i);
                }
                // The adapter may not exist yet if this runs before initView, hence the checks.
                if(recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/regular-record-property";
    }
    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = View.inflate(requireActivity(), R.layout.type_plan_time_item, null);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // A type value is used directly as an index into this table and as the image level.
            // For example, type 4 shows intelligent_light.
            int[] strR = new int[]{R.string.timing_type_event, R.string.alert_push, R.string.external_alarm_type_event,0, R.string.intelligent_light};
            // The position stored as a tag is how the click listener in ViewHolder finds which
            // type was tapped.
            viewHolder.itemView.setTag(i);
            viewHolder.typeImageView.setImageLevel(types[i]);
            viewHolder.typeNameTextView.setText(strR[types[i]]);
            // Only the row whose type equals data[2] shows the check mark.
            viewHolder.chooseView.setVisibility(data[2] == types[i] ? View.VISIBLE :View.GONE);
        }
        @Override
        public int getItemCount() {
            if(types == null)return 0;
            return types.length;
        }
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView typeImageView;
        private TextView typeNameTextView;
        private View chooseView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            typeImageView = itemView.findViewById(R.id.type_time);
            typeNameTextView = itemView.findViewById(R.id.time_value);
            chooseView = itemView.findViewById(R.id.choose_item);
            itemView.setOnClickListener((view -> {
                int index = (int) view.getTag();
                // Choosing a row replaces the selected type and redraws every row, so the old
                // check mark disappears.
                data[2] = types[index];
                hasChanged = true;
                if(recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }));
        }
    }
}
