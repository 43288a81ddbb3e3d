/*
 * Face snapshot settings screen: it reads the "data" JSON stored under deviceConfigOptions() and
 * fills in the sensitivity, snap type, face snap value and detection rectangle. Each user change
 * is written back through deviceConfig.setting as a small JSON object that holds only the changed
 * key. After seek bar and dialog writes, setDataContent re-reads the data so the controls show
 * what was stored; the text fields call showContent instead, which runs the base refresh and then
 * setDataContent. The rectangle lives in AreaView as fractions of the picture (0 to 1);
 * setDataContent stores widthPix and heightPix in deviceWidthPx and deviceHeightPx, and toSaveData
 * multiplies the fractions by them to get device pixels. initView builds the area before it
 * installs the listeners that read it.
 */
package com.taltator.ibpct.page.device.config.nvr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.ListDialog;
import com.taltator.ibpct.page.device.config.BaseSmartAlarmAreaActivity;
import com.fenlenia.lsplat.lsbtvapp.view.AreaView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectionFaceSnapDetectionActivityActivity extends BaseSmartAlarmAreaActivity {

    private View detectionTypeLayout;
    private TextView detectionType;
    private View warningAreaLayout;
    private ImageView editEdit;
    private ImageView editClean;
    private ImageView editAll;
    private ImageView photoFullscreen;
    private SeekBar sensitivityRangeSeekbar;
    private EditText sensitivityRange;
    private EditText faceSnapValueEditText;
    private SeekBar faceSnapValueSeekBar;
    private TextView carTextView;
    private TextView humanTextView;
    private ListDialog listDialog;
    private TextView drawTextView;
    private TextView clearTextView;
    private AreaView areaView;
    /**
     * These hold -1 until setDataContent reads widthPix and heightPix. optInt turns a missing key
     * into 0, and 0 hides the draw and clear buttons and makes the face snap bar fall back to a
     * 10000 maximum.
     */
    private int deviceWidthPx = -1;
    private int deviceHeightPx = -1;

    /**
     * No extras are put in the intent, so the screen gets its device config only through the base
     * class.
     */
    public static void start(Context context){
        Intent starter = new Intent(context, DetectionFaceSnapDetectionActivityActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because initView looks up every view with
        // findViewById.
        setContentView(R.layout.myls_activity_detection_face_snap_detection_activity);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.detection_area);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
    }

    /**
     * Builds the single area, with id 0, as a square over the middle half of the picture. The area
     * starts hidden: only the draw button or a stored pointPx makes it visible.
     */
    private void initArea(){
        int bdColor = Color.parseColor("#F8CD3A");
        int bgColor = Color.parseColor("#26F8CD3A");

        AreaView.AreaBean areaBean = new AreaView.AreaBean();
        areaBean.setAreaId(0);
        areaBean.setAreaName("");
        areaBean.setAreaBorderColor(bdColor);
        areaBean.setAreaFillColor(bgColor);
        areaBean.setNullArea(false);

        // Corners run down the left side, across the bottom, then up the right side. On a
        // 1920x1080 device, toSaveData would write (480,270), (480,810), (1440,810) and
        // (1440,270).
        float[] xs = new float[]{0.25f,0.25f,0.75f,0.75f};
        float[] ys = new float[]{0.25f,0.75f,0.75f,0.25f};
        AreaView.AreaPoint areaPoints[] = new AreaView.AreaPoint[4];
        for (int i = 0; i < areaPoints.length; i++) {
            AreaView.AreaPoint point = new AreaView.AreaPoint(xs[i],ys[i]);
            areaPoints[i] = point;
        }
        areaBean.setAreaPoints(areaPoints);
        areaView.setAreaBean(areaBean);
        areaView.setNeedGridLine(false);
        areaView.setGridColor(Color.WHITE);
        areaView.setBgColor(bgColor);
        areaView.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        areaView = findViewById(R.id.area_view_px);
        areaView.setShouldChangeSync(true);
        warningAreaLayout = findViewById(R.id.warning_area_layout);
        editEdit = findViewById(R.id.edit_edit);
        editClean = findViewById(R.id.edit_clean);
        editAll = findViewById(R.id.edit_all);
        photoFullscreen = findViewById(R.id.photo_fullscreen);
        sensitivityRangeSeekbar = findViewById(R.id.sensitivity_range_seekbar);
        sensitivityRange = findViewById(R.id.sensitivity_range);
        faceSnapValueEditText = findViewById(R.id.face_snap_value);
        // The warning area block of this layout is hidden, and the area is edited through the draw
        // and clear buttons instead.
        findViewById(R.id.warning_area_layout).setVisibility(View.GONE);
        humanTextView = findViewById(R.id.human_check);
        carTextView = findViewById(R.id.car_check);
        faceSnapValueSeekBar = findViewById(R.id.face_snap_value_seekbar);
        detectionType = findViewById(R.id.detection_period_state);
        detectionTypeLayout = findViewById(R.id.detection_period);
        drawTextView = findViewById(R.id.setting_draw_btn);
        clearTextView = findViewById(R.id.clear_draw_btn);
        initArea();
        listDialog = new ListDialog();
        String[] options = new String[]{getString(R.string.face_image),getString(R.string.fullscreen)};
        listDialog.setOptionsList(Arrays.asList(options));
        listDialog.setListener(new ListDialog.OptionsListener(){
            @Override
            public void onOption(int option, int requestCode) {
                try{
                    JSONObject jsonObject = new JSONObject();
                    // The option index is sent as snapType: index 0 is face_image and 1 is
                    // fullscreen. This matches setDataContent, which shows face_image for 0 and
                    // fullscreen for any other value.
                    jsonObject.put("snapType",option);
                    deviceConfig.setting(deviceConfigOptions(),jsonObject.toString());
                    // Re-reading the stored data updates the detection type label to the type that
                    // was written.
                    setDataContent();
                }catch (JSONException e){

                }
            }
        });
        detectionTypeLayout.setOnClickListener(v -> {
            listDialog.show(getSupportFragmentManager(),"select_type");
        });
        // The sensitivity bar, the sensitivity text and the face snap text all write under the
        // same options key as the rest of this screen.
        setSeekBarListener(sensitivityRangeSeekbar,deviceConfigOptions());
        setSensitivityEditTextListener(sensitivityRange,deviceConfigOptions());
        setEditTextListener(faceSnapValueEditText,deviceConfigOptions());
        humanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = 0;
                if(v.isActivated()){
                    status = 1;
                }else{
                    status = 0;
                }
                try{
                    JSONObject jsonObject = new JSONObject();
                    // The activated state is inverted before it is sent: an activated view sends
                    // snapType 0 and any other state sends 1.
                    jsonObject.put("snapType",status ^ 1);
                    deviceConfig.setting(deviceConfigOptions(),jsonObject.toString());
                    setDataContent();
                }catch (JSONException e){

                }
            }
        });
        carTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = 0;
                if(v.isActivated()){
                    status = 1;
                }else{
                    status = 0;
                }
                try{
                    JSONObject jsonObject = new JSONObject();
                    // Unlike the human toggle, this sends the activated state as it is: 1 when
                    // activated and 0 otherwise.
                    jsonObject.put("snapType",status);
                    deviceConfig.setting(deviceConfigOptions(),jsonObject.toString());
                    setDataContent();
                }catch (JSONException e){

                }
            }
        });
        faceSnapValueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setDataContent calls setProgress with fromUser false, so the refresh after a
                // write does not send another write. Every drag step by the user does send one.
                if(!fromUser){
                    return;
                }
                if (deviceConfig != null) {
                    try{
                        int len = seekBar.getProgress();
                        JSONObject jsonObject = new JSONObject();
                        // The value is sent as an int, bounded by the bar's maximum:
                        // deviceWidthPx, or 10000 when the width is 0.
                        jsonObject.put("faceSnapValue",len);
                        deviceConfig.setting(deviceConfigOptions(),jsonObject.toString());
                        setDataContent();
                    }catch (Exception e){

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        drawTextView.setOnClickListener(v -> {
            if(areaView == null){
                return;
            }
            // The array read here is replaced straight away, so pressing draw always resets the
            // area to the default middle square instead of keeping the current shape.
            AreaView.AreaPoint areaPoints[] = areaView.getAreaBean().getAreaPoints();
            float[] xs = new float[]{0.25f,0.25f,0.75f,0.75f};
            float[] ys = new float[]{0.25f,0.75f,0.75f,0.25f};
            areaPoints = new AreaView.AreaPoint[4];
            for (int i = 0; i < areaPoints.length; i++) {
                AreaView.AreaPoint point = new AreaView.AreaPoint(xs[i],ys[i]);
                areaPoints[i] = point;
            }
            areaView.getAreaBean().setAreaPoints(areaPoints);
            areaView.invalidate();
            // Enabling the view lets the user edit the corners. setDataContent disables it again
            // when it rebuilds the area from stored pixels.
            areaView.setEnabled(true);
            areaView.setVisibility(View.VISIBLE);
            // setAreaViewHeight and a redraw run 300 ms after the view is made visible.
            areaView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAreaViewHeight();
                    areaView.invalidate();
                }
            },300);
        });
        clearTextView.setOnClickListener(v -> {
            // The corners are zeroed in place inside the current AreaBean and nothing is sent
            // here. toSaveData later writes zeros for a hidden area, and setDataContent reads
            // all-zero corners back as a hidden area.
            AreaView.AreaPoint[] areas = areaView.getAreaBean().getAreaPoints();
            for (int i = 0; i < areas.length; i++) {
                AreaView.AreaPoint newPoint = new AreaView.AreaPoint(0,0);
                areas[i] = newPoint;
            }
            areaView.invalidate();
            areaView.setVisibility(View.GONE);
        });
        super.initView();
    }

    /**
     * 设置SeekBar的监听
     * @param seekBar
     */
    private void setSeekBarListener(SeekBar seekBar,int options) {
        // The options key is kept in the tag, and the listener casts it back with (Integer). The
        // bar's id picks the JSON key: "time" for time_threshold_seekbar and "sensitivity" for any
        // other bar.
        seekBar.setTag(options);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(!fromUser){
                    return;
                }
                if (deviceConfig != null) {
                    try{
                        JSONObject jsonObject = new JSONObject();
                        if(seekBar.getId() == R.id.time_threshold_seekbar){
                            jsonObject.put("time",progress);
                        }else{
                            jsonObject.put("sensitivity",progress);
                        }
                        deviceConfig.setting((Integer)seekBar.getTag(),jsonObject.toString());
                        setDataContent();
                    }catch (JSONException e){

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setEditTextListener(EditText editText,int options){
        // When Done is pressed, the text is parsed as an integer. Values from 0 to 10000 are sent
        // as a string under faceSnapValue and the screen is refreshed; for example "12000" clears
        // the field. Text that is not a number throws NumberFormatException, which is caught, so
        // the text is kept and nothing is sent. Returning false leaves the IME's own Done handling
        // in place.
        editText.setTag(options);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig != null) {
                        try{
                            int len = Integer.parseInt(v.getText().toString());
                            if(len>=0 && len<=10000){
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("faceSnapValue",v.getText().toString());
                                deviceConfig.setting((Integer)v.getTag(),jsonObject.toString());
                                showContent();
                            }else{
                                editText.setText("");
                            }
                        }catch (Exception e){

                        }
                    }
                }
                return false;
            }
        });
        // The focus-loss listener is installed only on API 28 and above. It sends the current text
        // only when it is an integer from 0 to 10000.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (deviceConfig != null) {
                            try{
                                int len = Integer.parseInt(((EditText)v).getText().toString());
                                if(len>=0 && len<=10000){
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("faceSnapValue",((EditText)v).getText().toString());
                                    deviceConfig.setting((Integer)v.getTag(),jsonObject.toString());
                                    showContent();
                                }
                            }catch (Exception e){

                            }
                        }
                    }
                }
            });
        }
    }

    private void setSensitivityEditTextListener(EditText editText,int options){
        // Works the same as setEditTextListener, but the key is "sensitivity" and the accepted
        // range is 0 to 100. For example "150" clears the field, while "abc" is left as it is.
        editText.setTag(options);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (deviceConfig != null) {
                        try{
                            int len = Integer.parseInt(v.getText().toString());
                            if(len>=0 && len<=100){
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("sensitivity",v.getText().toString());
                                deviceConfig.setting((Integer)v.getTag(),jsonObject.toString());
                                showContent();
                            }else{
                                editText.setText("");
                            }
                        }catch (Exception e){

                        }
                    }
                }
                return false;
            }
        });
        // As with the face snap field, focus loss sends only in-range integers, and out-of-range
        // text is kept rather than cleared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (deviceConfig != null) {
                            try{
                                int len = Integer.parseInt(((EditText)v).getText().toString());
                                if(len>=0 && len<=100){
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("sensitivity",((EditText)v).getText().toString());
                                    deviceConfig.setting((Integer)v.getTag(),jsonObject.toString());
                                    showContent();
                                }
                            }catch (Exception e){

                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void toSaveData() {
        // The base save runs first, and then pointPx is written with the four corners as x1..x4
        // and y1..y4 in device pixels, each one a fraction times the width or height, rounded. For
        // example 0.75 times 1920 gives 1440. A hidden area is written as all zeros.
        super.toSaveData();
        try{
            AreaView.AreaPoint areaPoints[] = areaView.getAreaBean().getAreaPoints();
            JSONObject jsonObject = new JSONObject();
            JSONObject pointObject = new JSONObject();
            // The key table has four rows. More than four points would throw
            // ArrayIndexOutOfBoundsException, which the catch swallows, and then nothing is sent.
            String[][] pointStr = new String[][]{{"x1","y1"},{"x2","y2"},{"x3","y3"},{"x4","y4"}};
            for (int i = 0; i < areaPoints.length ; i++) {
                if(areaView.getVisibility() == View.GONE){
                    pointObject.put(pointStr[i][0],0);
                    pointObject.put(pointStr[i][1],0);
                }else{
                    pointObject.put(pointStr[i][0],Math.round(areaPoints[i].getX() * deviceWidthPx));
                    pointObject.put(pointStr[i][1],Math.round(areaPoints[i].getY() * deviceHeightPx));
                }
            }
            jsonObject.put("pointPx",pointObject);
            deviceConfig.setting(deviceConfigOptions(),jsonObject.toString());
        }catch (Exception e){

        }
    }

    @Override
    public void showContent() {
        super.showContent();
        // The base refresh runs first, so setDataContent reads whatever data it loaded.
        setDataContent();
    }

    private void setDataContent(){
        // Nothing is changed when deviceConfig is null, when the data is empty, or when the data
        // is not valid JSON.
        if(deviceConfig != null){
            String data = deviceConfig.querySubAttr(deviceConfigOptions(),"data");
            if(!TextUtils.isEmpty(data)){
                try{
                    JSONObject jsonObject = new JSONObject(data);
                    // 灵敏度0-100
                    int sensitivity = jsonObject.optInt("sensitivity");
                    sensitivityRange.setText(String.valueOf(sensitivity));
                    // setMin exists only from API 26, and setProgress with animation only from API
                    // 24. On older devices the plain calls are used, and the bar starts at 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sensitivityRangeSeekbar.setMin(0);
                    }
                    sensitivityRangeSeekbar.setMax(100);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sensitivityRangeSeekbar.setProgress(sensitivity,true);
                    } else {
                        sensitivityRangeSeekbar.setProgress(sensitivity);
                    }
                    // The type row is shown only when the data carries snapType. The human
                    // toggle's row is always hidden.
                    if(jsonObject.has("snapType")){
                        int snapType = jsonObject.optInt("snapType",0);
                        detectionType.setText(snapType == 0?R.string.face_image:R.string.fullscreen);
                        ((View) detectionTypeLayout.getParent()).setVisibility(View.VISIBLE);
                    }else{
                        ((View) detectionTypeLayout.getParent()).setVisibility(View.GONE);
                    }
                    ((View) humanTextView.getParent()).setVisibility(View.GONE);
                    deviceWidthPx = jsonObject.optInt("widthPix");
                    deviceHeightPx = jsonObject.optInt("heightPix");
                    // A width or height of 0, whether from a missing key or a stored 0, hides both
                    // area buttons, because there is no pixel size to convert against.
                    if(deviceWidthPx == 0 || deviceHeightPx == 0){
                        drawTextView.setVisibility(View.GONE);
                        clearTextView.setVisibility(View.GONE);
                    }else{
                        drawTextView.setVisibility(View.VISIBLE);
                        clearTextView.setVisibility(View.VISIBLE);
                    }
                    int faceSnapValue = jsonObject.optInt("faceSnapValue");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        faceSnapValueSeekBar.setMin(0);
                    }
                    // With widthPix 1920 the bar runs from 0 to 1920. Without a width it runs from
                    // 0 to 10000, the same range the text field accepts.
                    faceSnapValueSeekBar.setMax(deviceWidthPx == 0?10000:deviceWidthPx);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        faceSnapValueSeekBar.setProgress(faceSnapValue,true);
                    } else {
                        faceSnapValueSeekBar.setProgress(faceSnapValue);
                    }
                    faceSnapValueEditText.setText(faceSnapValue+"");
                    if(jsonObject.has("pointPx")){
                        // Only x1, y1, y2 and x3 are read, in pixels as toSaveData writes them, and
                        // turned back into parts of the picture. The area is rebuilt as an
                        // axis-aligned rectangle, in the same corner order as the default square.
                        JSONObject pointObject = jsonObject.optJSONObject("pointPx");
                        // Math.max(1, ...) keeps a zero size from dividing by zero; with width 0
                        // the pixel values are used as they are. For example x1 = 480 on a width
                        // of 1920 gives 0.25, and x3 = 1440 gives 0.75.
                        float x1 = (float)pointObject.optDouble("x1") / Math.max(1, deviceWidthPx);
                        float x2 = (float)pointObject.optDouble("x3") / Math.max(1, deviceWidthPx);
                        float y1 = (float)pointObject.optDouble("y1") / Math.max(1, deviceHeightPx);
                        float y2 = (float)pointObject.optDouble("y2") / Math.max(1, deviceHeightPx);
                        AreaView.AreaPoint areaPoints[] = new AreaView.AreaPoint[4];
                        areaPoints[0] = new AreaView.AreaPoint(x1,y1);
                        areaPoints[1] = new AreaView.AreaPoint(x1,y2);
                        areaPoints[2] = new AreaView.AreaPoint(x2,y2);
                        areaPoints[3] = new AreaView.AreaPoint(x2,y1);
                        areaView.getAreaBean().setAreaPoints(areaPoints);
                        // All-zero corners are how a cleared area is stored, so it stays hidden.
                        areaView.setVisibility(x1 == 0 && x2 == 0 && y1 == 0 && y2 == 0 ? View.GONE : View.VISIBLE);
                        // A stored area is shown read-only. Only the draw button enables editing,
                        // and that also resets the shape.
                        areaView.setEnabled(false);
                        areaView.invalidate();
                        // setAreaViewHeight is posted so it runs on a later pass of the UI thread,
                        // after the visibility change above.
                        areaView.post(new Runnable() {
                            @Override
                            public void run() {
                                setAreaViewHeight();
                            }
                        });
                    }else{
                        // Data without pointPx hides the area, even if draw had shown it before
                        // this refresh.
                        areaView.setVisibility(View.GONE);
                    }
                }catch (JSONException e){

                }
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // This is the server path for this screen's config, used by the base class.
        return "/api/event/face-snap";
    }

    @Override
    public int getAreaOptions() {
        // The area options key is the config options key plus one.
        return deviceConfigOptions()+1;
    }

    public int deviceConfigOptions(){
        return -2147483481;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    public boolean shouldShowAreaMenu() {
        return false;
    }

}
