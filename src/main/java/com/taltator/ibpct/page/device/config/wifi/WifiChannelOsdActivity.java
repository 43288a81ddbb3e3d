/*
 * Shows and edits a device channel's on-screen overlay: where the device name and the date/time
 * appear, the rotation, the mirroring and a watermark switch. showContent reads every item with
 * deviceConfig.queryAttr under the one key 1073741827 and shows the device's numeric choice as a
 * string resource. Tapping a row opens a shared ListOptionsDialogFragment whose request code is
 * the hash of the row's tag. onOption turns the picked index back into a device value and sends it
 * with deviceConfig.setting, after showLoading and isWaitSettingBack mark a pending write.
 * listPositionTagValue carries the hidden position from the click handler to onOption.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.taltator.ibpct.page.device.config.BaseConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiChannelOsdActivity extends BaseConfigActivity implements ListOptionsDialogFragment.OptionsListener{

    private TextView deviceNamePositionTextView;
    private TextView dateTimePositionTextView;
    private TextView rotatePositionTextView;
    private TextView mirrorPositionTextView;
    private MySwitchView watermarkEnableSwitchView;
    private ListOptionsDialogFragment listOptionsDialogFragment;
    /**
     * Position left out of the open dialog because the partner item (name or time) already uses
     * it, or -1 when nothing is left out; onOption uses it to shift dialog indexes back to device
     * values.
     */
    private int listPositionTagValue = -1;

    public static void start(Context context){
        Intent intent = new Intent(context,WifiChannelOsdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.dev_channel_display_setting);
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_wifi_channel_osd;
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

        // Each row's tag is read back in the click handler, and its hashCode serves as the dialog
        // request code, so onOption can tell which item a choice belongs to.
        setClickOptions(deviceNameLayout,"name");
        setClickOptions(dateTimeLayout,"time");
        setClickOptions(rotateLayout,"rotate");
        setClickOptions(mirrorLayout,"mirror");

        watermarkEnableSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is sent at once as {"action":"enable","value":true or false};
                // without deviceConfig nothing is sent, though the switch still changes on screen.
                if (deviceConfig != null){
                    showLoading();
                    isWaitSettingBack = true;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("action","enable");
                        jsonObject.put("value",isChecked);
                        deviceConfig.setting(1073741827,jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setClickOptions(View layoutView,String tag){
        layoutView.setTag(tag);
        layoutView.setOnClickListener((v)->{
            String actionTag = (String) v.getTag();
            // onOption compares against the hashes of the same four literals, so tags and those
            // literals must stay identical.
            int requestCode = actionTag.hashCode();
            int[] listValues = null;
            // The device's option values are used directly as indexes into these arrays, so the
            // name and time rows share the seven position labels.
            int[] listResIds = {
                    R.string.dev_channel_osd_position0,
                    R.string.dev_channel_osd_position1,
                    R.string.dev_channel_osd_position2,
                    R.string.dev_channel_osd_position3,
                    R.string.dev_channel_osd_position4,
                    R.string.dev_channel_osd_position5,
                    R.string.dev_channel_osd_position6
            };
            int[] rotateResIds = {
                    R.string.dev_channel_osd_rotate0,
                    R.string.dev_channel_osd_rotate1,
                    R.string.dev_channel_osd_rotate2,
                    R.string.dev_channel_osd_rotate3
            };
            int[] mirrorResIds = {
                    R.string.dev_channel_osd_rotate0,
                    R.string.horizontal_mirror,
                    R.string.vertical_mirror
            };
            // actionKey names the partner item whose position must be excluded: name checks time
            // and time checks name, while rotate and mirror have none, so nothing is excluded for
            // them.
            String actionKey = "";
            if (actionTag.equals("name")){
                actionKey = "time";
                listValues = listResIds;
            }else if (actionTag.equals("time")){
                actionKey = "name";
                listValues = listResIds;
            }else if (actionTag.equals("mirror")){
                listValues = mirrorResIds;
                actionKey = "";
            }else if (actionTag.equals("rotate")){
                actionKey = "";
                listValues = rotateResIds;
            }
            // An unknown tag leaves listValues null, and no dialog opens without a config.
            if (listValues == null || deviceConfig == null){
                return;
            }
            // One dialog instance is reused for all rows; its request code and options are
            // replaced on each tap.
            if (listOptionsDialogFragment == null){
                listOptionsDialogFragment = new ListOptionsDialogFragment();
            }
            // Reset first so a value left from an earlier name or time tap cannot shift a rotate
            // or mirror choice.
            listPositionTagValue = -1;
            listOptionsDialogFragment.setRequestCode(requestCode);
            //然后拿到当前选中的值
            String strItemValue = deviceConfig.queryAttr(1073741827,actionTag);
            // An empty reply for this item opens no dialog.
            if (!TextUtils.isEmpty(strItemValue)){
                //拿到相反值的当前值
                int actionCurPosition = -1;
                if (!TextUtils.isEmpty(actionKey)){
                    try {
                        String strActionJson = deviceConfig.queryAttr(1073741827,actionKey);
                        JSONObject actionJO = new JSONObject(strActionJson);
                        // optInt gives 0 when "current" is missing, so such a partner reply hides
                        // position 0; a failed query or parse leaves -1 and hides nothing.
                        actionCurPosition = actionJO.optInt("current");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                /**
                 * 名称和时间不能放在相同位置，位置6除外
                 * 如果另一项已经在2的位置了，那么此项目就不能选择2
                 */
                int curPosition = -1;
                //如果相反值刚好位于某一项里，那么这一项就没得选了
                if (actionCurPosition != 6){
                    // Position 6 may be shared, so it is never hidden. Example: if time sits at 2,
                    // the name list drops 2 and listPositionTagValue becomes 2.
                    listPositionTagValue = actionCurPosition;
                    curPosition = actionCurPosition;
                }
                try {
                    JSONObject jsonObject = new JSONObject(strItemValue);
                    // The label whose value equals "current" becomes the preselected item in the
                    // dialog.
                    int intCurrent = jsonObject.optInt("current");
                    JSONArray jsonArray = jsonObject.optJSONArray("array");
                    List<String> arrays = new ArrayList<>();
                    String strCurItem = "";
                    for (int i=0;i<jsonArray.length();i++){
                        int intStatus = jsonArray.optInt(i);
                        String strStatus = getString(listValues[intStatus]);
                        if (intStatus == intCurrent){
                            strCurItem = strStatus;
                        }
                        // Example: array [0,1,2,3,4,5,6] with partner at 2 lists values
                        // 0,1,3,4,5,6, so dialog index 2 means value 3. onOption's shift matches
                        // this only when the array lists values in order from 0.
                        if (intStatus != curPosition){
                            //另一项占用的位置不放进选项列表
                            arrays.add(strStatus);
                        }

                    }
                    listOptionsDialogFragment.setOptionsList(arrays,strCurItem);
                    // Shown only once this item's list is set, so an empty or unparsable reply
                    // never shows the previous item's options.
                    listOptionsDialogFragment.show(getSupportFragmentManager(),"list_options");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onOption(int position, int requestCode) {
        try {
            int retPosition = position;
            // Undoes the hidden slot: with 2 hidden, index 1 stays 1 and index 2 becomes 3; at -1
            // the index is sent unchanged.
            if (listPositionTagValue >= 0){
                if (position >= listPositionTagValue){
                    retPosition = position+1;
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value",retPosition);
            // A request code matching none of the four hashes leaves "action" out, but the value
            // is still sent.
            if (requestCode == "name".hashCode()){
                jsonObject.put("action","name");
            }else if (requestCode == "time".hashCode()){
                jsonObject.put("action","time");
            }else if (requestCode == "rotate".hashCode()){
                jsonObject.put("action","rotate");
            }else if (requestCode == "mirror".hashCode()){
                jsonObject.put("action","mirror");
            }
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(1073741827,jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showContent() {
        if (deviceConfig == null){
            return;
        }
        int[] listResIds = {
                R.string.dev_channel_osd_position0,
                R.string.dev_channel_osd_position1,
                R.string.dev_channel_osd_position2,
                R.string.dev_channel_osd_position3,
                R.string.dev_channel_osd_position4,
                R.string.dev_channel_osd_position5,
                R.string.dev_channel_osd_position6
        };
        int[] rotateResIds = {
                R.string.dev_channel_osd_rotate0,
                R.string.dev_channel_osd_rotate1,
                R.string.dev_channel_osd_rotate2,
                R.string.dev_channel_osd_rotate3
        };
        int[] mirrorResIds = {
                R.string.dev_channel_osd_rotate0,
                R.string.horizontal_mirror,
                R.string.vertical_mirror
        };
        // All four items are read under the same key and told apart by the item name passed last.
        showArrayValue(listResIds,1073741827,deviceNamePositionTextView,"name");
        showArrayValue(listResIds,1073741827,dateTimePositionTextView,"time");
        showArrayValue(rotateResIds,1073741827,rotatePositionTextView,"rotate");
        showArrayValue(mirrorResIds,1073741827,mirrorPositionTextView,"mirror");
        String strEnable = deviceConfig.queryAttr(1073741827,"enable");
        // The switch is checked only for the exact string "1"; any other reply, including null,
        // unchecks it.
        watermarkEnableSwitchView.setCheckedStatus(TextUtils.equals(strEnable,"1"));
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/osd";
    }
}
