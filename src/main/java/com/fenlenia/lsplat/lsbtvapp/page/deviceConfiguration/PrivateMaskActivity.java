/*
 * Lets the user draw up to three rectangular privacy-mask areas over a device's video view, loads
 * any saved areas from the device configuration, and sends edited areas back. Rectangles live in
 * an AreaView as corner coordinates in the 0–1 range of the view's size. showContent divides
 * stored integers by scale to get them, and the save button multiplies them back by scale. Touches
 * on the play area fill the first empty slot, delete buttons empty one slot or all of them, and
 * drawPolygon is the shared path that writes corners into a slot and marks it filled or empty.
 * Orientation changes swap the portrait and landscape control sets and recompute the area view
 * height.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.lsbtvapp.view.AreaView;
import com.fenlenia.lsplat.lsbtvapp.view.MyTouchFrameLayout;
import com.fenlenia.lsplat.work.data.model.DeviceEventAreaItem;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMaskActivity extends BaseDeviceConfigActivity{

    private AreaView areaView;
    /**
     * Multiplier between stored integer coordinates and AreaView's 0–1 ones. It starts at 100 and
     * is replaced by the "scale" value from loaded data, so with 100 a fraction of 0.25 is saved
     * as 25.
     */
    private int scale = 100;
    private View landscapeBackView;
    private View landscapeMenuView;
    private View portraitMenuView;
    private View portraitBottomView;
    private MyTouchFrameLayout playAreaView;
    /**
     * Updated in onConfigurationChanged so that a back press can rotate to portrait before it
     * leaves the screen.
     */
    private boolean isPortrait = true;
    private final List<AreaView.AreaBean> areaBeanList = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, PrivateMaskActivity.class);
        context.startActivity(intent);
    }


    /**
     * Option id used by both the setting call on save and the query calls in showContent, so reads
     * and writes address the same configuration entry.
     */
    public int configOptionData() {
        return 1073741833;
    }

    /**
     * Caps the number of mask slots created in onCreate. When it is 1, showContent hides the
     * controls for the second and third slots and the clear-all buttons.
     */
    public int maxAreaViewSize() {return 3;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_private_mask);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));

        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing can be sent until the device configuration object is available.
                if (deviceConfig == null) {
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                try {
                    JSONObject json = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // Every slot in the list is written, filled or not. Only corners 0 and 2 are
                    // sent because drawPolygon's callers store them as the diagonal of the
                    // rectangle. For corner 0 at (0.25, 0.4) with scale 100, this gives x1 25 and
                    // y1 40.
                    for (AreaView.AreaBean areaBean : areaView.getAreaBeanList()) {
                        JSONObject jsonObject = new JSONObject();
                        AreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();
                        jsonObject.put("x1", Math.round(areaPoints[0].getX() * scale));
                        jsonObject.put("y1", Math.round(areaPoints[0].getY() * scale));
                        jsonObject.put("x2", Math.round(areaPoints[2].getX() * scale));
                        jsonObject.put("y2", Math.round(areaPoints[2].getY() * scale));
                        jsonArray.put(jsonObject);
                    }
                    // The view size is sent in the same request as the area list.
                    json.put("viewWidth", areaView.getViewWidth());
                    json.put("viewHeight", areaView.getViewHeight());
                    json.put("area", jsonArray);
                    json.put("save", true);

                    deviceConfig.setting(configOptionData(), json.toString());
                } catch (JSONException e) {
                }
            }
        });


        playAreaView = findViewById(R.id.play_area);
        // A gesture works like this: down chooses a slot, then each move and the final up redraw
        // that slot's rectangle from the down point to the current point, and up ends the gesture.
        playAreaView.setListener(new View.OnTouchListener() {
            private float touchX = 0;
            private float touchY = 0;
            // Index of the slot being drawn. It is -1 when no gesture is active or when every slot
            // is already filled.
            private int position = -1;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();
                    // Picks the first slot still flagged empty. If all slots are filled, the down
                    // is not consumed and no drawing follows.
                    for (int i = 0; i < areaView.getAreaBeanList().size(); i++) {
                        if (areaView.getAreaBeanList().get(i).isNullData()) {
                            position = i;
                            break;
                        }
                    }
                    return position >= 0;
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                    // Moves belonging to a gesture that found no free slot are ignored.
                    if (position < 0) {
                        return false;
                    }
                    float viewX = event.getX();
                    float viewY = event.getY();
                    // Keep the rectangle at least 1/30 of the view in each direction
                    float viewHeight = view.getHeight()/30f;
                    // For a 600 px tall view the minimum is 20 px, so a down at y=100 followed by
                    // a move to y=110 is pushed out to y=120.
                    if (Math.abs(touchY - viewY) < viewHeight) {
                        if (touchY>viewY){
                            viewY=touchY-viewHeight;
                        }else {
                            viewY= touchY+viewHeight;
                        }

                    }
                    float viewWidth = view.getWidth()/30f;
                    if (Math.abs(touchX - viewX) < viewWidth) {
                        if (touchX>viewX){
                            viewX=touchX-viewWidth;
                        }else {
                            viewX= touchX+viewWidth;
                        }
                    }

                    // Dividing by the view size makes the corners fractions that do not depend on
                    // screen size: a touch at x=300 on a 900 px wide view gives 0.333. The
                    // rectangle can be dragged in any direction, so start may be greater than end.
                    float startX = touchX / view.getWidth();
                    float endX = viewX / view.getWidth();
                    float startY = touchY / view.getHeight();
                    float endY = viewY / view.getHeight();
                    // Corner order is 0 = start/start, 1 = start x with end y, 2 = end/end, 3 =
                    // end x with start y. Saving relies on 0 and 2 being diagonal.
                    float[][] points = new float[4][2];
                    points[0][0] = startX;
                    points[0][1] = startY;
                    points[1][0] = startX;
                    points[1][1] = endY;
                    points[2][0] = endX;
                    points[2][1] = endY;
                    points[3][0] = endX;
                    points[3][1] = startY;
                    drawPolygon(points,position);
                    // The state is reset after lift so that the next down searches for a free slot
                    // again.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchX = 0;
                        touchY = 0;
                        position = -1;
                    }
                    return true;
                }
                // Other actions are consumed only while a slot is being drawn.
                return position >= 0;
            }
        });

        landscapeBackView = findViewById(R.id.landscape_back);
        // These two buttons only request an orientation. Showing and hiding views is done in
        // onConfigurationChanged when the rotation arrives.
        landscapeBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        findViewById(R.id.full_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        landscapeMenuView = findViewById(R.id.landscape_menu);
        portraitMenuView = findViewById(R.id.portrait_menu);
        portraitBottomView = findViewById(R.id.bottom_demo);

        // Assigns the inherited player view field from this layout.
        hsMediaPlayerView = findViewById(R.id.playView);

        areaView = findViewById(R.id.area_view);
        setAreaViewHeight(areaView);

        areaView.setEnabled(false);
        String[] areaBorderColor = {"#F8CD3A","#36CBA7","#4987DE"};
        // Creates one slot per colour, capped by maxAreaViewSize. Slot i gets colour i and is
        // cleared by the delete buttons numbered i+1.
        for (int i = 0; i < 3; i++) {
            if(i < maxAreaViewSize())
            initAreaView(areaView, areaBorderColor[i]);
        }

        // Sizing is run again after layout, because setAreaViewHeight compares the view's measured
        // width, which is only known once the view has been laid out.
        areaView.post(new Runnable() {
            @Override
            public void run() {
                setAreaViewHeight(areaView);
            }
        });

        deleteView();

        initViewModel();
    }

    /**
     * One listener serves both the portrait and landscape versions of each button. The numbered
     * delete buttons clear slot 0, 1 or 2, and the clear buttons clear every slot. Clearing zeroes
     * the four corners and flags the slot empty, which makes it a candidate for the next
     * touch-down.
     */
    private void deleteView() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.delete1
                        || v.getId() == R.id.land_delete1) {
                    areaView.setTag(false);
                    float[] floatsX = new float[]{0,0,0,0};
                    float[] floatsY = new float[]{0,0,0,0};
                    AreaView.AreaPoint[] areaPoints = areaView.getAreaBeanList().get(0).getAreaPoints();
                    for (int i = 0; i < 4; i++) {
                        areaPoints[i] = new AreaView.AreaPoint(floatsX[i],floatsY[i]);
                    }
                    areaView.getAreaBeanList().get(0).setNullData(true);
                    areaView.invalidate();
                }
                else if (v.getId() == R.id.delete2
                         || v.getId() == R.id.land_delete2) {
                    areaView.setTag(false);
                    float[] floatsX = new float[]{0,0,0,0};
                    float[] floatsY = new float[]{0,0,0,0};
                    AreaView.AreaPoint[] areaPoints = areaView.getAreaBeanList().get(1).getAreaPoints();
                    for (int i = 0; i < 4; i++) {
                        areaPoints[i] = new AreaView.AreaPoint(floatsX[i],floatsY[i]);
                    }
                    areaView.getAreaBeanList().get(1).setNullData(true);
                    areaView.invalidate();
                }
                else if (v.getId() == R.id.delete3
                           || v.getId() == R.id.land_delete3) {
                    areaView.setTag(false);
                    float[] floatsX = new float[]{0,0,0,0};
                    float[] floatsY = new float[]{0,0,0,0};
                    AreaView.AreaPoint[] areaPoints = areaView.getAreaBeanList().get(2).getAreaPoints();
                    for (int i = 0; i < 4; i++) {
                        areaPoints[i] = new AreaView.AreaPoint(floatsX[i],floatsY[i]);
                    }
                    areaView.getAreaBeanList().get(2).setNullData(true);
                    areaView.invalidate();
                }
                else if (v.getId() == R.id.clean_area
                         || v.getId() == R.id.clean_area_landscape) {
                    // Applies the same reset as the single-slot buttons to every slot in the list.
                    for (AreaView.AreaBean areaBean : areaView.getAreaBeanList()){
                        AreaView.AreaPoint[] areaPoints = areaBean.getAreaPoints();
                        float[] floatsX = new float[]{0,0,0,0};
                        float[] floatsY = new float[]{0,0,0,0};
                        for (int i = 0; i < 4; i++) {
                            areaPoints[i] = new AreaView.AreaPoint(floatsX[i],floatsY[i]);
                        }
                        areaBean.setNullData(true);
                        areaView.invalidate();
                    }
                }
            }
        };
        findViewById(R.id.delete1).setOnClickListener(onClickListener);
        findViewById(R.id.land_delete1).setOnClickListener(onClickListener);

        findViewById(R.id.delete2).setOnClickListener(onClickListener);
        findViewById(R.id.land_delete2).setOnClickListener(onClickListener);

        findViewById(R.id.delete3).setOnClickListener(onClickListener);
        findViewById(R.id.land_delete3).setOnClickListener(onClickListener);

        findViewById(R.id.clean_area_landscape).setOnClickListener(onClickListener);
        findViewById(R.id.clean_area).setOnClickListener(onClickListener);
    }

    /**
     * Builds one empty mask slot with the given border colour and a shared fill colour, and hands
     * it to the view with setAreaBean. It applies the view-wide options (no corner points, white
     * grid, background tint) again on each call. onCreate calls it once per slot, and the rest of
     * the class addresses slots by list index.
     */
    private void initAreaView(AreaView areaView, String string){
        if(areaView == null){
            return;
        }
        areaView.setNeedDrawPoint(false);
        AreaView.AreaBean areaBean = new AreaView.AreaBean();
        areaBean.setAreaId(0);
        areaBean.setAreaName("");
        areaBean.setAreaBorderColor(Color.parseColor(string));
        areaBean.setAreaFillColor(Color.parseColor("#303030"));
        areaBean.setNullArea(false);
        AreaView.AreaPoint[] areaPoints = new AreaView.AreaPoint[4];
        float[] floatsX = new float[]{0,0,0,0};
        float[] floatsY = new float[]{0,0,0,0};
        for (int i = 0; i < areaPoints.length; i++) {
            areaPoints[i] = new AreaView.AreaPoint(floatsX[i] , floatsY[i]);
        }
        // The slot starts flagged empty so that the touch handler can claim it.
        areaBean.setNullData(true);
        areaBean.setAreaPoints(areaPoints);
        areaView.setAreaBean(areaBean);
        areaView.setNeedGridLine(true);
        areaView.setGridColor(Color.WHITE);
        areaView.setBgColor(Color.parseColor("#26fb5556"));
    }

    /**
     * Supplies the privacy-masking endpoint path to the base class hook.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/event/privacy-masking";
    }

    /**
     * Reads the stored mask entry, preferring queryAttr and falling back to querySubAttr when that
     * returns empty, then rebuilds slots from the entry's "area" list. Nothing is drawn when both
     * queries are empty.
     */
    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        String data = deviceConfig.queryAttr(configOptionData(), "");
        if (TextUtils.isEmpty(data)) {
            data = deviceConfig.querySubAttr(configOptionData(),"");
        }
        KLog.d("debug NvrDeviceLocalEventInfo PRIVACY_MASK data = %s", data);
        if (maxAreaViewSize() == 1){
            findViewById(R.id.delete2).setVisibility(View.GONE);
            findViewById(R.id.land_delete2).setVisibility(View.GONE);
            findViewById(R.id.delete3).setVisibility(View.GONE);
            findViewById(R.id.land_delete3).setVisibility(View.GONE);
            findViewById(R.id.clean_area_landscape).setVisibility(View.GONE);
            findViewById(R.id.clean_area).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                json.optBoolean("enable");
                // A device-reported maxSize of 1 hides the same controls as a maxAreaViewSize of
                // 1. A missing key gives 0 and changes nothing.
                int maxSize = json.optInt("maxSize");
                if (maxSize == 1){
                    findViewById(R.id.delete2).setVisibility(View.GONE);
                    findViewById(R.id.land_delete2).setVisibility(View.GONE);
                    findViewById(R.id.delete3).setVisibility(View.GONE);
                    findViewById(R.id.land_delete3).setVisibility(View.GONE);
                    findViewById(R.id.clean_area_landscape).setVisibility(View.GONE);
                    findViewById(R.id.clean_area).setVisibility(View.GONE);
                }
                // Read before the area loop because every corner below is divided by it. When the
                // key is absent, the current value is kept.
                if (json.has("scale")) {
                    scale = json.optInt("scale");
                }
                // Entry i fills slot i. Entries that DeviceEventAreaItem.parse turns into null are
                // skipped and leave their slot as it was.
                JSONArray array = json.optJSONArray("area");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        DeviceEventAreaItem item = DeviceEventAreaItem.parse(array.optJSONObject(i));
                        if (item == null) {
                            continue;
                        }
                        // Stored integers are divided by scale to get the fractions AreaView uses:
                        // with scale 100, x1=25 becomes 0.25.
                        float[][] points=new float[4][2];
                        int startX = item.getX1();
                        int endX = item.getX2();
                        int startY = item.getY1();
                        int endY = item.getY2();
                        // When either start value exceeds its end, both pairs are swapped
                        // together. For example, x1=80, y1=60, x2=20, y2=10 give start (20,10) and
                        // end (80,60).
                        if (startX > endX || startY > endY){
                            startX = item.getX2();
                            endX = item.getX1();
                            startY = item.getY2();
                            endY = item.getY1();
                        }
                        //左上角
                        points[0][0]=startX/(scale*1.0f);
                        points[0][1]=startY/(scale*1.0f);
                        //左下角
                        points[1][0]=startX/(scale*1.0f);
                        points[1][1]=endY/(scale*1.0f);
                        //右下角
                        points[2][0]=endX/(scale*1.0f);
                        points[2][1]=endY/(scale*1.0f);
                        //右上角
                        points[3][0]=endX/(scale*1.0f);
                        points[3][1]=startY/(scale*1.0f);
                        drawPolygon(points, i);
                    }
                }
            } catch (Exception e) {
                // An exception ends the loop, and slots drawn before it stay drawn.
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a rectangle into the slot at position and flags it filled. When fewer than three of
     * the eight coordinates are non-zero, it only flags the slot empty and leaves its corners as
     * they were. For example, corners (0,0),(0,0.5),(0.5,0.5),(0.5,0) have four non-zero values
     * and are drawn. The view is redrawn in both cases.
     */
    private void drawPolygon(float[][] areaP,int position){
        boolean isNoData = true;
        int count = 0;
        for (float[] floats : areaP) {
            if (floats != null) {
                for (float aFloat : floats) {
                    if (aFloat != 0) {
                        count++;
                    }
                    // Once three non-zero values are counted, the area is treated as real data.
                    // Only the inner loop breaks; the outer loop continues.
                    if (count >= 3) {
                        isNoData = false;
                        break;
                    }
                }
            }
        }
        if (this.areaView != null) {
            if (!isNoData) {
                AreaView.AreaPoint[] areaPoints = new AreaView.AreaPoint[areaP.length];
                for (int i = 0; i < areaP.length; i++) {
                    areaPoints[i] = new AreaView.AreaPoint(areaP[i][0] , areaP[i][1]);
                }
                // The fill colour is set to the same value initAreaView uses.
                this.areaView.getAreaBeanList().get(position).setAreaFillColor(Color.parseColor("#303030"));
                this.areaView.getAreaBeanList().get(position).setAreaPoints(areaPoints);
                this.areaView.setVisibility(View.VISIBLE);
                this.areaView.getAreaBeanList().get(position).setNullData(false);
            }
            else {

                this.areaView.getAreaBeanList().get(position).setNullData(true);
            }
            this.areaView.invalidate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setStatusBarTextColor(true);
            isPortrait = true;
            animationDismissView(landscapeBackView);
            animationDismissView(landscapeMenuView);
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(portraitMenuView);
            animationShowView(portraitBottomView);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            animationDismissView(portraitBottomView);
            animationDismissView(portraitMenuView);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationShowView(landscapeBackView);
            animationShowView(landscapeMenuView);
        }
        // The delay gives the rotated layout time to measure before setAreaViewHeight reads the
        // measured width.
        areaView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAreaViewHeight(areaView);
            }
        },300);
    }

    /**
     * Chooses a height by comparing the view's measured width with the screen's shorter side. On a
     * 1080×2340 portrait screen, a width of 1080 is not above 1080, so the height is 1080*2/3 =
     * 720. In landscape 2340×1080, a width of 2340 exceeds 1080, so the height is the full 1080.
     * The cast needs the parent to supply MarginLayoutParams.
     */
    private void setAreaViewHeight(AreaView areaView) {
        if (areaView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) areaView.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (areaView.getMeasuredWidth() <= Math.min(metrics.widthPixels, metrics.heightPixels)) {
            layoutParams.height = metrics.widthPixels * 2 / 3;
        }
        else {
            layoutParams.height = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        areaView.setLayoutParams(layoutParams);
        areaView.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started in onResume and stopped in onPause, so the orientation helper runs only while
        // the activity is in front.
        ScreenOrientationUtil.getInstance().start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOrientationUtil.getInstance().stop();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving; a second back then closes the
        // screen.
        if (!isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }


}
