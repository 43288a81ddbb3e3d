/*
 * Side menu of the home screen. Each entry tap posts action codes to the activity-scoped
 * HomeActionViewModel, and the fragment observes that same LiveData to highlight the entry whose
 * code was posted. The login result from LoginViewModel gates the configuration, message and cloud
 * entries, which open LoginActivity instead when logged out. A successful login asks
 * HomeUserInfoViewModel for user info, and its observer fills the header. A language-change event
 * re-reads the menu labels from resources. initView runs inside onCreateView, but its listeners
 * read view models that onViewCreated assigns.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

public class HomeMenuFragment extends HsBaseFragment {

    /**
     * The action observer maps these entries by code: realTime 2, playBack 3, deviceManagement 4,
     * imageManagement 5, messageCenter 6, cloudServices 7, equipmentConfiguration 8.
     */
    private View realTime;
    private View playBack;
    private View deviceManagement;
    private View equipmentConfiguration;
    private View imageManagement;
    private View messageCenter;
    private View cloudServices;
    private View rootView;
    private View userLayoutView;
    private ImageView headImg;
    private TextView userNameTextView;
    private TextView userAccountTextView;
    private HomeActionViewModel homeActionViewModel;
    private LoginViewModel loginViewModel;
    private HomeUserInfoViewModel homeUserInfoViewModel;
    private AppLanguageViewModel appLanguageViewModel;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_main_menu,null);
        initView();
        return rootView;
    }

    private void initView() {
        userLayoutView = rootView.findViewById(R.id.user_layout);
        headImg = rootView.findViewById(R.id.head_img);
        realTime = rootView.findViewById(R.id.real_time);
        playBack = rootView.findViewById(R.id.play_back);
        deviceManagement = rootView.findViewById(R.id.device_management);
        equipmentConfiguration = rootView.findViewById(R.id.equipment_configuration);
        imageManagement = rootView.findViewById(R.id.image_management);
        messageCenter = rootView.findViewById(R.id.message_center);
        cloudServices = rootView.findViewById(R.id.cloud_services);
        userNameTextView = rootView.findViewById(R.id.home_user_name);
        userAccountTextView = rootView.findViewById(R.id.home_user_account);

        // Header taps post 9 and then 1. Code 9 is past the highlight array's last index, 8, so no
        // entry matches and every highlight clears. Code 1 is ignored by that observer.
        userLayoutView.setOnClickListener(view -> {
            homeActionViewModel.action(9);
            homeActionViewModel.action(1);
        });
        headImg.setOnClickListener(view -> {
            homeActionViewModel.action(9);
            homeActionViewModel.action(1);
        });
        rootView.findViewById(R.id.user_name_layout).setOnClickListener(view -> {
            homeActionViewModel.action(9);
            homeActionViewModel.action(1);
        });
        realTime.setOnClickListener(view -> {
            homeActionViewModel.action(2);
            // Here the follow-up action 1 is posted through the view's message queue after 500 ms
            // instead of right away. The playback entry does the same.
            view.postDelayed(() -> homeActionViewModel.action(1),500);
        });
        playBack.setOnClickListener(view -> {
            homeActionViewModel.action(3);
            view.postDelayed(() -> homeActionViewModel.action(1),500);
        });
        deviceManagement.setOnClickListener(view -> {
            homeActionViewModel.action(4);
            homeActionViewModel.action(1);
        });
        equipmentConfiguration.setOnClickListener(view -> {
            // A logged-out tap opens LoginActivity and posts no action.
            if (!isLogin()){
                LoginActivity.start(requireContext());
                return;
            }
            homeActionViewModel.action(8);
            homeActionViewModel.action(1);

        });
        imageManagement.setOnClickListener(view -> {
            homeActionViewModel.action(5);
            homeActionViewModel.action(1);
        });
        messageCenter.setOnClickListener(view -> {
            if (!isLogin()){
                LoginActivity.start(requireContext());
                return;
            }
            homeActionViewModel.action(6);
            homeActionViewModel.action(1);
        });
        cloudServices.setOnClickListener(view -> {
            if (!isLogin()){
                LoginActivity.start(requireContext());
                return;
            }
            homeActionViewModel.action(7);
            homeActionViewModel.action(1);

        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view model is fetched once per fragment instance; the null checks keep it across
        // view recreation.
        if (homeActionViewModel == null){
            homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        }
        if (loginViewModel == null){
            loginViewModel = ViewModelProviders.of(requireActivity(),CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
        }
        if (homeUserInfoViewModel == null){
            homeUserInfoViewModel = ViewModelProviders.of(requireActivity(),CustomViewModelFactory.getInstanceViewModel()).get(HomeUserInfoViewModel.class);
        }
        if (appLanguageViewModel == null){
            appLanguageViewModel = ViewModelProviders.of(requireActivity(),CustomViewModelFactory.getInstanceViewModel()).get(AppLanguageViewModel.class);
        }
        // Codes 0 and 1 return early and leave the current highlight as it is.
        homeActionViewModel.getAction().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer i) {
                if (i == 0 || i == 1){
                    return;
                }
                // The array index equals the action code, and codes 0 and 1 have no entry. For
                // example, action 4 shows deviceManagement's indicator and background and clears
                // all the others.
                View[] views = new View[]{null,null,realTime,playBack,deviceManagement,imageManagement,messageCenter,cloudServices,equipmentConfiguration};
                // child keeps the last found value when a view is not a ViewGroup
                View child = null;
                for (int index = 0;index < views.length;index ++){
                    View view = views[index];
                    if (view == null){
                        continue;
                    }
                    // The first child of each entry acts as its selection indicator.
                    if (view instanceof ViewGroup){
                        child = ((ViewGroup) view).getChildAt(0);
                    }
                    // An entry with no indicator is skipped.
                    if (child == null){
                        continue;
                    }
                    if (index == i){
                        child.setVisibility(View.VISIBLE);
                        view.setBackgroundResource(R.drawable.menu_click_effect);
                    }else {
                        child.setVisibility(View.INVISIBLE);
                        view.setBackgroundResource(0);
                    }
                }
            }
        });

        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loginSuccess) {
                // A logged-out result resets the header to the default icon and the login prompt,
                // and hides the account line.
                if (!loginSuccess){
                    headImg.setImageResource(R.mipmap.command_user_default);
                    userNameTextView.setText(R.string.please_login);
                    userAccountTextView.setVisibility(View.GONE);
                }else {
                    // The fetched info arrives through the user-info observer below.
                    homeUserInfoViewModel.getLatestUserInfo();
                }
            }
        });
        homeUserInfoViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // A null user resets the header and clears the account text, but leaves that
                // line's visibility unchanged.
                if (userInfo == null){
                    headImg.setImageResource(R.mipmap.command_user_default);
                    userNameTextView.setText(R.string.please_login);
                    userAccountTextView.setText("");
                }else {
                    // Glide loads the icon path into the head image and falls back to the default
                    // icon on error.
                    Glide.with(requireContext()).load(userInfo.getUserIconPath())
                            .error(R.mipmap.command_user_default)
                            .into(headImg);
                    // A null or empty sub-name becomes "" so the name line shows blank.
                    String subName = userInfo.getSubName();
                    if (TextUtils.isEmpty(subName)){
                        subName = "";
                    }
                    userNameTextView.setText(subName);
                    userAccountTextView.setVisibility(View.VISIBLE);
                    userAccountTextView.setText(userInfo.getUser_name());
                    // When both the sub-name and the user name are empty, both lines show the
                    // email instead.
                    if (TextUtils.isEmpty(subName)&&TextUtils.isEmpty(userInfo.getUser_name())){
                        userNameTextView.setText(userInfo.getEmail());
                        userAccountTextView.setText(userInfo.getEmail());
                    }
                }

            }
        });

        appLanguageViewModel.getLanguageChangedLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSwitch) {
                // Logs the app locale next to the resource locale to compare them after a switch.
                KLog.d("debug changed language = %s , res lang = %s",LanguageManager.getAppLocal().getLanguage(),getResources().getConfiguration().locale.getLanguage());
                // Each label is re-read from resources because the text views still hold the
                // strings set when the layout was inflated.
                if (isSwitch){
                    ((TextView)rootView.findViewById(R.id.live)).setText( R.string.preview);
                    ((TextView)(rootView.findViewById(R.id.play_back_text))).setText(R.string.playback);
                    ((TextView)rootView.findViewById(R.id.device_manager_text)).setText( R.string.dev_manager);
                    ((TextView)rootView.findViewById(R.id.device_config)).setText(R.string.equipment_configuration);
                    ((TextView)rootView.findViewById(R.id.pic_manager)).setText( R.string.image_management);
                    ((TextView)rootView.findViewById(R.id.msg_center)).setText( R.string.msg_center);
                    ((TextView)rootView.findViewById(R.id.cloud_service_text)).setText( R.string.cloud_services);
                    // Only the logged-out prompt is re-set. A logged-in header shows user data
                    // that needs no translation.
                    if (!isLogin()){
                        userNameTextView.setText(R.string.please_login);
                    }
                }
            }
        });


    }

    /**
     * Returns false when the view model is not yet set or holds no login result; otherwise returns
     * the stored result.
     */
    private boolean isLogin(){
        if (loginViewModel == null){
            return false;
        }
        if (loginViewModel.getLoginResult().getValue() == null){
            return false;
        }
        return loginViewModel.getLoginResult().getValue();
    }
}
