/*
 * Shows checkboxes for alarm detection types (car, people, movement, pet), all backed by one
 * integer bitmask stored under a single device-config key. showContent reads the mask, ticks each
 * box whose bit is set, and enables or disables the pet row from deviceConfig.isEnable. Each row
 * click flips its bit in the shared value field and at once sends the whole mask through
 * deviceConfig.setting. There is no separate save step.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseConfigActivity;

import org.json.JSONObject;

public class WifiAlarmTypeActivity extends BaseConfigActivity {

    /**
     * Holds the last mask parsed in showContent or sent by a click. It stays 0 until a mask is
     * parsed, so a click before that builds on an empty mask.
     */
    private int value=0;
    private final static int VALUE_1=1;
    /**
     * Each type has its own bit. For example, a mask of 10 means car (2) and movement (8) are on.
     */
    private final static int CAR_BIT=2;
    private final static int PEOPLE_BIT=4;
    private final static int MOVE_BIT=8;
    private final static int PET_BIT=16;
    private final static int VALUE_6=32;

    public static void start(Context context){
        Intent intent=new Intent(context,WifiAlarmTypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.motion_type_v);
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_wifi_alarm_type;
    }

    private ImageView carImageView;
    private ImageView peopleImageView;
    private ImageView moveImageView;
    private ImageView petImageView;
    @Override
    public void initActivityView() {

        View carLayout=findViewById(R.id.car_layout);
        View peopleLayout=findViewById(R.id.people_layout);
        View moveLayout=findViewById(R.id.move_layout);
        View petLayout=findViewById(R.id.pet_layout);
        carImageView=findViewById(R.id.car_value);
        peopleImageView=findViewById(R.id.people_value);
        moveImageView=findViewById(R.id.move_value);
        petImageView=findViewById(R.id.pet_value);
        carImageView.setImageResource(R.mipmap.checkbox_normal);
        peopleImageView.setImageResource(R.mipmap.checkbox_normal);
        moveImageView.setImageResource(R.mipmap.checkbox_normal);
        petImageView.setImageResource(R.mipmap.checkbox_normal);
        setClickAction(carLayout,CAR_BIT);
        setClickAction(peopleLayout,PEOPLE_BIT);
        setClickAction(moveLayout,MOVE_BIT);
        setClickAction(petLayout,PET_BIT);

    }

    /**
     * The bit is stored as the row's tag and read back inside the listener.
     */
    private void setClickAction(View view,int data){
        view.setTag(data);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                int data=(int)clickedView.getTag();
                if(deviceConfig!=null){
                    try {
                        JSONObject jsonObject=new JSONObject();
                        // Toggle this type's bit in the mask
                        if((value&data)>0){
                            // For example, with value 6 (car and people), a click on people gives
                            // 6 & 4 = 4, so the bit is cleared and 6 & ~4 = 2 is sent.
                            value=value&~data;
                        }else{
                            value=value|data;
                        }
                        jsonObject.put("value",value);
                        // The new mask is sent at once, and isWaitSettingBack marks that a reply
                        // is expected.
                        showLoading();
                        isWaitSettingBack=true;
                        deviceConfig.setting(-2147483539,jsonObject.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void showContent() {
        if(deviceConfig!=null){
            String maskText=deviceConfig.querySubAttr(-2147483539,"");
            try {
                // An empty or non-numeric mask makes parseInt throw. The exception is caught, so
                // the checkboxes and value keep their previous state.
                value=Integer.parseInt(maskText);
                carImageView.setImageResource((value&CAR_BIT)>0?R.mipmap.checkbox_check:R.mipmap.checkbox_normal);
                peopleImageView.setImageResource((value&PEOPLE_BIT)>0?R.mipmap.checkbox_check:R.mipmap.checkbox_normal);
                moveImageView.setImageResource((value&MOVE_BIT)>0?R.mipmap.checkbox_check:R.mipmap.checkbox_normal);
                petImageView.setImageResource((value&PET_BIT)>0?R.mipmap.checkbox_check:R.mipmap.checkbox_normal);

                // The same enable state is applied to the pet checkbox and to the first child of
                // its parent.
                int enableState=deviceConfig.isEnable(-2147483539);
                petImageView.setEnabled(isCanShow(enableState));
                ((ViewGroup) petImageView.getParent()).getChildAt(0).setEnabled(isCanShow(enableState));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/detection-channel-param";
    }
}
