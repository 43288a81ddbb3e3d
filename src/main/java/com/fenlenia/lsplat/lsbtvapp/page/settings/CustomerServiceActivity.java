/*
 * Shows a fixed customer service screen: it applies the shared background colour to the root and
 * title views and sets the title text, with no views or listeners of its own.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * 客服中心
 */
public class CustomerServiceActivity extends HsBaseActivity {

    /**
     * Builds an explicit intent with no extras, so the screen needs no arguments from its caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CustomerServiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.customer_service);
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }
}
