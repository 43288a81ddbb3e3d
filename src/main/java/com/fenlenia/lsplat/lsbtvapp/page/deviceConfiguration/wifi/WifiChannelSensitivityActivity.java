/*
 * Shows a three-level setting (low, mid, high) for one device channel parameter and writes the
 * user's choice back to the device. initActivityView builds the tip texts and images, binds the
 * views and selects position 0 by default. showContent reads the stored value from deviceConfig
 * under an attribute key and maps it to a slider position. When a position is chosen, onUpView
 * updates the tip and label styling and sends the matching value 2, 6 or 10 through
 * deviceConfig.setting under the same key. The tips, tipsImgIds and vals arrays and
 * setBtnTextStyle all use the same 0-2 position index.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseConfigActivity;
import com.taltator.ibpct.view.HorScrollSelectView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备配置-灵敏度界面
 */
public class WifiChannelSensitivityActivity extends BaseConfigActivity {
    private HorScrollSelectView mSelectView;
    private AppCompatTextView tvLow;
    private AppCompatTextView tvMid;
    private AppCompatTextView tvHigh;

    /**
     * Parallel to tipsImgIds and indexed by slider position 0-2. Both stay null until
     * initActivityView fills them, so indexing them before that throws NullPointerException.
     */
    private String[] tips = null;
    private int[] tipsImgIds = null;

    private AppCompatImageView senTipsImg;
    private AppCompatTextView senTipsTxt;


    /**
     * Starts the screen with no extras, so everything shown comes from the inherited deviceConfig.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WifiChannelSensitivityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.sensitity);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_channel_sensitivity;
    }

    @Override
    public void initActivityView() {
        // The order must match tipsImgIds and the vals array in the callback: index 0 is low, 1 is
        // mid and 2 is high, matching the labels bolded by setBtnTextStyle.
        tips = new String[]{
                getString(R.string.wifi_channel_alarm_senseitiy_tips),getString(R.string.wifi_channel_alarm_senseitiy_tips_mid)
                ,getString(R.string.wifi_channel_alarm_senseitiy_tips_hig)
        };
        tipsImgIds = new int[]{
                R.mipmap.people_wifi_channel_sensei,R.mipmap.cat,R.mipmap.mouse,
        };
        // initView runs first because initData dereferences the views it binds.
        initView();
        initData();
    }

    @Override
    public void showContent() {
        if (null == deviceConfig) {
            return;
        }
        // Reads the value stored under the same key that onUpView writes. An empty result leaves
        // the defaults set by initData on screen.
        String json = deviceConfig.querySubAttr(-2147483581, "");
        if (!TextUtils.isEmpty(json)) {
            // A parse failure is swallowed, leaving whatever position was last shown.
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optInt gives 0 when "current" is missing or not numeric, and 0 falls into the
                // first band. Example: 5 maps to position 1 and 8 maps to 2. Values above 10 match
                // no branch, so the display is left as it was.
                int val = jsonObject.optInt("current");
                if (val <= 2) {
                    setBtnTextStyle(0);
                    mSelectView.setCurPosition(0);
                    senTipsTxt.setText(tips[0]);
                    senTipsImg.setImageResource(tipsImgIds[0]);
                } else if (val <= 6) {
                    setBtnTextStyle(1);
                    mSelectView.setCurPosition(1);
                    senTipsTxt.setText(tips[1]);
                    senTipsImg.setImageResource(tipsImgIds[1]);
                } else if (val <= 10) {
                    setBtnTextStyle(2);
                    mSelectView.setCurPosition(2);
                    senTipsTxt.setText(tips[2]);
                    senTipsImg.setImageResource(tipsImgIds[2]);
                }
            } catch (JSONException e) {
            }

        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/detection-channel-param";
    }

    /**
     * Default state before any device data is read: the low position with its tip and image.
     */
    private void initData() {
        setBtnTextStyle(0);
        mSelectView.setCurPosition(0);
        senTipsTxt.setText(tips[0]);
        senTipsImg.setImageResource(tipsImgIds[0]);
    }

