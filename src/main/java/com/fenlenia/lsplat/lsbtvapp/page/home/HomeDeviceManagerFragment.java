/*
 * Shows the home device list as one RecyclerView of section headers, device groups, devices,
 * channels and a banner ad slot, and in choose mode lets the user pick cameras for a play list.
 * ViewModel LiveData sources each report one load step through addData, which ORs a bit into
 * deviceLoadStatus and during a reload publishes the rows only once the status equals
 * CHECK_ALL_LOADED. The group observer builds the top-level rows; opening a group or multi-channel
 * device splices its children into deviceDataList through listAction and updateExpandData, with
 * expandMap holding each row's open state. In choose mode toggleChoose keeps chooseRecord and
 * chooseParentRecord consistent, and the finish button hands chooseRecord to the play list.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.PlayListViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.AddDeviceOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.device.AddDirectDeviceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.DeviceGroupActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.DeviceInfoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.ScanAddDeviceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.SearchLocalDeviceActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomDispatchMotionEventLinearLayout;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.AppAdPosition;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.brilano.sdk.banner.api.ATBannerListener;
import com.brilano.sdk.banner.api.ATBannerView;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页设备列表管理，也是首页操作中心
 */
public class HomeDeviceManagerFragment extends HsBaseFragment implements AddDeviceOptionsDialogFragment.AddDeviceOptionsListener {
    /**
     * 当前界面的模式
     */
    public static final int NORMAL_MODEL = 335;
    /**
     * 用于播放的界面类型，供选择模式下使用
     */
    public static final int CHOOSE_MODEL = 7;
    /**
     * 播放或者回放的类型，这些业务下使用
     */
    public static final String PLAY_TYPE_KEY = "p_type_k";
    /**
     * Argument giving the largest number of single-channel items that may be picked; it is read
     * into maxChooseLength. A value of 1 switches to single-choice behaviour, where the first pick
     * closes the screen at once.
     */
    public static final String CHOOSE_SIZE_KEY = "pc_size_k";
    /**
     * 播放界面传递进来的模式
     */
    public static final String MODEL_KEY = "model_key";
    /**
     * 回放类型标示
     */
    public static final int PLAYBACK_TYPE = 2;
    /**
     * 实时类型标示
     */
    public static final int LIVE_TYPE = 1;
    private static final int CHANGE_DEVICE_INFO_CODE = 482;
    private static final int CHANGE_GROUP_CODE = 868;
    /**
     * 列表项显示类型
     */
    private static final int DEFAULT_ITEM = 1;
    /**
     * View-type codes returned by getItemViewType and by getTypeFormObjectData; onCreateViewHolder
     * maps each one to its own layout and holder class.
     */
    private static final int SHOW_GROUP = 2;
    private static final int SHOW_DEVICE = 3;
    private static final int SHOW_CHANNEL = 4;
    private static final int SHOW_AD = 5;
    /**
     * 数据点击展开
     */
    private View.OnClickListener expandOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row's data object. onBindViewHolder sets it on itemView and setData
            // sets it on the choose or action sub-view, so either click source resolves to the
            // same object.
            Object tag = v.getTag();
            // In choose mode a tap either toggles selection or falls through to open or close the
            // row. Taps on the choose area toggle in multi-choice mode, and a single-channel item
            // (odd device type) toggles wherever it is tapped.
            if (currentModel == CHOOSE_MODEL) {
                //只针对子项自定义输入
                if (tag == null) {
                    return;
                }
                boolean isChooseClickLayout = (v.getId() == R.id.choose_click_layout || v.getId() == R.id.click_action_layout);
                // With a limit of 1 the choose-area flag is dropped, so taps on groups and
                // multi-channel devices only open or close them. Only odd-type items get selected,
                // and addChoose then finishes the screen.
                if (maxChooseLength == 1) {
                    //只能选择一个的要整个区域都能点击
                    isChooseClickLayout = false;
                }
                if (!isChooseClickLayout && tag instanceof DeviceItem) {
                    if ((((DeviceItem) tag).getDeviceType() & 1) != 0) {
                        //单路IPC特殊处理
                        isChooseClickLayout = true;
                    }
                }
                if (isChooseClickLayout) {
                    toggleChoose(tag);
                    return;
                }
            } else if (tag instanceof DeviceItem) {
                if ((((DeviceItem) tag).getDeviceType() & 1) != 0) {
                    toDeviceInfo((DeviceItem) tag);
                    return;
                }
            }
            // Only rows whose layout holds group_img get their arrow updated. When v is a choose
            // sub-view, the lookup searches only inside that sub-view, so it can return null.
            ImageView expandImageView = v.findViewById(R.id.group_img);
            // The state is read before listAction flips it. A value of 0 means the row was closed
            // and is now opening, so the arrow goes to level 2; otherwise it goes back to level 1,
            // which matches GroupItemViewHolder.setData.
            int expand = 0;
            if (expandMap.containsKey(tag)) {
                expand = expandMap.get(tag);
            }
            listAction(tag);
            if (expand == 0) {
                if (expandImageView != null) {
                    expandImageView.setImageLevel(2);
                }
            } else {
                if (expandImageView != null) {
                    expandImageView.setImageLevel(1);
                }
            }
        }
    };
    /**
     * 设备数据加载标记值
     */
    private int deviceLoadStatus = 0;
    /**
     * Load-step bits that addData ORs into deviceLoadStatus. For example, the group result 0x80
     * followed by the BTV list 0x10 gives 0x90, and the IOT and local bits are still awaited.
     */
    static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0b00010000;
    static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0b00100000;
    static final int DEVICE_LOAD_IOT_BIND_GROUP = 0b01000000;
    static final int DEVICE_LOAD_DEV_BIND_GROUP = 0b10000000;
    static final int DEVICE_LOAD_LOCAL_DIRECT = 0b00000010;
    static final int DEVICE_LOAD_LOCAL_SN_DEV = 0b00000100;
    static final int DEVICE_LOAD_LOCAL_FAVORITE = 0b00001000;
    /**
     * CHECK_BTV_LOADED holds the BTV device, favourite, local SN and local direct bits.
     * CHECK_IOT_LOADED holds the IOT group, IOT device, favourite, local SN and local direct bits.
     */
    private static final int CHECK_BTV_LOADED = 0b00011110;
    private static final int CHECK_IOT_LOADED = 0b01101110;
    /**
     * isDeviceLoadEnd compares for equality with this mask. That needs the group, IOT device, BTV
     * device, local SN and local direct bits set and no others: 0x80 + 0x20 + 0x10 + 0x04 + 0x02 =
     * 0xB6.
     */
    private static final int CHECK_ALL_LOADED = 0b10110110;
    /**
     * 当前界面的模式
     */
    private int currentModel = NORMAL_MODEL;
    /**
     * Flat row model the adapter reads by position. It holds DataItem headers and the ad slot,
     * DeviceGroup rows, and whichever DeviceItem children are currently opened into it.
     * getPositionByData and the DiffUtil callback match rows by identity.
     */
    private final List<Object> deviceDataList = new ArrayList<>();
    /**
     * Open state per row object: 1 is open, and 0 or absent is closed. Keys rely on the objects'
     * own equals and hashCode. loadData clears this map together with the rows.
     */
    private final Map<Object, Integer> expandMap = new HashMap<>();
    /**
     * Choose-mode rows shown as checked because something under them is picked: DeviceGroup
     * entries and even-type (multi-channel) DeviceItems. These are not passed to the play list.
     */
    private final List chooseParentRecord = new ArrayList<>();
    /**
     * Picked odd-type DeviceItems (single cameras and channels). checkChooseAble compares its size
     * with maxChooseLength, and the finish button passes it to playListViewModel.updatePlayList.
     */
    private final List chooseRecord = new ArrayList<>();
    private DeviceListAdapter adapter;
    /**
     * Integer.MAX_VALUE means there is no limit unless CHOOSE_SIZE_KEY is supplied.
     */
    private int maxChooseLength = Integer.MAX_VALUE;
    private int currentPlayType = LIVE_TYPE;
    private PlayListViewModel playListViewModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    private AddDeviceOptionsDialogFragment addDeviceOptionsDialogFragment;
    private LoginViewModel loginViewModel;
    private HomeActionViewModel homeActionViewModel;
    private DeviceListViewModel deviceListViewModel;
    private CustomTitleView customTitleView;
    /**
     * True while a loadData round is in flight. Only in that case does addData wait for all load
     * bits, and it clears the flag when it publishes.
     */
    private boolean isCurrentPageRequest = false;
    private boolean isLogin = false;
    /**
     * Set before leaving for an add or edit screen, so that onResume reloads the list once on
     * return.
     */
    private boolean isShouldRefresh = false;
    private ActivityResultLauncher<Void> launcherChangeGroup;
    private ActivityResultLauncher<String> launcherChangeDeviceInfo;
    private APPAdViewModel appAdViewModel;
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();
    /**
     * Placement id for the list's banner; an empty value makes the ad row collapse. The ad
     * observer sets it from the first matching ad position.
     */
    private String ad1PlacementId = "";

    /**
     * The result launchers are registered here, before onCreate, because registerForActivityResult
     * must be called before the fragment reaches STARTED. Each callback reloads the list when the
     * launched screen reports true.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        launcherChangeDeviceInfo = registerForActivityResult(DeviceInfoActivity.LAUNCHER, new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean refresh) {
                if (refresh) {
                    loadData();
                }
            }
        });
        launcherChangeGroup = registerForActivityResult(DeviceGroupActivity.LAUNCHER, new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean refresh) {
                if (refresh) {
                    loadData();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read first because the mode, play type and choose limit decide the title
        // texts and click wiring set up below and in each view holder's constructor.
        super.onCreateView(inflater, container, savedInstanceState);
        View root = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(MODEL_KEY)) {
                currentModel = bundle.getInt(MODEL_KEY, NORMAL_MODEL);
            }
            if (bundle.containsKey(PLAY_TYPE_KEY)) {
                currentPlayType = bundle.getInt(PLAY_TYPE_KEY, LIVE_TYPE);
            }
            if (bundle.containsKey(CHOOSE_SIZE_KEY)) {
                maxChooseLength = bundle.getInt(CHOOSE_SIZE_KEY);
            }
        }
        // Inflated with a null parent, so the root element's XML layout attributes are not turned
        // into layout params here.
        root = inflater.inflate(R.layout.fragment_device_list, null);
        ((HsBaseActivity) requireActivity()).getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        customTitleView = root.findViewById(R.id.title_view);
        customTitleView.getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Normal mode shows the home menu icon and asks HomeActionViewModel to act. Choose mode
        // shows a back arrow that closes the host activity.
        customTitleView.getLeftBackView().setImageResource(currentModel == NORMAL_MODEL ? R.mipmap.home_left_black : R.mipmap.title_view_left_back);
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentModel == NORMAL_MODEL) {
                    // homeActionViewModel is assigned in onViewCreated, which has already run by
                    // the time a click can arrive.
                    homeActionViewModel.action(0);
                } else {
                    requireActivity().finish();
                }
            }
        });
        // The right-hand text is the group-management entry in normal mode and the finish button
        // in choose mode.
        customTitleView.setTitleRightContent(getString(currentModel == NORMAL_MODEL ? R.string.device_group : R.string.finish));
        customTitleView.getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentModel == NORMAL_MODEL) {
                    launcherChangeGroup.launch(null);
                } else {
                    // Only choose mode creates playListViewModel. The picked single-channel items
                    // are handed over before the activity closes, and addChoose also triggers this
                    // click in code in single-choice mode.
                    if (playListViewModel != null) {
                        playListViewModel.updatePlayList(chooseRecord);
                    }
                    requireActivity().finish();
                }
            }
        });
        CustomDispatchMotionEventLinearLayout customDispatchMotionEventLinearLayout = root.findViewById(R.id.root_manager_view_fg_list);
        customDispatchMotionEventLinearLayout.setCustomInterceptTouchEventListener(new CustomDispatchMotionEventLinearLayout.CustomInterceptTouchEventListener() {
            @Override
            public boolean interceptTouchEvent(MotionEvent ev) {
                // The custom root layout asks this callback whether to intercept touches. It
                // answers with whether the base fragment's loading indicator is showing, so
                // touches made during a reload are intercepted.
                return isLoadingShowing();
            }
        });
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        emptyView = root.findViewById(R.id.empty_icon);
        RecyclerView recyclerView = root.findViewById(R.id.device_recyclerView);
        FloatingActionButton floatingActionButton = root.findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addDeviceOptionsDialogFragment == null) {
                    addDeviceOptionsDialogFragment = new AddDeviceOptionsDialogFragment();
                    addDeviceOptionsDialogFragment.setListener(HomeDeviceManagerFragment.this);
                }
                addDeviceOptionsDialogFragment.setSerialNumberBindViewEnable(isLogin);
                addDeviceOptionsDialogFragment.show(getChildFragmentManager(), "addDevice");
            }
        });
        // The title text is set only for the device-configuration variant or for debuggable
        // builds; in all other cases the layout's own title stays.
        if (isDeviceConfig()) {
            customTitleView.setTitleContent(R.string.equipment_configuration);
            customTitleView.getTitleRightContentTextView().setVisibility(View.GONE);
            floatingActionButton.hide();
        } else if (isDebugMode()) {
            customTitleView.setTitleContent(currentModel == CHOOSE_MODEL ? R.string.select_device_to_play : R.string.equipment_configuration);
        }
        // In single-choice mode picking an item finishes at once, so the finish button is hidden.
        if (currentModel == CHOOSE_MODEL && maxChooseLength == 1) {
            customTitleView.getTitleRightContentTextView().setVisibility(View.GONE);
        }
        // Rows are inflated with no parent and so carry no layout params. RecyclerView then asks
        // the layout manager for defaults, and this override makes each row full width instead of
        // wrap-content.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the top edge of the first attached child. Pull-to-refresh is enabled only
                // when that edge is at or below the list's top. For example, a top of -30 px
                // (partly scrolled off) disables it, so the gesture scrolls the list instead.
                int firstVisibleItemPosition = 0;
                int childCount = recyclerView.getChildCount();
                if (childCount == 0) {
                    //当RecyclerView中没有item的时候返回0
                    firstVisibleItemPosition = 0;
                } else {
                    //获取第一个子项
                    View childAt = recyclerView.getChildAt(0);
                    firstVisibleItemPosition = childAt.getTop();
                }
                swipeRefreshLayout.setEnabled(firstVisibleItemPosition >= 0);
            }
        });
        // The adapter is created here, but the observers registered in onViewCreated fill it
        // first.
        recyclerView.setAdapter(adapter = new DeviceListAdapter());
        swipeRefreshLayout.setColorSchemeResources(R.color.red);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.homeUserBackground);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh runs a full reload; addData stops the spinner once the load bits
                // are complete.
                loadData();
            }
        });
        return root;
    }

    /**
     * Public and non-final, so a subclass can return true for a configuration variant. That hides
     * the group and add buttons and keeps the synthetic direct-devices group out of the list.
     */
    public boolean isDeviceConfig() {
        return false;
    }

    private boolean isDebugMode() {
        // Tests FLAG_DEBUGGABLE in the application flags, which is set for debuggable builds.
        return (requireActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so a second resume does not reload again.
        if (isShouldRefresh) {
            isShouldRefresh = false;
            loadData();
        }
    }

    /**
     * Callbacks from AddDeviceOptionsDialogFragment. Each one marks the list for a reload in
     * onResume and opens the matching add screen.
     */
    @Override
    public void onSerialNumberBind() {
        isShouldRefresh = true;
        ScanAddDeviceActivity.start(requireContext());
    }

    @Override
    public void onIPBind() {
        isShouldRefresh = true;
        // An empty tag mark is passed here; toDeviceInfo passes a device's tag mark to the same
        // screen for an existing local device.
        AddDirectDeviceActivity.start(requireContext(), "");
    }

    @Override
    public void onSearchLocalBind() {
        isShouldRefresh = true;
        SearchLocalDeviceActivity.start(requireContext());
    }

    /**
     * 重新加载设备列表
     */
    private void loadData() {
        // Reload order: mark this round as the page's own, empty the rows and open states, show
        // loading, clear the remote load bits, then start the ViewModel loads whose observers end
        // in addData.
        isCurrentPageRequest = true;
        deviceDataList.clear();
        expandMap.clear();
        showLoading();
        requestUpdateDeviceList();
        // Logged-in users get groups plus all devices; otherwise only locally stored devices are
        // loaded.
        if (isLogin) {
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        } else {
            deviceListViewModel.getAllDeviceOnlyLocal();
        }
    }

    /**
     * Each observer calls this with its load bit. Publishing stops the spinner, hides loading,
     * rebinds every row and switches between the list and the empty view.
     */
    private void addData(int status) {
        addStatus(status);
        // Updates that arrive outside a loadData round publish at once. For example, a reload
        // starts at 0x86 with the group and local bits kept; the BTV result makes 0x96 and the
        // list waits, then the IOT result makes 0xB6 and the list publishes.
        if (!isDeviceLoadEnd() && isCurrentPageRequest) {
            //还有设备数据正在加载
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        dismissLoading();
        adapter.notifyDataSetChanged();
        isCurrentPageRequest = false;
        // The list is hidden and the empty icon shown when no rows remain, including when the
        // group observer emptied a list of two rows or fewer.
        swipeRefreshLayout.setVisibility(deviceDataList.size() == 0 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(deviceDataList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModels are scoped to the host activity, so other fragments of the same activity
        // share them. The login, device-list and ad models come from the custom factory.
        loginViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
        homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        deviceListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        appAdViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        // Observed with the view lifecycle, so updates stop when the view is destroyed. A new view
        // receives the current value once it starts.
        appAdViewModel.getAppAdLiveData().observe(getViewLifecycleOwner(), new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                appAdPositionList.clear();
                if (appAdPositions != null) {
                    appAdPositionList.addAll(appAdPositions);
                }
                // Only the position whose as_id equals the literal below supplies the banner id.
                // While the id is empty the first match wins, and later matches are ignored. With
                // no match the id is cleared, and the ad row hides on rebind.
                boolean noAd = true;
                for (AppAdPosition appAdPosition : appAdPositionList) {
                    if (TextUtils.equals("100189", appAdPosition.getAs_id())) {
                        noAd = false;
                        if (TextUtils.isEmpty(ad1PlacementId)) {
                            ad1PlacementId = appAdPosition.getPlat_id();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                if (noAd) {
                    ad1PlacementId = "";
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Only choose mode needs the play list. The factory is switched to live() or playback()
        // according to currentPlayType.
        if (currentModel == CHOOSE_MODEL) {
            if (currentPlayType == LIVE_TYPE) {
                playListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel().live()).get(PlayListViewModel.class);
            } else {
                playListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel().playback()).get(PlayListViewModel.class);
            }
        }
        // LiveData delivers its current value, if it has one, when the view starts. This then
        // reloads after the loadData call at the end of this method, now with the login state set.
        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLogin) {
                // The parameter shadows the field, hence the qualified assignment.
                HomeDeviceManagerFragment.this.isLogin = isLogin;
                loadData();
                if (isDeviceConfig()) {
                    customTitleView.getTitleRightContentTextView().setVisibility(View.GONE);
                } else if (currentModel == CHOOSE_MODEL) {
                    if (maxChooseLength == 1) {
                        customTitleView.getTitleRightContentTextView().setVisibility(View.GONE);
                    } else {
                        customTitleView.getTitleRightContentTextView().setVisibility(View.VISIBLE);
                    }
                } else {
                    // In normal mode the group button is shown only to logged-in users.
                    customTitleView.getTitleRightContentTextView().setVisibility(isLogin ? View.VISIBLE : View.GONE);
                }
            }
        });
        deviceListViewModel.getGroupLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                // Group results rebuild the top level from scratch and drop any opened children;
                // expandMap is left as it is.
                deviceDataList.clear();
                // A null result still counts as the group step, so the load can complete, here
                // with no rows.
                if (deviceGroups == null) {
                    addData(DEVICE_LOAD_DEV_BIND_GROUP);
                    return;
                }
                boolean findDefGroup = false;
                // When local devices exist, a direct-devices group with id "-1" must be present;
                // it is added at the top unless the received list already has one. Otherwise any
                // "-1" group is removed from the received list itself.
                if (!isDeviceConfig() && hasLocalDevice()) {
                    //加一个本地直连设备
                    for (DeviceGroup deviceGroup : deviceGroups) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), "-1")) {
                            findDefGroup = true;
                            break;
                        }
                    }
                    if (!findDefGroup) {
                        findDefGroup = true;
                        DeviceGroup deviceGroup = new DeviceGroup();
                        deviceGroup.setGroupId("-1");
                        deviceGroup.setGroupName(getString(R.string.direct_devices));
                        deviceDataList.add(deviceGroup);
                    }
                } else {
                    Iterator<DeviceGroup> deviceGroupIterator = deviceGroups.iterator();
                    while (deviceGroupIterator.hasNext()) {
                        DeviceGroup deviceGroup = deviceGroupIterator.next();
                        if (TextUtils.equals(deviceGroup.getGroupId(), "-1")) {
                            deviceGroupIterator.remove();
                            break;
                        }
                    }
                }
                deviceDataList.addAll(deviceGroups);
                // Headers are added only when no DataItem is present yet.
                boolean hasDateItem = false;
                Iterator iterator = deviceDataList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() instanceof DataItem) {
                        hasDateItem = true;
                        break;
                    }
                }
                if (!hasDateItem) {
                    // The default header goes at index 0. Then come the first two groups (three
                    // when a direct-devices group is present), then the ad slot and the custom
                    // header, then the rest. For example, groups A,B,C give H,A,B,AD,CUSTOM,C;
                    // with direct group S they give H,S,A,B,AD,CUSTOM,C.
                    deviceDataList.add(0, new DataItem(DataItem.DEFAULT_GROUP));
                    int indexPosition = findDefGroup ? 4 : 3;
                    try {
                        deviceDataList.add(indexPosition, new DataItem(DataItem.AD_GROUP));
                        deviceDataList.add(indexPosition + 1, new DataItem(DataItem.CUSTOM_GROUP));
                    } catch (Exception e) {
                        deviceDataList.add(new DataItem(DataItem.AD_GROUP));
                        deviceDataList.add(new DataItem(DataItem.CUSTOM_GROUP));
                    }
                }
                // A list of two rows or fewer is cleared, which leaves the empty view showing
                // after addData.
                if (deviceDataList.size() <= 2) {
                    deviceDataList.clear();
                }
                addData(DEVICE_LOAD_DEV_BIND_GROUP);
            }
        });
        // The device-list observers ignore the payload and only record their load bit. Rows read
        // devices later through queryGroupDevice and queryGroupDeviceStatus.
        deviceListViewModel.getBtvDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_BTV_BIND_DEVICE);
            }
        });
        deviceListViewModel.getIotDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_IOT_BIND_DEVICE);
            }
        });
        deviceListViewModel.getLocalDirectDeviceList().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_LOCAL_DIRECT);
            }
        });
        deviceListViewModel.getLocalSNDeviceList().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                addData(DEVICE_LOAD_LOCAL_SN_DEV);
            }
        });
        // Initial load with whatever isLogin currently holds; the login observer reloads once the
        // view starts.
        loadData();
    }

    /**
     * 判断是否有本地直连设备添加
     */
    private boolean hasLocalDevice() {
        // Reads the current LiveData values, so it reflects the last delivered local lists, not
        // lists still loading.
        if (deviceListViewModel.getLocalDirectDeviceList().getValue() != null && deviceListViewModel.getLocalDirectDeviceList().getValue().size() > 0) {
            return true;
        }
        if (deviceListViewModel.getLocalSNDeviceList().getValue() != null && deviceListViewModel.getLocalSNDeviceList().getValue().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps a row to its view type for the adapter. Odd device types other than 1 and 9 are
     * channels: 3 or 5 give SHOW_CHANNEL, while 1, 9 and even types such as 2 give SHOW_DEVICE.
     * The ad slot gets SHOW_AD; other DataItems and unknown objects get DEFAULT_ITEM.
     */
    private int getTypeFormPosition(int position) {
        if (position > deviceDataList.size()) {
            return 0;
        }
        Object data = deviceDataList.get(position);
        if (data instanceof DataItem) {
            if (((DataItem) data).type == DataItem.AD_GROUP) {
                return SHOW_AD;
            }
            return DEFAULT_ITEM;
        }
        if (data instanceof DeviceGroup) {
            return SHOW_GROUP;
        }
        if (data instanceof DeviceItem) {
            int deviceType = ((DeviceItem) data).getDeviceType();
            if (deviceType != 1 && deviceType != 9 && (deviceType & 1) != 0) {
                return SHOW_CHANNEL;
            } else {
                return SHOW_DEVICE;
            }
        }
        //未知类型
        return DEFAULT_ITEM;
    }

    /**
     * Same mapping but by object, except that the ad slot counts as DEFAULT_ITEM, so listAction
     * and toggleChoose ignore it like a header.
     */
    private int getTypeFormObjectData(Object dataObject) {
        if (dataObject instanceof DataItem) {
            return DEFAULT_ITEM;
        }
        if (dataObject instanceof DeviceGroup) {
            return SHOW_GROUP;
        }
        if (dataObject instanceof DeviceItem) {
            int deviceType = ((DeviceItem) dataObject).getDeviceType();
            if (deviceType != 1 && deviceType != 9 && (deviceType & 1) != 0) {
                return SHOW_CHANNEL;
            } else {
                return SHOW_DEVICE;
            }
        }
        //未知类型
        return DEFAULT_ITEM;
    }

    /**
     * Decides whether an item may join the selection. The limit is checked first, against
     * chooseRecord only; with a limit of 4 and four picks, nothing more is accepted. Online
     * DeviceItems (attribute 3 equal to "1") qualify unless they are already playing. Offline ones
     * are refused, with a message only in single-choice mode, and any other object is refused.
     */
    private boolean checkChooseAble(Object data) {
        if (chooseRecord.size() >= maxChooseLength) {
            //已达到上限，无法在继续添加
            return false;
        }
        if (data instanceof DeviceItem) {
            if (TextUtils.equals(((DeviceItem) data).queryDeviceAttr(3), "1")) {
                // playListViewModel is set whenever this runs, because toggleChoose is reached
                // only in choose mode.
                List<DeviceItem> nowPlayingList = playListViewModel.getNowPlayingList();
                if (nowPlayingList != null && nowPlayingList.contains(data)) {
                    return false;
                }
                return true;
            } else if (maxChooseLength == 1) {
                showMessage(R.string.device_offline);
                return false;
            }
        }
        return false;
    }

    /**
     * Flips the row's open state, then splices its children into or out of a copy of the rows and
     * passes the copy to updateExpandData. The previous state decides the direction: 0 opens, any
     * other value closes.
     */
    private void listAction(Object data) {
        int expandState = 0;
        if (expandMap.containsKey(data)) {
            expandState = expandMap.get(data);
        }
        expandMap.put(data, expandState == 0 ? 1 : 0);
        boolean isCollapse = expandState != 0;
        int type = getTypeFormObjectData(data);
        // The index is taken before any change so that children are inserted right after the row;
        // getPositionByData returns 0 when the object is not a row.
        final int position = getPositionByData(data);
        if (type == DEFAULT_ITEM) {
            return;
        }
        if (type == SHOW_GROUP) {
            DeviceGroup deviceGroup = (DeviceGroup) data;
            List<Object> items = new ArrayList<>();
            items.addAll(deviceDataList);
            boolean collapseInner = isCollapse;
            // Closing a group drops every DeviceItem row whose groupId matches and resets any
            // recorded open state among them to 0.
            if (collapseInner) {
                Iterator<Object> iterator = items.iterator();
                while (iterator.hasNext()) {
                    Object dataShow = iterator.next();
                    if (dataShow instanceof DeviceItem && TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) dataShow).groupId())) {
                        iterator.remove();
                        if (expandMap.containsKey(dataShow)) {
                            expandMap.put(dataShow, 0);
                        }
                    }
                }
            } else {
                // Opening inserts the group's devices from the ViewModel right after the group
                // row. A null or empty result leaves the rows unchanged.
                List<DeviceItem> deviceItems = deviceListViewModel.queryGroupDevice(deviceGroup.getGroupId());
                if (deviceItems == null || deviceItems.isEmpty()) {
                    return;
                }
                if (items.isEmpty()) {
                    items.addAll(deviceItems);
                } else {
                    items.addAll(position + 1, deviceItems);
                }
            }
            updateExpandData(items);
            return;
        }
        // Odd-type items are single cameras or channels with nothing to open, so they stop here.
        boolean isOnlySingleIPC = false;
        if (type == SHOW_DEVICE || type == SHOW_CHANNEL) {
            if ((((DeviceItem) data).getDeviceType() & 1) != 0) {
                isOnlySingleIPC = true;
            }
        }
        if (isOnlySingleIPC) {
            return;
        }
        DeviceItem deviceItem = (DeviceItem) data;
        List<Object> items = new ArrayList<>();
        items.addAll(deviceDataList);
        if (isCollapse) {
            Iterator<Object> iterator = items.iterator();
            while (iterator.hasNext()) {
                Object dataShow = iterator.next();
                // Children are recognised by serial number: any other DeviceItem row whose serial
                // contains this device's serial is removed. For example, a row with serial "X-2"
                // under a device with serial "X" is removed.
                if (dataShow instanceof DeviceItem && dataShow != deviceItem && ((DeviceItem) dataShow).getSerialNumber().contains(deviceItem.getSerialNumber())) {
                    iterator.remove();
                    if (expandMap.containsKey(dataShow)) {
                        expandMap.put(dataShow, 0);
                    }
                }
            }
        } else {
            // Opening inserts the device's own child list after its row.
            List<? extends DeviceItem> deviceItems = deviceItem.getChildList();
            if (deviceItems == null || deviceItems.isEmpty()) {
                return;
            }
            if (items.isEmpty()) {
                items.addAll(deviceItems);
            } else {
                items.addAll(position + 1, deviceItems);
            }
        }
        updateExpandData(items);
    }

    /**
     * Linear scan by identity. It returns the last matching index, or 0 when the object is absent,
     * so a missing row makes callers refresh row 0.
     */
    private int getPositionByData(Object data) {
        int position = 0;
        for (int i = 0; i < deviceDataList.size(); i++) {
            if (data == deviceDataList.get(i)) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Sorts a pick into the right list: groups and even-type devices go to chooseParentRecord,
     * odd-type items to chooseRecord. No duplicate check is made here; each caller in toggleChoose
     * tests hasChoose first.
     */
    private void addChoose(Object data) {
        if (data == null) {
            return;
        }
        if (data instanceof DeviceGroup) {
            chooseParentRecord.add(data);
            return;
        }
        if (data instanceof DeviceItem) {
            int deviceType = ((DeviceItem) data).getDeviceType();
            if ((deviceType & 1) != 0) {
                //单路IPC设备
                chooseRecord.add(data);
                // In single-choice mode the first pick clicks the hidden finish button. That hands
                // chooseRecord to the play list and closes the screen.
                if (currentModel == CHOOSE_MODEL && maxChooseLength == 1) {
                    //单项模式直接执行完成操作
                    customTitleView.getTitleRightContentTextView().performClick();
                }
            } else {
                chooseParentRecord.add(data);
            }
        }
    }

    /**
     * Removes the object from both lists; List.remove uses equals and drops only the first match.
     */
    private void removeChoose(Object data) {
        if (data == null) {
            return;
        }
        chooseParentRecord.remove(data);
        chooseRecord.remove(data);
    }

    /**
     * 往上寻找父元素必须把他设置选中
     */
    private void addParent(Object data) {
        // Marks the rows above a picked odd-type item as chosen parents: its group and, for
        // channels, the multi-channel device it belongs to. Even-type items are ignored.
        if (data == null) {
            return;
        } else if (data instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) data;
            int deviceType = deviceItem.getDeviceType();
            if ((deviceType & 1) != 0) {
                //单路IPC设备
            } else {
                return;
            }
            // Rows are scanned top-down and at most two parents are marked. For a channel under
            // group G and multi-channel device R, G is met first (count 1) and R second (count 2),
            // then the scan stops. Types 1 and 9 stop once the group is found.
            int foundAll = 0;
            for (Object cacheObject : deviceDataList) {
                if (cacheObject instanceof DeviceGroup) {
                    DeviceGroup deviceGroup = (DeviceGroup) cacheObject;
                    if (TextUtils.equals(deviceItem.groupId(), deviceGroup.getGroupId())) {
                        foundAll++;
                        if (!chooseParentRecord.contains(cacheObject)) {
                            chooseParentRecord.add(cacheObject);
                            adapter.notifyItemChanged(getPositionByData(cacheObject));
                        }
                        if (deviceType == 1 || deviceType == 9) {
                            //默认只有一个父亲
                            return;
                        } else {
                            if (foundAll >= 2) {
                                //最多有两个要设置
                                break;
                            }
                        }
                    }
                } else if (cacheObject instanceof DeviceItem) {
                    DeviceItem deviceS = (DeviceItem) cacheObject;
                    // A DeviceItem row counts as a parent when its serial is part of this item's
                    // serial and it has children. The item's own row matches its own serial too,
                    // but it is skipped when it has no child list.
                    if (deviceItem.getSerialNumber().contains(deviceS.getSerialNumber())) {
                        if (deviceS.getChildList() == null || deviceS.getChildList().size() <= 0) {
                            continue;
                        }
                        foundAll++;
                        if (!chooseParentRecord.contains(cacheObject)) {
                            chooseParentRecord.add(cacheObject);
                            adapter.notifyItemChanged(getPositionByData(cacheObject));
                        }
                        if (foundAll >= 2) {
                            //最多有两个要设置
                            break;
                        }
                    }
                }
            }

        }
    }


    /**
     * After an unpick, drops each chosen parent that no longer has a picked child in chooseRecord.
     * Groups match by equal group id and devices by serial containment. A group with an empty id
     * is dropped at once, and each dropped row is refreshed.
     */
    private void autoClearParentChoose() {
        Iterator iterator = chooseParentRecord.iterator();
        while (iterator.hasNext()) {
            boolean hasChild = false;
            Object data = iterator.next();
            if (data instanceof DeviceGroup) {
                String groupId = ((DeviceGroup) data).getGroupId();
                if (!TextUtils.isEmpty(groupId)) {
                    for (Object object : chooseRecord) {
                        if (object instanceof DeviceItem) {
                            DeviceItem chosenItem = (DeviceItem) object;
                            if (TextUtils.equals(groupId, chosenItem.groupId())) {
                                hasChild = true;
                                break;
                            }
                        }
                    }
                }
            } else if (data instanceof DeviceItem) {
                String serialNumber = ((DeviceItem) data).getSerialNumber();
                for (Object object : chooseRecord) {
                    if (object instanceof DeviceItem) {
                        DeviceItem chosenItem = (DeviceItem) object;
                        if (chosenItem.getSerialNumber().contains(serialNumber)) {
                            hasChild = true;
                            break;
                        }
                    }
                }
            }
            if (!hasChild) {
                //移除
                iterator.remove();
                adapter.notifyItemChanged(getPositionByData(data));
            }
        }
    }

    /**
     * True if the object is in either list. Any exception from the lookups is caught and treated
     * as not chosen.
     */
    private boolean hasChoose(Object data) {
        try {
            return chooseParentRecord.contains(data) || chooseRecord.contains(data);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 主要扩展多选操作
     */
    private void toggleChoose(Object data) {
        // Selects or unselects a row and keeps both choose lists consistent. Picking a group opens
        // it and its online multi-channel devices, then picks each eligible device and channel
        // under it. Picking a device adds it and its parents. Unpicking removes the row and its
        // children, then prunes parents left with no picked child.
        int type = getTypeFormObjectData(data);
        // Position and open state are captured before listAction rebuilds the rows. The row itself
        // keeps its index because children are inserted only after it.
        final int position = getPositionByData(data);
        int collapseInner = 0;
        if (expandMap.containsKey(data)) {
            collapseInner = expandMap.get(data);
        }
        if (!hasChoose(data)) {
            //当前为未选中操作
            if (type == DEFAULT_ITEM) {
                return;
            } else if (type == SHOW_GROUP) {
                DeviceGroup deviceGroup = (DeviceGroup) data;
                //先全部展开
                if (collapseInner == 0) {
                    listAction(data);
                    //展开成功后多路IPC的子集合都要展开
                    List<DeviceItem> deviceItems = deviceListViewModel.queryGroupDevice(deviceGroup.getGroupId());
                    // Each online multi-channel device that has a child list and is still closed
                    // is opened too, so its channels become rows that can be picked.
                    for (DeviceItem deviceItem : deviceItems) {
                        if ((deviceItem.getDeviceType() & 1) != 0) {
                            //单路不处理
                            continue;
                        }
                        if (!TextUtils.equals(deviceItem.queryDeviceAttr(3), "1")) {
                            //设备不在线不处理
                            continue;
                        }
                        if (deviceItem.getChildList() == null) {
                            //没有子集合不处理
                            continue;
                        }
                        int isExpand = 0;
                        if (expandMap.containsKey(deviceItem)) {
                            isExpand = expandMap.get(deviceItem);
                        }
                        if (isExpand != 0) {
                            //已经展开不再展开
                            continue;
                        }
                        listAction(deviceItem);
                    }
                }
                //选中所有单路IPC设备
                int finalSize = 0;
                // Walks the opened rows of this group, and checkChooseAble stops picks once
                // chooseRecord reaches the limit. With a limit of 4 and six online cameras, only
                // the first four rows are picked.
                for (Object deviceShow : deviceDataList) {
                    if (deviceShow instanceof DeviceItem) {
                        if (!TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) deviceShow).groupId())) {
                            continue;
                        }
                        if (!checkChooseAble(deviceShow)) {
                            continue;
                        }
                        if (hasChoose(deviceShow)) {
                            continue;
                        }
                        addChoose(deviceShow);
                        finalSize++;
                        int positionShow = getPositionByData(deviceShow);
                        adapter.notifyItemChanged(positionShow);
                        DeviceItem deviceItem = (DeviceItem) deviceShow;
                        if ((deviceItem.getDeviceType() & 1) != 0) {
                            //单路IPC不处理
                        } else if ((deviceItem.getChildList() != null)) {
                            //多路IPC展开
                            for (DeviceItem childItem : deviceItem.getChildList()) {
                                // Channels are picked from the device's child list directly, so
                                // they are picked even when no row shows them; only rows that are
                                // present get refreshed.
                                if (!checkChooseAble(childItem)) {
                                    continue;
                                }
                                //拿之前自动展开的元素遍历添加，当前元素不显示
                                if (hasChoose(childItem)) {
                                    continue;
                                }
                                addChoose(childItem);
                                if (deviceDataList.contains(childItem)) {
                                    int positionShowChild = getPositionByData(childItem);
                                    adapter.notifyItemChanged(positionShowChild);
                                }
                            }
                        }
                    }
                }
                // finalSize counts only picks made in the outer loop, so the group is checked only
                // when at least one of its rows was picked.
                if (finalSize > 0) {
                    //有子项被选中时才选中分组
                    addChoose(data);
                    adapter.notifyItemChanged(position);
                }
            } else if (type == SHOW_DEVICE || type == SHOW_CHANNEL) {
                DeviceItem deviceItem = (DeviceItem) data;
                // A single camera or channel is refused when the limit is reached, when it is
                // offline or already playing, or when it is already chosen. Otherwise it is added
                // with its parents.
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    //单路IPC设备直接添加
                    if (!checkChooseAble(data) || hasChoose(data)) {
                        //添加失败就不添加
                        return;
                    }
                    addChoose(data);
                    adapter.notifyItemChanged(position);
                    //添加自己的父元素
                    addParent(data);
                } else {
                    // A multi-channel device is opened if it is closed, then each eligible channel
                    // is picked. childLastOne keeps the last one so that addParent can mark the
                    // group from a real child.
                    if (collapseInner == 0) {
                        listAction(data);
                    }
                    Object childLastOne = null;
                    if (deviceItem.getChildList() != null) {
                        for (Object deviceShow : deviceItem.getChildList()) {
                            if (!checkChooseAble(deviceShow) || hasChoose(deviceShow)) {
                                continue;
                            }
                            addChoose(deviceShow);
                            childLastOne = deviceShow;
                            int positionShow = getPositionByData(deviceShow);
                            adapter.notifyItemChanged(positionShow);
                        }
                    }
                    // The device itself is checked when a channel was picked or when it is online
                    // itself; addParent(null) does nothing when no channel was picked.
                    if ((childLastOne != null || checkChooseAble(data)) && !hasChoose(data)) {
                        addChoose(data);
                        adapter.notifyItemChanged(position);
                        addParent(childLastOne);
                    }
                }
            }
        } else {
            //当前为选中操作
            if (type == SHOW_GROUP) {
                // Unpicking a group removes the group, then removes each chosen device and channel
                // with the same group id from both lists, refreshing each row.
                DeviceGroup deviceGroup = (DeviceGroup) data;
                removeChoose(data);
                adapter.notifyItemChanged(position);
                //当前界面上的全部要变成不选中
                Iterator chooseParentIterator = chooseParentRecord.iterator();
                while (chooseParentIterator.hasNext()) {
                    Object deviceShow = chooseParentIterator.next();
                    if (deviceShow instanceof DeviceItem) {
                        if (!TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) deviceShow).groupId())) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    int positionShow = getPositionByData(deviceShow);
                    chooseParentIterator.remove();
                    adapter.notifyItemChanged(positionShow);
                }
                Iterator chooseIterator = chooseRecord.iterator();
                while (chooseIterator.hasNext()) {
                    Object deviceShow = chooseIterator.next();
                    if (deviceShow instanceof DeviceItem) {
                        if (!TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) deviceShow).groupId())) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    int positionShow = getPositionByData(deviceShow);
                    chooseIterator.remove();
                    adapter.notifyItemChanged(positionShow);
                }

            } else if (type == SHOW_DEVICE || type == SHOW_CHANNEL) {
                DeviceItem deviceItem = (DeviceItem) data;
                // A single camera or channel is removed, then parents left with no picked child
                // are cleared.
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    //单路IPC设备直接移除
                    removeChoose(data);
                    adapter.notifyItemChanged(position);
                    autoClearParentChoose();
                } else {
                    removeChoose(data);
                    adapter.notifyItemChanged(position);
                    // For a multi-channel device, its channels are removed from chooseRecord by
                    // membership in its child list (using equals), then parents are pruned.
                    Iterator iterator = chooseRecord.iterator();
                    while (iterator.hasNext()) {
                        Object deviceShow = iterator.next();
                        if (deviceShow instanceof DeviceItem) {
                            if (deviceItem.getChildList() == null || !deviceItem.getChildList().contains(deviceShow)) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                        int positionShow = getPositionByData(deviceShow);
                        iterator.remove();
                        adapter.notifyItemChanged(positionShow);
                    }
                    autoClearParentChoose();
                }
            }
        }
    }

    /**
     * Rows change here only by insertion and removal, so the contents of kept rows are treated as
     * unchanged.
     */
    private void updateExpandData(List data) {
        updateExpandData(data, false);
    }

    /**
     * 此处扩展Diff优化
     */
    private void updateExpandData(List data, boolean isAllThingsChange) {
        // The old rows are copied before deviceDataList is replaced, because the adapter reads
        // deviceDataList and must see the new list when the diff is dispatched. Items match by
        // identity, so only inserted or removed rows animate. With isAllThingsChange, every kept
        // row is also rebound.
        final List oldData = new ArrayList();
        oldData.addAll(deviceDataList);
        deviceDataList.clear();
        deviceDataList.addAll(data);
        DiffUtil.Callback callback = new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldData.size();
            }

            @Override
            public int getNewListSize() {
                return deviceDataList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return oldData.get(oldItemPosition) == deviceDataList.get(newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                if (isAllThingsChange) {
                    return false;
                }
                return oldData.get(oldItemPosition) == deviceDataList.get(newItemPosition);
            }
        };
        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(adapter);
    }

    /**
     * 判断所有数据是否加载完毕，包括直连等都加载完毕
     */
    private boolean isDeviceLoadEnd() {
        // Compares for equality, so the status must hold exactly the CHECK_ALL_LOADED bits.
        return deviceLoadStatus == CHECK_ALL_LOADED;
    }

    /**
     * Clears the BTV device, IOT device and IOT group bits before a reload; the group and local
     * bits stay set from the last round. For example, 0xB6 becomes 0x86.
     */
    void requestUpdateDeviceList() {
        //加载标记重置
        deviceLoadStatus = deviceLoadStatus & ~(DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_GROUP);
    }

    /**
     * Both branches amount to OR-ing the bit in, since 0 | status equals status. Repeats are
     * harmless: 0x90 | 0x10 stays 0x90.
     */
    private void addStatus(int status) {
        if (deviceLoadStatus == 0) {
            deviceLoadStatus = status;
        } else {
            deviceLoadStatus = deviceLoadStatus | status;
        }
    }

    /**
     * Placeholder row: DEFAULT_GROUP and CUSTOM_GROUP render as section headers and AD_GROUP as
     * the banner slot. As an inner class, each instance holds a reference to the fragment.
     */
    class DataItem {
        static final int DEFAULT_GROUP = 1;
        static final int CUSTOM_GROUP = 2;
        static final int AD_GROUP = 3;
        int type;

        public DataItem(int type) {
            this.type = type;
        }
    }

    /**
     * Reads deviceDataList directly. View types come from getTypeFormPosition, and each type maps
     * to one holder class.
     */
    class DeviceListAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated with no parent; the layout manager override supplies full-width
            // params.
            if (viewType == SHOW_AD) {
                View itemView = View.inflate(requireContext(), R.layout.list_view_ad_layout, null);
                return new AdItemViewHolder(itemView);
            } else if (viewType == DEFAULT_ITEM) {
                View itemView = View.inflate(requireContext(), R.layout.device_list_default_group_item, null);
                return new DefaultGroupItemViewHolder(itemView);
            } else if (viewType == SHOW_GROUP) {
                View itemView = View.inflate(requireContext(), R.layout.device_list_group_item, null);
                return new GroupItemViewHolder(itemView);
            } else if (viewType == SHOW_DEVICE) {
                View itemView = View.inflate(requireContext(), R.layout.device_list_device_item, null);
                return new DeviceItemViewHolder(itemView);
            } else if (viewType == SHOW_CHANNEL) {
                View itemView = View.inflate(requireContext(), R.layout.device_list_channel_item, null);
                return new ChannelItemViewHolder(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The row object is set as itemView's tag, which the shared click listener reads back.
            Object data = deviceDataList.get(position);
            holder.itemView.setTag(data);
            // Ad rows are checked first because the ad slot is a DataItem too and would otherwise
            // bind as a header.
            if (holder instanceof AdItemViewHolder) {
                ((AdItemViewHolder) holder).bind();
                return;
            }
            if (data instanceof DataItem) {
                DataItem dataItem = (DataItem) data;
                ((DefaultGroupItemViewHolder) holder).nameTextView.setText(dataItem.type == DataItem.DEFAULT_GROUP ? R.string.def_group : R.string.custom_group);
                return;
            } else if (data instanceof DeviceGroup) {
                DeviceGroup deviceGroup = (DeviceGroup) data;
                ((GroupItemViewHolder) holder).setData(deviceGroup);
                return;
            } else if (data instanceof DeviceItem) {
                DeviceItem deviceItem = (DeviceItem) data;
                int deviceType = deviceItem.getDeviceType();
                // Casts must follow getTypeFormPosition: types 1, 9 and even types use the device
                // holder, and other odd types use the channel holder.
                if (deviceType == 1) {
                    ((DeviceItemViewHolder) holder).setData(deviceItem);
                    return;
                } else if (deviceType == 9) {
                    ((DeviceItemViewHolder) holder).setData(deviceItem);
                    return;
                } else if ((deviceType & 1) != 0) {
                    ((ChannelItemViewHolder) holder).setData(deviceItem);
                    return;
                } else {
                    ((DeviceItemViewHolder) holder).setData(deviceItem);
                    return;
                }
            }
        }

        @Override
        public int getItemCount() {
            return deviceDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getTypeFormPosition(position);
        }
    }


    /**
     * Header row showing the default or custom group title.
     */
    class DefaultGroupItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;

        public DefaultGroupItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name);
        }
    }

    /**
     * Group row. The whole row and its choose area both use the shared click listener, which tells
     * them apart by view id.
     */
    class GroupItemViewHolder extends RecyclerView.ViewHolder {
        ImageView expandStatusImageView;
        TextView groupNameTextView;
        TextView groupNumTextView;
        ImageView chooseStatusImageView;
        View clickToChooseView;

        public GroupItemViewHolder(@NonNull View view) {
            super(view);
            expandStatusImageView = view.findViewById(R.id.group_img);
            groupNameTextView = view.findViewById(R.id.group_name);
            groupNumTextView = view.findViewById(R.id.group_num);
            chooseStatusImageView = view.findViewById(R.id.choose_status);
            clickToChooseView = view.findViewById(R.id.choose_click_layout);
            view.setOnClickListener(expandOnClickListener);
            clickToChooseView.setOnClickListener(expandOnClickListener);
        }

        public void setData(DeviceGroup deviceGroup) {
            int isCollapse = 0;
            if (expandMap.containsKey(deviceGroup)) {
                isCollapse = expandMap.get(deviceGroup);
            }
            // An expandMap value of 1 shows the open arrow (level 2); any other value shows the
            // closed one, matching the click handler.
            expandStatusImageView.setImageLevel(isCollapse == 1 ? 2 : 1);
            groupNameTextView.setText(deviceGroup.getGroupName());
            int[] pair = new int[2];
            // The ViewModel fills pair with the online count and the total; 3 and 5 are shown as
            // "3/5".
            deviceListViewModel.queryGroupDeviceStatus(deviceGroup.getGroupId(), pair);
            int onlineNum = pair[0];
            int totalNum = pair[1];
            groupNumTextView.setText(onlineNum + "/" + totalNum);
            chooseStatusImageView.setVisibility(currentModel == NORMAL_MODEL ? View.GONE : View.VISIBLE);
            clickToChooseView.setTag(deviceGroup);
            if (currentModel == CHOOSE_MODEL) {
                if (maxChooseLength == 1) {
                    //如果是单选就不显示选择标记
                    chooseStatusImageView.setVisibility(View.INVISIBLE);
                } else {
                    // In multi-choice mode the checkbox hides for a group with no online devices,
                    // since checkChooseAble refuses offline items.
                    chooseStatusImageView.setVisibility(pair[0] == 0 ? View.INVISIBLE : View.VISIBLE);
                }
                chooseStatusImageView.setImageResource(hasChoose(deviceGroup) ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
            }
        }
    }

    class DeviceItemViewHolder extends RecyclerView.ViewHolder {
        ImageView deviceImageView;
        TextView deviceNameTextView;
        TextView deviceTypeTextView;
        ImageView deviceStatusImageView;
        ImageView deviceVipStatusImageView;
        View deviceDetailView;
        ImageView chooseStatusImageView;
        View playingStatusView;
        View clickToActionView;

        /**
         * The action area's click target is fixed here from currentModel, which onCreateView sets
         * before any holder exists. Choose mode routes it to selection, and normal mode opens
         * device info.
         */
        public DeviceItemViewHolder(@NonNull View view) {
            super(view);
            deviceImageView = view.findViewById(R.id.device_img);
            deviceNameTextView = view.findViewById(R.id.device_name);
            deviceTypeTextView = view.findViewById(R.id.device_type);
            deviceStatusImageView = view.findViewById(R.id.device_status);
            deviceVipStatusImageView = view.findViewById(R.id.vip_status);
            deviceDetailView = view.findViewById(R.id.to_detail);
            chooseStatusImageView = view.findViewById(R.id.choose_status);
            playingStatusView = view.findViewById(R.id.playing_status);
            clickToActionView = view.findViewById(R.id.click_action_layout);
            view.setOnClickListener(expandOnClickListener);
            if (currentModel == CHOOSE_MODEL) {
                clickToActionView.setOnClickListener(expandOnClickListener);
            } else {
                clickToActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof DeviceItem) {
                            toDeviceInfo((DeviceItem) tag);
                        }
                    }
                });
            }

        }

        public void setData(DeviceItem deviceItem) {
            if (currentModel == CHOOSE_MODEL) {
                //选择模式下不显示vip标志
                deviceVipStatusImageView.setVisibility(View.GONE);
            } else {
                // Attribute 5 picks the vip badge: empty or "0" hides it, and "1" or "2" selects
                // the active or inactive icon.
                String vipStatus = deviceItem.queryDeviceAttr(5);
                if (TextUtils.isEmpty(vipStatus) || TextUtils.equals("0", vipStatus)) {
                    deviceVipStatusImageView.setVisibility(View.GONE);
                } else if (TextUtils.equals("1", vipStatus)) {
                    deviceVipStatusImageView.setImageResource(R.mipmap.cloud_vip);
                } else if (TextUtils.equals("2", vipStatus)) {
                    deviceVipStatusImageView.setImageResource(R.mipmap.cloud_vip_inactive);
                }
            }
            playingStatusView.setVisibility(View.GONE);
            int deviceType = deviceItem.getDeviceType();
            // Image level is 1 for types 1 and 9 and 2 for other types, or 4 when attribute 12 is
            // "2".
            int deviceShowIndex = (deviceType != 1 && deviceType != 9) ? 2 : 1;
            if (TextUtils.equals(deviceItem.queryDeviceAttr(12), "2")) {
                deviceShowIndex = 4;
            }
            deviceImageView.setImageLevel(deviceShowIndex);
            deviceNameTextView.setText(deviceItem.deviceName());
            // Type label: type 2 gives "NVR", type 4 gives "XVR", and any other type gives "IPC".
            String typeName = "IPC";
            if (deviceType == 2) {
                typeName = "NVR";
            } else if (deviceType == 4) {
                typeName = "XVR";
            }
            deviceTypeTextView.setText(typeName);
            boolean isOnline = TextUtils.equals(deviceItem.queryDeviceAttr(3), "1");
            // Devices whose source has bit value 4 hide the online status icon.
            if (isLocalIPDevice(deviceItem.deviceSource())) {
                deviceStatusImageView.setVisibility(View.GONE);
            } else {
                deviceStatusImageView.setVisibility(View.VISIBLE);
            }
            deviceStatusImageView.setImageLevel(isOnline ? 2 : 1);
            // The detail arrow shows only for even types, whose row tap opens the row rather than
            // device info.
            deviceDetailView.setVisibility((deviceType & 1) > 0 ? View.GONE : View.VISIBLE);
            chooseStatusImageView.setVisibility(currentModel == NORMAL_MODEL ? View.GONE : View.VISIBLE);
            clickToActionView.setTag(deviceItem);
            if (currentModel == CHOOSE_MODEL) {
                deviceDetailView.setVisibility(View.GONE);
                if (maxChooseLength == 1) {
                    //如果是单选就不显示选择标记
                    chooseStatusImageView.setVisibility(View.INVISIBLE);
                } else {
                    chooseStatusImageView.setVisibility(!isOnline ? View.INVISIBLE : View.VISIBLE);
                }
                chooseStatusImageView.setImageResource(hasChoose(deviceItem) ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
                // An odd-type item already in the play list shows the playing mark and hides its
                // checkbox, in line with checkChooseAble refusing it.
                if ((deviceType & 1) != 0 && playListViewModel != null) {
                    List<DeviceItem> deviceItems = playListViewModel.getNowPlayingList();
                    if (deviceItems != null && deviceItems.contains(deviceItem)) {
                        playingStatusView.setVisibility(View.VISIBLE);
                        chooseStatusImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        private boolean isLocalIPDevice(int deviceSource) {
            // Tests bit value 4 of deviceSource; a source of 6 counts, a source of 2 does not.
            return (deviceSource & 4) > 0;
        }
    }

    class ChannelItemViewHolder extends RecyclerView.ViewHolder {
        TextView channelNameTextView;
        ImageView chooseStatusImageView;
        View playingStatusView;


        public ChannelItemViewHolder(@NonNull View view) {
            super(view);
            channelNameTextView = view.findViewById(R.id.channel_name);
            chooseStatusImageView = view.findViewById(R.id.choose_status);
            playingStatusView = view.findViewById(R.id.playing_status);
            // Channel rows have only the row-level listener, and their odd type makes any tap
            // toggle selection in choose mode.
            view.setOnClickListener(expandOnClickListener);
        }

        public void setData(DeviceItem channelItem) {
            playingStatusView.setVisibility(View.GONE);
            channelNameTextView.setText(channelItem.deviceName());
            chooseStatusImageView.setVisibility(currentModel == NORMAL_MODEL ? View.GONE : View.VISIBLE);
            if (currentModel == CHOOSE_MODEL) {
                boolean isOnline = TextUtils.equals(channelItem.queryDeviceAttr(3), "1");
                if (maxChooseLength == 1) {
                    //如果是单选就不显示选择标记
                    chooseStatusImageView.setVisibility(View.INVISIBLE);
                } else {
                    chooseStatusImageView.setVisibility(isOnline ? View.VISIBLE : View.INVISIBLE);
                }
                chooseStatusImageView.setImageResource(hasChoose(channelItem) ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
                if (playListViewModel != null) {
                    List<DeviceItem> deviceItems = playListViewModel.getNowPlayingList();
                    if (deviceItems != null && deviceItems.contains(channelItem)) {
                        playingStatusView.setVisibility(View.VISIBLE);
                        chooseStatusImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Opens the edit screen for a device. Sources with bit value 4 or 8 go to the direct-add
     * screen by tag mark, except channel-only entries. All other devices go to the device-info
     * screen through the launcher, whose true result reloads the list.
     */
    public void toDeviceInfo(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }
        boolean isNewNVRChannel = false;
        int deviceSource = deviceItem.deviceSource();
        int deviceType = deviceItem.getDeviceType();
        int onlyChannel = 0;
        // onlyChannel is 1 when both bits 1 and 2 of the type are set, as for type 3 or 7; type 1
        // or 2 gives 0.
        if ((deviceType & 2) > 0 && (deviceType & 1) > 0) {
            onlyChannel = 1;
        }
        if ((deviceSource & 4) > 0 || (deviceSource & 8) > 0) {
            if (onlyChannel == 0) {
                isShouldRefresh = true;
                AddDirectDeviceActivity.start(requireContext(), deviceItem.deviceTagMark());
            }
        } else {
            if ((deviceType & 1) != 0) {
                // isNewNVRChannel is set for an odd type other than 1 with a non-empty attribute
                // 7, unless attribute 12 is "2".
                if (deviceType != 1 && !TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))) {
                    if (!TextUtils.equals(deviceItem.queryDeviceAttr(12), "2")) {
                        isNewNVRChannel = true;
                    }
                }
            }
            // Worked example: type 3, source 2, attribute 7 set and attribute 12 "1" give iot
            // false, isNewNvrChannel true, wifi_dev false and wifi_ch false. JSONObject.put can
            // throw JSONException, and any exception skips the launch.
            JSONObject object = new JSONObject();
            try {
                object.put("iot", (deviceItem.deviceSource() & 1) > 0);
                object.put("isNewNvrChannel", isNewNVRChannel);
                object.put("input", deviceItem.deviceTagMark());
                boolean isWifiDev = TextUtils.equals(deviceItem.queryDeviceAttr(12), "2");
                object.put("wifi_dev", isWifiDev);
                object.put("wifi_ch", isWifiDev && onlyChannel != 0);
                launcherChangeDeviceInfo.launch(object.toString());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Banner row holder. bind runs on each rebind of the ad row, including the
     * notifyDataSetChanged calls made when the placement id changes.
     */
    class AdItemViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout bannerAdFrameLayout;

        public AdItemViewHolder(@NonNull View itemView) {
            super(itemView);

            bannerAdFrameLayout = itemView.findViewById(R.id.ad_layout);
        }

        public void bind() {
            // An empty placement id clears the slot and hides it.
            if (TextUtils.isEmpty(ad1PlacementId)) {
                bannerAdFrameLayout.removeAllViews();
                bannerAdFrameLayout.setVisibility(View.GONE);
                return;
            }
            bannerAdFrameLayout.setVisibility(View.VISIBLE);
            // Existing banners are destroyed before removal, so each rebind starts again with one
            // new banner view.
            for (int i = 0; i < bannerAdFrameLayout.getChildCount(); i++) {
                View child = bannerAdFrameLayout.getChildAt(i);
                if (child instanceof ATBannerView) {
                    ((ATBannerView) child).destroy();
                }
            }
            bannerAdFrameLayout.removeAllViews();
            showAD(ad1PlacementId);
        }

        private void showAD(String ad1PlacementId) {
            if (bannerAdFrameLayout != null) {
                showBannerAd(ad1PlacementId);
            }
        }

        private void showBannerAd(String ad1PlacementId) {
            ATBannerView mBannerView = new ATBannerView(requireActivity());
            mBannerView.setPlacementId(ad1PlacementId);
            // The banner spans the screen width in pixels and is 50 dp high.
            int wightPixels = getResources().getDisplayMetrics().widthPixels;
            int height = dip2px(50);
            mBannerView.setLayoutParams(new FrameLayout.LayoutParams(wightPixels, height));
            bannerAdFrameLayout.addView(mBannerView);
            mBannerView.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerLoaded() {

                }

                @Override
                public void onBannerFailed(AdError adError) {

                }

                @Override
                public void onBannerClicked(ATAdInfo atAdInfo) {

                }

                // Visibility follows the banner's events: showing makes the slot visible, closing
                // removes the view and hides the slot, and a failed auto-refresh hides it as well.
                @Override
                public void onBannerShow(ATAdInfo atAdInfo) {
                    bannerAdFrameLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerClose(ATAdInfo atAdInfo) {
                    if (mBannerView != null && mBannerView.getParent() != null) {
                        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                        bannerAdFrameLayout.setVisibility(View.GONE);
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
            // Loading starts after the view has been added and the listener has been set.
            mBannerView.loadAd();
        }

        public int dip2px(int dipValue) {
            // Converts dp to px with rounding to the nearest pixel: density 2.75 gives 50 × 2.75 +
            // 0.5 = 138.0, so 138; density 3 gives 150.5, truncated to 150.
            float density = getResources().getDisplayMetrics().density;
            return (int) (dipValue * density + 0.5f);
        }
    }
}
