/*
 * Shows a live video view of one device under a grid of motion-detection cells, lets the user turn
 * cells on or off by dragging rectangles, and writes the grid back to the device configuration.
 * onCreate wires the views and view models. The first device-list emission finds the device by its
 * mark, starts playback and, 500 ms later, calls setAreaData, which reads the grid size and the
 * per-row cell strings into areaList. During a drag the touch listener marks preview states on
 * cells and commits area values on release. Save overlays areaList onto freshly read row strings
 * and sends them, and orientation changes swap the menus and resize the grid.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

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

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.lsbtvapp.utils.StringUtils;
import com.taltator.ibpct.view.DispatchTouchEventRecyclerView;
import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionDetectionAreaActivity extends HsBaseActivity {

    /**
     * Values a cell's area can hold; onBindViewHolder paints AREA_CHOSEN with the choose colour
     * and AREA_NOT_SELECT as transparent.
     */
    private final static int AREA_NOT_SELECT = 0;
    private final static int AREA_CHOSEN = 1;
    /**
     * Grid size, static and so shared by every instance; setAreaData overwrites it from the
     * device, and the layout span, cell sizing and the save's character index all read it.
     */
    private static int ROW_NUM = 18;
    private static int COLUMN_NUM = 22;

    private View landscapeMenuView;
    private View portraitMenuView;
    private View portraitBottomView;
    private ImageView landscapeBack;
    private HsMediaPlayerView hsMediaPlayerView;
    private DispatchTouchEventRecyclerView recyclerView;


    public static void start(Context context) {
        Intent intent = new Intent(context, MotionDetectionAreaActivity.class);
        context.startActivity(intent);
    }


    private DeviceListViewModel deviceListViewModel;
    private DeviceConfigViewModel deviceConfigViewModel;

    /**
     * One AreaBean per cell in adapter order, row by row, with 1-based rows (getH) and 1-based
     * columns (getL) counted from the end of each row string; it is only changed on the UI thread.
     */
    private final List<AreaBean> areaList = new ArrayList<>();
    private String deviceMark = "";
    private IDeviceConfig deviceConfig = null;
    private boolean isPortrait = true;

    /**
     * Set just before a save is sent, so the setting observer reacts only to the result of a save
     * made here and ignores other setting results.
     */
    private boolean isWaitSettingBack = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_motion_detection_area);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    try {
                        // Re-reads the current row strings instead of building new ones, so each
                        // row keeps its length and only the characters of cells in areaList are
                        // replaced.
                        String binStr = deviceConfig.querySubAttr(-2147483582, "1");
                        JSONArray jsonArray = new JSONArray(binStr);

                        List<String> binList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            binList.add(jsonArray.optString(i));
                        }

                        for (AreaBean areaBean : areaList) {
                            // Columns are counted from the string's end, so the character index is
                            // COLUMN_NUM - L: with 22 columns, L = 1 writes index 21 and L = 22
                            // writes index 0. A row shorter than COLUMN_NUM makes replace throw,
                            // and the catch below then skips the whole save.
                            String binString = replace(binList.get(areaBean.getH() - 1),
                                    String.valueOf(areaBean.getArea()), COLUMN_NUM - areaBean.getL());
                            binList.set(areaBean.getH() - 1, binString);
                        }

                        JSONArray array = new JSONArray();
                        for (int i=0; i<binList.size(); i++) {
                            // Each row string is converted by StringUtils.BinToTen1 before it goes
                            // into the array that is sent.
                            array.put(StringUtils.BinToTen1(binList.get(i)));
                        }

                        // The loading shown here is dismissed by the setting observer in
                        // initViewModel when the result arrives.
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483582, array.toString());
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
        // Posted so the height is computed after the first layout pass, when
        // recyclerView.getWidth() is known.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setAreaViewHeight();
            }
        });
        findViewById(R.id.clean_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeData(false);
            }
        });
        findViewById(R.id.all_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeData(true);
            }
        });

        findViewById(R.id.clean_area_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeData(false);
            }
        });
        findViewById(R.id.all_area_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeData(true);
            }
        });
        findViewById(R.id.full_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only requests landscape; the menus are swapped and the grid resized in
                // onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        recyclerView.setListener(onDispatchTouchListener);
        // initViewModel copies deviceMark and deviceConfig out of the config view model, and
        // without either the screen has nothing to edit, so it closes at once.
        initViewModel();
        if (TextUtils.isEmpty(deviceMark) || deviceConfig == null) {
            finish();
            return;
        }
        // Started here for the first resume; onPause stops it and onResume restarts it through
        // isOrientationStopped.
        ScreenOrientationUtil.getInstance().start(this);
        findViewById(R.id.landscape_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Sets every cell and redraws, on the UI thread, where areaList is also replaced by the loader.
     * Drag previews are left untouched.
     */
    public void changeData(final boolean isAllChoose) {
        for (AreaBean areaBean : areaList) {
            areaBean.setArea(isAllChoose ? AREA_CHOSEN : AREA_NOT_SELECT);
        }
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Reads the grid size, builds the grid, then reads the cells off the UI thread and puts them in
     * areaList on it.
     */
    private void setAreaData() {
        if (deviceConfig == null) {
            return;
        }
        // Sub-attribute "0" is read as a JSON object with "row" and "column"; if it does not
        // parse, the previous static sizes stay in use.
        String jsonStr = deviceConfig.querySubAttr(-2147483582, "0");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            ROW_NUM = jsonObject.optInt("row");
            COLUMN_NUM = jsonObject.optInt("column");
        } catch (JSONException e) {
        }
        // The span count equals COLUMN_NUM, so each grid row holds exactly one device row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, COLUMN_NUM);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new AlarmAreaGridAdapter());
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setAreaViewHeight();
            }
        });
        // The cell query runs off the UI thread; the parsed cells are handed back through
        // runOnUiThread so areaList is only replaced on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String binStr = deviceConfig.querySubAttr(-2147483582, "1");
                try {

                    JSONArray jsonArray = new JSONArray(binStr);
                    final List<AreaBean> loadedList = new ArrayList<>();

                    // i is the 1-based row and j the 1-based column counted from the string's end,
                    // so charAt(length - j) reads right to left. For "0011", j = 1 reads index 3
                    // ('1') and j = 4 reads index 0 ('0'), so the first grid column shows the last
                    // character.
                    for (int i = 1; i <= jsonArray.length(); i++) {
                        String binString = jsonArray.optString(i - 1);
                        for (int j = 1; j <= binString.length(); j++) {
                            AreaBean areaBean = new AreaBean();
                            // A character that is not a digit throws here. The catch below then
                            // drops the whole load, and areaList keeps its previous cells.
                            areaBean.setArea(Integer.parseInt(String.valueOf(binString.charAt(binString.length() - j))));
                            areaBean.setH(i);
                            areaBean.setL(j);
                            loadedList.add(areaBean);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            areaList.clear();
                            areaList.addAll(loadedList);
                            // areaList is replaced first, so the data is current even when there
                            // is no view to refresh.
                            if(recyclerView==null)return;
                            if (recyclerView.getAdapter() != null) {
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Reads the mark and config before attaching observers, because onCreate checks both right
     * after this returns.
     */
    private void initViewModel() {
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get((DeviceConfigViewModel.class));

        deviceMark = deviceConfigViewModel.getDeviceMark();
        deviceConfig = deviceConfigViewModel.getDeviceConfig();

        // Each device-list observer has its own flag and acts only on its first emission, so
        // initDate can run once for each of the two lists.
        deviceListViewModel.getBtvDeviceListLiveData().observe(MotionDetectionAreaActivity.this, new Observer<List<DeviceItem>>() {
            boolean isFirstRequest = true;

            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });

        deviceListViewModel.getIotDeviceListLiveData().observe(MotionDetectionAreaActivity.this, new Observer<List<DeviceItem>>() {
            boolean isFirstRequest = true;

            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItems);
                }
            }
        });

        deviceConfigViewModel.getConfigInfoLiveData().observe(MotionDetectionAreaActivity.this, new Observer<String>() {
            @Override
            public void onChanged(String str) {
                // Config info ends any loading, including the one shown before refresh(); a
                // non-empty string is parsed into deviceConfig so later reads see the new values.
                dismissLoading();
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                if (deviceConfig != null) {
                    deviceConfig.parse(str);
                }
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(MotionDetectionAreaActivity.this,
                new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer state) {
                        dismissLoading();
                        if (state == null) {
                            return;
                        }
                        if (!isWaitSettingBack) {
                            return;
                        }
                        isWaitSettingBack = false;
                        // A refresh is started only when bits 1 and 4 are both set and a config
                        // exists. For example, state 5 shows loading and refreshes, and the
                        // config-info observer later dismisses it, while state 1 or state 4 just
                        // dismisses.
                        if ((state & 1) > 0) {
                            if (deviceConfig != null && (state & 4) > 0) {
                                showLoading();
                                deviceConfig.refresh();
                            } else {
                                dismissLoading();
                            }
                        } else {
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * Searches the top-level items first, then each item's children, for the entry whose
     * deviceTagMark equals deviceMark; the first match wins and nothing happens when none matches.
     */
    private void initDate(List<DeviceItem> deviceItems) {
        if (deviceItems == null) {
            return;
        }
        boolean isFindDevice = false;
        DeviceItem findResult = null;
        for (DeviceItem deviceItem : deviceItems) {
            if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                isFindDevice = true;
                findResult = deviceItem;
                break;
            }
            if (deviceItem.getChildList() != null) {
                for (DeviceItem childItem : deviceItem.getChildList()) {
                    if (TextUtils.equals(deviceMark, childItem.deviceTagMark())) {
                        isFindDevice = true;
                        findResult = childItem;
                        break;
                    }
                }
            }
            if (isFindDevice) {
                break;
            }
        }
        if (!isFindDevice || findResult == null) {
            return;
        }

        List<DeviceIml> deviceList = new ArrayList<>();
        // The found device is wrapped as the only entry of the play list given to the player view.
        deviceList.add(new DeviceIml(findResult, 1));
        PlayListItem playListItem = hsMediaPlayerView.setResource(deviceList, 1);
        hsMediaPlayerView.setResource(playListItem, 1, false);

        // 延迟获取区域配置信息
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The area query starts only after playback has been set up.
                setAreaData();
            }
        }, 500);

    }


    /**
     * State of one grid cell: area is the committed value and defaults to 1 (chosen) until setArea
     * is called, while ischooseing is a drag preview that overrides area while drawing.
     */
    class AreaBean {
        /**
         * -1 means no preview. The preview is painted inverted: 0 draws the choose colour and 1
         * draws transparent, which is why the drag code writes AREA_NOT_SELECT to preview a
         * selection.
         */
        int ischooseing = -1;
        int area = 1;
        int rowIndex;
        int columnIndex;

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
            return rowIndex;
        }

        public void setH(int h) {
            this.rowIndex = h;
        }

        public int getL() {
            return columnIndex;
        }

        public void setL(int l) {
            this.columnIndex = l;
        }
    }


    /**
     * Sizes each cell from the shorter screen side when the holder is created. For a shorter side
     * of 1080 with 22 columns and 18 rows, the width is 49 px and the height is 720 / 18 = 40 px
     * in portrait or 1080 / 18 = 60 px in landscape, less 1 dp in both cases.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView imgName;
        LinearLayout linearLayout;

        public ViewHolder(View view) {
            super(view);
            imgName = view.findViewById(R.id.alpha_image);
            linearLayout = (LinearLayout) view.findViewById(R.id.parent);

            ViewGroup.LayoutParams layoutParams = imgName.getLayoutParams();

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int baseWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
            int baseRealHeight = Math.min(metrics.widthPixels, metrics.heightPixels);

            layoutParams.width = baseWidth / COLUMN_NUM;
            layoutParams.height = (isPortrait ? (baseWidth * 2 / 3) : baseRealHeight) / ROW_NUM - SizeUtil.dp2px(1.0f, view.getContext());

            linearLayout.setLayoutParams(layoutParams);
        }

    }


    /**
     * Binds cells from areaList; a preview state, when set, takes precedence over the committed
     * area.
     */
    class AlarmAreaGridAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(MotionDetectionAreaActivity.this).inflate(R.layout.item_area_aleam, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int position) {

            if (areaList.get(position).getIschooseing() != -1) {
                if (areaList.get(position).getIschooseing() == 1) {
                    vh.imgName.setBackgroundResource(R.color.transparent);
                } else if (areaList.get(position).getIschooseing() == 0) {
                    vh.imgName.setBackgroundResource(R.color.area_choose);
                }
            } else {
                if (areaList.get(position).getArea() == AREA_NOT_SELECT) {
                    vh.imgName.setBackgroundResource(R.color.transparent);
                } else if (AREA_CHOSEN == areaList.get(position).getArea()) {
                    vh.imgName.setBackgroundResource(R.color.area_choose);
                }
            }
            // The position tag is how the touch listener maps a touched child back to its areaList
            // index.
            vh.linearLayout.setTag(position);
        }

        @Override
        public int getItemCount() {
            return areaList.size();
        }
    }

    /**
     * Turns a drag into a rectangle between the cell under ACTION_DOWN (startL/startH) and the
     * cell under the finger. The fields persist across gestures. move is 1 when the gesture
     * selects, -1 when it clears, and 0 between gestures.
     */
    private DispatchTouchEventRecyclerView.OnDispatchTouchListener onDispatchTouchListener = new DispatchTouchEventRecyclerView.OnDispatchTouchListener() {
        int move = 0;
        int startL = -1;
        int startH = -1;

        int endL = -1;
        int endH = -1;

        boolean replaceH = false;
        boolean replaceL = false;

        @Override
        public void onDispatchTouch(MotionEvent params) {

            switch (params.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    View childView = recyclerView.findChildViewUnder(params.getX(), params.getY());
                    Integer index;
                    if (childView != null && !areaList.contains(childView.getTag())) {

                        index = (Integer) childView.getTag();
                        AreaBean areaBean = areaList.get(index);
                        startL = areaBean.getL();
                        startH = areaBean.getH();
                        // After an UP or CANCEL, move is 0, so the start cell decides: an
                        // unselected cell starts a selecting gesture and a chosen cell a clearing
                        // one. A move that is already non-zero is never flipped here.
                        if (move >= 0 && areaList.get(index).getArea() == AREA_NOT_SELECT) {
                            move = 1;
                        } else if (move <= 0 && areaList.get(index).getArea() == AREA_CHOSEN) {
                            move = -1;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float x = params.getRawX();
                    float y = params.getRawY();
                    // Raw screen coordinates are compared with the grid's screen rectangle.
                    // Leaving the grid clears every preview and redraws, and nothing is painted
                    // until the finger comes back inside.
                    if (!calcViewScreenLocation(recyclerView).contains(x, y)) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                for (AreaBean areaBean : areaList) {
                                    if (areaBean.getIschooseing() == -1) continue;
                                    areaBean.setIschooseing(-1);
                                }
                                if (recyclerView.getAdapter() != null) {
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                        });
                        return;
                    }
                    View childView = recyclerView.findChildViewUnder(params.getX(), params.getY());
                    if (childView != null && !areaList.contains(childView.getTag())) {
                        int index = (Integer) childView.getTag();
                        AreaBean areaBean = areaList.get(index);

                        endL = areaBean.getL();
                        endH = areaBean.getH();

                        // The corners are swapped so the loop below tests an ordered range, and
                        // replaceH records the swap so the anchor can be restored. With the anchor
                        // at row 5 and the finger at row 2, rows 2..5 are painted and startH is
                        // then set back to 5.
                        if (startH > endH) {
                            int cache = startH;
                            startH = endH;
                            endH = cache;
                            replaceH = true;
                        }

                        if (startL > endL) {
                            int cache = startL;
                            startL = endL;
                            endL = cache;
                            replaceL = true;
                        }

                        // Only previews are written during MOVE; the committed area changes on
                        // release.
                        for (AreaBean cell : areaList) {
                            if (cell.getH() >= startH && cell.getH() <= endH) {
                                if (cell.getL() >= startL && cell.getL() <= endL) {
                                    if (move == 1) {
                                        cell.setIschooseing(AREA_NOT_SELECT);
                                    } else if (move == -1) {
                                        cell.setIschooseing(AREA_CHOSEN);
                                    }
                                }
                            }
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();

                        if (replaceH) {
                            startH = endH;
                            replaceH = false;
                        }
                        if (replaceL) {
                            startL = endL;
                            replaceL = false;
                        }

                        // Previews are reset in a posted runnable without a redraw, so the next
                        // MOVE paints its rectangle from scratch instead of adding to earlier
                        // ones.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                for (AreaBean areaBean : areaList) {
                                    if (areaBean.getIschooseing() == -1) continue;
                                    areaBean.setIschooseing(-1);
                                }
                            }
                        });
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Release repeats the corner ordering but commits: a selecting gesture sets
                    // the rectangle to AREA_CHOSEN and a clearing one to AREA_NOT_SELECT. The
                    // anchor is not restored, since the gesture ends here.
                    View childView = recyclerView.findChildViewUnder(params.getX(), params.getY());
                    if (childView != null && !areaList.contains(childView.getTag())) {
                        int index = (Integer) childView.getTag();
                        AreaBean areaBean = areaList.get(index);
                        endL = areaBean.getL();
                        endH = areaBean.getH();
                        if (startH > endH) {
                            int cache = startH;
                            startH = endH;
                            endH = cache;
                        }

                        if (startL > endL) {
                            int cache = startL;
                            startL = endL;
                            endL = cache;
                        }

                        for (AreaBean cell : areaList) {
                            if (cell.getH() >= startH && cell.getH() <= endH) {
                                if (cell.getL() >= startL && cell.getL() <= endL) {
                                    if (move == 1) {

                                        cell.setArea(AREA_CHOSEN);
                                    } else if (move == -1) {
                                        cell.setArea(AREA_NOT_SELECT);
                                    }
                                }
                            }
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    // Reset even when the finger is released outside any cell, so the next
                    // ACTION_DOWN picks its direction from its own start cell.
                    move = 0;
                    break;
                }
            }
        }
    };


    /**
     * Returns the view's bounds in screen coordinates, which are the same space as getRawX/getRawY
     * used in ACTION_MOVE.
     */
    public RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isPortrait is read by ViewHolder sizing and by onBackPressed, so it must change together
        // with the visible menus.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setStatusBarTextColor(true);
            isPortrait = true;
            animationDismissView(landscapeMenuView);
            animationDismissView(landscapeBack);

            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(portraitMenuView);
            animationShowView(portraitBottomView);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            animationDismissView(portraitBottomView);
            animationDismissView(portraitMenuView);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());

            animationShowView(landscapeMenuView);
            animationShowView(landscapeBack);
        }
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // Waits 300 ms so the grid has its new width before setAreaViewHeight measures it,
            // then rebinds the cells.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAreaViewHeight();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }, 300);
        }
    }

    /**
     * Replaces the single character at index sequenceNum: replace("0101", "1", 2) gives "01" + "1"
     * + "1" = "0111". An index outside 0..length-1 throws from substring.
     */
    private String replace(String str, String updata, int sequenceNum) {
        return str.substring(0, sequenceNum) + updata + str.substring(sequenceNum + 1);
    }




    /**
     * Treats a grid no wider than the shorter screen side as portrait. On a 1080 x 2340 screen in
     * portrait the width is 1080, so the height is 1080 * 2 / 3 = 720; in landscape the width is
     * 2340, so the height is the shorter side, 1080.
     */
    private void setAreaViewHeight() {
        if (recyclerView == null) {
            return;
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        DisplayMetrics realMetrics = getResources().getDisplayMetrics();
        if (recyclerView.getWidth() <= Math.min(realMetrics.widthPixels, realMetrics.heightPixels)) {
            // 竖屏
            params.height = realMetrics.widthPixels * 2 / 3;
        } else {
            params.height = Math.min(realMetrics.widthPixels, realMetrics.heightPixels);
        }
        recyclerView.setLayoutParams(params);
    }

    /**
     * Set in onPause so that onResume restarts the orientation utility only after it was stopped;
     * the first resume needs no restart because onCreate already started it.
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
        // In landscape, back returns to portrait instead of leaving the screen.
        if (isPortrait) {
            super.onBackPressed();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
