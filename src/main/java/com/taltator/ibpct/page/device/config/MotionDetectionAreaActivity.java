/*
 * Lets the user mark which cells of a device's motion-detection grid are active, drawn as a
 * RecyclerView over the live video, and saves the grid back to the device. initViewModel reads the
 * device and config from DeviceConfigViewModel. When the bound-device record arrives, it starts
 * playback and then setAreaData, which sizes the grid from the config and loads per-cell states
 * into areaList on a worker thread. Touch drags on the grid preview a rectangle and commit it on
 * release, and the Save button writes areaList back as row strings. The config-setting observer
 * only acts while isWaitSettingBack is set. Orientation changes swap the portrait and landscape
 * controls and resize the grid.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.HSDevice;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.lsbtvapp.utils.StringUtils;
import com.taltator.ibpct.view.DispatchTouchEventRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionDetectionAreaActivity extends HsBaseActivity {
    /**
     * One AreaBean per grid cell, in row-major order; the adapter, the touch handler and Save all
     * index into it, and the loader replaces its contents wholesale on the main thread.
     */
    private final List<AreaBean> areaList = new ArrayList<>();
    private String deviceId = "";
    private int channel = 0;
    private DeviceConfigViewModel deviceConfigViewModel;
    private HsMediaPlayerView hsMediaPlayerView;
    private IDeviceConfig deviceConfig = null;
    private View landscapeMenuView;//全屏菜单
    private View portraitMenuView;
    private View portraitBottomView;
    private ImageView landscapeBack;
    private DispatchTouchEventRecyclerView recyclerView;
    private boolean isPortrait = true;
    /**
     * Set just before a Save is sent so that the config-setting observer ignores results that were
     * not triggered by this screen's Save.
     */
    private boolean isWaitSettingBack = false;

    /**
     * Passes no extras: the device, channel and config are read from DeviceConfigViewModel in
     * initViewModel.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MotionDetectionAreaActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.myls_activity_motion_detection_area);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each cell's state is spliced into the device's current row strings rather than
                // rebuilt, so characters outside the known cells are sent back unchanged.
                if (deviceConfig != null) {
                    try {
                        String getAreaStr = deviceConfig.querySubAttr(-2147483580, "1");
                        JSONArray jsonArray = new JSONArray(getAreaStr);
                        List<String> stringList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            stringList.add(jsonArray.optString(i));
                        }

                        // Row strings hold column 1 as their last character
                        for (AreaBean areaBean : areaList) {
                            // H is 1-based, so row H maps to list index H - 1; a cell whose row is
                            // missing from the device array throws and is caught below, and
                            // nothing is sent.
                            String rowStr = stringList.get(areaBean.getH() - 1);
                            // Index is counted from the start: with COLUMN_NUM 22, L = 1 gives
                            // index 21 (the last character) and L = 3 gives index 19. The
                            // character becomes "0" or "1" from the cell's area.
                            String lastNum = replace(rowStr, String.valueOf(areaBean.getArea()), COLUMN_NUM - areaBean.getL());
                            stringList.set(areaBean.getH() - 1, lastNum);
                        }

                        JSONArray saveAreaStrs = new JSONArray();
                        for (int i = 0; i < stringList.size(); i++) {
                            // Each edited row string is passed through StringUtils.BinToTen1
                            // before it is put in the array that is sent to the device.
                            saveAreaStrs.put(StringUtils.BinToTen1(stringList.get(i)));
                        }
                        // The flag is raised before setting() so that a result delivered to the
                        // observer is recognised as this save's reply.
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483580, saveAreaStrs.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        landscapeMenuView = findViewById(R.id.landscape_menu);
        portraitMenuView = findViewById(R.id.portrait_menu);
        portraitBottomView = findViewById(R.id.bottom_demo);
        hsMediaPlayerView = findViewById(R.id.playView);
        landscapeBack = findViewById(R.id.landscape_back);
        recyclerView = findViewById(R.id.area_grid);
        // Posted so that it runs after the first layout pass, when the grid has a measured width
        // to compare against the screen size.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setAreaViewHeight();
            }
        });
        findViewById(R.id.clean_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeData(false);
            }
        });
        findViewById(R.id.all_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeData(true);
            }
        });
        findViewById(R.id.clean_area_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeData(false);
            }
        });
        findViewById(R.id.all_area_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeData(true);
            }
        });
        findViewById(R.id.full_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MotionDetectionAreaActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        // The touch listener is attached before initViewModel, so drags work as soon as the loader
        // fills areaList.
        recyclerView.setListener(onDispatchTouchListener);
        // Must run before the check below, which needs deviceId and deviceConfig filled from the
        // view model; without them the screen closes.
        initViewModel();
        if (TextUtils.isEmpty(deviceId) || deviceConfig == null) {
            finish();
            return;
        }
        // Started only after the early return, so a finished activity never starts the orientation
        // helper; onPause stops it and onResume restarts it.
        ScreenOrientationUtil.getInstance().start(this);

        findViewById(R.id.landscape_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MotionDetectionAreaActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Drag state machine for rectangle selection. DOWN records the anchor cell and whether the
     * drag selects or clears. MOVE paints a preview rectangle from the anchor to the current cell.
     * UP or CANCEL writes the rectangle into each cell's area.
     */
    private DispatchTouchEventRecyclerView.OnDispatchTouchListener onDispatchTouchListener = new DispatchTouchEventRecyclerView.OnDispatchTouchListener() {
        // Drag mode: 1 selects (started on an unselected cell), -1 clears (started on a chosen
        // cell), 0 between gestures.
        int move = 0;
        int startL = -1;
        int startH = -1;
        int endL = -1;
        int endH = -1;
        boolean replaceH = false;
        boolean replaceL = false;

        @Override
        public void onDispatchTouch(MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    View chooseViewDown = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (chooseViewDown != null && !areaList.contains(chooseViewDown.getTag())) {
                        // The tag is the adapter position set in onBindViewHolder, so it indexes
                        // areaList directly.
                        Integer chooseIndexDown = (Integer) chooseViewDown.getTag();
                        AreaBean areaBeanDown = areaList.get(chooseIndexDown);
                        startL = areaBeanDown.getL();
                        startH = areaBeanDown.getH();
                        //判断初始状态
                        if (move >= 0 && areaList.get(chooseIndexDown).getArea() == AREA_NOT_SELECT) {
                            move = 1;
                        } else if (move <= 0 && areaList.get(chooseIndexDown).getArea() == AREA_CHOSEN) {
                            move = -1;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float rawXMove = motionEvent.getRawX();
                    float rawYMove = motionEvent.getRawY();
                    RectF recyclerViewScreenLocation = calcViewScreenLocation(recyclerView);
                    // Raw screen coordinates are tested against the grid's on-screen rectangle; a
                    // finger outside the grid drops the preview instead of extending it.
                    if (recyclerViewScreenLocation.contains(rawXMove, rawYMove)) {

                        View chooseViewMove = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                        if (chooseViewMove != null && !areaList.contains(chooseViewMove.getTag())) {
                            Integer chooseIndexMove = (Integer) chooseViewMove.getTag();
                            AreaBean areaBeanMove = areaList.get(chooseIndexMove);
                            endL = areaBeanMove.getL();
                            endH = areaBeanMove.getH();
                            // The bounds are ordered so the range checks below work for drags in
                            // any direction. Example: anchor row 5, current row 3 gives startH 3
                            // and endH 5.
                            if (startH > endH) {
                                int temH = endH;
                                endH = startH;
                                startH = temH;
                                replaceH = true;
                            }
                            if (startL > endL) {
                                int temL = endL;
                                endL = startL;
                                startL = temL;
                                replaceL = true;
                            }

                            for (AreaBean bean : areaList) {
                                if (bean.getH() >= startH && bean.getH() <= endH) {
                                    if (bean.getL() >= startL && bean.getL() <= endL) {
                                        // Preview flag 0 shows a cell as chosen and 1 as cleared,
                                        // overriding its saved area in onBindViewHolder.
                                        if (move == 1) {
                                            bean.setIschooseing(0);
                                        } else if (move == -1) {
                                            bean.setIschooseing(1);
                                        }
                                    }
                                }
                            }
                            recyclerView.getAdapter().notifyDataSetChanged();
                            // Restores the anchor after the swap. In the example, startH becomes
                            // endH (5) again, so the next MOVE still measures from the cell where
                            // the drag began.
                            if (replaceH) {
                                startH = endH;
                                replaceH = false;
                            }
                            if (replaceL) {
                                startL = endL;
                                replaceL = false;
                            }

                            // Preview flags are reset after this event so that each MOVE paints
                            // only its own rectangle and an abandoned drag leaves the saved areas
                            // untouched.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (AreaBean bean : areaList) {
                                        if (bean.getIschooseing() != -1) {
                                            bean.setIschooseing(-1);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // The finger left the grid: the preview is cleared and the grid redrawn
                        // from the saved areas only.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                for (AreaBean bean : areaList) {
                                    if (bean.getIschooseing() != -1) {
                                        bean.setIschooseing(-1);
                                    }
                                }
                                if (recyclerView.getAdapter() != null) {
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                        });

                    }
                    break;
                case MotionEvent.ACTION_UP://同时也是取消的回调
                case MotionEvent.ACTION_CANCEL:
                    View chooseViewUp = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    // The rectangle from the anchor to the release cell is committed; if the
                    // release point is over no cell, nothing is written but the mode is still
                    // reset.
                    if (chooseViewUp != null && !areaList.contains(chooseViewUp.getTag())) {
                        Integer chooseIndexUp = (Integer) chooseViewUp.getTag();
                        AreaBean areaBeanUp = areaList.get(chooseIndexUp);
                        endL = areaBeanUp.getL();
                        endH = areaBeanUp.getH();
                        // Same ordering as in MOVE, but without restoring the anchor, because the
                        // gesture ends here.
                        if (startH > endH) {
                            int temH = endH;
                            endH = startH;
                            startH = temH;
                        }
                        if (startL > endL) {
                            int temL = endL;
                            endL = startL;
                            startL = temL;
                        }
                        for (AreaBean bean : areaList) {
                            if (bean.getH() >= startH && bean.getH() <= endH) {
                                if (bean.getL() >= startL && bean.getL() <= endL) {
                                    if (move == 1) {
                                        bean.setArea(AREA_CHOSEN);
                                    } else if (move == -1) {
                                        bean.setArea(AREA_NOT_SELECT);
                                    }
                                }
                            }
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    // Clearing the mode lets the next DOWN pick select or clear afresh from the
                    // touched cell.
                    move = 0;
                    break;
            }
        }
    };

    public void changeData(boolean selectAll) {
        // Runs on the main thread (the buttons' clicks), where areaList is also replaced by the loader.
        for (AreaBean bean : areaList) {
            // Only the local cells change; the device sees them only after Save.
            bean.setArea(selectAll ? AREA_CHOSEN : AREA_NOT_SELECT);
        }
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    class AlarmAreaGridAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(MotionDetectionAreaActivity.this).inflate(R.layout.myls_item_area_aleam, null);
            return new ViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A pending drag preview (0 or 1) takes precedence over the cell's saved area; -1
            // means no preview, so the saved area decides the colour.
            if (areaList.get(position).getIschooseing() != -1) {
                if (areaList.get(position).getIschooseing() == 1) {
                    holder.imgName.setBackgroundResource(R.color.transparent);
                } else if (areaList.get(position).getIschooseing() == 0) {
                    holder.imgName.setBackgroundResource(R.color.area_choose);
                }
            } else {
                if (areaList.get(position).getArea() == AREA_NOT_SELECT) {
                    holder.imgName.setBackgroundResource(R.color.transparent);
                } else if (AREA_CHOSEN == areaList.get(position).getArea()) {
                    holder.imgName.setBackgroundResource(R.color.area_choose);
                }
            }
            // The position is stored on the item's root layout, which is the child that
            // findChildViewUnder returns to the touch handler.
            holder.linearLayout.setTag(position);
        }

        @Override
        public int getItemCount() {
            return areaList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView imgName;
        LinearLayout linearLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgName = itemView.findViewById(R.id.alpha_image);
            linearLayout = itemView.findViewById(R.id.parent);
            // Sizes each cell from the shorter screen side. Example: a 1080 px side, portrait, 22
            // columns and 18 rows gives width 1080/22 = 49 px and height 720/18 = 40 px minus 1
            // dp.
            ViewGroup.LayoutParams layoutParams = imgName.getLayoutParams();
            DisplayMetrics screenMetrics = getResources().getDisplayMetrics();
            int screenWidthPor = Math.min(screenMetrics.widthPixels, screenMetrics.heightPixels);
            // Read when a holder is created, so holders created after an orientation change use
            // the new isPortrait value.
            int screenHeightPort = isPortrait ? screenWidthPor * 2 / 3 : Math.min(screenMetrics.widthPixels, screenMetrics.heightPixels);
            layoutParams.width = screenWidthPor / COLUMN_NUM;
            layoutParams.height = screenHeightPort / ROW_NUM - SizeUtil.dp2px(itemView.getContext(), 1.0F);
            linearLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Cell area values, matching the '1' and '0' characters of the device's row strings.
     */
    private static final int AREA_CHOSEN = 1;
    private static final int AREA_NOT_SELECT = 0;

    class AreaBean {
        /**
         * Row number, 1-based, equal to the row's index in the device array plus one.
         */
        int H;
        /**
         * Column number, 1-based, counted from the last character of the row string.
         */
        int L;
        /**
         * Cells start as chosen until the loader sets them from the device string.
         */
        int area = AREA_CHOSEN;
        int ischooseing = -1;//-1 无 0 是框选 ，1是取消

        public int getIschooseing() {
            return ischooseing;
        }

        public void setIschooseing(int ischooseing) {
            this.ischooseing = ischooseing;
        }

        public int getArea() {
            return area;
        }

        public void setArea(int area) {
            this.area = area;
        }

        public int getH() {
            return H;
        }

        public void setH(int h) {
            H = h;
        }

        public int getL() {
            return L;
        }

        public void setL(int l) {
            L = l;
        }
    }

    /**
     * Defaults for the grid; setAreaData overwrites them from the device. Because they are static,
     * the last device's values remain for the next instance of this screen.
     */
    private static int COLUMN_NUM = 22;
    private static int ROW_NUM = 18;

    private void setAreaData() {
        if (deviceConfig == null) {
            return;
        }
        // Sub-key "0" holds a JSON object with row and column counts; if it fails to parse, the
        // previous counts are kept.
        String configRowColumn = deviceConfig.querySubAttr(-2147483580, "0");
        try {
            JSONObject jsonObject = new JSONObject(configRowColumn);
            ROW_NUM = jsonObject.optInt("row");
            COLUMN_NUM = jsonObject.optInt("column");
        } catch (JSONException e) {
        }
        // Span count equals the column count, so cells fill each grid row left to right in
        // areaList order.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, COLUMN_NUM);
        recyclerView.setLayoutManager(gridLayoutManager);
        AlarmAreaGridAdapter alarmAreaGridAdapter = new AlarmAreaGridAdapter();
        recyclerView.setAdapter(alarmAreaGridAdapter);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setAreaViewHeight();
            }
        });
        // The cell strings are parsed off the main thread; the result is handed back through
        // runOnUiThread because areaList backs the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sub-key "1" holds a JSON array with one string per row, one character per cell.
                String configAreas = deviceConfig.querySubAttr(-2147483580, "1");
                try {
                    JSONArray areaArray = new JSONArray(configAreas);
                    final List<AreaBean> loadedList = new ArrayList<>();
                    for (int i = 1; i <= areaArray.length(); i++) {
                        String rowStr = areaArray.optString(i - 1);
                        // Column 1 is the last character of the row string
                        for (int j = 1; j <= rowStr.length(); j++) {
                            AreaBean areaBean = new AreaBean();
                            // Reading from the end of the string: with row "0011", L = 1 gets '1'
                            // and L = 4 gets '0'. Each character must be a digit. Otherwise
                            // NumberFormatException ends the load before areaList is replaced,
                            // so the grid keeps its previous cells.
                            areaBean.setArea(Integer.parseInt(String.valueOf(rowStr.charAt(rowStr.length() - j))));
                            areaBean.setH(i);
                            areaBean.setL(j);
                            loadedList.add(areaBean);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaced in one main-thread step, so the adapter never sees a
                            // half-built list; any parse failure leaves areaList as it was.
                            areaList.clear();
                            areaList.addAll(loadedList);
                            if (null != recyclerView && recyclerView.getAdapter() != null) {
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void initViewModel() {
        // deviceId, channel and deviceConfig come from this view model; onCreate closes the screen
        // if the id is empty or the config is null.
        deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        deviceId = deviceConfigViewModel.getDeviceId();
        channel = deviceConfigViewModel.getChannel();
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        // Each emission of the bound-device record restarts playback and reloads the grid,
        // rebuilding the adapter.
        AppDatabaseIml.getInstance().getAppDatabase().deviceDao()
                .liveDataBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId).observe(this, new Observer<BindDeviceInfo>() {
                    @Override
                    public void onChanged(BindDeviceInfo bindDeviceInfo) {
                        if (bindDeviceInfo != null) {
                            if (bindDeviceInfo.deviceInfo != null) {
                                DeviceItem deviceItemByDeviceId = null;
                                List<DeviceItem> btvDeviceList = AppWorkCore.getInstance().getDataCache().getBtvDeviceList();
                                if (btvDeviceList != null) {
                                    for (DeviceItem deviceItem : btvDeviceList) {
                                        if (TextUtils.equals(deviceId, deviceItem.getSerialNumber())) {
                                            if (deviceItem.getChildList() != null) {
                                                for (DeviceItem item : deviceItem.getChildList()) {
                                                    // Of a device's children, the one whose attribute 1
                                                    // equals the channel number as text is played; if
                                                    // several match, the last wins.
                                                    if (TextUtils.equals("" + channel, item.queryDeviceAttr(1))) {
                                                        deviceItemByDeviceId = item;
                                                    }
                                                }
                                            } else {
                                                // A camera has no channels: it is played itself.
                                                deviceItemByDeviceId = deviceItem;
                                            }
                                            break;
                                        }
                                    }
                                }
                                List<HSDevice> playDevices = new ArrayList<>();
                                playDevices.add(new DeviceIml(deviceItemByDeviceId, 1));
                                PlayListItem playListItem = hsMediaPlayerView.setResource(playDevices, 1);
                                hsMediaPlayerView.setResource(playListItem, 1, false);
                                // The grid is loaded 500 ms after playback is set up, through
                                // setAreaData.
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAreaData();
                                    }
                                }, 500L);
                            }
                        }
                    }
                });
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    if (deviceConfig != null) {
                        // A non-empty config string is parsed into deviceConfig, which Save and
                        // setAreaData then read.
                        deviceConfig.parse(s);
                    }
                }
            }
        });
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                // The result is handled only once per Save: the flag is cleared on the first
                // non-null value.
                if (null != integer && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    // Bit 1 marks one outcome; if bit 4 is also set, the config is refreshed and
                    // the loading indicator stays up until the config LiveData delivers and
                    // dismisses it.
                    if ((integer.intValue() & 1) > 0) {
                        if (deviceConfig != null) {
                            if ((integer.intValue() & 4) > 0) {
                                showLoading();
                                deviceConfig.refresh();
                                return;
                            }
                        }
                        dismissLoading();
                    } else {
                        dismissLoading();
                    }
                }
            }
        });
    }


    /**
     * Returns the view's bounds in screen coordinates, comparable with MotionEvent raw X and Y.
     */
    public RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1]
                + view.getHeight());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the title, status bar and portrait controls and hides the landscape menu
        // and back button; landscape does the reverse.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setStatusBarTextColor(true);
            isPortrait = true;
            //竖屏
            animationDismissView(landscapeMenuView);
            animationDismissView(landscapeBack);
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(portraitMenuView);
            animationShowView(portraitBottomView);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            //横屏
            animationDismissView(portraitBottomView);
            animationDismissView(portraitMenuView);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationShowView(landscapeMenuView);
            animationShowView(landscapeBack);
        }
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // Delayed 300 ms so that the new layout has a width before setAreaViewHeight compares
            // it with the screen, then every cell is rebound to the new size.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAreaViewHeight();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }, 300L);
        }
    }

    /**
     * Replaces the single character at index with strRep. Example: replace("0011", "0", 2) gives
     * "00" + "0" + "1" = "0001". The index must be within the string.
     */
    private String replace(String str, String strRep, int index) {
        String before = str.substring(0, index);
        String after = str.substring(index + 1);
        return before + strRep + after;
    }

    private void setAreaViewHeight() {
        if (recyclerView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        DisplayMetrics screenMetrics = getResources().getDisplayMetrics();
        // A grid no wider than the short screen side is treated as portrait and gets two thirds of
        // the screen width as its height (1080 px gives 720); otherwise it gets the full short
        // side.
        if (recyclerView.getWidth() <= Math.min(screenMetrics.widthPixels, screenMetrics.heightPixels)) {
            layoutParams.height = screenMetrics.widthPixels * 2 / 3;
        } else {
            layoutParams.height = Math.min(screenMetrics.widthPixels, screenMetrics.heightPixels);
        }
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Set by onPause so that onResume restarts the orientation helper only after a stop, not on
     * the first resume that follows onCreate's start.
     */
    private boolean isOrientationStopped = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isOrientationStopped) {
            isOrientationStopped = false;
            ScreenOrientationUtil.getInstance().start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOrientationUtil.getInstance().stop();
        isOrientationStopped = true;
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back returns to portrait instead of leaving the screen.
        if (isPortrait) {
            super.onBackPressed();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
