/*
 * Shows and edits the on-screen display settings held in deviceConfig: three switches, a
 * week-language picker, a date-format picker, a location picker and a free-text editor, each bound
 * to one numeric key. Each control first checks isCanSetting on isSubMenuEnable(key). It then
 * writes its new value with deviceConfig.setting(key, value) and calls showContent. showContent
 * reads every key back through querySubAttr and redraws the enabled state, the switch states and
 * the labels. Saving is a separate step from the title's right-hand text, which calls setting with
 * key 1073741827 and an empty value after showLoading and raising isWaitSettingBack. The picker
 * and editor dialogs are built on first use and then reused, so each listener is attached once.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.Arrays;

/**
 * deviceConfig, isCanSetting, isCanShow, showLoading, isWaitSettingBack and initViewModel are not
 * declared here, so they come from BaseDeviceConfigActivity or its ancestors.
 */
public class DeviceOSDSettingActivity extends BaseDeviceConfigActivity {

    /**
     * These switches mirror keys -2147483645, -2147483644 and -2147483643 in that order; a stored
     * "1" means checked.
     */
    private MySwitchView displayTimeSwitch;
    private MySwitchView displayTextSwitch;
    private MySwitchView showWeekSwitch;
    /**
     * The week-language, date-format and location rows open pickers when tapped. osdTextTextView
     * is only enabled or disabled; the text editor opens from the osd_Layout container instead.
     */
    private TextView weekDisplayLanguageTextView;
    private TextView dateFormatTextView;
    private TextView osdLocationTextView;
    private TextView osdTextTextView;

    /**
     * These labels show the current value of each picker or text key and are filled only by
     * showContent.
     */
    private TextView weekDisplayLanguageState;
    private TextView dateFormatState;
    private TextView osdLocationState;
    private TextView osdTextState;


    /**
     * Each picker is created on its first tap and kept afterwards, so its listener and key binding
     * are set only once.
     */
    private ListOptionsDialogFragment weekLanguageDialogFragment;
    private ListOptionsDialogFragment dateFormatDialogFragment;
    private ListOptionsDialogFragment dateLocationDialogFragment;

    /**
     * The editor is built once with its limits, title and hint; only its prefilled text is
     * refreshed on each open.
     */
    private EditValueDialogFragment osdTextDialogFragment;


