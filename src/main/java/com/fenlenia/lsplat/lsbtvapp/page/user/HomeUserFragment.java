/*
 * Builds the user tab: a header with avatar, name and account, menu rows that open other screens,
 * a sign-out button and an optional banner ad. Login state is read from LoginViewModel through
 * isLogin, and rows that need an account send a logged-out user to LoginActivity instead.
 * Observers on activity-scoped ViewModels, registered in onViewCreated, refill the header, enable
 * or disable sign-out, relabel rows after a language change and add or remove the banner. When a
 * click leaves for login or account switching it sets shouldUpdateAD, and the next onResume asks
 * APPAdViewModel to refresh ad positions once.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.ad.AdManager;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.device.ResetDevicePasswordActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.AboutActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.GeneralSettingsActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.HelpAndFeedbackActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.LanguageActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.MessageReminderActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.AppAdPosition;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.log.KLog;
import com.brilano.sdk.banner.api.ATBannerListener;
import com.brilano.sdk.banner.api.ATBannerView;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.AdError;

import java.util.ArrayList;
import java.util.List;

public class HomeUserFragment extends HsBaseFragment {
    private CustomTitleView customTitleView;

    private ImageView userImageView;
    private TextView userNameTextView;
    private TextView userAccountTextView;
    private TextView signOutTextView;

    private HomeActionViewModel homeActionViewModel;
    private LoginViewModel loginViewModel;
    private HomeUserInfoViewModel homeUserInfoViewModel;
    private AppLanguageViewModel appLanguageViewModel;
    private APPAdViewModel appAdViewModel;

    private View rootView;

    private FrameLayout bannerAdFrameLayout;

    /**
     * Copy of the latest ad position list; cleared and refilled on every emission, so it never
     * mixes two emissions.
     */
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();

    /**
     * Placement id of the banner now loaded, or empty when none is. Set from the first matching
     * position, so later emissions carrying the same position do not add a second banner view;
     * reset to empty when the position disappears.
     */
    private String ad1PlacementId = "";

    /**
     * Set by clicks that leave for login or account switching; onResume consumes it so ad
     * positions are refreshed once on return.
     */
    private boolean shouldUpdateAD = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's layout_* attributes from XML are not applied
        // against the container.
        View myView = inflater.inflate(R.layout.fragment_user, null);
        // The banner stays hidden until an ad actually shows. If the ad layout is missing, the
        // exception is caught and the field stays null, which showAD checks.
        try{
            bannerAdFrameLayout = myView.findViewById(R.id.ad_layout);
            bannerAdFrameLayout.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

        rootView = myView;
        customTitleView = myView.findViewById(R.id.title_view);
        userImageView = myView.findViewById(R.id.user_img);
        userNameTextView = myView.findViewById(R.id.home_user_name);
        userAccountTextView = myView.findViewById(R.id.home_user_account);

        signOutTextView = myView.findViewById(R.id.sign_out);

        // homeActionViewModel is only assigned in onViewCreated, which runs right after this
        // method returns and before the view can receive clicks.
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActionViewModel.action(0);
            }
        });
        myView.findViewById(R.id.to_cloud_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActionViewModel.action(7);
            }
        });

        // Rows that need an account follow this pattern: open the target when logged in, otherwise
        // open login and flag an ad refresh for the return.
        myView.findViewById(R.id.to_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    UserActivity.start(requireContext());
                } else {
                    shouldUpdateAD = true;
                    LoginActivity.start(requireContext());
                }
            }
        });
        myView.findViewById(R.id.language_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageActivity.start(requireContext());
            }
        });

        myView.findViewById(R.id.message_reminder_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    MessageReminderActivity.start(requireContext());
                } else {
                    shouldUpdateAD = true;
                    LoginActivity.start(requireContext());
                }
            }
        });

        myView.findViewById(R.id.about_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.start(requireContext());
            }
        });


        // Both branches set the flag, because switching account can also change the ad positions.
        myView.findViewById(R.id.change_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    shouldUpdateAD = true;
                    SwitchAccountActivity.start(requireContext());
                } else {
                    shouldUpdateAD = true;
                    LoginActivity.start(requireContext());
                }
            }
        });

        myView.findViewById(R.id.help_and_feedback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpAndFeedbackActivity.start(requireContext());
            }
        });

        myView.findViewById(R.id.general_settings_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralSettingsActivity.start(requireContext());
            }
        });
        myView.findViewById(R.id.app_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    DeviceShareRecordActivity.start(requireContext());
                } else {
                    shouldUpdateAD = true;
                    LoginActivity.start(requireContext());
                }
            }
        });
        myView.findViewById(R.id.reset_device_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    ResetDevicePasswordActivity.start(requireContext());
                } else {
                    shouldUpdateAD = true;
                    LoginActivity.start(requireContext());
                }
            }
        });

        // The button is enabled only while the login observer has seen true; the confirm callback
        // still rechecks login in case the state changed while the dialog was open.
        signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialogFragment warningDialogFragment = new WarningDialogFragment("", getString(R.string.logout));
                warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                    @Override
                    public void onWarningDialogSure() {
                        if (isLogin()) {
                            // Ad state is cleared in both the view model and AdManager before the
                            // sign-out command runs. The loading indicator stays until an observer
                            // below calls dismissLoading, for example when the login result turns
                            // false.
                            appAdViewModel.clearAd();
                            AdManager.getInstance().clearAd();
                            showLoading();
                            AppWorkCore.getInstance().exec(100002, "");
                        } else {
                            showMessage(R.string.no_login);
                        }
                    }
                });
                warningDialogFragment.show(getChildFragmentManager(), "log_out_warning");
            }
        });

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset first, so repeated resumes without another login trip do not refresh
        // again.
        if (shouldUpdateAD) {
            shouldUpdateAD = false;
            if (null != appAdViewModel) {
                appAdViewModel.refreshADPosition();
            }
        }
    }

    private void showAD(String placementId) {
        if (null != bannerAdFrameLayout){
            showBannerAd(placementId);
        }
    }

    /**
     * Each call creates a new banner view and adds it to the frame. It is the screen width minus
     * 32dp wide and 50dp tall; at density 2.0 on a 1080px-wide screen that is 1016 by 100 pixels.
     * The listener shows the frame when an ad shows and hides it on load failure, failed
     * auto-refresh or close.
     */
    private void showBannerAd(String placementId) {
        final ATBannerView mBannerView = new ATBannerView(requireActivity());
        mBannerView.setPlacementId(placementId);
        int width = getResources().getDisplayMetrics().widthPixels - dip2px(32);
        int height = dip2px(50);
        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        bannerAdFrameLayout.addView(mBannerView);
        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onBannerFailed(AdError adError) {
                bannerAdFrameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                bannerAdFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                if (null != mBannerView) {
                    // The parent check keeps a second close callback from removing the view twice.
                    if (null != mBannerView.getParent()) {
                        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                        bannerAdFrameLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                bannerAdFrameLayout.setVisibility(View.GONE);
            }
        });
        mBannerView.loadAd();

    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel: 50dp at density 2.625
     * gives 131.25 + 0.5 = 131.75, which becomes 131.
     */
    public int dip2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null checks keep existing instances if the view is recreated. Observers use
        // getViewLifecycleOwner, so they are dropped with the view and added again when it is
        // rebuilt.
        if (null == homeActionViewModel) {
            homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        }
        if (null == loginViewModel) {
            loginViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
        }
        if (null == homeUserInfoViewModel) {
            homeUserInfoViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(HomeUserInfoViewModel.class);
        }
        if (null == appLanguageViewModel) {
            appLanguageViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(AppLanguageViewModel.class);
        }
        appAdViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        // Only the entry whose as_id equals "100201" drives the banner, and it loads only while
        // ad1PlacementId is empty. Trace: an emission with that entry loads its plat_id; the same
        // emission again adds nothing; an emission without it clears the id and removes the
        // banner; a later emission with it loads a new banner. If two entries match, only the
        // first loads, because the id is set after the first.
        appAdViewModel.getAppAdLiveData().observe(getViewLifecycleOwner(), new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                appAdPositionList.clear();
                if (null != appAdPositions) {
                    appAdPositionList.addAll(appAdPositions);
                }
                boolean showAd1 = false;
                for (AppAdPosition appAdPosition : appAdPositionList) {
                    String asid = appAdPosition.getAs_id();
                    if (TextUtils.equals("100201", asid)) {
                        showAd1 = true;
                        if (TextUtils.isEmpty(ad1PlacementId)) {
                            bannerAdFrameLayout.setVisibility(View.VISIBLE);
                            ad1PlacementId = appAdPosition.getPlat_id();
                            showAD(appAdPosition.getPlat_id());
                        }
                    }
                }
                if (!showAd1) {
                    ad1PlacementId = "";
                    bannerAdFrameLayout.removeAllViews();
                    bannerAdFrameLayout.setVisibility(View.GONE);
                }
            }
        });
        // Every emission ends the loading shown by login or sign-out. Null means logged out:
        // default avatar, "please login" at 20sp, account row hidden. Otherwise the icon loads
        // with the default as fallback, the name is subName or the email when that is empty, shown
        // at 16sp, and the account row shows the email.
        homeUserInfoViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                dismissLoading();
                if (null == userInfo) {
                    userImageView.setImageResource(R.mipmap.command_user_default);
                    userNameTextView.setText(R.string.please_login);
                    userNameTextView.setTextSize(20);
                    userAccountTextView.setVisibility(View.GONE);

                } else {
                    Glide.with(requireContext()).load(userInfo.getUserIconPath()).error(R.mipmap.command_user_default).into(userImageView);
                    String userName = userInfo.getSubName();
                    if (TextUtils.isEmpty(userName)) {
                        userName = userInfo.getEmail();
                    }
                    userNameTextView.setText(userName);
                    userNameTextView.setTextSize(16);
                    userAccountTextView.setVisibility(View.VISIBLE);
                    userAccountTextView.setText(userInfo.getEmail());
                }
            }
        });

        // On true, user info is requested and the loading stays until the user info observer
        // fires; on false, the header resets and sign-out is greyed out and disabled.
        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    showLoading();
                    homeUserInfoViewModel.requestUserInfo();
                    signOutTextView.setTextColor(getColorIntByRes(R.color.red));
                    signOutTextView.setEnabled(true);
                } else {
                    dismissLoading();
                    userImageView.setImageResource(R.mipmap.command_user_default);
                    userNameTextView.setText(R.string.please_login);
                    userNameTextView.setTextSize(20);
                    userAccountTextView.setText("");
                    userAccountTextView.setVisibility(View.GONE);
                    signOutTextView.setTextColor(getColorIntByRes(R.color.hintText));
                    signOutTextView.setEnabled(false);
                }
            }
        });

        // Texts set from XML at inflation do not follow a language change, so each label is set
        // again from its resource; a false value changes nothing.
        appLanguageViewModel.getLanguageChangedLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                KLog.d("debug language changed ret = " + aBoolean);
                if (!aBoolean) {
                    return;
                }
                // A logged-in name comes from user data, so only the logged-out prompt is
                // relabeled here.
                if (!isLogin()) {
                    userNameTextView.setText(R.string.please_login);
                }
                TextView msgAlarmTextView = rootView.findViewById(R.id.msg_alarm);
                msgAlarmTextView.setText(R.string.message_reminder);
                TextView languageTextView = rootView.findViewById(R.id.language);
                languageTextView.setText(R.string.app_language);
                TextView settingsTextView = rootView.findViewById(R.id.settings);
                settingsTextView.setText(R.string.general_settings);
                TextView helpTextView = rootView.findViewById(R.id.help);
                helpTextView.setText(R.string.help_and_feedback);
                TextView aboutTextView = rootView.findViewById(R.id.about);
                aboutTextView.setText(R.string.about_us);
                TextView userCloudTitleTextView = rootView.findViewById(R.id.user_cloud_title);
                userCloudTitleTextView.setText(R.string.cloud_services);
                TextView cloudExperienceTextView = rootView.findViewById(R.id.cloud_exprence);
                cloudExperienceTextView.setText(R.string.expre_more_cloud);
                TextView appShareTextView = rootView.findViewById(R.id.app_share);
                appShareTextView.setText(R.string.share_record);
                TextView changeAccountTextView = rootView.findViewById(R.id.change_account);
                changeAccountTextView.setText(R.string.change_account);
                TextView resetDevPwdTextView = rootView.findViewById(R.id.reset_device_password);
                resetDevPwdTextView.setText(R.string.reset_dev_pwd);
                signOutTextView.setText(R.string.exit_account);
            }
        });

    }

    /**
     * A missing view model or a login result not yet emitted both count as logged out, so clicks
     * before the first result send the user to login.
     */
    private boolean isLogin() {
        boolean isLogin;
        if (null == loginViewModel) {
            isLogin = false;
        } else {
            if (null == loginViewModel.getLoginResult().getValue()) {
                isLogin = false;
            } else {
                isLogin = loginViewModel.getLoginResult().getValue();
            }
        }
        return isLogin;
    }
}
