/*
 * Shows and edits four on-screen display settings and a watermark switch, all stored in
 * deviceConfig under one config key. Each of the four rows carries a string tag ("name", "time",
 * "rotate", "mirror"). The tag doubles as the JSON attribute name and, through its hashCode, as
 * the dialog request code. A tap builds an option list from the attribute's "array" and opens
 * ListOptionsDialogFragment. The pick returns in onOption, which turns the list position back into
 * a device value using listPositionTagValue and sends it with the tag as "action". showContent
 * reads the same attributes to fill the value texts and the switch.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备配置-OSD设置
 */
public class WifiChannelOsdActivity extends BaseConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    private TextView deviceNamePositionTextView;
    private TextView dateTimePositionTextView;
    private TextView rotatePositionTextView;
    private TextView mirrorPositionTextView;
    private MySwitchView watermarkEnableSwitchView;

    /**
     * One dialog instance is reused for every row; its request code is reset on each tap so
     * onOption can tell which row opened it.
     */
    private ListOptionsDialogFragment listOptionsDialogFragment;
    /**
     * Holds the position left out of the list now shown, or -1 when nothing was left out. The
     * click handler writes it and onOption reads it, so it must describe the dialog opened last.
     */
    private int listPositionTagValue = -1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WifiChannelOsdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.dev_channel_display_setting);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_channel_osd;
    }

    @Override
    public void initActivityView() {
        View deviceNameLayout = findViewById(R.id.device_name_layout);
        deviceNamePositionTextView = findViewById(R.id.device_name_value);
        View dateTimeLayout = findViewById(R.id.date_time_layout);
        dateTimePositionTextView = findViewById(R.id.date_time_value);
        View rotateLayout = findViewById(R.id.rotate_layout);
        rotatePositionTextView = findViewById(R.id.rotate_value);
        View mirrorLayout = findViewById(R.id.mirror_layout);
        mirrorPositionTextView = findViewById(R.id.mirror_value);
        watermarkEnableSwitchView = findViewById(R.id.watermark_enable);

        // Tags must match the cases in the click handler's switch, the attribute names queried
        // from deviceConfig and the request codes checked in onOption.
        setClickOptions(deviceNameLayout, "name");
        setClickOptions(dateTimeLayout, "time");
        setClickOptions(rotateLayout, "rotate");
        setClickOptions(mirrorLayout, "mirror");

        watermarkEnableSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle is sent at once, with the boolean written as JSON true or false
                // under action "enable"; showContent, by contrast, treats only the string "1" as
                // on.
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("action", "enable");
                        jsonObject.put("value", b);
                        deviceConfig.setting(1073741827, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setClickOptions(View view, String tag) {
        view.setTag(tag);
        view.setOnClickListener(view1 -> {
            String tagStr = (String) view1.getTag();
            int arrayId[];
            // An array's index is the numeric value the device uses, so the label for device value
            // v is arrayId[v].
            int[] positionArray = new int[7];
            positionArray[0] = R.string.dev_channel_osd_position0;
            positionArray[1] = R.string.dev_channel_osd_position1;
            positionArray[2] = R.string.dev_channel_osd_position2;
            positionArray[3] = R.string.dev_channel_osd_position3;
            positionArray[4] = R.string.dev_channel_osd_position4;
            positionArray[5] = R.string.dev_channel_osd_position5;
            positionArray[6] = R.string.dev_channel_osd_position6;
            int[] rotateArray = new int[4];
            rotateArray[0] = R.string.dev_channel_osd_rotate0;
            rotateArray[1] = R.string.dev_channel_osd_rotate1;
            rotateArray[2] = R.string.dev_channel_osd_rotate2;
            rotateArray[3] = R.string.dev_channel_osd_rotate3;
            int[] mirrorArray = new int[3];
            mirrorArray[0] = R.string.dev_channel_osd_rotate0;
            mirrorArray[1] = R.string.horizontal_mirror;
            mirrorArray[2] = R.string.vertical_mirror;
            // selectTagPos stays -1 unless a linked row's position is left out; linkTagStr is
            // non-empty only for the name and time rows, which are linked to each other.
            int selectTagPos = -1;
            String linkTagStr = "";
            switch (tagStr) {
                case "name":
                    linkTagStr = "time";
                    arrayId = positionArray;
                    break;
                case "time":
                    linkTagStr = "name";
                    arrayId = positionArray;
                    break;
                case "rotate":
                    arrayId = rotateArray;
                    break;
                case "mirror":
                    arrayId = mirrorArray;
                    break;
                default:
                    arrayId = null;
            }
            // Unknown tags and a missing config stop here, before any dialog is created.
            if (arrayId == null || deviceConfig == null) {
                return;
            }
            if (listOptionsDialogFragment == null) {
                listOptionsDialogFragment = new ListOptionsDialogFragment();
            }
            listPositionTagValue = -1;
            // String.hashCode gives a fixed int for each tag, and onOption compares the returned
            // code against the same hashes.
            listOptionsDialogFragment.setRequestCode(tagStr.hashCode());
            // The attribute is expected to be JSON such as {"current":2,"array":[0,1,2,3]}.
            String posArrayStr = deviceConfig.queryAttr(1073741827, tagStr);
            if (!TextUtils.isEmpty(posArrayStr)) {
                int linkCurrentValue = -1;
                if (!TextUtils.isEmpty(linkTagStr)) {
                    try {
                        String posArrayStr2 = deviceConfig.queryAttr(1073741827, linkTagStr);
                        JSONObject jsonObject = new JSONObject(posArrayStr2);
                        // optInt gives 0 when "current" is absent; if the linked attribute fails
                        // to parse, linkCurrentValue stays -1.
                        linkCurrentValue = jsonObject.optInt("current");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The linked item's position is left out of the options, except position 6
                if (linkCurrentValue != 6) {
                    // Example: time is at position 3, so while editing name, listPositionTagValue
                    // and selectTagPos become 3 and value 3 is dropped from the list.
                    listPositionTagValue = linkCurrentValue;
                    selectTagPos = linkCurrentValue;
                } else {
                    listPositionTagValue = -1;
                }
                try {
                    // The dialog is shown only once this item's list is set, so an empty or
                    // unparsable posArrayStr shows nothing.
                    JSONObject jsonObject = new JSONObject(posArrayStr);
                    int current = jsonObject.optInt("current");
                    JSONArray jsonArray = jsonObject.optJSONArray("array");
                    List<String> arrayString = new ArrayList<>();
                    String currentStr = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each device value is mapped to its label; the value equal to "current"
                        // supplies the selected text passed to the dialog.
                        int arrayValue = jsonArray.optInt(i);
                        String arrayValueStr = getString(arrayId[arrayValue]);
                        if (current == arrayValue) {
                            currentStr = arrayValueStr;
                        }
                        if (arrayValue != selectTagPos) {
                            arrayString.add(arrayValueStr);
                        }
                    }
                    listOptionsDialogFragment.setOptionsList(arrayString, currentStr);
                    listOptionsDialogFragment.show(getSupportFragmentManager(), "list_options");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/osd";
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }

        // These arrays must keep the same order as those in setClickOptions, so the label shown
        // for a value matches the label offered for it.
        int[] positionArray = new int[7];
        positionArray[0] = R.string.dev_channel_osd_position0;
        positionArray[1] = R.string.dev_channel_osd_position1;
        positionArray[2] = R.string.dev_channel_osd_position2;
        positionArray[3] = R.string.dev_channel_osd_position3;
        positionArray[4] = R.string.dev_channel_osd_position4;
        positionArray[5] = R.string.dev_channel_osd_position5;
        positionArray[6] = R.string.dev_channel_osd_position6;
        showArrayValue(positionArray, 1073741827, deviceNamePositionTextView, "name");
        showArrayValue(positionArray, 1073741827, dateTimePositionTextView, "time");

        int[] rotateArray = new int[4];
        rotateArray[0] = R.string.dev_channel_osd_rotate0;
        rotateArray[1] = R.string.dev_channel_osd_rotate1;
        rotateArray[2] = R.string.dev_channel_osd_rotate2;
        rotateArray[3] = R.string.dev_channel_osd_rotate3;
        showArrayValue(rotateArray, 1073741827, rotatePositionTextView, "rotate");

        int[] mirrorArray = new int[3];
        mirrorArray[0] = R.string.dev_channel_osd_rotate0;
        mirrorArray[1] = R.string.horizontal_mirror;
        mirrorArray[2] = R.string.vertical_mirror;
        showArrayValue(mirrorArray, 1073741827, mirrorPositionTextView, "mirror");

        // The switch is on only when the attribute string is exactly "1".
        String enableStr = deviceConfig.queryAttr(1073741827, "enable");
        watermarkEnableSwitchView.setCheckedStatus(TextUtils.equals(enableStr, "1"));
    }

    @Override
    public void onOption(int position, int requestCode) {
        try {
            int value;
            // Positions at or after the left-out one shift up by one. Example: with 3 left out,
            // the list is 0,1,2,4,5,6; picking position 3 sends 4, and picking 2 sends 2.
            if (listPositionTagValue < 0 || position < listPositionTagValue) {
                value = position;
            } else {
                value = position + 1;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", value);
            // Request codes are matched back to tags by recomputing the same hashCodes; a code
            // that matches none sends an object that has only "value".
            if (requestCode == "name".hashCode()) {
                jsonObject.put("action", "name");
            } else if (requestCode == "time".hashCode()) {
                jsonObject.put("action", "time");
            } else if (requestCode == "rotate".hashCode()) {
                jsonObject.put("action", "rotate");
            } else if (requestCode == "mirror".hashCode()) {
                jsonObject.put("action", "mirror");
            }
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(1073741827, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
