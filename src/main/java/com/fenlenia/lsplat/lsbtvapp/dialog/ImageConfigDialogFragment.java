/*
 * Shows a bottom-anchored dialog for adjusting four image settings (brightness, contrast,
 * saturation, sharpness), one at a time, on a single seek bar. Callers store each setting's range
 * and value through setCurrentValue, which can be called before or after the view exists. Tapping
 * a menu entry makes it the current type, and showValue reloads the name, number and seek bar from
 * that type's row. Dragging only updates the number on screen, and the listener gets onValue once,
 * when the touch is released. The reset button asks the listener for resetToDefault, and the
 * listener comes from the host context or from setListener.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;

public class ImageConfigDialogFragment extends BaseDialogFragment {
    public static final int BRIGHTNESS_TYPE = 0; //亮度
    public static final int CONTRAST_TYPE = 1;//对比度
    public static final int SATURATION_TYPE = 2;//饱和度
    public static final int SHARPNESS_TYPE = 3;//锐度

    /**
     * Rows are indexed by the type constants and columns are [min, max, value], so
     * valueArray[CONTRAST_TYPE][1] is the contrast maximum; every entry stays 0 until
     * setCurrentValue fills it.
     */
    private final int[][] valueArray = new int[4][3];//[min,max,value]部分安卓版本与min无关
    private int currentType = BRIGHTNESS_TYPE;


    private TextView currentTypeNameTextView;
    private TextView currentValueTextView;
    private ImageConfigListener listener;
    private SeekBar seekBar;
    private View[] menuViews = new View[4];


    /**
     * A type outside 0..3 is silently ignored, and showValue tolerates missing views, so this is
     * safe to call before onCreateView.
     */
    public void setCurrentValue(int type, int value, int min, int max) {
        if (type >= BRIGHTNESS_TYPE && type <= SHARPNESS_TYPE) {
            valueArray[type][0] = min;
            valueArray[type][1] = max;
            valueArray[type][2] = value;
            showValue();
        }
    }

    /**
     * The given array is stored as the row itself, not copied, and must follow the [min, max,
     * value] layout.
     */
    public void setCurrentValue(int type, int[] value) {
        if (type >= BRIGHTNESS_TYPE && type <= SHARPNESS_TYPE) {
            valueArray[type] = value;
            showValue();
        }
    }


    public void setListener(ImageConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast only assigns on success, so a host that does not implement ImageConfigListener
        // leaves any listener passed to setListener in place.
        try {
            listener = (ImageConfigListener) context;
        } catch (Exception e) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.image_config_dialog_layout, container, false);
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        root.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.resetToDefault();
                }
            }
        });
        // The id order matches the type constants, so menu index i is also the type value stored
        // in currentType.
        int[] ids = {R.id.brightness, R.id.contrast, R.id.saturation, R.id.sharpness};
        for (int i = 0; i < menuViews.length; i++) {
            menuViews[i] = root.findViewById(ids[i]);
            menuViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps exactly one entry activated: the tapped view becomes current, and all
                    // others are cleared.
                    for (int j = 0; j < menuViews.length; j++) {
                        if (menuViews[j] == view) {
                            currentType = j;
                            menuViews[j].setActivated(true);
                        } else {
                            menuViews[j].setActivated(false);
                        }
                    }

                    showValue();
                }
            });
        }
        currentTypeNameTextView = root.findViewById(R.id.name);
        currentValueTextView = root.findViewById(R.id.value);
        seekBar = root.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags update the number here; programmatic setProgress calls from
                // showValue set the text themselves.
                if (b) {
                    currentValueTextView.setText(String.valueOf(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress changes that never go through a touch drag do not reach the listener.
                if (listener != null) {
                    listener.onValue(currentType, seekBar.getProgress());
                }
            }
        });
        showValue();
        return root;
    }

    /**
     * Before onCreateView the menuViews entries are still null, so the final setActivated throws
     * and the empty catch absorbs it after the null-checked views are skipped.
     */
    private void showValue() {
        int[] nameStrings = {R.string.brightness, R.string.contrast, R.string.saturation, R.string.sharpness};
        try {
            if (currentTypeNameTextView != null) {
                currentTypeNameTextView.setText(nameStrings[currentType]);
            }
            if (currentValueTextView != null) {
                currentValueTextView.setText(String.valueOf(valueArray[currentType][2]));
            }
            if (seekBar != null) {

                // setMin exists only from API 26, so on older devices the bar always starts at 0
                // and the stored min has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    seekBar.setMin(valueArray[currentType][0]);
                }
                seekBar.setMax(valueArray[currentType][1]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    seekBar.setProgress(valueArray[currentType][2], true);
                } else {
                    seekBar.setProgress(valueArray[currentType][2]);
                }
            }

            // Marks the current type's menu entry on first display, since the click handler only
            // runs after a tap.
            menuViews[currentType].setActivated(true);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog to full width and pins it to the bottom, with its height following
        // the layout's content.
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    public interface ImageConfigListener {
        void onValue(int type, int value);

        void resetToDefault();
    }
}
