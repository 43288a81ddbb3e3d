/*
 * Drives the on-screen-display settings screen for a device: three on/off switches, three pick
 * lists (week language, date format, position) and a free-text entry. Every control handler first
 * checks that the inherited deviceConfig exists and that isCanSetting passes for that control's
 * sub-menu flag. It then writes a string value through deviceConfig.setting under the control's
 * key and calls showContent, which rebuilds all the visible states from deviceConfig.querySubAttr.
 * Switches store "1" or "0", lists store the chosen position as decimal text, and the text entry
 * stores what was typed. The title-bar save button sends a separate setting with an empty value
 * while a loading indicator shows.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.Arrays;

/**
 * Each key passed to deviceConfig is used in three places: the enable check in its handler, the
 * write, and the read-back in showContent. Changing one key means changing all three uses.
 */
public class DeviceOSDSettingActivity extends BaseDeviceConfigActivity {
    /**
     * Starts the screen with a bare intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceOSDSettingActivity.class);
        context.startActivity(intent);
    }

    private MySwitchView displayTimeSwitch;
    private MySwitchView displayTextSwitch;
    private MySwitchView showWeekSwitch;
    private TextView weekDisplayLanguageTextView;
    private TextView dateFormatTextView;
    private TextView osdLocationTextView;
    private TextView osdTextTextView;
    /**
     * These state labels show the current stored value beside each clickable row, and only
     * showContent fills them.
     */
    private TextView weekDisplayLanguageState;
    private TextView dateFormatState;
    private TextView osdLocationState;
    private TextView osdTextState;
    /**
     * Each dialog is built on the first tap of its row and kept in its field, so its listener and
     * fixed settings are set up only once.
     */
    private ListOptionsDialogFragment weekLanguageDialogFragment;
    private ListOptionsDialogFragment dateFormatDialogFragment;
    private ListOptionsDialogFragment dateLocationDialogFragment;
    private EditValueDialogFragment osdTextDialogFragment;

