/*
 * Shows a paged, filterable list of device event messages, can insert a native ad row after every
 * six messages, and lets the user select and delete messages. Three filter menus (date, event
 * type, device) share one RecyclerView inside an overlay; their choices are kept in fields, and
 * requestData turns them into a query to the message ViewModel. The ViewModel answers through
 * LiveData observers, which fill eventMessageList for EventDataAdapter to render. Device data
 * arrives through three observers that OR bits into deviceLoadStatus, and the first message
 * request is sent once all three bits are set. The device menu expands and collapses rows in
 * deviceDataList using DiffUtil, and keeps leaf selections in chooseRecord and parent selections
 * in chooseParentRecord.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceMessageViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.ad.SelfRenderViewUtil;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewMediaSourceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.EventMsgInfoActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;
import com.fenlenia.lsplat.lsbtvapp.utils.TimeUtils;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.work.data.AppAdPosition;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.fenlenia.lsplat.work.data.model.IotEventMsgInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.AdError;
import com.brilano.sdk.nativead.api.ATNative;
import com.brilano.sdk.nativead.api.ATNativeAdView;
import com.brilano.sdk.nativead.api.ATNativeEventListener;
import com.brilano.sdk.nativead.api.ATNativeNetworkListener;
import com.brilano.sdk.nativead.api.ATNativePrepareInfo;
import com.brilano.sdk.nativead.api.NativeAd;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMessageFragment extends HsBaseFragment implements ChooseUtils.ChooseChangedListener {

    /**
     * Event type codes in the same order as the string ids that createFilterData puts into
     * eventFilterList, so index i of that list corresponds to EVENT_TYPE[i]. eventRes2EventType
     * repeats this pairing when a filter is applied.
     */
    private final static int[] EVENT_TYPE = new int[]{1, 5, 6, 11, 12, 26, 25, 27, 28, 29};

    private CustomTitleView customTitleView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private View menuMessageView;
    private TextView deleteTextView;
    private TextView selectAllTextView;
    private DeviceListViewModel deviceListViewModel;
    private DeviceMessageViewModel deviceMessageViewModel;
    private HomeActionViewModel homeActionViewModel;

    private DateMenuAdapter dateMenuAdapter;
    private EventMenuAdapter eventMenuAdapter;
    private DeviceListAdapter deviceAdapter;
    private EventDataAdapter eventDataAdapter;
    private RecyclerView menuRecyclerView;
    private ImageView chooseAllMenuStatusImageView;
    private WarningDialogFragment deleteWarningDialogFragment;

    /*数据加载状态*/
    private int deviceLoadStatus = 0;
    /**
     * Sent as the page size together with currentPage. Page 1 replaces the list, and later pages
     * are appended by the event observer.
     */
    private final static int MAX_PAGE_SIZE = 10; //最多单页加载10条

    /**
     * Load-state bits that addData ORs into deviceLoadStatus. Loading counts as finished only when
     * the value equals CHECK_ALL_LOADED exactly: 16 (BTV devices) + 32 (IOT devices) + 128 (device
     * groups) = 176.
     */
    final static int DEVICE_LOAD_BTV_BIND_DEVICE = 1 << 4;
    final static int DEVICE_LOAD_IOT_BIND_DEVICE = 1 << 5;
    final static int DEVICE_LOAD_IOT_BIND_GROUP = 1 << 6;
    final static int DEVICE_LOAD_DEV_BIND_GROUP = 1 << 7;

    /*local device type*/
    final static int DEVICE_LOAD_LOCAL_DIRECT = 1 << 1;
    final static int DEVICE_LOAD_LOCAL_SN_DEV = 1 << 2;
    final static int DEVICE_LOAD_LOCAL_FAVORITE = 1 << 3;

    private final static int CHECK_BTV_LOADED = DEVICE_LOAD_LOCAL_DIRECT + DEVICE_LOAD_LOCAL_FAVORITE + DEVICE_LOAD_LOCAL_SN_DEV + DEVICE_LOAD_BTV_BIND_DEVICE;
    private final static int CHECK_IOT_LOADED = DEVICE_LOAD_LOCAL_DIRECT + DEVICE_LOAD_LOCAL_FAVORITE + DEVICE_LOAD_LOCAL_SN_DEV + DEVICE_LOAD_IOT_BIND_DEVICE + DEVICE_LOAD_IOT_BIND_GROUP;
    private final static int CHECK_ALL_LOADED = DEVICE_LOAD_BTV_BIND_DEVICE + DEVICE_LOAD_IOT_BIND_DEVICE + DEVICE_LOAD_DEV_BIND_GROUP;


    private final static int DATE_MENU = 1; //日期过滤类型
    private final static int EVENT_MENU = 2; //事件类型
    private final static int DEVICE_MENU = 3; //设备类型
    private final static int NONE_MENU = 0; //没有菜单
    /**
     * Tells showMenu which adapter to attach, and tells the shared DateEventViewHolder click which
     * selection to change. The filter tab handlers set it before animationShowView, and dismissing
     * the menu resets it to NONE_MENU.
     */
    private int currentMenu = NONE_MENU; //当前菜单

    //设备数据分类显示
    private final static int SHOW_GROUP = 2; //显示当前组下面的设备
    private final static int SHOW_DEVICE = 3; //显示设备
    private final static int SHOW_CHANNEL = 4; //显示子设备，通道

    private final static int DEFAULT_ITEM = 1; //默认筛选项

    private final List<Long> dateFilterList = new ArrayList<>(); //时间过滤条件
    private final List<Integer> eventFilterList = new ArrayList<>(); //报警类型过滤条件
    private final List<Object> deviceDataList = new ArrayList<>(); //展示的设备、通道、分组列表数据
    private final List<DeviceGroup> deviceGroupList = new ArrayList<>(); //分组
    /**
     * Each entry maps a group or device object to 0 (collapsed) or 1 (expanded). A missing key
     * counts as 0 everywhere it is read.
     */
    private final Map<Object, Integer> expandMap = new HashMap<>(); //存放已经展开的数据<data,展开状态>
    /**
     * Holds even-type devices and groups. Only DeviceItems in chooseRecord go into the device
     * query, so the entries here serve only to draw check marks and count toward the select-all
     * state.
     */
    private final List chooseParentRecord = new ArrayList(); //点选逻辑记录--父
    /**
     * Holds odd-type items (channels and type-1 devices). requestData sends every DeviceItem in
     * this list as the device filter.
     */
    private final List chooseRecord = new ArrayList(); //点选逻辑记录--子
    private int positionDateChoose = -1; //日期选择记录，只允许单选（只有一条记录），-1表示没选
    private int positionEventChoose = -1; //事件类型选择记录，只允许单选（只有一条记录），-1表示没选
    /**
     * Set by addData once the device lists have finished loading and the first message request has
     * gone out. After that, loadData does nothing, so the device lists are fetched at most once
     * per fragment instance.
     */
    private boolean isRequestFirst = false; //第一次请求数据

    private final List<IEventMessage> eventMessageList = new ArrayList<>(); //json->bean list
    /**
     * A copy of eventMessageList taken just before each response is applied. updateList diffs this
     * copy against the new content.
     */
    private final List<IEventMessage> eventMessageBakList = new ArrayList<>(); //json->bean list
    private final List<Integer> queryEventTypeListDefault = new ArrayList<>();
    private final List<Integer> queryTimeListDefault = new ArrayList<>();
    private final List<DeviceItem> queryDeviceListDefault = new ArrayList<>();
    private final List<Integer> queryEventTypeList = new ArrayList<>();
    private final List<Integer> queryTimeList = new ArrayList<>();
    private final List<DeviceItem> queryDeviceList = new ArrayList<>();
    /**
     * The 1-based page sent with each request. Refresh, the confirm button and the initial load
     * use 1, and each scroll-to-end adds one.
     */
    private int currentPage = 1;
    /**
     * Starts true and is set to false while a load-more request is in flight, which blocks further
     * scroll triggers. The event observer sets it back to true and uses its value to tell appends
     * apart from replacements.
     */
    private boolean isLoadMoreRunning = true;

    private final ChooseUtils eventDataChooseUtils = new ChooseUtils();
    /**
     * True while message checkboxes are shown. It disables load-more and turns taps on a message
     * into selection toggles instead of opening the message.
     */
    private boolean isChooseStatus = false;

    private APPAdViewModel appAdViewModel;
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();
    /**
     * Filled from the first matching ad position. getItemCount and getItemViewType insert ad rows
     * only when this is non-empty and adEnable is true.
     */
    private String ad1PlacementId = "";
    private boolean adEnable = false;
    /**
     * Bound to the main looper, so delayed ad retries run on the UI thread where the ad views
     * live.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds the view and connects the title bar, pull-to-refresh, paging, selection and delete
     * controls. It also fills the filter lists and creates the message adapter. ViewModels are
     * assigned later in onViewCreated, so the listeners set here must only run after the view has
     * been created.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.message_center_fg, null);
        View menuLayout = view.findViewById(R.id.event_menu);
        //设置背景颜色
        ((HsBaseActivity) requireActivity()).getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        customTitleView = view.findViewById(R.id.title_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.empty_icon);
        menuMessageView = view.findViewById(R.id.menu_message);
        selectAllTextView = view.findViewById(R.id.select_all_message);
        deleteTextView = view.findViewById(R.id.delete_message);
        // The back arrow forwards action 0 to the activity-scoped HomeActionViewModel, so the host
        // activity decides what back means.
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActionViewModel.action(0);
            }
        });
        // Enters selection mode, but only while the filter overlay is hidden. Every row is rebound
        // with the "showChoose" payload so that only the checkbox is redrawn.
        customTitleView.getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() != View.VISIBLE) {
                    animationShowView(menuMessageView);
                    customTitleView.setTitleRightContent(getString(R.string.finish));
                    v.setVisibility(View.GONE);
                    isChooseStatus = true;
                    if (eventDataAdapter != null) {
                        for (int position = 0; position < eventDataAdapter.getItemCount(); position++) {
                            eventDataAdapter.notifyItemChanged(position, "showChoose");
                        }
                    }
                }
            }
        });
        // Leaves selection mode and restores the title bar button. Rows are rebound the same way
        // so that their checkboxes are hidden.
        customTitleView.getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(menuMessageView);
                customTitleView.getRightPlayDevice().setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                isChooseStatus = false;
                positionEventChoose = -1;
                if (eventDataAdapter != null) {
                    for (int position = 0; position < eventDataAdapter.getItemCount(); position++) {
                        eventDataAdapter.notifyItemChanged(position, "showChoose");
                    }
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.red);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.homeUserBackground);
        // A pull-to-refresh resets paging to the first page, so the event observer replaces the
        // list instead of appending to it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                showLoading();
                requestData();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int visibleItemCount, totalItemCount, pastVisiblesItems;


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // When the first visible child's top is 0 or more, the list is scrolled to the
                // top. Only then may a pull start a refresh, so pulling down while in the middle
                // of the list still scrolls.
                int topRowVerticalPosition = (rv.getChildCount() == 0 ? 0 : rv.getChildAt(0).getTop());
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
                visibleItemCount = rv.getLayoutManager().getChildCount();
                totalItemCount = rv.getLayoutManager().getItemCount();
                pastVisiblesItems = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                // The flag is cleared before the request so that later onScrolled calls cannot
                // start the same page again before the response arrives.
                if (isLoadMoreRunning && !isChooseStatus) {
                    // Example: with 10 rows, 6 of them on screen, and the first visible row at
                    // position 4, 6 + 4 >= 10 triggers loading page currentPage + 1. The
                    // totalItemCount > 0 check keeps an empty list from paging.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount > 0) {
                        isLoadMoreRunning = false;
                        currentPage++;
                        showLoading();
                        requestData();
                    }
                }
            }
        });
        // The only use of this listener is to switch the bottom menu label between "select all"
        // and "select none" as the selection fills or empties.
        eventDataChooseUtils.setListener(new ChooseUtils.ChooseChangedListener() {
            @Override
            public void onChooseChanged() {

            }

            @Override
            public void onAllChoose(boolean isAll) {
                selectAllTextView.setText(isAll ? R.string.select_null : R.string.select_all);
            }

        });

        selectAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current message count (0 when there are none) is passed to setMaxLength
                // before the all-or-none toggle, so the toggle works on the list as it is now.
                if (eventMessageList != null && !eventMessageList.isEmpty()) {
                    int length = eventMessageList.size();
                    eventDataChooseUtils.setMaxLength(length);
                } else {
                    eventDataChooseUtils.setMaxLength(0);
                }
                if (eventDataChooseUtils.isAllChoose()) {
                    eventDataChooseUtils.clearChoose();
                } else {
                    eventDataChooseUtils.toChooseAll();
                }
                for (int position = 0; position < eventDataAdapter.getItemCount(); position++) {
                    eventDataAdapter.notifyItemChanged(position, "showChoose");
                }
            }
        });

        // If nothing is selected, a toast is shown instead of the dialog. The dialog object is
        // created once and shown again on later taps, so its listener always reads the current
        // fields.
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventDataChooseUtils.getChoosePosition().size() > 0) {
                    if (deleteWarningDialogFragment == null) {
                        deleteWarningDialogFragment = new WarningDialogFragment("", getString(R.string.delete_tips));
                        deleteWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                            @Override
                            public void onWarningDialogSure() {
                                deleteWarningDialogFragment.dismiss();
                                List<IEventMessage> list = new ArrayList<>();
                                // The chosen positions are message indexes, not adapter rows. The
                                // selection is not cleared here because the delete-result observer
                                // reads the same positions again to remove the items locally.
                                for (int position : eventDataChooseUtils.getChoosePosition()) {
                                    list.add(eventMessageList.get(position));
                                }
                                animationDismissView(menuMessageView);
                                customTitleView.getRightPlayDevice().setVisibility(View.VISIBLE);
                                customTitleView.getTitleRightContentTextView().setVisibility(View.GONE);
                                isChooseStatus = false;
                                positionEventChoose = -1;
                                if (eventDataAdapter != null) {
                                    for (int position = 0; position < eventDataAdapter.getItemCount(); position++) {
                                        eventDataAdapter.notifyItemChanged(position, "showChoose");
                                    }
                                }
                                // The loading indicator stays up until getDeleteEventInfoLiveData
                                // reports back. The observer dismisses it there and clears the
                                // selection.
                                if (list.size() > 0) {
                                    showLoading();
                                    deviceMessageViewModel.deleteEventList(list);
                                }
                            }
                        });
                    }
                    deleteWarningDialogFragment.show(getChildFragmentManager(), "delete_msg");
                } else {
                    Toast.makeText(getContext(), getString(R.string.unselected_content_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //开始填充数据
        createFilterData();
        // The filter lists are filled before the menu is wired so that the date and event adapters
        // created later have rows to show.
        initMenu(view);

        // New item views get match-parent width by default. Rows inflated with a null parent would
        // otherwise have no layout params to size against the list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        eventDataAdapter = new EventDataAdapter();
        recyclerView.setAdapter(eventDataAdapter);

        for (int eventType : EVENT_TYPE) {
            queryEventTypeListDefault.add(eventType);
        }

        return view;
    }

    /**
     * Attaches the adapter for currentMenu to the one shared menu list. The "choose all" row is
     * shown only for the device menu, where it reflects isAllDeviceChoose. Opening the device menu
     * also calls loadData, which fetches the device lists the first time if they are empty.
     */
    private void showMenu() {
        if (currentMenu == DATE_MENU) {
            if (dateMenuAdapter == null) {
                dateMenuAdapter = new DateMenuAdapter();
            }
            View allChooseLayout = (View) chooseAllMenuStatusImageView.getParent();
            allChooseLayout.setVisibility(View.GONE);
            menuRecyclerView.setAdapter(dateMenuAdapter);
            dateMenuAdapter.notifyDataSetChanged();
        } else if (currentMenu == EVENT_MENU) {
            if (eventMenuAdapter == null) {
                eventMenuAdapter = new EventMenuAdapter();
            }
            View allChooseLayout = (View) chooseAllMenuStatusImageView.getParent();
            allChooseLayout.setVisibility(View.GONE);
            menuRecyclerView.setAdapter(eventMenuAdapter);
            eventMenuAdapter.notifyDataSetChanged();
        } else if (currentMenu == DEVICE_MENU) {
            if (deviceAdapter == null) {
                deviceAdapter = new DeviceListAdapter();
            }
            View allChooseLayout = (View) chooseAllMenuStatusImageView.getParent();
            allChooseLayout.setVisibility(View.VISIBLE);
            chooseAllMenuStatusImageView.setImageResource(isAllDeviceChoose() ?
                    R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
            menuRecyclerView.setAdapter(deviceAdapter);
            loadData();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the three filter tabs, their arrow images, and the cancel, confirm and empty-area
     * buttons of the overlay. Each tab toggles the overlay, and its arrows are set to level 2
     * while the others go back to level 1.
     */
    private void initMenu(View view) {
        ImageView dataQueryLeftImageView = view.findViewById(R.id.date_query_left);
        ImageView dataQueryRightImageView = view.findViewById(R.id.date_query_right);
        ImageView eventQueryLeftImageView = view.findViewById(R.id.event_query_left);
        ImageView eventQueryRightImageView = view.findViewById(R.id.event_query_right);
        ImageView deviceQueryLeftImageView = view.findViewById(R.id.device_query_left);
        ImageView deviceQueryRightImageView = view.findViewById(R.id.device_query_right);
        View dateQueryLayout = view.findViewById(R.id.date_query);
        View eventQueryLayout = view.findViewById(R.id.event_query);
        View deviceQueryLayout = view.findViewById(R.id.device_query);
        View menuLayout = view.findViewById(R.id.event_menu);
        menuRecyclerView = view.findViewById(R.id.menu_recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        menuRecyclerView.setLayoutManager(linearLayoutManager);

        //初始化view
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears every filter choice and both device selection lists. It then
                // rebuilds the date and event lists from scratch. No request is sent, so the list
                // shown keeps its current filter until the next refresh.
                positionDateChoose = -1;
                positionEventChoose = -1;
                dateFilterList.clear();
                queryTimeListDefault.clear();
                chooseParentRecord.clear();
                chooseRecord.clear();
                eventFilterList.clear();
                // The lists are cleared just above because createFilterData only appends. Calling
                // it without clearing them would double every menu row.
                createFilterData();
                dataQueryLeftImageView.setImageLevel(1);
                dataQueryRightImageView.setImageLevel(1);
                eventQueryLeftImageView.setImageLevel(1);
                eventQueryRightImageView.setImageLevel(1);
                deviceQueryLeftImageView.setImageLevel(1);
                deviceQueryRightImageView.setImageLevel(1);
                animationDismissView(menuLayout);
            }
        });
        // Confirm closes the overlay and reloads page 1 with the current choices. This is the only
        // overlay button that sends a request.
        view.findViewById(R.id.success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataQueryLeftImageView.setImageLevel(1);
                dataQueryRightImageView.setImageLevel(1);
                eventQueryLeftImageView.setImageLevel(1);
                eventQueryRightImageView.setImageLevel(1);
                deviceQueryLeftImageView.setImageLevel(1);
                deviceQueryRightImageView.setImageLevel(1);
                animationDismissView(menuLayout);
                showLoading();
                currentPage = 1;
                requestData();
            }
        });
        // Tapping outside the menu closes it and leaves all choices as they are.
        view.findViewById(R.id.menu_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataQueryLeftImageView.setImageLevel(1);
                dataQueryRightImageView.setImageLevel(1);
                eventQueryLeftImageView.setImageLevel(1);
                eventQueryRightImageView.setImageLevel(1);
                deviceQueryLeftImageView.setImageLevel(1);
                deviceQueryRightImageView.setImageLevel(1);

                animationDismissView(menuLayout);
            }
        });
        // The arrow images forward their clicks to the tab layout, so the whole tab area behaves
        // as one button.
        dataQueryLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateQueryLayout.callOnClick();
            }
        });
        dataQueryRightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateQueryLayout.callOnClick();
            }
        });
        dateQueryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the date and event tabs, selection mode also makes a tap close the overlay
                // instead of opening it.
                if (menuLayout.getVisibility() == View.VISIBLE || isChooseStatus) {
                    dataQueryLeftImageView.setImageLevel(1);
                    dataQueryRightImageView.setImageLevel(1);
                    eventQueryLeftImageView.setImageLevel(1);
                    eventQueryRightImageView.setImageLevel(1);
                    deviceQueryLeftImageView.setImageLevel(1);
                    deviceQueryRightImageView.setImageLevel(1);

                    animationDismissView(menuLayout);
                } else {
                    dataQueryLeftImageView.setImageLevel(2);
                    dataQueryRightImageView.setImageLevel(2);
                    eventQueryLeftImageView.setImageLevel(1);
                    eventQueryRightImageView.setImageLevel(1);
                    deviceQueryLeftImageView.setImageLevel(1);
                    deviceQueryRightImageView.setImageLevel(1);
                    // currentMenu must be set before animationShowView, because the override calls
                    // showMenu, and showMenu reads it to pick the adapter.
                    currentMenu = DATE_MENU;
                    animationShowView(menuLayout);
                }
            }
        });
        eventQueryLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventQueryLayout.callOnClick();
            }
        });
        eventQueryRightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventQueryLayout.callOnClick();
            }
        });
        eventQueryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() == View.VISIBLE || isChooseStatus) {
                    dataQueryLeftImageView.setImageLevel(1);
                    dataQueryRightImageView.setImageLevel(1);
                    eventQueryLeftImageView.setImageLevel(1);
                    eventQueryRightImageView.setImageLevel(1);
                    deviceQueryLeftImageView.setImageLevel(1);
                    deviceQueryRightImageView.setImageLevel(1);

                    animationDismissView(menuLayout);
                } else {
                    dataQueryLeftImageView.setImageLevel(1);
                    dataQueryRightImageView.setImageLevel(1);
                    eventQueryLeftImageView.setImageLevel(2);
                    eventQueryRightImageView.setImageLevel(2);
                    deviceQueryLeftImageView.setImageLevel(1);
                    deviceQueryRightImageView.setImageLevel(1);
                    currentMenu = EVENT_MENU;
                    animationShowView(menuLayout);
                }
            }
        });
        deviceQueryLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceQueryLayout.callOnClick();
            }
        });
        deviceQueryRightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceQueryLayout.callOnClick();
            }
        });
        deviceQueryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    dataQueryLeftImageView.setImageLevel(1);
                    dataQueryRightImageView.setImageLevel(1);
                    eventQueryLeftImageView.setImageLevel(1);
                    eventQueryRightImageView.setImageLevel(1);
                    deviceQueryLeftImageView.setImageLevel(1);
                    deviceQueryRightImageView.setImageLevel(1);

                    animationDismissView(menuLayout);
                } else {
                    dataQueryLeftImageView.setImageLevel(1);
                    dataQueryRightImageView.setImageLevel(1);
                    eventQueryLeftImageView.setImageLevel(1);
                    eventQueryRightImageView.setImageLevel(1);
                    deviceQueryLeftImageView.setImageLevel(2);
                    deviceQueryRightImageView.setImageLevel(2);
                    currentMenu = DEVICE_MENU;
                    animationShowView(menuLayout);
                }
            }
        });

        // Assigned here, before any menu can be shown, because showMenu and onAllChoose use this
        // view and its parent layout.
        chooseAllMenuStatusImageView = view.findViewById(R.id.choose_status);

        // The "choose all" row acts only in the device menu: it clears every choice when all are
        // already chosen, and otherwise selects every row.
        view.findViewById(R.id.all_choose_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMenu == DEVICE_MENU) {
                    if (isAllDeviceChoose()) {
                        toClearAllChoose();
                    } else {
                        toChooseAllDevice();
                    }
                }
            }
        });
    }


    /**
     * Fills the date filter with eight day starts, today and the seven days before it, and fills
     * the event filter with ten string ids in the same order as EVENT_TYPE.
     */
    private void createFilterData() {
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 8; i++) {
            // On the first pass the day is left unchanged. On each later pass the same Calendar
            // moves back one day, so the entries run from today down to seven days ago.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - (i == 0 ? 0 : 1));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            // Each date is stored at 00:00:01 local time. requestData later sends the chosen entry
            // divided by 1000, in seconds.
            calendar.set(Calendar.SECOND, 1);
            dateFilterList.add(calendar.getTimeInMillis());
            queryTimeListDefault.add((int) (calendar.getTimeInMillis() / 1000));
        }
        int[] event = new int[]{R.string.alert_push, R.string.area_intrusion_detection, R.string.outofbounds_type_event, R.string.wandering_type_event, R.string.people_gathering_detection, R.string.car_shape_type_event, R.string.people_motion_type, R.string.pet_motion_type, R.string.config_enter_area, R.string.config_leave_area};
        for (int i = 0; i < 10; i++) {
            int e = event[i];
            eventFilterList.add(e);
        }
    }


    /**
     * When the filter overlay closes, the message list is shown again and the open menu is
     * forgotten, so the next tab tap can open a fresh menu.
     */
    @Override
    public void animationDismissView(View view) {
        super.animationDismissView(view);
        if (view != null && view.getId() == R.id.event_menu) {
            animationShowView(swipeRefreshLayout);
            currentMenu = NONE_MENU;
        }
    }

    /**
     * Opening the filter overlay hides the message list and fills the menu through showMenu. Other
     * views only get the base animation.
     */
    @Override
    public void animationShowView(View view) {
        super.animationShowView(view);
        if (view != null && view.getId() == R.id.event_menu) {
            animationDismissView(swipeRefreshLayout);
            showMenu();
        }
    }

    /**
     * 更新数据
     */
    private void updateList() {
        // Sorts newest first: for times 100, 300 and 200 the order becomes 300, 200, 100.
        Collections.sort(eventMessageList, new Comparator<IEventMessage>() {
            @Override
            public int compare(IEventMessage o1, IEventMessage o2) {
                return Long.compare(o1.time(), o2.time()) * -1;
            }
        });
        // The diff compares the snapshot in eventMessageBakList with the new list by message
        // index, not by adapter row. A row's content counts as unchanged only when its index is
        // the same. The snapshot must be taken before eventMessageList changes. While ad rows are
        // mixed in, message indexes are not adapter rows, so the whole list is redrawn instead.
        if (adEnable && !TextUtils.isEmpty(ad1PlacementId)) {
            eventDataAdapter.notifyDataSetChanged();
        } else {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return eventMessageBakList.size();
            }

            @Override
            public int getNewListSize() {
                return eventMessageList.size();
            }


            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Items match by equals on IEventMessage, so an unchanged message keeps its row
                // while newer ones are inserted above it.
                return eventMessageBakList.get(oldItemPosition).equals(eventMessageList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItemPosition == newItemPosition;
            }
        }).dispatchUpdatesTo(eventDataAdapter);
        }
        // The refresh spinner stops on every list update, including one that leaves the list
        // empty.
        swipeRefreshLayout.setRefreshing(false);
        // An empty result swaps the list for the empty icon. The list view is animated in only if
        // it is not already visible, so it does not replay its animation on each page.
        if (eventMessageList.size() > 0) {
            animationDismissView(emptyView);
            if (recyclerView.getVisibility() != View.VISIBLE) {
                animationShowView(recyclerView);
            }
        } else {
            animationDismissView(recyclerView);
            animationShowView(emptyView);
        }
    }

    private void removeShareDevice(List<DeviceItem> deviceItemList) {
        if (deviceItemList != null) {
            Iterator<DeviceItem> deviceItemIterator = deviceItemList.iterator();
            while (deviceItemIterator.hasNext()) {
                DeviceItem deviceItem = deviceItemIterator.next();
                if (deviceItem != null && TextUtils.equals(deviceItem.groupId(), "1")) {
                    //删除分享设备
                    deviceItemIterator.remove();
                }
            }
        }
    }

    /**
     * Gets the ViewModels and subscribes to their LiveData. Device lists, groups and ads use
     * activity-scoped ViewModels that other screens share, while message requests and deletions go
     * through a ViewModel scoped to this fragment.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);
        deviceListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceMessageViewModel = ViewModelProviders.of(this).get(DeviceMessageViewModel.class);
        appAdViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);

        // Runs on each change of the activity's ad configuration. The positions are copied into
        // appAdPositionList, and native ads are switched on or off for the message list.
        appAdViewModel.getAppAdLiveData().observe(getViewLifecycleOwner(), new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> list) {
                appAdPositionList.clear();
                if (list != null) {
                    appAdPositionList.addAll(list);
                }

                boolean containsNative = false;

                for (AppAdPosition appAdPosition : HomeMessageFragment.this.appAdPositionList) {
                    // Only the ad position whose as_id equals this literal supplies the placement
                    // for the message list.
                    if (TextUtils.equals("100141", appAdPosition.getAs_id())) {
                        // The placement is taken only while none is set. A later emission with a
                        // different plat_id for the same position keeps the first one, and the
                        // adapter redraws only when ads are switched on.
                        if (TextUtils.isEmpty(ad1PlacementId)) {
                            ad1PlacementId = appAdPosition.getPlat_id();
                            adEnable = true;
                            if (eventDataAdapter != null) {
                                eventDataAdapter.notifyDataSetChanged();
                            }
                        }
                        containsNative = true; // 更新标志
                    }
                }

                // Without a matching position, ads are switched off and the placement is cleared,
                // so getItemCount goes back to counting messages only.
                if (!containsNative) {
                    ad1PlacementId = "";
                    adEnable = false;
                    if (eventDataAdapter != null) {
                        eventDataAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // After a successful delete, the selected messages are removed locally instead of
        // reloading the page. If the list becomes empty, the first page is requested again.
        deviceMessageViewModel.getDeleteEventInfoLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                if (aBoolean != null && aBoolean) {
                    List<IEventMessage> list = new ArrayList<>();
                    // Positions that are out of range for the current list throw an exception and
                    // are skipped, so that a selection that no longer matches the list cannot stop
                    // the removal.
                    for (int position : eventDataChooseUtils.getChoosePosition()) {
                        try {
                            list.add(eventMessageList.get(position));
                        } catch (Exception e) {
                            //出现位置超过过滤后的数量。状态数据出错
                        }
                    }
                    for (IEventMessage eventMessage : list) {
                        eventMessageList.remove(eventMessage);
                    }
                    eventDataChooseUtils.clearChoose();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    if (eventMessageList.size() == 0) {
                        showLoading();
                        requestData();
                    }
                }
            }
        });

        // The response is JSON holding a pictureList array. Each entry's eventId is matched
        // against source-2 messages by their ext event id, and the first match gets the picture
        // data. Parse errors are ignored and the adapter is redrawn anyway.
        deviceMessageViewModel.getRequestIotPicLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (eventMessageList != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("pictureList")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("pictureList");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject pictureObject = jsonArray.optJSONObject(i);
                                    if (pictureObject.has("eventId")) {
                                        String eventId = pictureObject.optString("eventId");
                                        for (IEventMessage eventMessage : eventMessageList) {
                                            // Only messages whose source is 2 are cast to
                                            // IotEventMsgInfo, so messages from other sources are
                                            // never cast.
                                            if (eventMessage.source() == 2) {
                                                IotEventMsgInfo msgInfo = (IotEventMsgInfo) eventMessage;
                                                if (TextUtils.equals(eventId, msgInfo.getExtEventId())) {
                                                    msgInfo.parsePictureInfo(pictureObject);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception je) {
                    }
                }
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });

        // Applies a page of messages. A refresh or a first page replaces the list, a load-more
        // appends to it, and an empty load-more page leaves it unchanged. Every path ends with
        // isLoadMoreRunning set back to true so scrolling can page again.
        deviceMessageViewModel.getEventMessageLiveData().observe(getViewLifecycleOwner(), new Observer<List<IEventMessage>>() {
            @Override
            public void onChanged(List<IEventMessage> eventDataBeans) {
                dismissLoading();
                if (eventDataBeans != null) {
                    // The snapshot is taken before any change, because updateList's diff compares
                    // it with the new content.
                    eventMessageBakList.clear();
                    eventMessageBakList.addAll(eventMessageList);
                    // Load-more is the only path that sets the flag to false, so the list is kept
                    // only for load-more pages after the first.
                    if (isLoadMoreRunning || currentPage == 1) {
                        eventMessageList.clear();
                    }
                    // Example: a refresh (page 1, flag true) is applied even when empty, so the
                    // empty view appears. A load-more of page 3 that returns nothing goes to the
                    // else branch, and the rows already shown stay.
                    if ((isLoadMoreRunning && currentPage == 1) || eventDataBeans.size() != 0) {
                        eventMessageList.addAll(eventDataBeans);
                        updateList();
                    } else {
                        // Re-enables paging for an empty page without redrawing. currentPage keeps
                        // its increased value.
                        isLoadMoreRunning = true;
                        return;
                    }
                }
                isLoadMoreRunning = true;
            }
        });
        // The bit check adds the BTV devices only the first time they arrive after the bit was
        // cleared, so repeated emissions of the activity-scoped LiveData do not add duplicates.
        // The bit is set even for a null list, so a failed load still counts as finished.
        deviceListViewModel.getBtvDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> btvDeviceItems) {
                if (btvDeviceItems != null && (deviceLoadStatus & DEVICE_LOAD_BTV_BIND_DEVICE) == 0) {
                    deviceDataList.addAll(btvDeviceItems);
                    queryDeviceListDefault.addAll(btvDeviceItems);
                }
                addData(DEVICE_LOAD_BTV_BIND_DEVICE);
            }
        });

        deviceListViewModel.getIotDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> iotDeviceItems) {
                if (iotDeviceItems != null && (deviceLoadStatus & DEVICE_LOAD_IOT_BIND_DEVICE) == 0) {
                    deviceDataList.addAll(iotDeviceItems);
                    queryDeviceListDefault.addAll(iotDeviceItems);
                }
                addData(DEVICE_LOAD_IOT_BIND_DEVICE);
            }
        });
        // Groups replace the previous set on each emission, so unlike the device lists they cannot
        // pile up. The group bit is set whether or not data arrived.
        deviceListViewModel.getGroupLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                deviceGroupList.clear();
                if (deviceGroups == null) {
                    addData(DEVICE_LOAD_DEV_BIND_GROUP);
                } else {
                    deviceGroupList.addAll(deviceGroups);
                    addData(DEVICE_LOAD_DEV_BIND_GROUP);
                }
            }
        });
    }

    /**
     * Builds a query from the current choices: at most one day start in seconds, at most one event
     * type code, and the chosen leaf devices. An empty list means no filter on that field.
     */
    private void requestData() {
        queryTimeList.clear();
        if (positionDateChoose >= 0 && positionDateChoose < dateFilterList.size()) {
            // Example: choosing the first date row sends today at 00:00:01 as epoch seconds.
            queryTimeList.add((int) (dateFilterList.get(positionDateChoose) / 1000));
        }
        queryEventTypeList.clear();
        if (positionEventChoose >= 0 && positionEventChoose < eventFilterList.size()) {
            int eventResString = eventFilterList.get(positionEventChoose);
            // The menu stores string ids, so the chosen id is mapped back to its type code. For
            // example, the sixth row (car_shape_type_event) sends 26.
            queryEventTypeList.add(eventRes2EventType(eventResString));
        }
        queryDeviceList.clear();
        // Only DeviceItems from chooseRecord are sent, so choosing a device with even type filters
        // by its chosen channels and not by the device itself.
        if (chooseRecord.size() != 0) {
            for (Object object : chooseRecord) {
                if (object instanceof DeviceItem) {
                    queryDeviceList.add((DeviceItem) object);
                }
            }
        }
        // The final argument is true here and false in addData's first automatic request.
        deviceMessageViewModel.requestEventMsg(queryEventTypeList, queryTimeList, queryDeviceList, currentPage, MAX_PAGE_SIZE, true);
    }

    /**
     * Returns the EVENT_TYPE code paired with a filter string id. An id not listed here falls back
     * to 1, the same code as alert_push.
     */
    private int eventRes2EventType(int res) {
        if (res == R.string.alert_push) {
            return 1;
        } else if (res == R.string.area_intrusion_detection) {
            return 5;
        } else if (res == R.string.outofbounds_type_event) {
            return 6;
        } else if (res == R.string.wandering_type_event) {
            return 11;
        } else if (res == R.string.people_gathering_detection) {
            return 12;
        } else if (res == R.string.car_shape_type_event) {
            return 26;
        } else if (res == R.string.people_motion_type) {
            return 25;
        } else if (res == R.string.pet_motion_type) {
            return 27;
        } else if (res == R.string.config_enter_area) {
            return 28;
        } else if (res == R.string.config_leave_area) {
            return 29;
        } else {
            return 1;
        }
    }


    /**
     * Publishes every loaded message's name and first URL under the key "media_data" before the
     * detail screen opens, so the media viewer has the whole list and not just the tapped item.
     */
    private void setPreviewData() {
        List<ViewMediaSourceActivity.MediaItem> list = new ArrayList<>();
        if (eventMessageList.size() > 0) {
            for (IEventMessage eventMessage : eventMessageList) {
                list.add(new EventImageItem(eventMessage.name(), eventMessage.url(0)));
            }
        }
        AppCoreIml.putData("media_data", list);
    }

    /**
     * Starts the device and group loads the first time the device menu opens while the list is
     * empty. After the first message request it returns at once.
     */
    private void loadData() {
        if (isRequestFirst) {
            return;
        }
        if (deviceDataList.size() == 0) {
            expandMap.clear();
            showLoading();
            // The load bits are cleared before the requests so the observers accept the new lists,
            // and addData waits for every answer before it counts loading as finished.
            requestUpdateDeviceList();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    /**
     * Records one finished load. When the status reaches CHECK_ALL_LOADED, the device menu is
     * redrawn, and the first call also sends the initial message request using whatever filters
     * are set at that moment.
     */
    private void addData(int status) {
        addStatus(status);
        if (isDeviceLoadEnd()) {
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
            if (!isRequestFirst) {
                showLoading();
                deviceMessageViewModel.requestEventMsg(queryEventTypeList, queryTimeList, queryDeviceList, currentPage, MAX_PAGE_SIZE, false);
            }
            isRequestFirst = true;
        }
    }

    /**
     * One holder type is shared by the date and event menus. Its click handler reads currentMenu
     * to decide which single choice to change.
     */
    class DateEventViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTextView;
        private ImageView chooseImageView;

        public DateEventViewHolder(@NonNull View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.date);
            chooseImageView = itemView.findViewById(R.id.choose_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object instanceof Integer) {
                        int position = (int) object;
                        if (currentMenu == DATE_MENU) {
                            int previousPosition = positionDateChoose;
                            positionDateChoose = position;//single choice
                            // Tapping the row that is already chosen clears the choice to -1. For
                            // example, with row 2 chosen, tapping row 2 clears it, and tapping row
                            // 4 moves the mark from 2 to 4.
                            if (previousPosition == positionDateChoose) {
                                positionDateChoose = -1;
                            }
                            if (dateMenuAdapter != null) {
                                // The old row is redrawn to drop its mark, and the tapped row is
                                // redrawn after it. There is no old row to redraw when
                                // previousPosition is -1.
                                if (previousPosition >= 0) {
                                    dateMenuAdapter.notifyItemChanged(previousPosition);
                                }
                                dateMenuAdapter.notifyItemChanged(position);
                            }

                        } else if (currentMenu == EVENT_MENU) {
                            int previousPosition = positionEventChoose;
                            positionEventChoose = position;//single choice
                            if (previousPosition == positionEventChoose) {
                                positionEventChoose = -1;
                            }
                            if (eventMenuAdapter != null) {
                                if (previousPosition >= 0) {
                                    eventMenuAdapter.notifyItemChanged(previousPosition);
                                }
                                eventMenuAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Lists the eight day starts from dateFilterList. A row is marked when its index equals
     * positionDateChoose.
     */
    class DateMenuAdapter extends RecyclerView.Adapter<DateEventViewHolder> {


        @NonNull
        @Override
        public DateEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View dev = View.inflate(requireContext(), R.layout.item_message_center_time, null);
            return new DateEventViewHolder(dev);
        }

        @Override
        public void onBindViewHolder(@NonNull DateEventViewHolder holder, int position) {
            // Dates use the medium style for the app's chosen locale, not the device locale.
            holder.dateTextView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, getDefaultLocal()).format(new Date(dateFilterList.get(position))));
            holder.chooseImageView.setImageResource(position == positionDateChoose ? R.mipmap.password_check_pre_big : R.mipmap.checkbox_normal);
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return dateFilterList.size();
        }
    }

    class EventMenuAdapter extends RecyclerView.Adapter<DateEventViewHolder> {


        @NonNull
        @Override
        public DateEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View dev = View.inflate(requireContext(), R.layout.item_message_center_time, null);
            return new DateEventViewHolder(dev);
        }

        @Override
        public void onBindViewHolder(@NonNull DateEventViewHolder holder, int position) {
            // eventFilterList holds string resource ids, so this uses the setText overload that
            // looks the text up from resources.
            holder.dateTextView.setText(eventFilterList.get(position));
            holder.chooseImageView.setImageResource(position == positionEventChoose ? R.mipmap.password_check_pre_big : R.mipmap.checkbox_normal);
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return eventFilterList.size();
        }
    }


    /**
     * Renders messages and, while ads are on, an ad row after every six messages plus one at the
     * end. Message index m sits at adapter position m + m / 6, and adapter position p holds
     * message p - (p + 1) / 7.
     */
    class EventDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_MESSAGE = 0;
        private static final int VIEW_TYPE_AD = 1;
        private static final int ITEMS_PER_AD = 6; // 每6个消息后显示一个广告

        private String[] bvEventType;
        private String[] iotEventType;

        public EventDataAdapter() {
            // The event name arrays are read once, when the adapter is created, and getEventType
            // indexes into them.
            bvEventType = getResources().getStringArray(R.array.alarm_array);
            iotEventType = getResources().getStringArray(R.array.iot_event_type);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_AD) {
                View adView = View.inflate(requireContext(), R.layout.msg_list_view_ad_layout, null);
                return new AdViewHolder(adView);
            } else {
                View eventDataView = View.inflate(requireContext(), R.layout.item_message_center, null);
                return new EventDataViewHolder(eventDataView);
            }
        }

        /**
         * An ad row releases its native ad when it leaves the window. bind loads or renders it
         * again when the row comes back.
         */
        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof AdViewHolder) {
                ((AdViewHolder) holder).destroy();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (holder instanceof EventDataViewHolder) {
                // Example: position 8 gives 8 - 9 / 7 = 7, since the ad at position 6 comes before
                // it. Position 5 gives 5 - 0 = 5.
                int pos = position - (position + 1) / 7; // 返回真实的位置（即消息列表的位置）
                if (!adEnable) {
                    pos = (position);
                }
                EventDataViewHolder eventDataViewHolder = (EventDataViewHolder) holder;
                eventDataViewHolder.itemView.setTag(pos);
                // With no payload, super falls through to the full two-argument bind. A
                // "showChoose" payload redraws only the checkbox.
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position, payloads);
                } else {
                    if (payloads.get(0).equals("showChoose")) {
                        if (isChooseStatus) {
                            eventDataViewHolder.chooseStatusImageView.setVisibility(View.VISIBLE);
                            if (eventDataChooseUtils.isChoose(pos)) {
                                eventDataViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
                            } else {
                                eventDataViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
                            }
                        } else {
                            eventDataViewHolder.chooseStatusImageView.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (holder instanceof AdViewHolder) {
                ((AdViewHolder) holder).bind();
            }
        }

        /**
         * Fills a message row from the message at its mapped index. Any exception is printed and
         * swallowed, so a bad item leaves a row unfilled instead of crashing the list.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof EventDataViewHolder) {
                    int pos = position - (position + 1) / 7; // 返回真实的位置（即消息列表的位置）
                    if (adEnable) {
                        position = pos;
                    }
                    EventDataViewHolder eventDataViewHolder = (EventDataViewHolder) holder;
                    IEventMessage eventMessage = eventMessageList.get(position);
                    eventDataViewHolder.itemView.setTag(position);
                    KLog.d("debug msg url = %s , name = %s , position = %d , type = %d", eventMessage.url(1), eventMessage.name(), position, eventMessage.type());
                    // The image is keyed by message id through the signature, so two messages that
                    // share a URL do not reuse each other's cached image.
                    Glide.with(requireContext()).load(eventMessage.url(1)).signature(new ObjectKey(eventMessage.id())).error(R.mipmap.icon_photo).into(eventDataViewHolder.eventImgImageView);
                    eventDataViewHolder.eventTypeTextView.setText(getEventType("" + eventMessage.type(), eventMessage.source() == 2));
                    // For source-1 messages, sub type "1" or "2" appends humanoid or car in
                    // parentheses to the event name. Any other sub type leaves the name as it is.
                    if (eventMessage.source() == 1 && !TextUtils.isEmpty(eventMessage.subType())) {
                        String subTypeName = "";
                        if (TextUtils.equals("1", eventMessage.subType())) {
                            subTypeName = getString(R.string.detection_object_humanoid);
                        } else if (TextUtils.equals("2", eventMessage.subType())) {
                            subTypeName = getString(R.string.detection_object_car);
                        }
                        if (!TextUtils.isEmpty(subTypeName)) {
                            String originSubType = eventDataViewHolder.eventTypeTextView.getText().toString();
                            eventDataViewHolder.eventTypeTextView.setText(originSubType + "(" + subTypeName + ")");
                        }
                    }
                    eventDataViewHolder.deviceNameTextView.setText(eventMessage.name());
                    eventDataViewHolder.eventTimeTextView.setText(TimeUtils.simpleDateFormat("MM/dd HH:mm", new Date(eventMessage.time())));
                    if (isChooseStatus) {
                        eventDataViewHolder.chooseStatusImageView.setVisibility(View.VISIBLE);
                        if (eventDataChooseUtils.isChoose(position)) {
                            eventDataViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
                        } else {
                            eventDataViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
                        }
                    } else {
                        eventDataViewHolder.chooseStatusImageView.setVisibility(View.GONE);
                    }
                } else if (holder instanceof AdViewHolder) {
                    ((AdViewHolder) holder).bind();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Example with ads on: 8 messages give 8 / 6 = 1 ad, and because 6 < 8 a trailing ad is
         * added, so there are 10 rows. Exactly 12 messages give 12 + 2 = 14 rows, the last of them
         * an ad.
         */
        @Override
        public int getItemCount() {
            if (eventMessageList == null || eventMessageList.isEmpty()) {
                return 0; // 如果消息列表为空，则不需要显示广告
            }
            int data2Count = eventMessageList.size();
            if (!adEnable || TextUtils.isEmpty(ad1PlacementId)) {
                return data2Count; // 不显示广告时，只返回消息数量
            }
            int adCount = data2Count / ITEMS_PER_AD;
            int finalCount = data2Count + adCount;
            if ((adCount * ITEMS_PER_AD) < data2Count) {
                finalCount += 1;
            }
            return finalCount; // 消息数量加上广告数量
        }

        /**
         * Must agree with getItemCount. The last row and every row at position 6 modulo 7 are ads,
         * and all other rows are messages.
         */
        @Override
        public int getItemViewType(int position) {
            if (!adEnable || eventMessageList == null || eventMessageList.isEmpty()) {
                return super.getItemViewType(position);
            }
            if (TextUtils.isEmpty(ad1PlacementId)) {
                return VIEW_TYPE_MESSAGE;
            }
            int data2Count = eventMessageList.size();
            int adCount = data2Count / ITEMS_PER_AD;
            int finalCount = data2Count + adCount;
            if ((adCount * ITEMS_PER_AD) < data2Count) {
                finalCount += 1;
            }
            // The final row is always an ad. For 8 messages that is position 9, which the modulo
            // rule alone would not catch.
            if (position + 1 == finalCount) {
                return VIEW_TYPE_AD;
            }
            if (position % (ITEMS_PER_AD + 1) == ITEMS_PER_AD) { // 每6个消息后插入一个广告
                return VIEW_TYPE_AD;
            }
            return VIEW_TYPE_MESSAGE;
        }

        /**
         * Returns a display name for an event code. IOT codes index a 1-based array, so "3" gives
         * iotEventType[2], while other codes use the switch. Anything unmapped or empty becomes
         * other_msg_type.
         */
        private String getEventType(String eventType, boolean isIot) {
            String date = "";
            if (isIot) {
                try {
                    int index = Integer.valueOf(eventType);
                    // A code of 0, a negative code, one past the array, or text that is not a
                    // number leaves the name empty, and the fallback below applies.
                    if (index > 0 && index <= iotEventType.length) {
                        date = iotEventType[index - 1];
                    }
                } catch (Exception e) {
                    date = "";
                }
            } else {
                // Codes 4 to 23 read bvEventType[code - 1], so "11" gives bvEventType[10]. Some
                // codes use their own strings, and 24 and 25 share index 23.
                switch (eventType) {
                    case "1":
                        date = getString(R.string.alert_push);
                        break;
                    case "2":
                        date = getString(R.string.infrared_alarm);
                        break;
                    case "3":
                        date = getString(R.string.smoke_alarm);
                        break;
                    case "4":
                        date = bvEventType[3];
                        break;
                    case "5":
                        date = bvEventType[4];
                        break;
                    case "6":
                        date = bvEventType[5];
                        break;
                    case "7":
                        date = bvEventType[6];
                        break;
                    case "8":
                        date = bvEventType[7];
                        break;
                    case "9":
                        date = bvEventType[8];
                        break;
                    case "10":
                        date = bvEventType[9];
                        break;
                    case "11":
                        date = bvEventType[10];
                        break;
                    case "12":
                        date = bvEventType[11];
                        break;
                    case "13":
                        date = bvEventType[12];
                        break;
                    case "14":
                        date = bvEventType[13];
                        break;
                    case "15":
                        date = bvEventType[14];
                        break;
                    case "16":
                        date = bvEventType[15];
                        break;
                    case "17":
                        date = bvEventType[16];
                        break;
                    case "18":
                        date = bvEventType[17];
                        break;
                    case "19":
                        date = bvEventType[18];
                        break;
                    case "20":
                        date = bvEventType[19];
                        break;
                    case "21":
                        date = bvEventType[20];
                        break;
                    case "22":
                        date = bvEventType[21];
                        break;
                    case "23":
                        date = bvEventType[22];
                        break;
                    case "24":
                    case "25":
                        date = bvEventType[23];
                        break;
                    case "26":
                        date = bvEventType[24];
                        break;
                    case "27":
                        date = bvEventType[25];
                        break;
                    case "28":
                        date = getString(R.string.config_enter_area);
                        break;
                    case "29":
                        date = getString(R.string.config_leave_area);
                        break;
                    case "32":
                        date = getString(com.taltator.ibpct.R.string.line_crossing_count);
                        break;
                    case "33":
                        date = getString(R.string.sound_alarm);
                        break;
                    case "34":
                        date = getString(com.taltator.ibpct.R.string.illegal_parking);
                        break;
                    case "36":
                        date = getString(R.string.car_detection_shape);
                        break;
                    case "37":
                        date = getString(R.string.people_gather_type_event);
                        break;
                    case "38":
                        date = getString(R.string.alarm_output);
                        break;
                    default:
                        date = getString(R.string.other_msg_type);
                        break;
                }
            }
            if (TextUtils.isEmpty(date)) {
                date = getString(R.string.other_msg_type);
            }
            return date;
        }
    }


    /**
     * A message row whose tag holds its message index. In selection mode a tap toggles that index;
     * otherwise the tap opens the message detail.
     */
    class EventDataViewHolder extends RecyclerView.ViewHolder {
        private ImageView chooseStatusImageView;
        private ImageView eventImgImageView;
        private TextView eventTypeTextView;
        private TextView deviceNameTextView;
        private TextView eventTimeTextView;

        public EventDataViewHolder(@NonNull View itemView) {
            super(itemView);
            chooseStatusImageView = itemView.findViewById(R.id.event_choose_status);
            eventImgImageView = itemView.findViewById(R.id.event_img);
            eventTypeTextView = itemView.findViewById(R.id.event_type);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            eventTimeTextView = itemView.findViewById(R.id.event_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int position = (Integer) v.getTag();
                        if (isChooseStatus) {
                            eventDataChooseUtils.action(position);
                            // The index is turned back into an adapter position with m + m / 6
                            // while ads are on. For example, message 7 is redrawn at row 8, past
                            // the ad at row 6.
                            eventDataAdapter.notifyItemChanged(adEnable ? position + position / EventDataAdapter.ITEMS_PER_AD : position, "showChoose");
                        } else {
                            // The preview data must be stored before the detail screen starts,
                            // because the media viewer reads it from the shared store.
                            setPreviewData();
                            EventMsgInfoActivity.start(requireContext(), eventMessageList.get(position));
                        }
                    }
                }
            });
        }
    }

    /**
     * Owns one native ad loader per ad row. The loader is created with the placement current at
     * construction time, and failed loads are retried with a growing delay.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private int retryAttempt; // 重试计数器
        private ATNativeAdView mATNativeAdView;
        private View mSelfRenderView;

        private ATNative atNative;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);

            mATNativeAdView = itemView.findViewById(R.id.native_ad_view);
            mSelfRenderView = mATNativeAdView.findViewById(R.id.native_selfrender_view);

            atNative = new ATNative(requireContext(), ad1PlacementId, new ATNativeNetworkListener() {

                @Override
                public void onNativeAdLoaded() {
                    // A successful load resets the retry count so that a later failure starts
                    // backing off from 2 seconds again.
                    retryAttempt = 0; // 成功加载时重置计数器
                    NativeAd nativeAd = atNative.getNativeAd();
                    if (nativeAd != null) {
                        nativeAd.setNativeEventListener(new ATNativeEventListener() {
                            @Override
                            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                            }

                            @Override
                            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                            }

                            @Override
                            public void onAdVideoStart(ATNativeAdView view) {
                            }

                            @Override
                            public void onAdVideoEnd(ATNativeAdView view) {
                            }

                            @Override
                            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                            }
                        });
                        mATNativeAdView.setVisibility(View.VISIBLE);
                        // Express ads render themselves into the container. Other ads first have
                        // their material bound into the self-render view, which also fills the
                        // prepare info used for click registration.
                        if (nativeAd.isNativeExpress()) {
                            nativeAd.renderAdContainer(mATNativeAdView, null);
                            nativeAd.prepare(mATNativeAdView, null);
                        } else {
                            ATNativePrepareInfo atPrepareInfo = new ATNativePrepareInfo();
                            SelfRenderViewUtil.bindSelfRenderView(requireActivity(), nativeAd.getAdMaterial(), mSelfRenderView, atPrepareInfo);
                            nativeAd.renderAdContainer(mATNativeAdView, mSelfRenderView);
                            nativeAd.prepare(mATNativeAdView, atPrepareInfo);
                        }
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    // 广告请求失败时的处理
                    KLog.d("brilano debug msg onNativeAdLoadFail retryAttempt = " + retryAttempt);
                    // After the fourth failed load in a row, ads are switched off for the whole
                    // message list, and every ad row disappears on the next redraw.
                    if (retryAttempt >= 3) { // 已重试3次，则取消广告请求
                        adEnable = false;
                        eventDataAdapter.notifyDataSetChanged();
                        return;
                    }

                    // Attempts 1, 2 and 3 wait 2, 4 and 8 seconds. The exponent is capped at 3, so
                    // no wait is longer than 8 seconds.
                    retryAttempt++; // 增加重试次数

                    // 根据重试次数计算下一次尝试的延时，并使用指数退避
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(3, retryAttempt)));

                    // 设置一个 Runnable，该 Runnable 将在 delayMillis 之后执行
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (atNative != null) atNative.makeAdRequest(); // 尝试再次加载广告
                        }
                    }, delayMillis); // 使用计算出的延时
                }

            });
        }

        /**
         * Resets the retry count, destroys the loaded native ad, and removes the loader's
         * listeners, so a detached row does not keep ad callbacks alive.
         */
        public void destroy() {
            retryAttempt = 0;
            NativeAd nativeAd = atNative.getNativeAd();
            if (nativeAd != null) {
                nativeAd.destory();
            }
            if (atNative != null) {
                atNative.setAdListener(null);
                atNative.setAdSourceStatusListener(null);
                atNative.setAdMultipleLoadedListener(null);
            }
        }

        /**
         * Renders an ad that has already been loaded, the same way onNativeAdLoaded does. If none
         * is loaded yet, it starts a request whose success callback renders it.
         */
        public void bind() {
            // 绑定广告数据到UI组件
            retryAttempt = 0;
            NativeAd nativeAd = atNative.getNativeAd();
            if (nativeAd != null) {
                nativeAd.setNativeEventListener(new ATNativeEventListener() {

                    @Override
                    public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                        // 广告展示回调
                    }

                    @Override
                    public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                        // 广告被点击回调
                    }

                    @Override
                    public void onAdVideoStart(ATNativeAdView view) {

                    }

                    @Override
                    public void onAdVideoEnd(ATNativeAdView view) {

                    }

                    @Override
                    public void onAdVideoProgress(ATNativeAdView view, int progress) {

                    }

                });
                if (nativeAd.isNativeExpress()) {
                    nativeAd.renderAdContainer(mATNativeAdView, null);
                    nativeAd.prepare(mATNativeAdView, null);
                } else {
                    ATNativePrepareInfo atPrepareInfo = new ATNativePrepareInfo();
                    SelfRenderViewUtil.bindSelfRenderView(requireActivity(), nativeAd.getAdMaterial(), mSelfRenderView, atPrepareInfo);
                    nativeAd.renderAdContainer(mATNativeAdView, mSelfRenderView);
                    nativeAd.prepare(mATNativeAdView, atPrepareInfo);
                }
            } else {
                // 广告数据尚未加载或加载失败的处理
                atNative.makeAdRequest();//加载广告数据
            }
        }


    }

    /*deviceAdapter*/
    class DeviceListAdapter extends RecyclerView.Adapter {

        /**
         * Device rows and channel rows use separate layouts. getTypeFormPosition picks the type
         * from the device type of the data at that position.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == SHOW_DEVICE) {
                View view = View.inflate(requireContext(), R.layout.device_list_device_item, null);
                return new DeviceItemViewHolder(view);
            } else if (viewType == SHOW_CHANNEL) {
                View view = View.inflate(requireContext(), R.layout.device_list_channel_item, null);
                return new ChannelItemViewHolder(view);
            } else {
                return null;
            }
        }

        /**
         * The data object is stored as the row's tag so the shared click listener can find what
         * was tapped. Type 1 and even types bind as devices, and other odd types bind as channels.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object object = deviceDataList.get(position);
            holder.itemView.setTag(object);
            DeviceItem deviceItem = (DeviceItem) object;
            int type = deviceItem.getDeviceType();
            if (type == 1) {
                DeviceItemViewHolder deviceItemViewHolder = (DeviceItemViewHolder) holder;
                deviceItemViewHolder.setData(deviceItem);
            } else if ((type & 1) != 0) {
                ChannelItemViewHolder channelItemViewHolder = (ChannelItemViewHolder) holder;
                channelItemViewHolder.setData(deviceItem, position);

            } else {
                DeviceItemViewHolder deviceItemViewHolder = (DeviceItemViewHolder) holder;
                deviceItemViewHolder.setData(deviceItem);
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


    /*处理布局点击装置action*/
    private View.OnClickListener expandOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the action area or a channel row toggles selection. Tapping anywhere else on
            // a device row expands or collapses its channels.
            Object tag = v.getTag();
            boolean isClickAction = v.getId() == R.id.click_action_layout;
            // Type 1 is odd, so a type-1 device behaves like a channel here: any tap selects it
            // and it never expands.
            if (isClickAction || (tag instanceof DeviceItem && (((DeviceItem) tag).getDeviceType() & 1) != 0)) {
                toggleChoose(tag);
            } else {
                listAction(tag);
            }
        }
    };


    /*deviceHolder*/
    class DeviceItemViewHolder extends RecyclerView.ViewHolder {
        ImageView deviceImageView;
        TextView deviceNameTextView;
        TextView deviceTypeTextView;
        ImageView deviceStatusImageView;
        View deviceDetailView;
        ImageView chooseStatusImageView;
        View playingStatusView;
        View clickToActionView;

        /**
         * The whole row and its action area share one listener, which tells them apart by view id.
         * The detail entry is always hidden in this menu.
         */
        public DeviceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceImageView = itemView.findViewById(R.id.device_img);
            deviceNameTextView = itemView.findViewById(R.id.device_name);
            deviceTypeTextView = itemView.findViewById(R.id.device_type);
            deviceStatusImageView = itemView.findViewById(R.id.device_status);
            deviceDetailView = itemView.findViewById(R.id.to_detail);
            chooseStatusImageView = itemView.findViewById(R.id.choose_status);
            playingStatusView = itemView.findViewById(R.id.playing_status);
            clickToActionView = itemView.findViewById(R.id.click_action_layout);
            itemView.setOnClickListener(expandOnClickListener);
            clickToActionView.setOnClickListener(expandOnClickListener);
            deviceDetailView.setVisibility(View.GONE);
        }

        public void setData(DeviceItem deviceItem) {
            // The action area gets its own tag because its clicks reach the listener with this
            // view, not the row.
            clickToActionView.setTag(deviceItem);
            playingStatusView.setVisibility(View.GONE);
            int deviceType = deviceItem.getDeviceType();
            // Type-1 devices use image level 1, and every other device uses level 2.
            deviceImageView.setImageLevel(deviceType == 1 ? 1 : 2);
            deviceNameTextView.setText(deviceItem.deviceName());
            deviceTypeTextView.setText(getGroupName(deviceItem.groupId()));
            deviceStatusImageView.setVisibility(View.GONE);
            chooseStatusImageView.setVisibility(View.VISIBLE);
            chooseStatusImageView.setImageResource(hasChoose(deviceItem) ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
        }

        /**
         * Finds the group name by id in the loaded groups. An unknown id or an empty group list
         * gives an empty label.
         */
        private String getGroupName(String groupId) {
            for (DeviceGroup deviceGroup : deviceGroupList) {
                if (TextUtils.equals(deviceGroup.getGroupId(), groupId)) {
                    return deviceGroup.getGroupName();
                }
            }
            return "";
        }
    }

    /*child channel*/
    class ChannelItemViewHolder extends RecyclerView.ViewHolder {

        TextView channelNameTextView;
        ImageView chooseStatusImageView;
        View playingStatusView;

        public ChannelItemViewHolder(@NonNull View itemView) {
            super(itemView);
            channelNameTextView = itemView.findViewById(R.id.channel_name);
            chooseStatusImageView = itemView.findViewById(R.id.choose_status);
            playingStatusView = itemView.findViewById(R.id.playing_status);
            itemView.setOnClickListener(expandOnClickListener);
        }

        public void setData(DeviceItem deviceItem, int position) {
            playingStatusView.setVisibility(View.GONE);
            channelNameTextView.setText(deviceItem.deviceName());
            chooseStatusImageView.setVisibility(View.VISIBLE);
            chooseStatusImageView.setImageResource(hasChoose(deviceItem) ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
        }
    }


    /*全选操作*/
    @Override
    public void onAllChoose(boolean isAllChoose) {
        // Called from addChoose, removeChoose and the bulk actions, so the "choose all" icon
        // always matches the selection lists.
        chooseAllMenuStatusImageView.setImageResource(isAllChoose ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
    }

    @Override
    public void onChooseChanged() {

    }

    /*全选*/
    private void toChooseAllDevice() {
        // Works on a copy because listAction inserts channel rows into deviceDataList while the
        // loop runs. Newly inserted channels are handled by the inner loop, not the outer one.
        List list = new ArrayList();
        list.addAll(deviceDataList);
        for (Object object : list) {
            if (hasChoose(object)) {
                continue;
            }
            int position = getPositionByData(object);
            DeviceItem deviceItem = (DeviceItem) object;
            // Odd-type items are stored as leaves, and addParent then marks the group and device
            // that contain them.
            if ((deviceItem.getDeviceType() & 1) != 0) {
                addChoose(object);
                deviceAdapter.notifyItemChanged(position);
                addParent(object);
            } else {
                // listAction flips the device's expand state, showing its channels if it was
                // collapsed. The device's own position, read earlier, does not move because
                // channels are inserted after it.
                listAction(object);
                Object lastChooseObject = null;
                List<? extends DeviceItem> childList = ((DeviceItem) object).getChildList();
                if (childList != null) {
                    for (Object chObject : ((DeviceItem) object).getChildList()) {
                        if (hasChoose(chObject)) {
                            continue;
                        }
                        lastChooseObject = chObject;
                        addChoose(lastChooseObject);
                        //广播更新ui
                        int chPosition = getPositionByData(lastChooseObject);
                        deviceAdapter.notifyItemChanged(chPosition);
                    }
                }
                addChoose(object);
                //广播更新ui
                deviceAdapter.notifyItemChanged(position);
                // Parents are marked from the last channel newly chosen for this device. When
                // every channel was already chosen, this is null and addParent returns at once.
                addParent(lastChooseObject);
            }
        }
        onAllChoose(true);
    }

    /*clear*/
    public void toClearAllChoose() {
        // Clearing both lists and redrawing everything is simpler than working out which rows
        // changed.
        chooseParentRecord.clear();
        chooseRecord.clear();
        deviceAdapter.notifyDataSetChanged();
        onAllChoose(false);
    }

    /*add*/
    private void addChoose(Object object) {
        // Null is ignored, so callers may pass "last chosen" variables that were never set.
        if (object == null) {
            return;
        }
        if (object instanceof DeviceItem) {
            // Odd types (channels and type 1) go to the leaf list that requestData sends. Even
            // types go to the parent list, which only affects display.
            if ((((DeviceItem) object).getDeviceType() & 1) != 0) {
                //通道
                chooseRecord.add(object);
            } else {
                //BTV
                chooseParentRecord.add(object);
            }
        }
        onAllChoose(isAllDeviceChoose());
    }

    private boolean isAllDeviceChoose() {
        // Compares the total of both lists with the rows currently shown. Because expanding adds
        // rows, the same selection can count as all chosen before an expansion and not after it.
        return chooseRecord.size() + chooseParentRecord.size() >= deviceDataList.size();
    }

    /**
     * The object is removed from both lists because the caller may not know which list holds it.
     */
    private void removeChoose(Object object) {
        if (object == null) {
            return;
        }
        chooseParentRecord.remove(object);
        chooseRecord.remove(object);
        onAllChoose(isAllDeviceChoose());
    }

    /**
     * For an odd-type item, marks as chosen a listed group with the same group id and a listed
     * device with children whose serial number is part of the item's serial number. It stops after
     * two such parents, so a group and a device are found at most once each.
     */
    private void addParent(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof DeviceItem) {
            int count = 0;
            int position = 0;
            int type = ((DeviceItem) object).getDeviceType();
            if ((type & 1) != 0) {
                for (Object obj : deviceDataList) {
                    if (obj instanceof DeviceGroup) {
                        if (TextUtils.equals(((DeviceItem) object).groupId(), ((DeviceGroup) obj).getGroupId())) {
                            count++;
                            if (!chooseParentRecord.contains(obj)) {
                                chooseParentRecord.add(obj);
                                position = getPositionByData(obj);
                                deviceAdapter.notifyItemChanged(position);
                            }
                            // A type-1 item stops at the first matching group, and the device
                            // branch breaks before adding anything for it, so a type-1 device
                            // never marks another device as its parent.
                            if (type == 1 || count >= 2) {
                                break;
                            }
                        }
                    } else if (obj instanceof DeviceItem) {
                        // A parent device is recognised by containment: a channel's serial number
                        // contains its device's serial number, and the device must have a
                        // non-empty child list.
                        if (((DeviceItem) object).getSerialNumber().contains(((DeviceItem) obj).getSerialNumber())
                                && ((DeviceItem) obj).getChildList() != null && ((DeviceItem) obj).getChildList().size() > 0) {
                            if (type == 1) {
                                break;
                            }
                            count++;
                            if (!chooseParentRecord.contains(obj)) {
                                chooseParentRecord.add(obj);
                                position = getPositionByData(obj);
                                deviceAdapter.notifyItemChanged(position);
                            }
                            if (count >= 2) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unmarks every parent that no longer has a chosen leaf. A parent device stays only while some
     * chosen item's serial number contains its own. Group entries have no serial to test, so they
     * are always removed here.
     */
    private void autoClearParentChoose() {
        Iterator<Object> iterator = chooseParentRecord.iterator();
        while (iterator.hasNext()) {
            boolean isHas = false;
            Object parentObj = iterator.next();
            if (parentObj instanceof DeviceItem) {
                String sn = ((DeviceItem) parentObj).getSerialNumber();
                for (Object obj : chooseRecord) {
                    if (obj instanceof DeviceItem) {
                        if (((DeviceItem) obj).getSerialNumber().contains(sn)) {
                            isHas = true;
                            break;
                        }
                    }
                }
            }
            if (!isHas) {
                iterator.remove();
                int position = getPositionByData(parentObj);
                deviceAdapter.notifyItemChanged(position);
            }
        }
    }


    /**
     * Looks the object up in both selection lists using equals. Any exception from those lookups
     * counts as not chosen.
     */
    private boolean hasChoose(Object object) {
        try {
            return chooseParentRecord.contains(object) || chooseRecord.contains(object);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Toggles selection for a tapped row. For a device with channels, selecting also expands it
     * and chooses its channels, and deselecting collapses it and drops its channels. Parent marks
     * are added or recomputed afterwards.
     */
    private void toggleChoose(Object object) {
        int type = getTypeFormObjectData(object);
        int position = getPositionByData(object);
        // The expand state is read before listAction changes it. The group branches below use it
        // to decide whether the group's devices also need expanding.
        int expand = expandMap.containsKey(object) ? expandMap.get(object) : 0;
        if (hasChoose(object)) {//包含再点击就是反选操作
            if (type == SHOW_GROUP) {
                DeviceGroup deviceGroup = (DeviceGroup) object;
                listAction(object);
                if (expand == 0) {
                    //拿到分组设备数据
                    List<DeviceItem> deviceItems = deviceListViewModel.queryGroupDevice(deviceGroup.getGroupId());
                    for (DeviceItem deviceItem : deviceItems) {
                        if ((deviceItem.getDeviceType() & 1) != 0) {
                            continue;
                        }
                        if (deviceItem.getChildList() == null || (expandMap.containsKey(deviceItem) ? expandMap.get(deviceItem) : 0) != 0) {
                            continue;
                        }
                        listAction(deviceItem);//展开
                    }
                }

                removeChoose(deviceGroup);
                //ui refresh
                deviceAdapter.notifyItemChanged(position);
                Iterator<Object> chooseParentIterator = chooseParentRecord.iterator();
                while (chooseParentIterator.hasNext()) {
                    Object obj = chooseParentIterator.next();
                    if (obj instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) obj).groupId())) {
                            position = getPositionByData(obj);
                            chooseParentIterator.remove();
                            deviceAdapter.notifyItemChanged(position);
                        }
                    }
                }

                Iterator<Object> chooseIterator = chooseRecord.iterator();
                while (chooseIterator.hasNext()) {
                    Object obj = chooseIterator.next();
                    if (obj instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) obj).groupId())) {
                            position = getPositionByData(obj);
                            chooseIterator.remove();
                            deviceAdapter.notifyItemChanged(position);
                        }
                    }
                }

            } else if (type == SHOW_DEVICE || type == SHOW_CHANNEL) {
                DeviceItem deviceItem = (DeviceItem) object;
                // A chosen leaf is removed on its own, and then parent marks are recomputed in
                // case its device has no chosen channel left.
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    removeChoose(object);
                    deviceAdapter.notifyItemChanged(position);
                    autoClearParentChoose();
                } else {
                    removeChoose(object);
                    deviceAdapter.notifyItemChanged(position);
                    listAction(object);
                    Iterator<Object> chooseIterator = chooseRecord.iterator();
                    while (chooseIterator.hasNext()) {
                        Object obj = chooseIterator.next();
                        if (obj instanceof DeviceItem) {
                            if (deviceItem.getChildList() != null && deviceItem.getChildList().contains(obj)) {
                                position = getPositionByData(obj);
                                chooseIterator.remove();
                                deviceAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                    autoClearParentChoose();
                }
            }
        } else {
            if (type == SHOW_GROUP) {
                DeviceGroup deviceGroup = (DeviceGroup) object;
                listAction(object);
                if (expand == 0) {
                    //拿到分组设备数据
                    List<DeviceItem> deviceItems = deviceListViewModel.queryGroupDevice(deviceGroup.getGroupId());
                    for (DeviceItem deviceItem : deviceItems) {
                        if ((deviceItem.getDeviceType() & 1) != 0) {
                            continue;
                        }
                        if (!TextUtils.equals(deviceItem.queryDeviceAttr(3), "1")) {
                            continue;
                        }
                        if (deviceItem.getChildList() == null || (expandMap.containsKey(deviceItem) ? expandMap.get(deviceItem) : 0) != 0) {
                            continue;
                        }
                        listAction(deviceItem);//展开
                    }
                }

                int cCount = 0;
                for (Object obj : deviceDataList) {
                    if (obj instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) obj).groupId())) {
                            if (hasChoose(obj)) {
                                continue;
                            }
                            addChoose(obj);
                            //ui refresh
                            cCount++;
                            int childPosition = getPositionByData(obj);
                            deviceAdapter.notifyItemChanged(childPosition);
                        }
                    }
                }
                // The group itself is marked only when at least one of its devices was newly
                // chosen.
                if (cCount > 0) {
                    addChoose(object);
                    deviceAdapter.notifyItemChanged(position);
                }

            } else if (type == SHOW_DEVICE || type == SHOW_CHANNEL) {
                DeviceItem deviceItem = (DeviceItem) object;
                // A leaf is chosen, then its group and parent device are marked as well, so their
                // rows show the partial selection.
                if ((deviceItem.getDeviceType() & 1) != 0) {
                    addChoose(object);
                    deviceAdapter.notifyItemChanged(position);
                    addParent(object);
                } else {//btv
                    // Selecting a device expands it and chooses each channel that is not already
                    // chosen, then marks the device itself. bj ends up as the last channel newly
                    // chosen and is used to find parents.
                    listAction(object);
                    Object bj = null;
                    if (deviceItem.getChildList() != null) {
                        for (Object obj : deviceItem.getChildList()) {
                            if (hasChoose(obj)) {
                                continue;
                            }
                            addChoose(obj);
                            //ui refresh
                            int childPosition = getPositionByData(obj);
                            deviceAdapter.notifyItemChanged(childPosition);
                            bj = obj;
                        }
                    }
                    addChoose(object);
                    //ui refresh
                    deviceAdapter.notifyItemChanged(position);
                    addParent(bj);
                }
            }
        }
    }

    /**
     * Flips the expand state of a group or device and rebuilds deviceDataList through
     * updateExpandData. Expanding inserts the children right after the parent row, and collapsing
     * removes them and resets their own expand state.
     */
    private void listAction(Object object) {
        int dataPosition;
        // 0 means collapsed and 1 means expanded. The new state is stored before any return below,
        // so a row with no children still flips.
        int expandStatus = (expandMap.containsKey(object) ? expandMap.get(object) : 0);//0未展开 1展开
        expandMap.put(object, expandStatus == 0 ? 1 : 0);//每点击一次变更展开状态
        // True when the row was expanded before this call, so this call collapses it.
        boolean isExpand = expandStatus != 0;
        //获取type;
        int type = getTypeFormObjectData(object);
        //获取插入位置
        dataPosition = getPositionByData(object);
        if (type == SHOW_GROUP) {
            DeviceGroup deviceGroup = (DeviceGroup) object;
            List<Object> list = new ArrayList<>();
            //真实数据备份
            list.addAll(deviceDataList);
            if (isExpand) {

                Iterator<Object> temp = list.iterator();
                while (temp.hasNext()) {
                    Object data = temp.next();
                    if (data instanceof DeviceItem) {
                        if (TextUtils.equals(deviceGroup.getGroupId(), ((DeviceItem) data).groupId())) {
                            temp.remove();
                            if (expandMap.containsKey(data)) {
                                expandMap.put(data, 0);
                            }
                        }
                    }
                }
            } else {//expand data
                List<DeviceItem> childList = deviceListViewModel.queryGroupDevice(deviceGroup.getGroupId());
                if (childList == null || childList.isEmpty()) {
                    return;
                }
                // Children are inserted right after the group row, so they appear under it.
                // Returning early for a group with no devices leaves the list unchanged.
                list.addAll(dataPosition + 1, childList);
            }
            //update data
            updateExpandData(list);
        } else if (type == SHOW_DEVICE) {
            DeviceItem deviceItem = (DeviceItem) object;
            // Odd types, including type 1, have no children to show.
            if ((deviceItem.getDeviceType() & 1) != 0) {//通道
                return;
            }
            List<Object> filterData = new ArrayList<>();
            //真实数据备份
            filterData.addAll(deviceDataList);
            if (isExpand) {
                Iterator<Object> iterator = filterData.iterator();
                while (iterator.hasNext()) {
                    Object data = iterator.next();
                    if (data instanceof DeviceItem) {
                        // Collapse removes every other DeviceItem whose serial number contains
                        // this device's serial number. These are its channels, and the device
                        // itself is kept because of the identity check.
                        if (data != object && (((DeviceItem) data).getSerialNumber().contains(deviceItem.getSerialNumber()))) {//说明是通道数据设备
                            iterator.remove();
                            if (expandMap.containsKey(data)) {//为了去除已经expand的状态保存
                                expandMap.put(data, 0);
                            }
                        }
                    }
                }
            } else {//expand data
                List<? extends DeviceItem> childList = deviceItem.getChildList();
                if (childList == null || childList.isEmpty()) {
                    return;
                }
                // Example: a device at position 2 with three channels puts them at positions 3 to
                // 5, and every later row moves down by three.
                filterData.addAll(dataPosition + 1, childList);
            }
            //update data
            updateExpandData(filterData);
        }
    }

    /*以差异对比展示*/
    private void updateExpandData(List list) {
        updateExpandData(list, false);
    }

    /**
     * Swaps in the new list and dispatches the difference to the device adapter, so insertions and
     * removals animate instead of redrawing the whole list. When isAllUpdate is true, every row
     * that remains is rebound as well.
     */
    private void updateExpandData(List list, boolean isAllUpdate) {
        List old = new ArrayList();
        old.addAll(deviceDataList);
        deviceDataList.clear();
        deviceDataList.addAll(list);
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return deviceDataList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows match only when they are the same object, so equal but separate objects
                // count as a removal and an insertion.
                return old.get(oldItemPosition) == deviceDataList.get(newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                if (isAllUpdate) {
                    return false;
                }
                return old.get(oldItemPosition) == deviceDataList.get(newItemPosition);
            }
        }).dispatchUpdatesTo(deviceAdapter);
    }

    /*通过设备数据获取设备的位置*/
    private int getPositionByData(Object object) {
        // Finds the object by identity and returns its index, or the last index if it appears more
        // than once. When the object is not listed the result is 0, so callers then refresh the
        // first row.
        int position = 0;
        for (int i = 0; i < deviceDataList.size(); i++) {
            if (object == deviceDataList.get(i)) {
                position = i;
            }
        }
        return position;
    }

    /*通过position获取viewtype*/
    private int getTypeFormPosition(int position) {
        // Maps a row to a view type: type 1 and even types are device rows, other odd types are
        // channel rows. A row that is not a DeviceItem gives 1, and a position past the end gives
        // 0.
        if (position > deviceDataList.size()) {
            return 0;
        } else {
            Object object = deviceDataList.get(position);
            if (object instanceof DeviceItem) {
                int type = ((DeviceItem) object).getDeviceType();
                // Examples: type 1 gives SHOW_DEVICE, type 2 gives SHOW_DEVICE, and type 3 gives
                // SHOW_CHANNEL.
                if (type == 1) {
                    return SHOW_DEVICE;
                } else {
                    if ((type & 1) != 0) {
                        return SHOW_CHANNEL;
                    } else {
                        return SHOW_DEVICE;
                    }
                }
            }
        }
        return 1;
    }

    /*通过数据类型来决定type*/
    private int getTypeFormObjectData(Object object) {
        // Uses the same mapping as getTypeFormPosition, but starts from the object. Anything that
        // is not a DeviceItem, a DeviceGroup included, gives 1.
        if (object instanceof DeviceItem) {
            int type = ((DeviceItem) object).getDeviceType();
            if (type == 1) {
                return SHOW_DEVICE;
            } else {
                if ((type & 1) != 0) {
                    return SHOW_CHANNEL;
                } else {
                    return SHOW_DEVICE;
                }
            }
        }
        return 1;
    }

    /**
     * Equality, not a mask test, so a set bit outside CHECK_ALL_LOADED (for example 64) keeps
     * loading from counting as finished.
     */
    private boolean isDeviceLoadEnd() {
        return deviceLoadStatus == CHECK_ALL_LOADED;
    }

    void requestUpdateDeviceList() {
        // 0x70 clears bits 16, 32 and 64 and leaves the device-group bit 128 set. The group
        // observer sets that bit again when it answers.
        deviceLoadStatus &= ~0x70;//清除BTV设备、IOT设备、IOT分组的加载状态
    }

    /**
     * Both branches give the same result as ORing the bit in: starting from 0, adding 16 and then
     * 128 gives 144.
     */
    private void addStatus(int status) {
        if (deviceLoadStatus == 0) {
            deviceLoadStatus = status;
        } else {
            deviceLoadStatus |= status;
        }
    }

    /**
     * A preview item with the name and image URL of one message. It always reports itself as an
     * image, not a video.
     */
    public class EventImageItem implements ViewMediaSourceActivity.MediaItem {

        private String name;
        private String url;

        public EventImageItem(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public boolean isVideo() {
            return false;
        }

    }

    /**
     * The app's chosen locale, used so menu dates follow the in-app language setting.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getAppLocal();
    }
}
