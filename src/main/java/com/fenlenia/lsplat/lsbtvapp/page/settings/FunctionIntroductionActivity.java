/*
 * Shows the function introduction page: a fixed layout with the settings screens' background
 * colour and title, and no data or logic of its own.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class FunctionIntroductionActivity extends HsBaseActivity {

    /**
     * Opens the page with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, FunctionIntroductionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_introduction);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.function_introduction);
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }
}
