/*
 * Gallery page with two tabs that swap an image child fragment and a video child fragment inside
 * R.id.gallery_frame, plus edit and finish buttons and a banner ad slot. onCreateView builds the
 * views, registers both children and opens the first tab from the arguments. onViewCreated then
 * fetches the activity-scoped HomeActionViewModel that the click listeners use, and observes the
 * ad list and the edit state. Edit mode lives in that shared view model: the buttons call
 * changeMediaEditStatus, and the observer decides which of the two buttons is visible. A banner
 * loads only while ad position "100177" is present, and it loads at most once until that position
 * goes away.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ImageFragment;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.VideoFragment;
import com.fenlenia.lsplat.work.data.AppAdPosition;
import com.brilano.sdk.banner.api.ATBannerListener;
import com.brilano.sdk.banner.api.ATBannerView;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.AdError;

import java.util.ArrayList;
import java.util.List;

public class HomeGalleryFragment extends HsBaseFragment {
    /**
     * Tags used by both defineFragment and showFragment for the image tab and the video tab.
     */
    public static final String IMAGE_FG = "image_ga";
    public static final String VIDEO_FG = "video_ga";

    private AppCompatTextView leftMenuAppCompatTextView;
    private AppCompatTextView rightMenuAppCompatTextView;
    private View editFinishView;
    private View editView;
    private HomeActionViewModel homeActionViewModel;
    private FrameLayout bannerAdFrameLayout;

    private APPAdViewModel appAdViewModel;
    /**
     * Holds the latest ad positions. It is cleared and refilled on every update.
     */
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();

    /**
     * Placement id of the banner now loaded; empty means no banner. It stops repeated ad updates
     * from adding a second banner.
     */
    private String ad1PlacementId = "";

    /**
     * Argument key. The value VIDEO_FG opens the video tab; any other value, or no key, opens the
     * image tab.
     */
    public static final String FIRST_SHOW_TYPE_KEY = "show_k";

    /**
     * Every child fragment shares this one container id, so showing one tab replaces the other.
     */
    @Override
    public int defineFragmentLayoutID(String fragmentName) {
        return R.id.gallery_frame;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_gallery,null);

        // If the lookup or the cast throws, the stack trace is printed and the field stays null,
        // which showAD checks.
        try {
            bannerAdFrameLayout = (FrameLayout) rootView.findViewById(R.id.ad_layout);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The host activity must be an HsBaseActivity, or this cast throws ClassCastException.
        HsBaseActivity activity = (HsBaseActivity) requireActivity();
        activity.getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        editFinishView = rootView.findViewById(R.id.edit_text);
        editView = rootView.findViewById(R.id.edit);

        rootView.findViewById(R.id.left_back_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts action 0. The menu fragment's action observer returns early on 0 and
                // leaves its highlights unchanged.
                homeActionViewModel.action(0);
            }
        });
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeActionViewModel.changeMediaEditStatus(true);
            }
        });
        editFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeActionViewModel.changeMediaEditStatus(false);
            }
        });
        leftMenuAppCompatTextView = rootView.findViewById(R.id.left_title_content);
        rightMenuAppCompatTextView = rootView.findViewById(R.id.right_title_content);
        // Both children must be defined before leftMenu or rightMenu calls showFragment below.
        getFragmentLayout().defineFragment(IMAGE_FG, ImageFragment.class);
        getFragmentLayout().defineFragment(VIDEO_FG, VideoFragment.class);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(FIRST_SHOW_TYPE_KEY)){
            String firstType = bundle.getString(FIRST_SHOW_TYPE_KEY);
            if (TextUtils.equals(firstType,VIDEO_FG)){
                rightMenu();
            }else {
                leftMenu();
            }
        }else {
            leftMenu();
        }
        leftMenuAppCompatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is reset to false before the tab switch. The same happens in the right
                // tab's listener.
                homeActionViewModel.changeMediaEditStatus(false);
                leftMenu();
            }
        });
        rightMenuAppCompatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeActionViewModel.changeMediaEditStatus(false);
                rightMenu();
            }
        });
        return rootView;
    }

    /**
     * Marks the image tab as selected with drawable level 2 and red text, gives the video tab
     * level 1, then shows the image child.
     */
    private void leftMenu(){
        setImageLevel(leftMenuAppCompatTextView,2,3);
        setImageLevel(rightMenuAppCompatTextView,1,3);
        leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(requireContext(),R.color.red));
        rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(requireContext(),R.color.play_menu_text_color));
        getFragmentLayout().showFragment(IMAGE_FG);
    }

    /**
     * Mirror of leftMenu, selecting the video tab instead.
     */
    private void rightMenu(){
        setImageLevel(leftMenuAppCompatTextView,1,3);
        setImageLevel(rightMenuAppCompatTextView,2,3);
        leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(requireContext(),R.color.play_menu_text_color));
        rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(requireContext(),R.color.red));
        getFragmentLayout().showFragment(VIDEO_FG);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The click listeners set in onCreateView read this field. The null check keeps the same
        // instance when the view is recreated.
        if (homeActionViewModel == null){
            homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        }

        // Reset so that a recreated view, whose banner frame is new and empty, loads the banner
        // again.
        ad1PlacementId = "";
        appAdViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        appAdViewModel.getAppAdLiveData().observe(getViewLifecycleOwner(), new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                appAdPositionList.clear();
                boolean isShow100177 = false;
                if (appAdPositions != null){
                    appAdPositionList.addAll(appAdPositions);
                }

                for (AppAdPosition appAdPosition : appAdPositionList){
                    // Only position "100177" drives the banner, and its plat_id serves as the
                    // placement id.
                    if (TextUtils.equals("100177", appAdPosition.getAs_id())) {
                        isShow100177 = true;
                        // Trace: the first update with 100177 and id "p1" finds the id empty, so
                        // it shows the frame and loads "p1". A second identical update adds
                        // nothing. An update without 100177 clears the id and empties the frame,
                        // so the next update that has it loads again.
                        if (TextUtils.isEmpty(ad1PlacementId)) {
                            bannerAdFrameLayout.setVisibility(View.VISIBLE);
                            ad1PlacementId = appAdPosition.getPlat_id();
                            showAD(appAdPosition.getPlat_id());
                        }
                    }
                }

                // When the position is gone, the banner is removed and the frame collapses with
                // GONE.
                if (!isShow100177) {
                    ad1PlacementId = "";
                    bannerAdFrameLayout.removeAllViews();
                    bannerAdFrameLayout.setVisibility(View.GONE);
                }
            }
        });
        homeActionViewModel.getMediaEditStatusLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean editStatus) {
                // true hides the edit button and shows the finish button; false does the reverse.
                editView.setVisibility(editStatus?View.GONE:View.VISIBLE);
                editFinishView.setVisibility(editStatus?View.VISIBLE:View.GONE);
            }
        });
        // Each new view starts outside edit mode, and this call drives the observer above.
        homeActionViewModel.changeMediaEditStatus(false);
    }
    /**
     * 展示广告
     */
    private void showAD(String placementId) {
        if (bannerAdFrameLayout != null) {
            showBannerAd(placementId);
        }
    }
    private void showBannerAd(String placementId) {
        // The banner spans the full screen width and is 50 dp tall.
        ATBannerView mBannerView = new ATBannerView(requireActivity());
        mBannerView.setPlacementId(placementId);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int height = dip2px(50);//广告条的高度

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPixels, height);
        mBannerView.setLayoutParams(params);

        bannerAdFrameLayout.addView(mBannerView);
        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {

            }

            @Override
            public void onBannerFailed(AdError adError) {

            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {

            }

            @Override
            public void onBannerShow(ATAdInfo entity) {

            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // On close, only the view is removed. ad1PlacementId keeps its value, so no new
                // banner loads until position 100177 drops out of an update and comes back.
                if (mBannerView != null && mBannerView.getParent() != null) {
                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {

            }
        });
        mBannerView.loadAd();
    }

    /**
     * Rounds dp to pixels. For example, 50 dp at density 2.75 gives 137.5 + 0.5 = 138.0, which
     * truncates to 138 px.
     */
    public int dip2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