    /**
     * The intent carries no extras and sets no FLAG_ACTIVITY_NEW_TASK, so callers should pass an
     * Activity context.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,DeviceOSDSettingActivity.class);
        context.startActivity(intent);
    }


    /**
     * This is the layout that onCreate passes to setContentView.
     */
    public int layoutIdIml() {
        return R.layout.activity_device_osd_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(layoutIdIml());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.osd_setting);

        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded config the save tap does nothing, and no loading indicator
                // appears.
                if (deviceConfig != null) {
                    // submit the whole image/OSD setting block
                    if(isCanSetting(deviceConfig.isEnable(1073741827))) {
                        // The loading view and isWaitSettingBack are set before setting is called,
                        // so the flag is already true if a reply is handled during or right after
                        // that call.
                        showLoading();
                        isWaitSettingBack=true;
                        deviceConfig.setting(1073741827, "");
                    }
                }
            }
        });

        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        // initView must run before initViewModel. Until it does, every view field is null, and
        // showContent dereferences all of them.
        initView();

        initViewModel();
    }


    private void initView() {

        displayTimeSwitch =findViewById(R.id.display_time);
        displayTextSwitch = findViewById(R.id.display_text);
        showWeekSwitch = findViewById(R.id.show_week);
        weekDisplayLanguageTextView = findViewById(R.id.week_display_language);
        dateFormatTextView = findViewById(R.id.date_format);
        osdLocationTextView = findViewById(R.id.osd_location);
        osdTextTextView = findViewById(R.id.osd_text);

        weekDisplayLanguageState = findViewById(R.id.week_display_language_state);
        dateFormatState = findViewById(R.id.date_format_state);
        osdLocationState = findViewById(R.id.osd_location_state);
        osdTextState = findViewById(R.id.osd_text_state);


        // If isCanSetting rejects the change, nothing is written and showContent is not called, so
        // the switch keeps the position the user gave it until the next redraw.
        displayTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483645))) {
                        deviceConfig.setting(-2147483645, isChecked ? "1" : "0");
                        showContent();
                    }
                }
            }
        });
        displayTextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483644))) {
                        deviceConfig.setting(-2147483644, isChecked ? "1" : "0");
                        showContent();
                    }
                }
            }
        });
        showWeekSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483643))) {
                        deviceConfig.setting(-2147483643, isChecked ? "1" : "0");
                        showContent();
                    }
                }
            }
        });
        weekDisplayLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483639))) {




                        // This block is created only on the first tap. The listener captures
                        // deviceConfig through the activity, so it uses whatever config is current
                        // when an option is chosen.
                        if (weekLanguageDialogFragment == null) {
                            weekLanguageDialogFragment = new ListOptionsDialogFragment();
                            weekLanguageDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                                @Override
                                public void onOption(int index, int option) {
                                    // The chosen list position becomes the stored value, so row 0
                                    // (English) stores "0" and row 1 (Chinese) stores "1"; option
                                    // is ignored.
                                    deviceConfig.setting(-2147483639, String.valueOf(index));
                                    showContent();
                                }
                            });
                        }
                        String[] optionsStr = {getString(R.string.language_en), getString(R.string.language_cn)};
                        // The stored value is parsed to preselect a row. "1" selects row 1, "abc"
                        // throws and leaves 0, and "3" is outside 0..1 and is reset to 0.
                        String dateFormatStr = deviceConfig.querySubAttr(-2147483639, "");
                        int dateFormat = 0;
                        try {
                            dateFormat = Integer.parseInt(dateFormatStr);
                        } catch (Exception e) {

                        }
                        if (dateFormat < 0 || dateFormat > 1) {
                            dateFormat = 0;
                        }
                        weekLanguageDialogFragment.setOptionsList(Arrays.asList(optionsStr), dateFormat);
                        weekLanguageDialogFragment.show(getSupportFragmentManager(), "date_format");
                    }
                }
            }
        });

        dateFormatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483642))) {
                        if (dateFormatDialogFragment == null) {
                            dateFormatDialogFragment = new ListOptionsDialogFragment();
                            dateFormatDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                                @Override
                                public void onOption(int index, int option) {
                                    // The position within osd_date_format is stored directly, so
                                    // the array order defines what each stored number means.
                                    deviceConfig.setting(-2147483642, String.valueOf(index));
                                    showContent();
                                }
                            });
                        }
                        String[] optionsStr = getResources().getStringArray(R.array.osd_date_format);
                        // The stored value is read as an index into osd_date_format. An empty or
                        // non-numeric value fails to parse and leaves index 0.
                        String dateFormatStr = deviceConfig.querySubAttr(-2147483642, "");
                        int dateFormat = 0;
                        try {
                            dateFormat = Integer.parseInt(dateFormatStr);
                        } catch (Exception e) {

                        }
                        // Values outside 0..2 fall back to the first entry; for example, "-1" and
                        // "7" both preselect row 0.
                        if (dateFormat < 0 || dateFormat > 2) {
                            dateFormat = 0;
                        }
                        dateFormatDialogFragment.setOptionsList(Arrays.asList(optionsStr), dateFormat);
                        dateFormatDialogFragment.show(getSupportFragmentManager(), "date_format");
                    }
                }
            }
        });
        osdLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483641))) {

                        if (dateLocationDialogFragment == null) {
                            dateLocationDialogFragment = new ListOptionsDialogFragment();
                            dateLocationDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                                @Override
                                public void onOption(int index, int option) {
                                    // The chosen position in osd_date_location is stored as the
                                    // location value.
                                    deviceConfig.setting(-2147483641, String.valueOf(index));
                                    showContent();
                                }
                            });
                        }
                        String[] optionsStr = getResources().getStringArray(R.array.osd_date_location);
                        String dateLocation = deviceConfig.querySubAttr(-2147483641, "");
                        int dateLocationIndex = 0;
                        try {
                            dateLocationIndex = Integer.parseInt(dateLocation);
                        } catch (Exception e) {

                        }
                        // Only 0 and 1 are kept, so "2" preselects row 0. showContent applies the
                        // same rule to the label.
                        if (dateLocationIndex != 0 && dateLocationIndex != 1) {
                            dateLocationIndex = 0;
                        }
                        dateLocationDialogFragment.setOptionsList(Arrays.asList(optionsStr), dateLocationIndex);
                        dateLocationDialogFragment.show(getSupportFragmentManager(), "date_location");
                    }
                }
            }
        });
        // The tap target is the whole osd_Layout container, not osdTextTextView.
        findViewById(R.id.osd_Layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483640))) {
                        if (osdTextDialogFragment == null) {
                            osdTextDialogFragment = new EditValueDialogFragment();
                            // The input limit of 31 is applied together with
                            // setLengthByByte(true), and both are set only when the editor is
                            // first created.
                            osdTextDialogFragment.setMaxInputLength(31);
                            osdTextDialogFragment.setLengthByByte(true);
                            osdTextDialogFragment.setTitle(getString(R.string.osd_text_content));
                            osdTextDialogFragment.setEditTextHint(getString(R.string.input_osd_text_content));
                            osdTextDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                                @Override
                                public boolean onEditValue(String value) {
                                    // The entered text is stored unchanged under -2147483640, and
                                    // showContent then copies it into osdTextState.
                                    deviceConfig.setting(-2147483640, value);
                                    showContent();
                                    return true;
                                }
                            });
                        }
                        // The editor is prefilled with the currently stored text on every open, so
                        // an earlier unsaved edit does not linger.
                        osdTextDialogFragment.setDefaultEditName(deviceConfig.querySubAttr(-2147483640, ""));
                        osdTextDialogFragment.show(getSupportFragmentManager(), "date_location");
                    }
                }
            }
        });
    }

    @Override
    public String deviceConfigUrl(){
        // This is the path this screen reports through deviceConfigUrl.
        return "/api/image/osd";
    }

    @Override
    public void showContent() {
        // Edits call this as well as the base class. With no config it returns and the views keep
        // their current state. Otherwise it first enables the first child of each switch's parent,
        // leaving the switch itself untouched, then sets the picker rows.
        if(deviceConfig==null){
            return;
        }

        ((ViewGroup)displayTimeSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483645)));
        ((ViewGroup)displayTextSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483644)));
        ((ViewGroup)showWeekSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483643)));
        weekDisplayLanguageTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483639)));

        dateFormatTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483642)));
        osdLocationTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483641)));

        osdTextTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483640)));



        // A switch is checked only when its stored value is exactly "1". "0", an empty value or
        // any other text leaves it unchecked.
        displayTimeSwitch.setCheckedStatus(TextUtils.equals("1",deviceConfig.querySubAttr(-2147483645,"")));
        displayTextSwitch.setCheckedStatus(TextUtils.equals("1",deviceConfig.querySubAttr(-2147483644,"")));
        showWeekSwitch.setCheckedStatus(TextUtils.equals("1",deviceConfig.querySubAttr(-2147483643,"")));
        String weekDisplayLanguageStr = deviceConfig.querySubAttr(-2147483639,"");
        // Only "1" shows Chinese; any other value, including an empty one, shows English. This
        // matches the picker falling back to row 0.
        weekDisplayLanguageState.setText(TextUtils.equals("1",weekDisplayLanguageStr)?R.string.language_cn:R.string.language_en);
        String dateFormatStr = deviceConfig.querySubAttr(-2147483642,"");
        int dateFormat = 0;
        try{
            dateFormat = Integer.parseInt(dateFormatStr);
        }catch (Exception e){

        }
        // The same 0..2 clamp as the picker keeps the dateFormats lookup in range; for example, ""
        // fails to parse and shows the first format.
        if(dateFormat<0 || dateFormat>2){
            dateFormat =0;
        }
        String[] dateFormats = getResources().getStringArray(R.array.osd_date_format);
        dateFormatState.setText(dateFormats[dateFormat]);

        String osdLocationStr = deviceConfig.querySubAttr(-2147483641,"");
        int osdLocationIndex = 0;
        try{
            osdLocationIndex = Integer.parseInt(osdLocationStr);
        }catch (Exception e){

        }
        // Any location other than 0 or 1 shows the first osd_date_location entry; for example, "5"
        // shows entry 0.
        if(osdLocationIndex!=0 && osdLocationIndex!=1){
            osdLocationIndex =0;
        }
        String[] osdLocations = getResources().getStringArray(R.array.osd_date_location);
        osdLocationState.setText(osdLocations[osdLocationIndex]);

        // The OSD text is shown exactly as stored, and stays empty when the key has no value.
        osdTextState.setText(deviceConfig.querySubAttr(-2147483640,""));


    }


}
