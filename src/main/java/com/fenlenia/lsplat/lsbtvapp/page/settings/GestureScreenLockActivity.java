/*
 * Draws and checks a nine-point gesture lock in one of three modes chosen by an intent extra. In
 * setting mode the user draws a pattern of at least four points, then draws it again; a matching
 * second drawing is stored in StatusDataManager, and a fade-in success view finishes the screen.
 * In the unlock modes the stored pattern is loaded into lastResult and each drawing is compared to
 * it. Five misses clear the stored pattern, run an AppWorkCore command and wait for the login
 * result LiveData before finishing. A static timestamp, shared by every instance in the process,
 * lets startForUnlock open the screen at most once per 60 seconds. In setting mode a 3×3
 * RecyclerView mirrors the points being drawn through chooseUtils.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.SoApplication;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;
import com.fenlenia.lsplat.lsbtvapp.view.patternlock.PatternLockView;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import java.util.ArrayList;
import java.util.List;

public class GestureScreenLockActivity extends HsBaseActivity {

    /**
     * Span count for the grid; with the adapter's nine items it gives three rows of three.
     */
    private static final int ROW_COUNT = 3;

    /**
     * Starts at zero, so the first startForUnlock always passes the 60-second check.
     */
    private static long lastUnlockTime;
    private PatternLockView patternLockView;
    private View setLockSuccessView;
    private RecyclerView recyclerView;
    /**
     * Holds the cells selected in the current drawing; the adapter reads it on every bind.
     */
    private final ChooseUtils chooseUtils = new ChooseUtils();
    private TextView tipsContentTextView;
    private static final String START_MODE_KEY = "st_m_k";
    private static final int START_MODE_SETTING = 1;
    private static final int START_MODE_UNLOCK = 2;
    private static final int START_MODE_UNLOCK_AND_CLEAR = 3;
    private int currentStartMode = START_MODE_SETTING;
    /**
     * In setting mode this holds the first drawing to confirm against; in unlock modes it holds
     * the stored pattern.
     */
    private final List<Integer> lastResult = new ArrayList<>();
    private static final int MAX_UNLOCK_COUNT = 5;
    private int currentUnlockCount = 0;
    private LoginViewModel loginViewModel;
    /**
     * Set only when this screen cleared the pattern after too many misses, so the login result
     * finishes the screen only for a reset it started.
     */
    private boolean isMySetting = false;

    public static void startForSetting(Context context) {
        Intent intent = new Intent(context, GestureScreenLockActivity.class);
        intent.putExtra(START_MODE_KEY, START_MODE_SETTING);
        context.startActivity(intent);
    }

    /**
     * Throttled: a call at 0 s opens the screen, a call at 30 s is dropped, and a call at 61 s
     * opens it again.
     */
    public static void startForUnlock(Context context) {
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastUnlockTime < 60 * 1000) return;
        lastUnlockTime = currentTime;
        Intent intent = new Intent(context, GestureScreenLockActivity.class);
        intent.putExtra(START_MODE_KEY, START_MODE_UNLOCK);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * Still records the time, so a startForUnlock within the next 60 seconds is dropped.
     */
    public static void startForUnlockWithoutThrottle(Context context) {
        lastUnlockTime = System.currentTimeMillis();
        Intent intent = new Intent(context, GestureScreenLockActivity.class);
        intent.putExtra(START_MODE_KEY, START_MODE_UNLOCK);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    public static void startForUnlockAndClear(Context context) {
        Intent intent = new Intent(context, GestureScreenLockActivity.class);
        intent.putExtra(START_MODE_KEY, START_MODE_UNLOCK_AND_CLEAR);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_gesture_screen_lock);

        Intent intent = getIntent();
        // Without the extra the screen stays in setting mode.
        if(intent.hasExtra(START_MODE_KEY)) {
            currentStartMode = intent.getIntExtra(START_MODE_KEY, START_MODE_SETTING);
        }

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        if(currentStartMode == START_MODE_SETTING) {
            getCustomTitleView().setTitleContent(R.string.set_gesture_lock);
        } else {
            getCustomTitleView().setTitleContent(R.string.unlock);
            if(currentStartMode == START_MODE_UNLOCK || currentStartMode == START_MODE_UNLOCK_AND_CLEAR) {
                loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
                loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isSuccess) {
                        dismissLoading();
                        if(isMySetting) {
                            isMySetting = false;
                            finish();
                        }
                    }
                });
                // Hides the title back arrow so an unlock cannot be skipped from the title bar.
                getCustomTitleView().getLeftBackView().setVisibility(View.GONE);
            }
        }

        recyclerView = findViewById(R.id.recyclerView);
        tipsContentTextView = findViewById(R.id.tips_content);
        patternLockView = findViewById(R.id.pattern_lock);
        setLockSuccessView = findViewById(R.id.setting_success);

        if(currentStartMode == START_MODE_SETTING) {
            tipsContentTextView.setText(R.string.draw_unlock);
            // The limit of nine equals the number of grid cells.
            chooseUtils.setMaxLength(9);
            setRecyclerView();
        } else {
            recyclerView.setVisibility(View.GONE);
            List<Integer> lastLockValue = StatusDataManager.getInstance().getGestureLockValue();
            // With no stored pattern there is nothing to check, so the screen closes and the
            // listener is never attached.
            if(lastLockValue == null || lastLockValue.size() <= 0) {
                finish();
                return;
            }
            lastResult.addAll(lastLockValue);
        }

        patternLockView.setOnPatternListener(new PatternLockView.OnPatternListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<Integer> value) {
                // The selection is rebuilt from scratch on each progress callback, so the grid
                // shows exactly the current drawing.
                if(currentStartMode == START_MODE_SETTING) {
                    chooseUtils.clearChoose();
                    for (int i : value) {
                        chooseUtils.add(i);
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public boolean onComplete(List<Integer> value) {
                if(currentStartMode == START_MODE_SETTING) {
                    // An empty lastResult means this is the first drawing; three points are
                    // rejected, and four or more are kept for confirmation.
                    if(lastResult.size() == 0) {
                        chooseUtils.clearChoose();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        if (value.size() < 4) {
                            showMessage(R.string.pwd_to_less);
                            return false;
                        }
                        lastResult.addAll(value);
                        tipsContentTextView.setTextColor(ContextCompat.getColor(GestureScreenLockActivity.this, R.color.color_666666));
                        tipsContentTextView.setText(R.string.draw_again);
                        return true;
                    }
                    // Lengths are compared first, so comparePatternLockPassword only sees
                    // equal-sized lists. For example, [0,1,2,5] against [0,1,2] is an error
                    // without calling it.
                    boolean errorResult = !(lastResult.size() == value.size() ?
                            StatusDataManager.getInstance().comparePatternLockPassword(lastResult, value) : false);
                    if(errorResult) {
                        tipsContentTextView.setTextColor(ContextCompat.getColor(GestureScreenLockActivity.this, R.color.red));
                        tipsContentTextView.setText(R.string.draw_picture_discord);
                        // lastResult is kept on a mismatch, so the next drawing is checked again
                        // against the first one.
                        chooseUtils.clearChoose();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        return false;
                    }
                    // The confirmed pattern is saved before the animation, so closing the screen
                    // during the fade does not lose it.
                    StatusDataManager.getInstance().setGestureLockValue(value);
                    showSetSuccess();
                } else {
                    boolean errorResult = !(lastResult.size() == value.size() ?
                            StatusDataManager.getInstance().comparePatternLockPassword(lastResult, value) : false);
                    if(errorResult) {
                        tipsContentTextView.setTextColor(ContextCompat.getColor(GestureScreenLockActivity.this, R.color.red));
                        tipsContentTextView.setText(R.string.draw_picture_discord);
                        // With five allowed, the first miss reports four chances left and the
                        // fifth miss starts the reset.
                        if(++currentUnlockCount >= MAX_UNLOCK_COUNT) { // 解锁错误次数
                            if(currentStartMode == START_MODE_UNLOCK || currentStartMode == START_MODE_UNLOCK_AND_CLEAR) {
                                isMySetting = true;
                                showLoading();
                                // The pattern is cleared and the command is run first; finish is
                                // deferred to the login result observer, which sees isMySetting.
                                StatusDataManager.getInstance().setGestureLockValue(null);
                                AppWorkCore.getInstance().exec(100002, "delete password");
                                if(!((SoApplication) getApplication()).isMainActivityActive()) {
                                    MainActivity.start(GestureScreenLockActivity.this);
                                }
                            }
                        } else {
                            // Any exception from formatting the remaining-chances message is
                            // swallowed, so a miss still returns normally.
                            try {
                                showMessage(getString(R.string.error_count_chance, String.valueOf(MAX_UNLOCK_COUNT - currentUnlockCount)));
                            } catch (Exception e) {}
                        }
                    } else {
                        // Clear mode removes the stored pattern on success. Plain unlock mode
                        // instead ensures MainActivity is running before this screen closes.
                        if(currentStartMode == START_MODE_UNLOCK_AND_CLEAR) {
                            StatusDataManager.getInstance().setGestureLockValue(null);
                        } else if(!((SoApplication) getApplication()).isMainActivityActive()) {
                            MainActivity.start(GestureScreenLockActivity.this);
                        }
                        finish();
                    }
                    return !errorResult;
                }
                // Reached only after a successful confirmation in setting mode.
                return true;
            }
        });
    }

    /**
     * Fades the success view in over 1000 ms and finishes when the fade ends. Cancel and repeat do
     * nothing, so only a completed fade closes the screen.
     */
    private void showSetSuccess() {
        setLockSuccessView.setAlpha(0);
        setLockSuccessView.setVisibility(View.VISIBLE);
        setLockSuccessView.animate().alpha(1).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setLockSuccessView.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void setRecyclerView() {
        GridLayoutManager manager = new GridLayoutManager(this, ROW_COUNT);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only plain unlock mode swallows these keys; unlock-and-clear mode lets back close the
        // screen.
        if(currentStartMode == START_MODE_UNLOCK) {// 返还键禁用
            if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A fixed grid of nine cells; each bind asks chooseUtils whether that position is part of the
     * current drawing.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(GestureScreenLockActivity.this, R.layout.pattern_lock_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setStatus(chooseUtils.isChoose(position));
        }

        @Override
        public int getItemCount() {
            return 9;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private View defStatusView;
        private View selectorStatusView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            defStatusView = itemView.findViewById(R.id.def_status);
            selectorStatusView = itemView.findViewById(R.id.selector_status);
        }

        /**
         * The two overlapping views are always toggled opposite each other, so exactly one of them
         * shows.
         */
        public void setStatus(boolean statusValue) {
            defStatusView.setVisibility(statusValue ? View.GONE : View.VISIBLE);
            selectorStatusView.setVisibility(statusValue ? View.VISIBLE : View.GONE);
        }
    }
}
