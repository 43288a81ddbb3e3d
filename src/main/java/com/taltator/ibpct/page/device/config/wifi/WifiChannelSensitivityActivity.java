/*
 * Lets the user pick low, middle or high detection sensitivity on a three-stop HorScrollSelectView
 * and writes it to the device under key -2147483579. The arrays tips and tipsImgIds are indexed by
 * the slider position 0 to 2, and initActivityView fills them before initView and initData read
 * them. initData shows the low stop as a default until showContent folds the device's 0-10
 * "current" value into one of the three stops. Moving the slider restyles the labels, swaps the
 * tip text and image, and sends the top level of the chosen band.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseConfigActivity;
import com.taltator.ibpct.view.HorScrollSelectView;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiChannelSensitivityActivity extends BaseConfigActivity {

    private HorScrollSelectView mSelectView;
    private AppCompatTextView tvLow;
    private AppCompatTextView tvMid;
    private AppCompatTextView tvHigh;
    private AppCompatImageView senTipsImg;
    private AppCompatTextView senTipsTxt;
    /**
     * Both arrays hold three entries in slider order: low, middle, high.
     */
    private String[] tips = null;
    private int[] tipsImgIds = null;

    public static void start(Context context){
        Intent intent = new Intent(context, WifiChannelSensitivityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.sensitivity_range_5);
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_wifi_channel_sensitivity;
    }

    @Override
    public void initActivityView() {
        // Must come before initView and initData, because initData reads tips[0] and the slider
        // callback indexes both arrays.
        tips = new String[]{getString(R.string.wifi_channel_alarm_senseitiy_tips),getString(R.string.wifi_channel_alarm_senseitiy_tips_mid),getString(R.string.wifi_channel_alarm_senseitiy_tips_hig)};
        tipsImgIds = new int[]{R.mipmap.people_wifi_channel_sensei,R.mipmap.cat,R.mipmap.mouse};
        initView();
        initData();
    }

    @Override
    public void showContent() {
        if (deviceConfig == null){
            return;
        }

        // An empty reply returns early and leaves the low default set by initData.
        String strConfig = deviceConfig.querySubAttr(-2147483579,"");
        if (TextUtils.isEmpty(strConfig)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(strConfig);
            // optInt gives 0 when "current" is missing, which lands on low. Example: 5 falls in
            // 3-6 and selects the middle stop; values above 10 match no branch and leave the
            // display unchanged.
            int index = jsonObject.optInt("current");
            if (index <= 2) { // 低：0-2
                setBtnTextStyle(0);
                mSelectView.setCurPosition(0);
                senTipsTxt.setText(tips[0]);
                senTipsImg.setImageResource(tipsImgIds[0]);
            } else if (index <= 6) { // 中：3-6
                setBtnTextStyle(1);
                mSelectView.setCurPosition(1);
                senTipsTxt.setText(tips[1]);
                senTipsImg.setImageResource(tipsImgIds[1]);
            } else if (index <= 10) { // 高：7-10
                setBtnTextStyle(2);
                mSelectView.setCurPosition(2);
                senTipsTxt.setText(tips[2]);
                senTipsImg.setImageResource(tipsImgIds[2]);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/detection-channel-param";
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Low is shown until showContent has read the device's value.
        setBtnTextStyle(0);
        mSelectView.setCurPosition(0);
        senTipsTxt.setText(tips[0]);
        senTipsImg.setImageResource(tipsImgIds[0]);
    }

    /**
     * 初始化UI
     */
    private void initView() {
        mSelectView = (HorScrollSelectView) findViewById(R.id.soundContrastSB);
        tvLow = (AppCompatTextView) findViewById(R.id.tv_low);
        tvMid = (AppCompatTextView) findViewById(R.id.tv_mid);
        tvHigh = (AppCompatTextView) findViewById(R.id.tv_high);
        senTipsImg = (AppCompatImageView) findViewById(R.id.senTipsImg);
        senTipsTxt = (AppCompatTextView) findViewById(R.id.senTipsTxt);

        mSelectView.setCallback(new HorScrollSelectView.IHorScrollSelectViewCallback() {
            @Override
            public void onUpView(int position) {
                // position is the stop the slider settled on, 0 to 2, used directly as an index
                // into both arrays.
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
                }
                // Without deviceConfig only the display changes and nothing is sent.
                if (deviceConfig != null){
                    showLoading();
                    isWaitSettingBack = true;
                    // Each stop sends the top of its band, so a value read back lands on the same
                    // stop under showContent's ranges: low 2, middle 6, high 10. The value goes as
                    // a plain decimal string, not JSON.
                    int[] levelValues = new int[]{2,6,10};
                    deviceConfig.setting(-2147483579,levelValues[position]+"");
                }
            }

            @Override
            public void onDownView() {

            }
        });
    }

    /**
     * 设置滑动器底部的TextView的文字样式
     */
    private void setBtnTextStyle(int index) {
        // The chosen label becomes bold, size 18 and black, the other two default, size 14 and
        // black_text2; an index outside 0-2 changes nothing.
        switch (index) {
            case 0:
                tvLow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvLow.setTextSize(18);
                tvMid.setTypeface(Typeface.DEFAULT);
                tvMid.setTextSize(14);
                tvHigh.setTypeface(Typeface.DEFAULT);
                tvHigh.setTextSize(14);

                tvLow.setTextColor(getResources().getColor(R.color.black));
                tvMid.setTextColor(getResources().getColor(R.color.black_text2));
                tvHigh.setTextColor(getResources().getColor(R.color.black_text2));
                break;
            case 1:
                tvLow.setTypeface(Typeface.DEFAULT);
                tvLow.setTextSize(14);
                tvMid.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvMid.setTextSize(18);
                tvHigh.setTypeface(Typeface.DEFAULT);
                tvHigh.setTextSize(14);

                tvLow.setTextColor(getResources().getColor(R.color.black_text2));
                tvMid.setTextColor(getResources().getColor(R.color.black));
                tvHigh.setTextColor(getResources().getColor(R.color.black_text2));
                break;

            case 2:
                tvLow.setTypeface(Typeface.DEFAULT);
                tvLow.setTextSize(14);
                tvMid.setTypeface(Typeface.DEFAULT);
                tvMid.setTextSize(14);
                tvHigh.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvHigh.setTextSize(18);

                tvLow.setTextColor(getResources().getColor(R.color.black_text2));
                tvMid.setTextColor(getResources().getColor(R.color.black_text2));
                tvHigh.setTextColor(getResources().getColor(R.color.black));
                break;
        }
    }
}
