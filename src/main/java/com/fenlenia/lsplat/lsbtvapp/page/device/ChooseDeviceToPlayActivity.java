/*
 * Hosts HomeDeviceManagerFragment so the user can pick devices for live view or for playback.
 * startLive and startPlayback set the play type and a choice count. onCreate forwards both to the
 * fragment, together with model_key 7. Without a play type the screen closes.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeDeviceManagerFragment;

public class ChooseDeviceToPlayActivity extends HsBaseActivity {
    /**
     * Forwarded to the fragment under PLAY_TYPE_KEY, which tells it whether devices are chosen for
     * live view or playback.
     */
    private static final int PLAYBACK_TYPE = 2;
    private static final int LIVE_TYPE = 1;
    private static final String PLAY_TYPE_KEY = "p_type_k";
    private static final String DEVICE_LIST_FG_KEY = "dev_list_fg_lw";
    private int currentPlayType = LIVE_TYPE;

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    public static void startLive(Context context, int chooseSize){
        Intent intent = new Intent(context, ChooseDeviceToPlayActivity.class);
        intent.putExtra(PLAY_TYPE_KEY, LIVE_TYPE);
        intent.putExtra("pc_size_k", chooseSize);
        context.startActivity(intent);
    }
    public static void startPlayback(Context context, int chooseSize){
        Intent intent = new Intent(context, ChooseDeviceToPlayActivity.class);
        intent.putExtra(PLAY_TYPE_KEY, PLAYBACK_TYPE);
        intent.putExtra("pc_size_k", chooseSize);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        setSupportSpringScroll(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list_choose);
        getCustomTitleView().setVisibility(View.GONE);
        // The tag must be defined before showFragment can show it below.
        getFragmentLayout().defineFragment(DEVICE_LIST_FG_KEY, HomeDeviceManagerFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("model_key", 7);
        Intent intent = getIntent();
        if(intent.hasExtra(PLAY_TYPE_KEY)){
            bundle.putInt(PLAY_TYPE_KEY, intent.getIntExtra(PLAY_TYPE_KEY, LIVE_TYPE));
            if(intent.hasExtra("pc_size_k")){
                // The choice count is forwarded only when the Intent carries it.
                bundle.putInt("pc_size_k",
                        intent.getIntExtra("pc_size_k", Integer.MAX_VALUE));
            }
            getFragmentLayout().showFragment(DEVICE_LIST_FG_KEY, bundle);
        }else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int defineFragmentLayoutID(String tag) {
        return R.id.fg_content;
    }

}
