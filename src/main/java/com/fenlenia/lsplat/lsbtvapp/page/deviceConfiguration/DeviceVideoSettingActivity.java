/*
 * Shows and edits a device's video encoding settings through the inherited deviceConfig object.
 * Each row reads its option list and current value with querySubAttr under an integer key, writes
 * a new value with setting, and then calls showContent, which re-reads every key and redraws the
 * whole page. All list rows share one ListOptionsDialogFragment; the request code set just before
 * the dialog is shown tells onOption which key the chosen position belongs to. The two number
 * fields commit through setEditTextListener, the watermark text goes through its own edit dialog,
 * and the title's save action sends a separate setting.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备视频编码设置
 */
public class DeviceVideoSettingActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    /**
     * 编码类型
     */
    private TextView streamTypeTextView;
    /**
     * 编码格式
     */
    private TextView codeTypeTextView;
    /**
     * 分辨率
     */
    private TextView resolutionTextView;
    /**
     * H.264+
     */
    private MySwitchView h2645plusSwitch;
    /**
     * 水印
     */
    private MySwitchView watermark;
    /**
     * 比特率值
     */
    private EditText bitRate;
    /**
     * A TextView and not a layout: showContent rewrites its label so the text inside the
     * parentheses shows the allowed bit-rate range.
     */
    private TextView bitRateLayout;
    /**
     * I帧间隔
     */
    private EditText iFrameInterval;
    private View h2645PlusLayout;
    private View watermarkView;
    private View watermarkContentLayout;
    private TextView watermarkContent;
    private TextView h2645PlusTextView;
    private View encodingTypeLayout;
    private View codingTypeLayout;
    private View resolutionLayout;
    private View variableFixedCodeRateLayout;
    private TextView variableFixedCodeRateTextView;
    private View iFrameIntervalLayout;
    private View frameRateLayout;
    private TextView frameRateTextView;
    private View qualityLayoutView;
    private TextView qualityTextView;

    /**
     * Labels from R.array.codeformat_array. The stream-type picker indexes it by bit position, and
     * showContent indexes it by the stored value.
     */
    private String[] streamTypeRes;

    /**
     * Label index behind each entry of the last stream-type list shown, by list position.
     */
    private final List<Integer> streamTypeIndexes = new ArrayList<>();

    /**
     * A single options dialog shared by the stream-type, coding, resolution, frame-rate, rate-mode
     * and quality rows. It is created lazily by whichever row is clicked first, and its request
     * code is reset before every show.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    /**
     * Built once on the first click on the watermark row. Later clicks only refresh its default
     * text before showing it again.
     */
    private EditValueDialogFragment waterMarkTextDialogFragment;

    /**
     * 界面打开
     */
    public static void start(Context context) {
        // The intent carries no extras, so the page takes all of its state from deviceConfig.
        Intent starter = new Intent(context, DeviceVideoSettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status colours are set before super.onCreate, ahead of any base-class setup that
        // runs there.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_device_video_setting);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.video_setting);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The save action only sends a request when a config object exists. The loading state and
        // isWaitSettingBack are set before the setting call, so they are already in place when a
        // reply comes back.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(1073741828, "");
                }
            }
        });
        // Loaded before initView and initViewModel, so that the stream-type handlers and
        // showContent can index it.
        streamTypeRes = getResources().getStringArray(R.array.codeformat_array);
        initView();
        initViewModel();
    }


    /**
     * Binds every row and attaches a handler to each one. Choice rows open the shared options
     * dialog, switches write at once, and the two edit fields are wired through
     * setEditTextListener. No values are shown here; showContent fills them in.
     */
    private void initView() {
        encodingTypeLayout = findViewById(R.id.encoding_type_layout);
        codingTypeLayout = findViewById(R.id.coding_type_layout);
        h2645PlusLayout = findViewById(R.id.h2645_plus);
        resolutionLayout = findViewById(R.id.resolution_layout);
        frameRateLayout = findViewById(R.id.frame_rate_layout);
        watermarkContentLayout = findViewById(R.id.watermark_content_layout);
        variableFixedCodeRateLayout = findViewById(R.id.variable_fixed_code_rate_layout);
        bitRateLayout = findViewById(R.id.bit_rate_layout);
        iFrameIntervalLayout = findViewById(R.id.i_frame_interval_layout);

        h2645plusSwitch = findViewById(R.id.h2645_switch);
        watermark = findViewById(R.id.watermark);

        bitRate = findViewById(R.id.bit_rate);
        iFrameInterval = findViewById(R.id.i_frame_interval);
        watermarkContent = findViewById(R.id.watermark_content);
        variableFixedCodeRateTextView = findViewById(R.id.variable_fixed_code_rate);
        watermarkView = findViewById(R.id.watermark_layout);
        qualityLayoutView = findViewById(R.id.quality_layout);


        streamTypeTextView = findViewById(R.id.encoding_type);
        codeTypeTextView = findViewById(R.id.coding_type);
        resolutionTextView = findViewById(R.id.resolution);
        frameRateTextView = findViewById(R.id.frame_rate);
        h2645PlusTextView = findViewById(R.id.h2645_plus_title);
        qualityTextView = findViewById(R.id.quality);

        // The watermark content row is treated as a ViewGroup, and only its first child receives
        // clicks. showContent enables that same child.
        final ViewGroup watermarkParent = (ViewGroup) watermarkContentLayout;
        watermarkParent.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                // Setup runs only on the first click, so the 32-character limit, the title, the
                // hint and the listener are attached exactly once.
                if (waterMarkTextDialogFragment == null) {
                    waterMarkTextDialogFragment = new EditValueDialogFragment();
                    waterMarkTextDialogFragment.setMaxInputLength(32);
                    waterMarkTextDialogFragment.setTitle(getString(R.string.watermark_content));
                    waterMarkTextDialogFragment.setEditTextHint(getString(R.string.watermark_content));
                    waterMarkTextDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            // Empty text is rejected with a message, and false is returned. Any
                            // non-empty text is sent as a JSON object holding only a "text" field,
                            // and true is returned.
                            if (TextUtils.isEmpty(value)) {
                                showMessage(R.string.content_null);
                                return false;
                            } else {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("text", value);
                                    deviceConfig.setting(-2147483629, object.toString());
                                    showContent();
                                } catch (JSONException e) {

                                }
                            }
                            return true;
                        }
                    });
                }
                // Each time the dialog opens, it is preset with the watermark's current "text"
                // field. If the stored value is not valid JSON, the exception is swallowed and the
                // dialog is not shown at all.
                String content = deviceConfig.querySubAttr(-2147483629, "");
                try {
                    JSONObject object = new JSONObject(content);
                    String name = object.optString("text");
                    waterMarkTextDialogFragment.setDefaultEditName(name);
                    waterMarkTextDialogFragment.show(getSupportFragmentManager(), "edit_water_mark");
                } catch (JSONException e) {

                }
            }
        });
        //h265+
        h2645plusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The loading state is shown only when isShouldRefresh accepts this key's sub-menu
                // state. The value itself is sent either way, as "1" for checked and "0" for
                // unchecked.
                if (deviceConfig != null) {
                    if (isShouldRefresh(deviceConfig.isSubMenuEnable(-2147483636))) {
                        showLoading();
                        isWaitSettingBack = true;
                    }
                    deviceConfig.setting(-2147483636, checked ? "1" : "0");
                    showContent();
                }
            }
        });
        //水印使能
        watermark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Only an "enable" field is sent here, while the content dialog sends only "text".
                // Each write carries just the one field it changes.
                if (deviceConfig != null) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("enable", checked);
                        deviceConfig.setting(-2147483629, object.toString());
                        showContent();
                    } catch (JSONException e) {

                    }
                }
            }
        });
        // The stream-type choices come from a bit mask, not a list. Bit i of the stored number
        // offers label i. For example, a mask of 5 (binary 101) offers labels 0 and 2, and
        // streamTypeIndexes records [0, 2] so that onOption can map a picked position back to its
        // label index.
        encodingTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                // The request code has to be set on every click, because the dialog instance is
                // shared with the other rows.
                optionsDialogFragment.setRequestCode(-2147483638);
                //[3] - 3种码流格式，需要转位或
                String type = deviceConfig.querySubAttr(-2147483638, "1");
                try {
                    int streamArray = Integer.parseInt(type);
                    int i = 0;
                    int res = 0;
                    List<String> items = new ArrayList<>();
                    // The index list is rebuilt alongside the items, so each list position keeps
                    // matching the label index behind it.
                    streamTypeIndexes.clear();
                    while (true) {
                        // Only the lowest three bits are checked. A set bit is skipped when
                        // streamTypeRes has no label at that position.
                        if (i >= 3) {
                            break;
                        }
                        res = streamArray & (1 << i);
                        if (res != 0) {
                            if (streamTypeRes.length > i) {
                                items.add(streamTypeRes[i]);
                                streamTypeIndexes.add(i);
                            }
                        }
                        i++;
                    }
                    optionsDialogFragment.setOptionsList(items, streamTypeTextView.getText().toString());
                    optionsDialogFragment.show(getSupportFragmentManager(), "options");
                } catch (Exception e) {

                }
            }
        });
        //编码格式
        codingTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row can open only when isCanSetting allows the key's sub-menu state. The
                // other list rows, apart from quality, make no such check.
                if (!isCanSetting(deviceConfig.isSubMenuEnable(-2147483637))) {
                    return;
                }
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                optionsDialogFragment.setRequestCode(-2147483637);
                // The options arrive as a JSON array of strings. The chosen position is what gets
                // written back, so the order of the array defines the meaning of each index.
                String type = deviceConfig.querySubAttr(-2147483637, "1");
                if (!TextUtils.isEmpty(type)) {
                    try {
                        List<String> numbers = new ArrayList<>();
                        JSONArray array = new JSONArray(type);
                        for (int i = 0; i < array.length(); i++) {
                            numbers.add(array.optString(i));
                        }
                        optionsDialogFragment.setOptionsList(numbers, codeTypeTextView.getText().toString());
                        optionsDialogFragment.show(getSupportFragmentManager(), "options");
                    } catch (Exception e) {

                    }
                }
            }
        });

        //分辨率
        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                optionsDialogFragment.setRequestCode(-2147483635);
                // Uses the same pattern as the coding row: a JSON array of option labels is read
                // under "1", and the picked position is later stored as the new value.
                String type = deviceConfig.querySubAttr(-2147483635, "1");
                if (!TextUtils.isEmpty(type)) {
                    try {
                        List<String> numbers = new ArrayList<>();
                        JSONArray array = new JSONArray(type);
                        for (int i = 0; i < array.length(); i++) {
                            numbers.add(array.optString(i));
                        }
                        optionsDialogFragment.setOptionsList(numbers, resolutionTextView.getText().toString());
                        optionsDialogFragment.show(getSupportFragmentManager(), "options");
                    } catch (Exception e) {

                    }
                }
            }
        });
        //帧率
        frameRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                optionsDialogFragment.setRequestCode(-2147483634);
                // Here the "1" attribute is a count, not a list. A value of 25 offers "1" through
                // "25", and onOption then writes position + 1 to get back to the frame-rate
                // number.
                String type = deviceConfig.querySubAttr(-2147483634, "1");
                if (!TextUtils.isEmpty(type)) {
                    try {
                        int size = Integer.parseInt(type);
                        List<String> numbers = new ArrayList<>();
                        for (int i = 1; i <= size; i++) {
                            numbers.add(String.valueOf(i));
                        }
                        String value = "";
                        try {
                            // The current label, for example "25fps", is split on "fps" to get
                            // "25" for preselection. If the split fails, value stays empty and
                            // nothing is preselected.
                            value = frameRateTextView.getText().toString().split("fps")[0];
                        } catch (Exception e) {

                        }
                        optionsDialogFragment.setOptionsList(numbers, value);
                        optionsDialogFragment.show(getSupportFragmentManager(), "options");
                    } catch (Exception e) {

                    }
                }
            }
        });

        //码率方式
        variableFixedCodeRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                optionsDialogFragment.setRequestCode(-2147483631);
                // The two rate-mode labels are fixed strings in this class, so the stored value is
                // their position, 0 or 1.
                String[] array = new String[]{
                        getString(R.string.variable_fixed_code_1rate),
                        getString(R.string.variable_fixed_code_2rate)
                };
                optionsDialogFragment.setOptionsList(Arrays.asList(array), variableFixedCodeRateTextView.getText().toString());
                optionsDialogFragment.show(getSupportFragmentManager(), "options");
            }
        });
        //画质
        qualityLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early on a missing config and on a key that isCanSetting rejects. Both
                // checks run before the dialog is touched.
                if (deviceConfig == null) {
                    return;
                }
                if (!isCanSetting(deviceConfig.isSubMenuEnable(-2147483518))) {
                    return;
                }
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(DeviceVideoSettingActivity.this);
                }
                optionsDialogFragment.setRequestCode(-2147483518);
                // Six fixed labels. The chosen position, 0 to 5, is stored as the quality value,
                // and showContent maps it back through the same order.
                int[] qualities = new int[]{
                        R.string.quality_params_1
                        , R.string.quality_params_2
                        , R.string.quality_params_3
                        , R.string.quality_params_4
                        , R.string.quality_params_5
                        , R.string.quality_params_6
                };
                String[] strings = new String[qualities.length];
                for (int i = 0; i < qualities.length; i++) {
                    strings[i] = getString(qualities[i]);
                }
                optionsDialogFragment.setOptionsList(Arrays.asList(strings), qualityTextView.getText().toString());
                optionsDialogFragment.show(getSupportFragmentManager(), "options");
            }
        });
        //比特率值
        setEditTextListener(bitRate, -2147483633);
        //I帧间隔
        setEditTextListener(iFrameInterval, -2147483630);
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        // The save action is hidden whenever isShouldRefresh is true for the enable state of the
        // key that the save action sends.
        getCustomTitleView().getTitleRightContentTextView().setVisibility(isShouldRefresh(deviceConfig.isEnable(1073741828)) ? View.GONE : View.VISIBLE);
        encodingTypeLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483638)));
        codingTypeLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483637)));
        h2645PlusLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483636)));
        h2645PlusTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483636)));
        h2645plusSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483636)));
        resolutionLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483635)));
        frameRateLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483634)));
        variableFixedCodeRateLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483631)));
        bitRateLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483633)));
        bitRate.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483633)));
        iFrameIntervalLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483630)));
        iFrameInterval.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483630)));
        watermarkContentLayout.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483629)));
        ((ViewGroup) watermarkContentLayout).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483629)));
        watermarkView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483629)));
        watermark.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483629)));
        ((View) qualityLayoutView.getParent()).setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483518)) ? View.VISIBLE : View.GONE);
        //编码类型
        String type = deviceConfig.querySubAttr(-2147483638, "0");
        try {
            int index = Integer.parseInt(type);
            streamTypeTextView.setText(streamTypeRes[index]);
        } catch (Exception e) {
            streamTypeTextView.setText("");
        }
        //编码格式
        String codeType = deviceConfig.querySubAttr(-2147483637, "1");
        String value = deviceConfig.querySubAttr(-2147483637, "0");
        if (!TextUtils.isEmpty(codeType)) {
            try {
                int index = Integer.parseInt(value);
                JSONArray array = new JSONArray(codeType);
                // An out-of-range index leaves the previous label in place, while a parse failure
                // clears it.
                if (index >= 0 && index < array.length()) {
                    String text = array.optString(index);
                    codeTypeTextView.setText(text);
                    if (!TextUtils.isEmpty(text)) {
                        // The toggle's title follows the current coding name. For example, "H.265"
                        // makes the title "H.265+". Names not starting with "H" leave the title as
                        // it was.
                        if (text.startsWith("H")) {
                            h2645PlusTextView.setText(text + "+");
                        }
                    }
                }
            } catch (Exception e) {
                codeTypeTextView.setText("");
            }
        }
        //H.264+
        String h2645plus = deviceConfig.querySubAttr(-2147483636, "");
        // Only the exact string "1" counts as on. An empty value or any other value shows the
        // switch off.
        h2645plusSwitch.setCheckedStatus(TextUtils.equals("1", h2645plus));
        //分辨率
        String resolution = deviceConfig.querySubAttr(-2147483635, "1");
        value = deviceConfig.querySubAttr(-2147483635, "0");
        if (!TextUtils.isEmpty(resolution)) {
            try {
                int index = Integer.parseInt(value);
                JSONArray array = new JSONArray(resolution);
                if (index >= 0 && index < array.length()) {
                    String text = array.optString(index);
                    resolutionTextView.setText(text);
                }
            } catch (Exception e) {
                resolutionTextView.setText("");
            }
        }
        //帧率
        String frameRate = deviceConfig.querySubAttr(-2147483634, "0");
        if (!TextUtils.isEmpty(frameRate)) {
            // The "fps" suffix added here is the same one the frame-rate picker later strips off.
            frameRateTextView.setText(frameRate + "fps");
        } else {
            frameRateTextView.setText("");
        }
        //码率方式
        showArrayValue(new String[]{getString(R.string.variable_fixed_code_1rate), getString(R.string.variable_fixed_code_2rate)}
                , -2147483631, variableFixedCodeRateTextView);
        //比特率值
        value = deviceConfig.querySubAttr(-2147483633, "");
        bitRate.setText(value);
        // value is reused here for the bit-rate label template, which is rewritten below with the
        // range from the key that holds min and max.
        value = getString(R.string.variable_fixed_code_rate_value);
        String configStr = deviceConfig.querySubAttr(-2147483632, "");
        try {
            if (!TextUtils.isEmpty(configStr)) {
                JSONObject object = new JSONObject(configStr);
                int minValue = object.optInt("min");
                int maxValue = object.optInt("max");
                // If "max" is missing or zero, the range falls back to 32 through 16384 (16 *
                // 1024), replacing whatever "min" held.
                if (maxValue == 0) {
                    //数值写死。
                    minValue = 32;
                    maxValue = 16 * 1024;
                }
                StringBuilder content = new StringBuilder();
                boolean find = false;
                // Replaces whatever sits between the parentheses with "min-max". For example,
                // "Rate(x)" becomes "Rate(32-16384)": characters are copied until '(', which is
                // written with the range, the inside is skipped, and ')' is copied again. Text
                // without a '(' is copied unchanged.
                for (int i = 0; i < value.length(); i++) {
                    char index = value.charAt(i);
                    if (index == '(') {
                        find = true;
                        content.append(index);
                        content.append(minValue + "-" + maxValue);
                    } else if (index == ')') {
                        find = false;
                    }
                    if (!find) {
                        content.append(index);
                    }
                }
                // The label is rewritten only when the range key is non-empty. Otherwise it keeps
                // its previous text.
                bitRateLayout.setText(content.toString());
            }
        } catch (Exception e) {

        }
        //I帧间隔
        value = deviceConfig.querySubAttr(-2147483630, "");
        iFrameInterval.setText(value);
        //水印
        String watermarkStr = deviceConfig.querySubAttr(-2147483629, "");
        try {
            JSONObject object = new JSONObject(watermarkStr);
            String text = object.optString("text");
            boolean enable = object.optBoolean("enable");
            watermark.setCheckedStatus(enable);
            // The content row is animated in only when it is not already visible, so repeated
            // refreshes do not replay the animation. Disabling hides it at once.
            if (enable) {
                if (watermarkContentLayout.getVisibility() != View.VISIBLE) {
                    animationShowView(watermarkContentLayout);
                }
            } else {
                watermarkContentLayout.setVisibility(View.GONE);
            }
            watermarkContent.setText(text);
        } catch (JSONException e) {
            watermark.setCheckedStatus(false);
            watermarkContentLayout.setVisibility(View.GONE);
        }
        value = deviceConfig.querySubAttr(-2147483518, "");
        KLog.d("debug BVChannelConfigInfo query quality = " + value);
        // When the key is settable, the stored number indexes the six labels. A bad number or an
        // index outside 0 to 5 only prints the stack trace and leaves the label unchanged.
        // Otherwise the third label is shown.
        if (isCanSetting(deviceConfig.isSubMenuEnable(-2147483518))) {
            try {
                int index = Integer.parseInt(value);
                int[] qualities = new int[]{
                        R.string.quality_params_1
                        , R.string.quality_params_2
                        , R.string.quality_params_3
                        , R.string.quality_params_4
                        , R.string.quality_params_5
                        , R.string.quality_params_6
                };
                qualityTextView.setText(qualities[index]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            qualityTextView.setText(R.string.quality_params_3);
        }
    }

    @Override
    public void onOption(int position, int requestType) {
        if (isShouldRefresh(deviceConfig.isSubMenuEnable(requestType))) {
            showLoading();
            isWaitSettingBack = true;
        }
        if (requestType == -2147483638) {
            // Maps the picked position back to its label index. For example, with the mask 5 the
            // list [0, 2] turns position 1 into 2. A position outside the list is sent unchanged.
            int index = position >= 0 && position < streamTypeIndexes.size() ? streamTypeIndexes.get(position) : position;
            deviceConfig.setting(-2147483638, String.valueOf(index));
            showContent();
        } else if (requestType == -2147483637) {
            deviceConfig.setting(-2147483637, String.valueOf(position));
            showContent();
        } else if (requestType == -2147483635) {
            deviceConfig.setting(-2147483635, String.valueOf(position));
            showContent();
        } else if (requestType == -2147483634) {
            // The frame-rate list starts at "1", so position 0 is stored as 1.
            deviceConfig.setting(-2147483634, String.valueOf(position + 1));
            showContent();
        } else if (requestType == -2147483631) {
            deviceConfig.setting(-2147483631, String.valueOf(position));
            showContent();
        } else if (requestType == -2147483518) {
            deviceConfig.setting(-2147483518, String.valueOf(position));
            showContent();
        }
    }

    /**
     * Commits a number field under the key stored in its tag. Pressing Done sends the text as
     * typed and redraws the page.
     */
    private void setEditTextListener(EditText editText, int type) {
        editText.setTag(type);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig != null) {
                        deviceConfig.setting((int) v.getTag(), ((EditText) v).getText().toString());
                        showContent();
                    }
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // for Done still runs.
                return false;
            }
        });
        // Committing on focus loss is attached only on API levels above O_MR1. On older versions,
        // a field is written only through the Done action.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (deviceConfig != null) {
                            deviceConfig.setting((int) v.getTag(), ((EditText) v).getText().toString());
                            showContent();
                        }
                    }
                }
            });
        }
    }

    /**
     * The path of this page's video-encode configuration endpoint, supplied to the base class
     * through this override.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/video/video-encode";
    }

    @Override
    protected void onDestroy() {
        // The config's pending choices are reset before the base class tears down, while
        // deviceConfig is still reachable.
        if (deviceConfig != null) {
            deviceConfig.clearCache();
        }
        super.onDestroy();
    }
}