    /**
     * Gives the layout resource that onCreate passes to setContentView.
     */
    public int layoutIdIml() {
        return R.layout.myls_activity_device_osd_setting;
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
                // Save only fires when a config is loaded and its own enable flag allows it. The
                // value sent is an empty string, not any field's content.
                if (deviceConfig != null && isCanSetting(deviceConfig.isEnable(1073741827))) {
                    showLoading();
                    // The wait flag is raised before setting is called, so it is already true by
                    // the time that call runs.
                    isWaitSettingBack = true;
                    deviceConfig.setting(1073741827, "");
                }
            }
        });
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // initView must run before initViewModel, because showContent dereferences the view fields
        // without null checks.
        initView();
        initViewModel();
    }

    private void initView() {
        displayTimeSwitch = findViewById(R.id.display_time);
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
        // When the check fails, nothing is written and showContent is skipped. When it passes,
        // showContent re-reads the stored value and sets the switch from it.
        displayTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483645))) {
                    deviceConfig.setting(-2147483645, isChecked ? "1" : "0");
                    showContent();
                }
            }
        });
        displayTextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483644))) {
                    deviceConfig.setting(-2147483644, isChecked ? "1" : "0");
                    showContent();
                }
            }
        });
        showWeekSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483643))) {
                    deviceConfig.setting(-2147483643, isChecked ? "1" : "0");
                    showContent();
                }
            }
        });
        weekDisplayLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483639))) {
                    // The listener reads the deviceConfig field when the option is picked, not
                    // when the dialog was built, so it writes to whichever config is current then.
                    if (weekLanguageDialogFragment == null) {
                        weekLanguageDialogFragment = new ListOptionsDialogFragment();
                        weekLanguageDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int position, int requestCode) {
                                // The chosen position is stored as decimal text; for example,
                                // picking the second entry stores "1".
                                deviceConfig.setting(-2147483639, String.valueOf(position));
                                showContent();
                            }
                        });
                    }
                    int index = 0;
                    // Only two entries exist, so index 0 means English and 1 means Chinese. This
                    // matches showContent, which shows Chinese only when the stored value is
                    // exactly "1".
                    String[] stringArray = new String[]{getString(R.string.language_en), getString(R.string.language_cn)};
                    String languageIndex = deviceConfig.querySubAttr(-2147483639, "");
                    int langIndex = 0;
                    // An empty or non-numeric stored value makes parseInt throw, and the exception
                    // is swallowed, leaving langIndex at 0.
                    try {
                        langIndex = Integer.parseInt(languageIndex);
                    } catch (Exception ignored) {
                    }
                    // Out-of-range values fall back to the first entry; for example, a stored "5"
                    // preselects index 0.
                    if (langIndex >= 0 && langIndex <= 1) {
                        index = langIndex;
                    }
                    weekLanguageDialogFragment.setOptionsList(Arrays.asList(stringArray), index);
                    weekLanguageDialogFragment.show(getSupportFragmentManager(), "date_format");
                }
            }
        });
        dateFormatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483642))) {
                    if (dateFormatDialogFragment == null) {
                        dateFormatDialogFragment = new ListOptionsDialogFragment();
                        dateFormatDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int position, int requestCode) {
                                deviceConfig.setting(-2147483642, String.valueOf(position));
                                showContent();
                            }
                        });
                    }
                    // The stored value is accepted as a preselection only when it is 0, 1 or 2.
                    // Any other value, or an unparseable one, preselects the first entry.
                    String[] stringArray = getResources().getStringArray(R.array.osd_date_format);
                    int index = 0;
                    String languageIndex = deviceConfig.querySubAttr(-2147483642, "");
                    int langIndex = 0;
                    try {
                        langIndex = Integer.parseInt(languageIndex);
                    } catch (Exception ignored) {
                    }
                    if (langIndex >= 0 && langIndex <= 2) {
                        index = langIndex;
                    }
                    dateFormatDialogFragment.setOptionsList(Arrays.asList(stringArray), index);
                    dateFormatDialogFragment.show(getSupportFragmentManager(), "date_format");
                }
            }
        });
        osdLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483641))) {
                    if (dateLocationDialogFragment == null) {
                        dateLocationDialogFragment = new ListOptionsDialogFragment();
                        dateLocationDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int position, int requestCode) {
                                deviceConfig.setting(-2147483641, String.valueOf(position));
                                showContent();
                            }
                        });
                    }
                    // The position list accepts only 0 or 1 as a preselection, the same rule
                    // showContent uses when labelling the row.
                    String[] stringArray = getResources().getStringArray(R.array.osd_date_location);
                    int index = 0;
                    String languageIndex = deviceConfig.querySubAttr(-2147483641, "");
                    int langIndex = 0;
                    try {
                        langIndex = Integer.parseInt(languageIndex);
                    } catch (Exception ignored) {
                    }
                    if (langIndex == 0 || langIndex == 1) {
                        index = langIndex;
                    }
                    dateLocationDialogFragment.setOptionsList(Arrays.asList(stringArray), index);
                    dateLocationDialogFragment.show(getSupportFragmentManager(), "date_location");
                }
            }
        });
        // The click target is the whole row layout, while showContent enables or disables only the
        // osdTextTextView label inside it.
        findViewById(R.id.osd_Layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null && isCanSetting(deviceConfig.isSubMenuEnable(-2147483640))) {
                    if (osdTextDialogFragment == null) {
                        osdTextDialogFragment = new EditValueDialogFragment();
                        // The length limit, byte-based counting, title and hint are applied only
                        // when the dialog is first built. Later taps only refresh the prefilled
                        // text.
                        osdTextDialogFragment.setMaxInputLength(31);
                        osdTextDialogFragment.setLengthByByte(true);
                        osdTextDialogFragment.setTitle(getString(R.string.osd_text_content));
                        osdTextDialogFragment.setEditTextHint(getString(R.string.input_osd_text_content));
                        osdTextDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                            @Override
                            public boolean onEditValue(String value) {
                                // The typed value is stored unchanged. Returning true tells the
                                // dialog the value was accepted.
                                deviceConfig.setting(-2147483640, value);
                                showContent();
                                return true;
                            }
                        });

                    }
                    // The field is prefilled with the current stored text on every open, so edits
                    // left unsaved last time are not kept.
                    osdTextDialogFragment.setDefaultEditName(deviceConfig.querySubAttr(-2147483640, ""));
                    osdTextDialogFragment.show(getSupportFragmentManager(), "date_location");
                }
            }
        });

    }

    /**
     * Redraws every control from the current deviceConfig values, and is called after each local
     * change. It does nothing when no config is loaded.
     */
    @Override
    public void showContent() {
        // For the three switches, the enabled state goes to the first child of each switch's
        // parent view, not to the switch itself.
        if (deviceConfig == null) return;
        ((ViewGroup) displayTimeSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483645)));
        ((ViewGroup) displayTextSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483644)));
        ((ViewGroup) showWeekSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483643)));
        weekDisplayLanguageTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483639)));
        dateFormatTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483642)));
        osdLocationTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483641)));
        osdTextTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483640)));

        // A switch is checked only for the exact string "1"; an empty value or "0" leaves it
        // unchecked.
        displayTimeSwitch.setCheckedStatus(TextUtils.equals("1", deviceConfig.querySubAttr(-2147483645, "")));
        displayTextSwitch.setCheckedStatus(TextUtils.equals("1", deviceConfig.querySubAttr(-2147483644, "")));
        showWeekSwitch.setCheckedStatus(TextUtils.equals("1", deviceConfig.querySubAttr(-2147483643, "")));
        String languageIndex = deviceConfig.querySubAttr(-2147483639, "");
        // Any value other than "1", including an empty string, shows English.
        weekDisplayLanguageState.setText(TextUtils.equals("1", languageIndex) ? R.string.language_cn : R.string.language_en);
        languageIndex = deviceConfig.querySubAttr(-2147483642, "");
        int index = 0;
        try {
            index = Integer.parseInt(languageIndex);
        } catch (Exception ignored) {
        }
        // A stored "7" or an unparseable value resets to 0, so the first date-format entry is
        // shown.
        if (index < 0 || index > 2) {
            index = 0;
        }
        dateFormatState.setText(getResources().getStringArray(R.array.osd_date_format)[index]);
        languageIndex = deviceConfig.querySubAttr(-2147483641, "");
        index = 0;
        try {
            index = Integer.parseInt(languageIndex);
        } catch (Exception ignored) {
        }
        // The position label uses entry 0 unless the stored value is exactly 0 or 1.
        if (index != 0 && index != 1) {
            index = 0;
        }
        osdLocationState.setText(getResources().getStringArray(R.array.osd_date_location)[index]);
        // The stored OSD text is shown as-is, and is blank when nothing is stored.
        osdTextState.setText(deviceConfig.querySubAttr(-2147483640, ""));
    }

    /**
     * Returns the fixed path string for this settings screen.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/image/osd";
    }


}