    private void initView() {
        mSelectView = findViewById(R.id.soundContrastSB);
        tvLow = findViewById(R.id.tv_low);
        tvMid = findViewById(R.id.tv_mid);
        tvHigh = findViewById(R.id.tv_high);
        senTipsImg = findViewById(R.id.senTipsImg);
        senTipsTxt = findViewById(R.id.senTipsTxt);
        // onUpView receives the chosen position and uses it directly as an index into tips,
        // tipsImgIds and vals, so it must be between 0 and 2.
        mSelectView.setCallback(new HorScrollSelectView.IHorScrollSelectViewCallback() {
            @Override
            public void onUpView(int position) {
                senTipsImg.setImageResource(tipsImgIds[position]);
                senTipsTxt.setText(tips[position]);
                setBtnTextStyle(position);
                switch (position) {
                    case 0:
                        tvLow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        tvMid.setTypeface(Typeface.DEFAULT);
                        tvHigh.setTypeface(Typeface.DEFAULT);
                        break;
                    case 1:
                        tvLow.setTypeface(Typeface.DEFAULT);
                        tvMid.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        tvHigh.setTypeface(Typeface.DEFAULT);
                        break;
                    case 2:
                        tvLow.setTypeface(Typeface.DEFAULT);
                        tvMid.setTypeface(Typeface.DEFAULT);
                        tvHigh.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        break;
                    default:
                }
                // The write happens only when deviceConfig exists. Loading and isWaitSettingBack
                // are set before setting is called. Example: position 1 sends "6", which
                // showContent maps back to position 1 on the next read.
                if (null != deviceConfig) {
                    showLoading();
                    isWaitSettingBack = true;
                    int[] vals = new int[]{2, 6, 10};
                    deviceConfig.setting(-2147483581, vals[position] + "");
                }
            }

            @Override
            public void onDownView() {

            }
        });
    }

    /**
     * Highlights the selected label in bold at 18 (TextView units are scaled pixels) with the
     * black colour. The other two labels get the regular typeface at 14 with black_text2. A
     * position outside 0-2 leaves all three labels unchanged.
     */
    private void setBtnTextStyle(int position) {
        switch (position) {
            case 0:
                tvLow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvLow.setTextSize(18f);

                tvMid.setTypeface(Typeface.DEFAULT);
                tvMid.setTextSize(14f);

                tvHigh.setTypeface(Typeface.DEFAULT);
                tvHigh.setTextSize(14f);

                tvLow.setTextColor(getResources().getColor(R.color.black));
                tvMid.setTextColor(getResources().getColor(R.color.black_text2));
                tvHigh.setTextColor(getResources().getColor(R.color.black_text2));
                break;
            case 1:
                tvLow.setTypeface(Typeface.DEFAULT);
                tvLow.setTextSize(14f);

                tvMid.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvMid.setTextSize(18f);

                tvHigh.setTypeface(Typeface.DEFAULT);
                tvHigh.setTextSize(14f);
                tvLow.setTextColor(getResources().getColor(R.color.black_text2));
                tvMid.setTextColor(getResources().getColor(R.color.black));
                tvHigh.setTextColor(getResources().getColor(R.color.black_text2));
                break;
            case 2:
                tvLow.setTypeface(Typeface.DEFAULT);
                tvLow.setTextSize(14f);

                tvMid.setTypeface(Typeface.DEFAULT);
                tvMid.setTextSize(14f);

                tvHigh.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvHigh.setTextSize(18f);

                tvLow.setTextColor(getResources().getColor(R.color.black_text2));
                tvMid.setTextColor(getResources().getColor(R.color.black_text2));
                tvHigh.setTextColor(getResources().getColor(R.color.black));
                break;
            default:
        }
    }
}
