/*
 * Asks the user to confirm account deletion and closes the screen once the view model reports
 * success. Tapping the logout view shows a warning dialog. Its confirm callback shows a loading
 * indicator and calls deleteAccount on the view model. The observer registered in onCreate hides
 * the loading indicator on every result and finishes only on true, so a false or null result
 * leaves the user here.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;

/**
 * 注销账号
 */
public class DeleteAccountActivity extends HsBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DeleteAccountActivity.class);
        context.startActivity(intent);
    }

    private SomeCheckSingResultViewModel someCheckSingResultViewModel;
    private WarningDialogFragment warningDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.hs_delete_account);
        // Scoped to this activity, so the observer below and the dialog callback share one view
        // model instance.
        someCheckSingResultViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        someCheckSingResultViewModel.getLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                dismissLoading();
                // Boolean.TRUE.equals treats null like false instead of throwing during unboxing.
                if (Boolean.TRUE.equals(result)) {
                    finish();
                }
            }
        });
        findViewById(R.id.user_logout).setOnClickListener(view -> {
            // The dialog and its listener are built on the first tap and reused afterwards, so
            // repeated taps show the same fragment under the tag delete_account.
            if (warningDialogFragment == null) {
                warningDialogFragment = new WarningDialogFragment("", getString(R.string.delete_account_sure_tips));
                warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                    @Override
                    public void onWarningDialogSure() {
                        showLoading();
                        someCheckSingResultViewModel.deleteAccount();
                    }
                });
            }
            warningDialogFragment.show(getSupportFragmentManager(), "delete_account");
        });
    }
}
