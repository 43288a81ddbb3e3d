/*
 * Shows the app icon and version name, rows that open the agreement and user experience pages, and
 * an update check through VersionViewModel. onCreate observes three LiveData streams. The remote
 * version code is compared with the installed one, while the version name and upgrade text are
 * passed into one dialog fragment that all three observers create lazily and share. A check runs
 * once at creation and again on each tap of the check-version row; loading is shown before each
 * request and dismissed when the version code arrives. The dialog's upgrade callback opens the
 * app's Google Play listing.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.settings.VersionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.VersionUpgradeDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;

public class AboutActivity extends HsBaseActivity implements VersionUpgradeDialogFragment.UpgradeDialogListener {

    private TextView versionNumber;
    private TextView versionState;
    private View userAgreementLayout;
    private View privateAgreementLayout;
    private View termsOfServiceLayout;
    private View checkVersionLayout;
    private VersionViewModel versionViewModel;
    /**
     * Created by whichever observer fires first, so the name and content reach the same instance
     * whether they arrive before or after it is shown.
     */
    private VersionUpgradeDialogFragment versionUpgradeDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.about);
        initView();
        // Assigned after initView; the check-version click listener reads this field only when
        // tapped, so the order is harmless.
        versionViewModel = ViewModelProviders.of(this).get(VersionViewModel.class);
        versionViewModel.getVersionLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer versionCode) {
                dismissLoading();
                // A null code only dismisses loading; the status label and the dialog stay
                // unchanged.
                if (versionCode != null) {
                    PackageManager pm = getPackageManager();
                    try {
                        PackageInfo pf = pm.getPackageInfo(getPackageName(), 0);
                        // Example: installed 12 and remote 12 shows the up-to-date label; remote
                        // 13 hides it and shows the upgrade dialog.
                        if (pf.versionCode >= versionCode) {
                            animationShowView(versionState);
                        } else {
                            animationDismissView(versionState);
                            if (versionUpgradeDialogFragment == null) {
                                versionUpgradeDialogFragment = new VersionUpgradeDialogFragment();
                            }
                            // Shown under the tag "show_version" each time the installed build is
                            // older.
                            versionUpgradeDialogFragment.show(getSupportFragmentManager(), "show_version");
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        });
        versionViewModel.getVersionName().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Empty or null names are skipped, so the dialog keeps any earlier value.
                if (!TextUtils.isEmpty(s)) {
                    if (versionUpgradeDialogFragment == null) {
                        versionUpgradeDialogFragment = new VersionUpgradeDialogFragment();
                    }
                    versionUpgradeDialogFragment.setUpgradeVersion(s);
                }
            }
        });
        versionViewModel.getVersionUpgradeContent().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!TextUtils.isEmpty(s)) {
                    if (versionUpgradeDialogFragment == null) {
                        versionUpgradeDialogFragment = new VersionUpgradeDialogFragment();
                    }
                    versionUpgradeDialogFragment.setUpgradeContent(s);
                }
            }
        });
        // Initial check; the version code observer dismisses this loading indicator.
        showLoading();
        versionViewModel.getVersionInfo();
    }

    private void initView() {
        versionNumber = findViewById(R.id.version_number);
        versionState = findViewById(R.id.version_state);
        checkVersionLayout = findViewById(R.id.check_version_layout);
        privateAgreementLayout = findViewById(R.id.private_agreement_layout);
        userAgreementLayout = findViewById(R.id.user_agreement_layout);
        termsOfServiceLayout = findViewById(R.id.terms_of_service_layout);
        ImageView logo = findViewById(R.id.logo);
        // If the icon lookup fails, the logo is made INVISIBLE, so its space in the layout is
        // kept.
        try {
            Drawable d = getPackageManager().getApplicationIcon(getPackageName());
            logo.setImageDrawable(d);
        } catch (Exception e) {
            logo.setVisibility(View.INVISIBLE);
        }
        // Shows an empty string if the package info cannot be read.
        versionNumber.setText(getVersion());
        checkVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                versionViewModel.getVersionInfo();
            }
        });
        // Each agreement row opens WebActivity with its matching type; the terms row uses
        // CLOUD_AGREEMENT.
        privateAgreementLayout.setOnClickListener(v -> WebActivity.start(this, WebActivity.PRIVATE_AGREEMENT));
        userAgreementLayout.setOnClickListener(v -> WebActivity.start(this, WebActivity.USER_AGREEMENT));
        termsOfServiceLayout.setOnClickListener(v -> WebActivity.start(this, WebActivity.CLOUD_AGREEMENT));
        findViewById(R.id.user_experience_layout).setOnClickListener(v -> {
            UserExperienceActivity.start(requireActivity());
        });
    }

    @Override
    public void onUpgrade() {
        startGooglePlay();
    }

    /**
     * versionName of the installed package; any exception gives an empty string.
     */
    public String getVersion() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pf = pm.getPackageInfo(getPackageName(), 0);
            return pf.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * First targets the Play Store app through its package name. If starting it throws, for
     * example when that app is missing, the same URL is sent without a package so any app that can
     * view it, such as a browser, handles it.
     */
    private void startGooglePlay() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }

    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }
}
