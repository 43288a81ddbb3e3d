/*
 * Lets a smart alarm's rectangular area be edited over the live picture and saved to the device.
 * initView wires the save button and the AreaView, then starts the view model. showContent reads
 * the option's JSON, takes the device's scale, and turns the first area item into a rectangle in
 * fractions of the picture. toSaveData goes the other way, multiplying by scale and rounding. The
 * AreaBean's null-data flag is shared by the menu buttons, loading and saving: while it is set,
 * the area is saved as all zeros. Orientation changes decide whether the title is shown and what
 * the back key does.
 */
package com.taltator.ibpct.page.device.config;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.view.AreaView;
import com.fenlenia.lsplat.work.data.model.DeviceEventAreaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the smart alarms' area pages: the alarm's rectangle drawn over the live view. The edit
 * button lets its corners be dragged, clean removes it, all covers the whole picture, full screen
 * turns the page to landscape, and the title's save sends it under getAreaOptions() as
 * {"area":[{"x1","y1","x2","y2"}]} in hundredths of the picture (or the device's "scale").
 * Subclasses bind their own views in initView() and then call super.initView(). A page that draws
 * its own area turns the menu off (shouldShowAreaMenu) and adds its data in toSaveData().
 */
public abstract class BaseSmartAlarmAreaActivity extends BaseDeviceConfigActivity {

    /**
     * Null when the layout has no area_view or the subclass turns the menu off. This class's
     * toSaveData and showContent then do nothing.
     */
    private AreaView areaView;
    /**
     * Coordinate units per full picture width or height. It is 100 until a reply carries "scale",
     * and that value is then kept for later saves. With 100, a corner at 0.25 is saved as 25.
     */
    private int scale = 100;
    /**
     * Starts as portrait and is updated only in onConfigurationChanged. onBackPressed reads it.
     */
    private boolean isPortrait = true;

    /**
     * The option that reads and writes this alarm's area.
     */
    public abstract int getAreaOptions();

    /**
     * The subclass must have set its content view before calling this, since every view here is
     * found by id.
     */
    public void initView() {
        hsMediaPlayerView = findViewById(R.id.playView);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSaveData();
            }
        });
        areaView = findViewById(R.id.area_view);
        // Hiding the view and dropping the reference when the menu is off keeps initAreaMenu,
        // toSaveData and showContent away from it.
        if (areaView != null && !shouldShowAreaMenu()) {
            areaView.setVisibility(View.GONE);
            areaView = null;
        }
        if (areaView != null) {
            initAreaMenu();
        }
        // Called after areaView is settled, since showContent depends on it.
        initViewModel();
    }

    /**
     * The view starts disabled with an empty, null-data rectangle of four zero points, so nothing
     * can be dragged until edit is pressed.
     */
    private void initAreaMenu() {
        areaView.setNeedGridLine(true);
        areaView.setGridColor(Color.WHITE);
        areaView.setShouldChangeSync(true);
        areaView.setEnabled(false);
        AreaView.AreaBean areaBean = new AreaView.AreaBean();
        areaBean.setAreaBorderColor(Color.parseColor("#F8CD3A"));
        areaBean.setAreaFillColor(Color.parseColor("#4DF8CD3A"));
        areaBean.setAreaPoints(rectangle(0, 0, 0, 0));
        areaBean.setNullData(true);
        areaView.setAreaBean(areaBean);
        findViewById(R.id.edit_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AreaView.AreaBean bean = areaView.getAreaBean();
                // Edit on an empty area seeds a square over the middle half, 0.25 to 0.75 on both
                // axes, so there are corners to drag. An existing area is kept as it is.
                if (bean.isNullData()) {
                    bean.setAreaPoints(rectangle(0.25f, 0.25f, 0.75f, 0.75f));
                    bean.setNullData(false);
                }
                areaView.setEnabled(true);
                areaView.invalidate();
            }
        });
        findViewById(R.id.edit_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clean leaves the view's enabled state alone. The zero rectangle plus the
                // null-data flag make the next save send all four coordinates as 0.
                areaView.getAreaBean().setAreaPoints(rectangle(0, 0, 0, 0));
                areaView.getAreaBean().setNullData(true);
                areaView.invalidate();
            }
        });
        findViewById(R.id.edit_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All spans 0 to 1 on both axes. With scale 100 it saves as x1=0, y1=0, x2=100,
                // y2=100.
                areaView.getAreaBean().setAreaPoints(rectangle(0, 0, 1, 1));
                areaView.getAreaBean().setNullData(false);
                areaView.invalidate();
            }
        });
        findViewById(R.id.photo_fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only requests landscape. The title is hidden in onConfigurationChanged once the
                // change arrives.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    /**
     * Whether this page edits its area with the shared menu (edit, clean, all, full screen).
     */
    public boolean shouldShowAreaMenu() {
        return true;
    }

    /**
     * Gives the area views over the picture the player's height, once both are laid out.
     */
    public void setAreaViewHeight() {
        // Returns while the player has no height yet, so a caller must try again after layout.
        if (hsMediaPlayerView == null || hsMediaPlayerView.getHeight() <= 0) {
            return;
        }
        // Each of the two overlay views is optional. area_view_px is sized too, for pages that
        // draw on it.
        for (int id : new int[]{R.id.area_view, R.id.area_view_px}) {
            View view = findViewById(id);
            if (view != null && view.getLayoutParams() != null) {
                view.getLayoutParams().height = hsMediaPlayerView.getHeight();
                view.requestLayout();
            }
        }
    }

    /**
     * The corners run start, down the start edge, across to the end, and back up. That makes
     * points[0] and points[2] opposite corners, which toSaveData relies on.
     */
    private static AreaView.AreaPoint[] rectangle(float startX, float startY, float endX, float endY) {
        return new AreaView.AreaPoint[]{new AreaView.AreaPoint(startX, startY), new AreaView.AreaPoint(startX, endY),
                new AreaView.AreaPoint(endX, endY), new AreaView.AreaPoint(endX, startY)};
    }

    /**
     * The title's save: sends the area drawn with the menu.
     */
    public void toSaveData() {
        // Nothing is sent without a config or a menu-managed area, for example when
        // shouldShowAreaMenu returned false.
        if (deviceConfig == null || areaView == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            AreaView.AreaBean bean = areaView.getAreaBean();
            AreaView.AreaPoint[] points = bean.getAreaPoints();
            JSONObject item = new JSONObject();
            // Taking the min and max of the two opposite corners puts (x1,y1) at the top-left
            // whichever way the corners were dragged. For example, points[0]=(0.7,0.2) and
            // points[2]=(0.3,0.6) with scale 100 give x1=30, y1=20, x2=70, y2=60.
            item.put("x1", bean.isNullData() ? 0 : Math.round(Math.min(points[0].getX(), points[2].getX()) * scale));
            item.put("y1", bean.isNullData() ? 0 : Math.round(Math.min(points[0].getY(), points[2].getY()) * scale));
            item.put("x2", bean.isNullData() ? 0 : Math.round(Math.max(points[0].getX(), points[2].getX()) * scale));
            item.put("y2", bean.isNullData() ? 0 : Math.round(Math.max(points[0].getY(), points[2].getY()) * scale));
            array.put(item);
            JSONObject json = new JSONObject();
            json.put("area", array);
            showLoading();
            // isWaitSettingBack marks the coming reply as this page's own. Disabling the view
            // stops dragging after a save, so edit must be pressed again.
            isWaitSettingBack = true;
            areaView.setEnabled(false);
            deviceConfig.setting(getAreaOptions(), json.toString());
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void showContent() {
        if (deviceConfig == null || areaView == null) {
            return;
        }
        // The option's whole value is read with an empty sub-key.
        String data = deviceConfig.querySubAttr(getAreaOptions(), "");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // A scale from the device replaces the current one and is used by later saves. Without
            // it the last scale stays.
            if (json.has("scale")) {
                scale = json.optInt("scale");
            }
            JSONArray array = json.optJSONArray("area");
            // Only the first item of "area" is used.
            DeviceEventAreaItem item = array == null ? null : DeviceEventAreaItem.parse(array.optJSONObject(0));
            AreaView.AreaBean bean = areaView.getAreaBean();
            // A missing item, or one whose corners coincide, counts as no area, and the points are
            // left as they were. All-zero coordinates, as clean saves them, take this path.
            if (item == null || (item.getX1() == item.getX2() && item.getY1() == item.getY2())) {
                bean.setNullData(true);
            } else {
                // Device units become fractions. With scale 1000, x1=250 gives 0.25.
                bean.setAreaPoints(rectangle(item.getX1() / (float) scale, item.getY1() / (float) scale,
                        item.getX2() / (float) scale, item.getY2() / (float) scale));
                bean.setNullData(false);
            }
            areaView.invalidate();
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, counts as portrait.
        isPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (isPortrait) {
            animationShowView(getCustomTitleView());
        } else {
            animationDismissView(getCustomTitleView());
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the page.
        if (!isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }
}
