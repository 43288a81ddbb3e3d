/*
 * Plays one device in a player window and lets four buttons switch its VR mode. onCreateView binds
 * the title and mode buttons. onViewCreated, which runs next, fetches the activity-scoped
 * HomeActionViewModel used by the back button and loads the device found by the mark in the
 * arguments. While the activity hides the fragment, onHiddenChanged sends the player action 5 with
 * 0, and it sends 1 when the fragment is shown again.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.talroria.appbaselib.log.KLog;

import java.util.Collections;

/**
 * The VR page (home action 11): the fisheye device that the live page names in
 * MainActivity.VR_START_PARAMS (its tag mark) plays alone in a VR player window (play_type 3), and
 * the mode buttons switch the player's VR mode (player action 19). Back returns to live.
 */
public class HomeVRFragment extends HsBaseFragment {

    /**
     * Index i sends mode i + 1, so the order here decides which button sends which mode.
     */
    private static final int[] VR_MODE_VIEWS = new int[]{R.id.landscape_vr_menu_item_1, R.id.landscape_vr_menu_item_2,
            R.id.landscape_vr_menu_item_3, R.id.landscape_vr_menu_item_4};

    /**
     * MainActivity.VR_START_PARAMS: the argument that names the device.
     */
    private static final String VR_START_PARAMS = "vr_st_pam";

    private HsMediaPlayerView hsMediaPlayerView;
    private HomeActionViewModel homeActionViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_vr, container, false);
        hsMediaPlayerView = view.findViewById(R.id.playView);
        CustomTitleView customTitleView = view.findViewById(R.id.title_view);
        customTitleView.setTitleContent(R.string.vr_name_btv);
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // homeActionViewModel is assigned in onViewCreated, which runs before any click
                // can reach this listener.
                homeActionViewModel.action(HomeActionViewModel.OPEN_LIVE);
            }
        });
        for (int i = 0; i < VR_MODE_VIEWS.length; i++) {
            // A final copy for each pass, so each listener keeps its own mode.
            final int mode = i + 1;
            view.findViewById(VR_MODE_VIEWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tapped button is left activated.
                    for (int id : VR_MODE_VIEWS) {
                        view.findViewById(id).setActivated(id == v.getId());
                    }
                    hsMediaPlayerView.action(19, mode);
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this is the same instance the activity and its other pages
        // use.
        homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        Bundle bundle = getArguments();
        // Missing arguments, a missing mark or an unknown device leave the player empty.
        String deviceMark = bundle == null ? null : bundle.getString(VR_START_PARAMS);
        DeviceItem deviceItem = deviceMark == null ? null : AppWorkCore.getInstance().getDataCache().queryDeviceByMark(deviceMark);
        KLog.d("debug vr device mark = %s , found = %s", deviceMark, deviceItem != null);
        if (deviceItem != null) {
            // The device goes in as a one-item list; a null result plays nothing.
            PlayListItem playListItem = hsMediaPlayerView.setResourceIml(Collections.singletonList(deviceItem), 1);
            if (playListItem != null) {
                hsMediaPlayerView.setResource(playListItem, 1, false);
            }
        }
    }

    /**
     * MainActivity keeps the page when it shows another one: the player stops while the page is
     * hidden and plays again when it comes back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Guards the case where the view, and so the player, has not been created yet.
        if (hsMediaPlayerView != null) {
            hsMediaPlayerView.action(5, hidden ? 0 : 1);
        }
    }
}
