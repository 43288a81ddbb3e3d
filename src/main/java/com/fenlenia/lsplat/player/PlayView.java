/*
 * Drives one window cell of a multi-window player grid. It turns a player's PlayAttr state into
 * the cell's title, recording icon, loading snapshot or attached render view, and it shows
 * selection, height and error messages. Updates arrive as local broadcasts, filtered by mark (the
 * sending grid) and then by player hash or window position. Matching ones lead to refreshData,
 * which asks the enclosing MultiWindowPlayerView's player manager for the state and hands it to
 * parsePlayAttr. Most UI changes are posted through HsPlayerControl rather than applied in place.
 * A static map shared by all cells records which render view each cell last attached.
 */
package com.fenlenia.lsplat.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.ls.MyZoomTextureView;
import com.fenlenia.lsplat.iot.play.MyIotTextureView;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Each cell walks its ancestors to reach the grid (MultiWindowPlayerView), the list (RecyclerView)
 * or the screen controller (PlayScreenCtrl), so it only behaves fully once it is attached inside
 * them.
 */
public class PlayView extends IPlayView {
    private View.OnClickListener onClickAddListener;
    /**
     * Action names and extra keys for the local broadcasts that the static notify methods send and
     * every attached PlayView listens for; the receiver also hears "com.multi.win.update.view" and
     * reads the extras "report.status.mark" and "reportHash".
     */
    private static final String CHOOSE_MESSAGE_ACTION = "com.play.view.CHOOSE_CHANGED";
    private static final String CHOOSE_POSITION_KEY = "choose_position";
    private static final String MAX_HEIGHT_CHANGED_ACTION = "com.play.view.MAX_HEIGHT_CHANGED";
    private static final String MAX_HEIGHT_KEY = "max_height";
    private static final String PLAY_ERROR_ACTION = "com.play.view.PLAY_ERROR";
    private static final String ERROR_CODE_KEY = "error_code";
    private static final String CONFIGURATION_CHANGED_ACTION = "com.play.view.CONFIG_CHANGED";
    private View frame;
    private View videoPlayView;
    private ViewGroup videoViewContainer;
    private ProgressBar loadingStatusView;
    private ImageView recordingStatusView;
    private TextView titleView;
    private PlayViewItemStatusBroadcastReceiver playViewItemStatusBroadcastReceiver;
    private View videoLoadingStatusView;
    /**
     * Double-tap window in milliseconds: two ACTION_DOWN events within it count as a double tap.
     */
    private static final int timeout = 250;
    /**
     * Number of ACTION_DOWN events since the pending clickRunnable was first posted; clickRunnable
     * sets it back to 0.
     */
    private int clickCount = 0;
    /**
     * Height in pixels that autoUpdateWidthHeight forces on this view's layout params. It comes
     * from setMaxVideoHeight, the grid's maxHeight() or a MAX_HEIGHT_CHANGED broadcast.
     */
    private int maxVideoHeight = 0;
    /**
     * Window index used to match choose broadcasts and to look up this window's player hash in the
     * grid's player manager.
     */
    private int windowAbsolutePosition;
    /**
     * Hash of the player bound to this window, matched against the "reportHash" extra; 0 means
     * none. It is cleared when the screen turns off, when the window goes GONE and inside reset's
     * posted task, and updatePlayHash re-reads it.
     */
    private int playClientHash = 0;
    private boolean isChoose = false;
    private View lineView;
    private View bottomStatusBackgroundView;
    /**
     * Identifies the grid this cell belongs to; broadcasts whose "report.status.mark" differs are
     * ignored, except CONFIG_CHANGED.
     */
    private int mark = 0;
    private View colorFilter;
    private ImageView addDeviceBtn;
    private ImageView deviceImageView;
    private View playErrorLayout;
    private TextView playErrorTextView;
    private Context ctx;
    /**
     * False once setBottomStatusVisibility hides the bottom bar; from then on the selection
     * overlay is no longer shown or hidden by selection changes.
     */
    private boolean isShowDeviceTitle = true;
    /**
     * Keyed by a PlayView's hashCode, valued by the hashCode of the render view it last attached;
     * static, so every instance shares it and all access locks on it.
     */
    private static final Map<Integer, Integer> playViewHash = new HashMap<>();
    private int animationDurationTime;

    public PlayView(Context context) {
        this(context, null);
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        // System short animation duration, used for every fade in and fade out in this view.
        animationDurationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        View view = inflate(context, R.layout.media_window_item, null);
        // -1 is MATCH_PARENT for both width and height, so the inflated item fills this view.
        addView(view, -1, -1);
        initView(view);
    }

    public void setMaxVideoHeight(int height) {
        this.maxVideoHeight = height;
        // Posted so the height check runs on a later turn of the UI thread, when getMeasuredHeight
        // may reflect a finished layout.
        this.post(new Runnable() {
            @Override
            public void run() {
                autoUpdateWidthHeight();
            }
        });
    }

    /**
     * Binds this cell to a grid (mark) and to a player (playClientHash); until then broadcasts
     * from other grids are filtered out only if their mark is not 0.
     */
    public void init(int mark, int playClientHash) {
        this.setMark(mark);
        this.setPlayClientHash(playClientHash);
    }

    public int getPlayClientHash() {
        return this.playClientHash;
    }

    private void setPlayClientHash(int playClientHash) {
        this.playClientHash = playClientHash;
    }

    private void setMark(int mark) {
        this.mark = mark;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // animationShowView starts the container at alpha 0, so each attach puts it back to fully
        // opaque.
        if (videoViewContainer != null) {
            videoViewContainer.setAlpha(1f);
        }
        KLog.d("debug media PlayView onAttachedToWindow position = " + windowAbsolutePosition);
        // Removed again in onDetachedFromWindow; it reapplies maxVideoHeight after every layout.
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Pulls the current height from the enclosing grid in case a MAX_HEIGHT broadcast was sent
        // while this view was detached.
        updateHeight();
        // The null check keeps a second attach from registering a second receiver; detach
        // unregisters it and sets it back to null.
        if (playViewItemStatusBroadcastReceiver == null) {
            playViewItemStatusBroadcastReceiver = new PlayViewItemStatusBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter("com.multi.win.update.view");
            intentFilter.addAction(CHOOSE_MESSAGE_ACTION);
            intentFilter.addAction(MAX_HEIGHT_CHANGED_ACTION);
            intentFilter.addAction(PLAY_ERROR_ACTION);
            intentFilter.addAction(CONFIGURATION_CHANGED_ACTION);
            LocalBroadcastManager.getInstance(this.getContext())
                    .registerReceiver(playViewItemStatusBroadcastReceiver, intentFilter);
            // A window bound to its player before it listened (the page rebuilds its windows while
            // the players start) missed the updates sent meanwhile: it reads the player's state
            // now, on the player's worker as the updates it hears.
            if (playClientHash != 0) {
                HsPlayerControl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 1);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before super.onDetachedFromWindow so the observer still belongs to the attached
        // tree.
        if (getViewTreeObserver() != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        if (playViewItemStatusBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(playViewItemStatusBroadcastReceiver);
            playViewItemStatusBroadcastReceiver = null;
        }
        // Drops this cell's entry in the shared map and its render view, so a recycled cell
        // re-attaches the view on its next playing state.
        reset();
        super.onDetachedFromWindow();
        KLog.d("debug media PlayView onDetachedFromWindow position = " + windowAbsolutePosition);
        // The listener is cleared on every detach, so the owner must set it again after the view
        // is attached anew.
        this.onClickAddListener = null;
    }

    /**
     * A null state resets the cell. Otherwise the title and recording icon are always updated, and
     * the playing and loading branches decide the rest; when neither holds, the cell is reset.
     */
    void parsePlayAttr(PlayAttr playAttr) {
        if (playAttr == null) {
            reset();
            return;
        }
        windowTitle(playAttr.getName());
        record(playAttr.isRecording());

        boolean isPlay = false;
        if (playAttr.isPlaying()) {
            isPlay = true;
            dismissPlayError();
            View playView = playAttr.getPlayView();
            if (playView != null) {

                // Compares render view identity by hashCode: if this cell already attached the
                // same view, the method returns before the loading branch and the reset check, so
                // a repeated playing state changes nothing further.
                int playHashCode = hashCode();
                int viewCode = playView.hashCode();
                synchronized (playViewHash) {
                    if(playViewHash.containsKey(playHashCode) &&
                            playViewHash.get(playHashCode) != null &&
                            viewCode == playViewHash.get(playHashCode)) {
                        return;
                    }
                    // Records the new render view before onPlaying runs, so a second call with the
                    // same view returns early even if the posted attach task has not run yet.
                    playViewHash.put(playHashCode, viewCode);
                }
                onPlaying(playView);
            }
        }
        // A state can be both playing and loading; the loading task is then posted after the
        // playing task and hides the video container again.
        if (playAttr.isLoading()) {
            isPlay = true;

            dismissPlayError();
            onLoading(playAttr);
        }
        // Reached when the state is neither playing nor loading, or when it is playing with no
        // render view and not loading.
        if (!isPlay) {
            reset();
        }
    }

    /**
     * The map entry and the render view are dropped at once (onPlaying takes its view at once, so
     * a window restarted before this task runs keeps the new one). The UI changes and
     * playClientHash = 0 are applied only in the posted task, so the old hash stays readable until
     * that task runs.
     */
    private void reset() {
        int key = hashCode();
        synchronized (playViewHash) {
            if (playViewHash.containsKey(key)) {
                playViewHash.remove(key);
            }
        }
        videoPlayView = null;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PlayView.this.setKeepScreenOn(false);

                playClientHash = 0;
                videoViewContainer.removeAllViews();
                videoViewContainer.setVisibility(INVISIBLE);
                titleView.setText(R.string.name_channel);
                addDeviceBtn.setVisibility(VISIBLE);
                lineView.setVisibility(VISIBLE);
                loadingStatusView.setVisibility(GONE);
                videoLoadingStatusView.setVisibility(GONE);
                deviceImageView.setVisibility(GONE);
                recordingStatusView.setImageLevel(0);
                if (PlayView.this.isShowDeviceTitle) {
                    colorFilter.setVisibility(isChoose ? VISIBLE : GONE);
                }
            }
        }, 3);
    }

    /**
     * For the same render view only the overlays are hidden. A new view is stored in videoPlayView
     * at once and moved into the container inside the posted task.
     */
    private void onPlaying(View playView) {
        if (this.videoPlayView == playView) {
            HsPlayerControl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    videoLoadingStatusView.setVisibility(GONE);
                    addDeviceBtn.setVisibility(GONE);
                    lineView.setVisibility(GONE);

                }
            }, 3);
            return;
        }
        videoPlayView = playView;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PlayView.this.setKeepScreenOn(true);

                videoLoadingStatusView.setVisibility(GONE);
                addDeviceBtn.setVisibility(GONE);
                lineView.setVisibility(GONE);

                // The field is read when the task runs, not when it was posted. A reset() called
                // in between (on the player's worker, even while this runs) sets it to null, hence
                // the check on the one read.
                View videoPlayView = PlayView.this.videoPlayView;
                if (videoPlayView != null) {
                    if (videoViewContainer.getChildCount() > 0) {
                        videoViewContainer.removeAllViews();
                    }

                    // A view can have one parent only, so it is taken out of its current one
                    // first; removeAllViews empties that whole parent, not just this view.
                    if (videoPlayView.getParent() != null) {
                        ViewGroup parent = (ViewGroup) videoPlayView.getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                    }
                    KLog.d("debug playCurrentPage play view = " + videoPlayView);
                    videoViewContainer.setVisibility(VISIBLE);
                    FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER);
                    videoViewContainer.addView(videoPlayView, layoutParam);
                    // Fades the container in over animationDurationTime, starting from alpha 0.
                    animationShowView(videoViewContainer);
                    videoPlayView.invalidate();
                    // Turns zooming on or off for the new view by the number of windows on screen.
                    handleViewZoom(videoPlayView);
                }
            }
        }, 3);
    }

    private void animationShowView(View view) {
        if (view == null) {
            return;
        }
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(animationDurationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Shows the device snapshot and the loading indicator and hides the video container until a
     * playing state attaches the render view.
     */
    private void onLoading(PlayAttr playAttr) {
        if (videoLoadingStatusView == null) return;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PlayView.this.setKeepScreenOn(true);

                if (videoViewContainer != null) {
                    videoViewContainer.setAlpha(1f);
                }
                // Runs after the null check above has already dereferenced the container, so the
                // container is assumed to be present here.
                videoViewContainer.setVisibility(INVISIBLE);
                deviceImageView.setAlpha(1f);
                deviceImageView.setVisibility(VISIBLE);
                showDeviceImage(playAttr);
                loadingStatusView.setVisibility(GONE);
                videoLoadingStatusView.setVisibility(VISIBLE);
                addDeviceBtn.setVisibility(GONE);
                lineView.setVisibility(GONE);
            }
        }, 3);

    }

    /**
     * Picks one of two cached snapshots named deviceId_channel_1.jpeg and deviceId_channel_2.jpeg
     * in the cache directory and loads it with Glide without disk caching. Files under 5 KB count
     * as invalid. With both files, the newer valid one wins: lengths 3000 and 20000 give last1 = 0
     * and last2 as the file time, so file 2 is shown. With one file, it is shown only if it holds
     * at least 5 KB.
     */
    private void showDeviceImage(PlayAttr playAttr) {
        String deviceId = playAttr.getDeviceId();
        int channel = playAttr.getChannel();
        // No device id means no snapshot name can be built, so the image stays hidden.
        if (TextUtils.isEmpty(deviceId)) {
            deviceImageView.setVisibility(GONE);
            return;
        }
        String path = FileManager.getCacheFileDir();
        String fileName = deviceId + "_" + channel + "_" + 1;
        String fileName2 = deviceId + "_" + channel + "_" + 2;
        File tempFile = new File(path, fileName + ".jpeg");
        File tempFile2 = new File(path, fileName2 + ".jpeg");
        // File.length returns 0 for a missing file; the lengths are read up front and used only
        // where that file exists.
        long len1 = tempFile.length();
        long len2 = tempFile2.length();
        if (tempFile.exists() && tempFile2.exists()) {
            long last1 = tempFile.lastModified();
            long last2 = tempFile2.lastModified();
            // snapshots under 5 KB are treated as invalid
            if (len1 < 5 * 1024) {
                last1 = 0;
            }
            if (len2 < 5 * 1024) {
                last2 = 0;
            }
            if (last1 > last2) {
                KLog.d("screen debug player photo name = " + tempFile.getName());
                Glide.with(AppCoreIml.getInstance().getCtx()).load(tempFile).error(R.color.transparent).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(deviceImageView);
            } else if (last2 > last1) {
                KLog.d("screen debug player photo name = " + tempFile2.getName());
                Glide.with(AppCoreIml.getInstance().getCtx()).load(tempFile2).error(R.color.transparent).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(deviceImageView);
            } else {
                deviceImageView.setImageResource(R.color.transparent);
            }
        } else {
            if (tempFile.exists()) {
                KLog.d("screen debug player photo name = " + tempFile.getName());
                if (len1 < 5 * 1024) {
                    deviceImageView.setVisibility(GONE);
                } else {
                    deviceImageView.setVisibility(VISIBLE);
                    Glide.with(AppCoreIml.getInstance().getCtx()).load(tempFile).error(R.color.transparent).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(deviceImageView);
                }
            } else if (tempFile2.exists()) {
                KLog.d("screen debug player photo name = " + tempFile2.getName());
                if (len2 < 5 * 1024) {
                    deviceImageView.setVisibility(GONE);
                } else {
                    deviceImageView.setVisibility(VISIBLE);
                    Glide.with(AppCoreIml.getInstance().getCtx()).load(tempFile2).error(R.color.transparent).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(deviceImageView);
                }
            } else {
                deviceImageView.setVisibility(GONE);
            }
        }
    }

    /**
     * The title text is captured when posted and set inside the posted task, like the other UI
     * changes.
     */
    private void windowTitle(String name) {
        if (titleView == null) return;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                titleView.setText(name);
            }
        }, 3);

    }

    private void record(boolean isRecord) {
        if (recordingStatusView == null) return;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Level 1 selects the recording state of the status image's level list, 0 the idle
                // one.
                recordingStatusView.setImageLevel(isRecord ? 1 : 0);
            }
        }, 3);

    }

    public void setWindowAbsolutePosition(int windowAbsolutePosition) {
        this.windowAbsolutePosition = windowAbsolutePosition;
    }

    /**
     * Every layout pass checks the height again; after the height is set, the next pass measures
     * the new height and stops changing it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            autoUpdateWidthHeight();
        }
    };

    /**
     * Forces the layout height to maxVideoHeight whenever the measured height differs, and
     * re-evaluates zoom for the current render view. The layout params are cast to
     * MarginLayoutParams, so the parent must supply that type.
     */
    private void autoUpdateWidthHeight() {
        int videoHeight = getMeasuredHeight();
        KLog.d("debug media playview autoUpdateWidthHeight videoHeight = %d ", videoHeight);
        if (videoHeight != maxVideoHeight) {
            if (this.getLayoutParams() != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
                marginLayoutParams.height = maxVideoHeight;
                this.setLayoutParams(marginLayoutParams);
            }
            handleViewZoom(videoPlayView);
        }
    }

    /**
     * Binds child views from the media_window_item layout by id; the other methods assume all
     * these views exist.
     */
    private void initView(View view) {
        frame = view.findViewById(R.id.itemParent);
        deviceImageView = view.findViewById(R.id.device_image);
        videoViewContainer = view.findViewById(R.id.video_layout);
        addDeviceBtn = view.findViewById(R.id.add_video_img);
        loadingStatusView = view.findViewById(R.id.video_progress);
        videoLoadingStatusView = view.findViewById(R.id.video_loading);
        recordingStatusView = view.findViewById(R.id.play_status_img);
        titleView = view.findViewById(R.id.video_item_title);
        lineView = view.findViewById(R.id.line_view);
        bottomStatusBackgroundView = view.findViewById(R.id.playerBottom);
        colorFilter = view.findViewById(R.id.color_filter);
        playErrorLayout = view.findViewById(R.id.play_error_layout);
        playErrorTextView = view.findViewById(R.id.play_error_text);
        setViewListener();
    }

    /**
     * Hiding the bottom bar also clears the frame background, hides the selection overlay for good
     * and swaps the add button image for the mipmap named view_video_icon.
     */
    public void setBottomStatusVisibility(int visibility) {
        isShowDeviceTitle = visibility == View.VISIBLE ? true : false;
        this.bottomStatusBackgroundView.setVisibility(visibility);
        if (!isShowDeviceTitle) {
            frame.setBackgroundColor(0);
            colorFilter.setVisibility(GONE);
            // getIdentifier returns 0 when no such resource exists in this package.
            int id = getResources().getIdentifier("view_video_icon", "mipmap", ctx.getPackageName());
            addDeviceBtn.setImageResource(id);
        }
    }

    public void setOnClickAddListener(View.OnClickListener listener) {
        this.onClickAddListener = listener;
    }

    /**
     * A render view counts as zoomed when either scale differs from 1.
     */
    private boolean isZoom() {
        if (videoPlayView != null) {
            return videoPlayView.getScaleX() != 1.0f || videoPlayView.getScaleY() != 1.0f;
        }
        return false;
    }

    /**
     * Only MyZoomTextureView can be reset here; after the reset, zoom is enabled or disabled again
     * by window count.
     */
    private void resetZoom() {
        if (videoPlayView != null && videoPlayView instanceof MyZoomTextureView) {
            ((MyZoomTextureView) videoPlayView).resetZoom();
            handleViewZoom(videoPlayView);
        }
    }

    /**
     * Returns the item count of the nearest RecyclerView ancestor's adapter, taken as the number
     * of windows on screen. It returns 4 when no such ancestor is found, when the walk reaches the
     * root, or when the adapter is null.
     */
    private int getCurrentScreenSize() {
        ViewParent parent = PlayView.this;
        while (true) {
            KLog.d("debug play view while getCurrentScreenSize");
            if (parent == null || parent.getParent() == null) {
                return 4;
            }
            parent = parent.getParent();
            if (parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                if (recyclerView.getAdapter() != null) {
                    return recyclerView.getAdapter().getItemCount();
                }
                return 4;
            }
        }
    }

    /**
     * Every touch down selects this window, and the touch is still dispatched to the children
     * through super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ++clickCount;
            choose();
            // Each down posts clickRunnable again; the first post runs 250 ms after the first
            // down.
            postDelayed(clickRunnable, timeout);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Taps down at 0 and 150 ms give clickCount 2 when the run at 250 ms fires, so a double tap
     * resets the zoom, or asks the screen controller to handle it when not zoomed. One or three
     * downs do nothing.
     */
    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (clickCount == 2) {
                if (isZoom()) {
                    resetZoom();
                } else {
                    handleDoubleClick();
                }
            }
            // Removes the copies posted by later downs in the same window, so the count is read
            // only once per window.
            removeCallbacks(clickRunnable);
            clickCount = 0;
        }
    };

    /**
     * A set add-listener takes precedence over the grid's own listener; in either case the window
     * is selected if it is not already.
     */
    private void setViewListener() {
        addDeviceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.d("debug media PlayView addDeviceBtn onClick");
                if (onClickAddListener != null) {
                    onClickAddListener.onClick(PlayView.this);
                    KLog.d("debug media PlayView addDeviceBtn onClickAddListener onClick");
                } else {
                    handleClick();
                }
                if (!isChoose) {
                    choose();
                    KLog.d("debug media PlayView addDeviceBtn choose");
                }
            }
        });
    }

    /**
     * Sets only the local selection state and overlay; nothing is broadcast.
     */
    void showChoose(boolean choose) {
        isChoose = choose;
        if (isShowDeviceTitle) {
            colorFilter.setVisibility(choose ? VISIBLE : GONE);
        }
    }

    /**
     * Selects this window once; repeated calls while it is selected send nothing.
     */
    private void choose() {
        if (isChoose) return;
        showChoose(true);
        notifyChooseChanged();
    }

    /**
     * Tells the enclosing grid the chosen position directly, then broadcasts it so the other cells
     * with the same mark deselect themselves.
     */
    private void notifyChooseChanged() {
        ViewParent parent = PlayView.this;
        while (true) {
            KLog.d("debug play view while notifyChooseChanged");
            if (parent == null || parent.getParent() == null) {
                break;
            }
            parent = parent.getParent();
            if (parent instanceof MultiWindowPlayerView) {
                ((MultiWindowPlayerView) parent).setChoosePosition(windowAbsolutePosition);
                break;
            }
        }
        notifyChooseChanged(getContext(), windowAbsolutePosition, mark);
    }

    /**
     * Sends the chosen position with the grid's mark; each receiving cell selects itself only if
     * the position equals its windowAbsolutePosition.
     */
    public static void notifyChooseChanged(Context context, int position, int mark) {
        Intent intent = new Intent(CHOOSE_MESSAGE_ACTION);
        intent.putExtra(CHOOSE_POSITION_KEY, position);
        intent.putExtra("report.status.mark", mark);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Forwards an add-button tap to the nearest grid's add listener, passing this cell as the
     * clicked view.
     */
    private void handleClick() {
        ViewParent parent = PlayView.this;
        while (true) {
            KLog.d("debug play view while refreshData");
            if (parent == null || parent.getParent() == null) {
                break;
            }
            parent = parent.getParent();
            if (parent instanceof MultiWindowPlayerView) {
                MultiWindowPlayerView multiWindowPlayerView = (MultiWindowPlayerView) parent;
                if (multiWindowPlayerView.getOnClickAddListener() != null)
                    multiWindowPlayerView.getOnClickAddListener().onClick(PlayView.this);
                break;
            }
        }
    }

    /**
     * Asks the nearest grid's player manager to touch the play status of this window's player and
     * then applies that player's PlayAttr through parsePlayAttr; it does nothing outside a grid.
     */
    private void refreshData() {
        ViewParent parent = PlayView.this;
        while (true) {
            KLog.d("debug play view while refreshData");
            if (parent == null || parent.getParent() == null) {
                break;
            }
            parent = parent.getParent();
            if (parent instanceof MultiWindowPlayerView) {
                MultiWindowPlayerView multiWindowPlayerView = (MultiWindowPlayerView) parent;
                multiWindowPlayerView.getPlayerManager().touchPlayStatus(playClientHash);
                parsePlayAttr(multiWindowPlayerView.getPlayerManager().getPlayAttr(playClientHash));
                break;
            }
        }
    }

    /**
     * Walks View parents only, stopping at the first PlayScreenCtrl, which handles the double tap.
     */
    private void handleDoubleClick() {
        View parent = PlayView.this;
        while (true) {
            KLog.d("debug play view while handleDoubleClick");
            if (parent == null || !(parent.getParent() instanceof View)) {
                break;
            }
            parent = (View) parent.getParent();
            if (parent instanceof PlayScreenCtrl) {
                PlayScreenCtrl playScreenCtrl = (PlayScreenCtrl) parent;
                playScreenCtrl.doubleClick();
                break;
            }
        }
    }

    /**
     * Zooming is enabled only when exactly one window is on screen; other render view types are
     * left untouched.
     */
    private void handleViewZoom(View view) {
        if (view != null) {
            boolean flag = (getCurrentScreenSize() == 1) ? true : false;
            KLog.d("ZoomLayout handleViewZoom value = " + flag);
            if (view instanceof MyZoomTextureView) {
                MyZoomTextureView zoomTextureView = (MyZoomTextureView) view;
                zoomTextureView.setZoomEnable((getCurrentScreenSize() == 1) ? true : false);
            } else if (view instanceof MyIotTextureView) {
                MyIotTextureView iotTextureView = (MyIotTextureView) view;
                iotTextureView.setZoomEnable((getCurrentScreenSize() == 1) ? true : false);
            }
        }
    }

    /**
     * Reloads the player hash for this window's position from the grid's player manager; without a
     * grid or manager it keeps its value.
     */
    private void updatePlayHash() {
        ViewParent parent = PlayView.this;
        while (true) {
            KLog.d("debug play view while updatePlayHash");
            if (parent == null || parent.getParent() == null) {
                break;
            }
            parent = parent.getParent();
            if (parent instanceof MultiWindowPlayerView) {
                MultiWindowPlayerView multiWindowPlayerView = (MultiWindowPlayerView) parent;
                if (multiWindowPlayerView.getPlayerManager() != null) {
                    this.playClientHash = multiWindowPlayerView.getPlayerManager().getPlayerHashByPosition(windowAbsolutePosition);
                    KLog.d("debug playCurrentPage updatePlayHash playClientHash = " + playClientHash);
                }
                break;
            }
        }
    }

    /**
     * Copies the grid's maxHeight into maxVideoHeight and resizes only when it changed.
     */
    private void updateHeight() {
        ViewParent parent = PlayView.this;
        while (true) {
            KLog.d("debug play view while updateHeight");
            if (parent == null || parent.getParent() == null) {
                break;
            }
            parent = parent.getParent();
            if (parent instanceof MultiWindowPlayerView) {
                int value = ((MultiWindowPlayerView) parent).maxHeight();
                if (value != maxVideoHeight) {
                    maxVideoHeight = value;
                    autoUpdateWidthHeight();
                }
                break;
            }
        }
    }

    /**
     * Broadcasts a new window height to the cells of the grid with this mark.
     */
    public static void notifyMaxHeightChanged(Context context, int val, int mark) {
        Intent intent = new Intent(MAX_HEIGHT_CHANGED_ACTION);
        intent.putExtra(MAX_HEIGHT_KEY, val);
        intent.putExtra("report.status.mark", mark);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sent without a mark: every attached cell refreshes its state and resets any zoom.
     */
    public static void notifyConfigChanged(Context context) {
        Intent intent = new Intent(CONFIGURATION_CHANGED_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Carries the error code, the grid's mark and the player hash, so only the cell bound to that
     * player shows the error.
     */
    public static void notifyPlayError(Context context, int errorCode, int mark, int playClientHash) {
        Intent intent = new Intent(PLAY_ERROR_ACTION);
        intent.putExtra(ERROR_CODE_KEY, errorCode);
        intent.putExtra("report.status.mark", mark);
        intent.putExtra("reportHash", playClientHash);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Clearing the hash makes the next update or error broadcast re-read it through
     * updatePlayHash.
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == SCREEN_STATE_OFF) {
            playClientHash = 0;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Acts only while some part of this view lies on screen, as getLocalVisibleRect reports.
        if (isShowing()) {
            if (visibility == GONE) {
                playClientHash = 0;
            } else if (visibility == VISIBLE) {
                updatePlayHash();
            }
        }
    }

    private boolean isShowing() {
        Rect rect = new Rect();
        return getLocalVisibleRect(rect);
    }

    /**
     * Fades the error text in, then fades it out 2.5 seconds after the fade-in ends.
     */
    private void showPlayError(int errorCode) {
        String message = errorCode2HumanReadable(errorCode);
        playErrorTextView.setText(message);
        playErrorLayout.setAlpha(0f);
        playErrorLayout.setVisibility(View.VISIBLE);
        playErrorLayout.animate().alpha(1f).setDuration(animationDurationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissPlayError();
                    }
                }, 2500L);
            }
        });
    }

    /**
     * Codes 402, 403, 425 and 10022 have their own strings; any other code shows the
     * connect-failed message.
     */
    private String errorCode2HumanReadable(int errorCode) {
        if (errorCode == 402) {
            return ctx.getString(R.string.player_error_402);
        }
        if (errorCode == 403) {
            return ctx.getString(R.string.player_error_403);
        }
        if (errorCode == 425 || errorCode == 10022) {
            return ctx.getString(R.string.player_error_425);
        }
        return ctx.getString(R.string.player_error_connect_failed);
    }

    /**
     * Does nothing unless the error layout is visible; it fades out and is set to GONE when the
     * animation ends.
     */
    private void dismissPlayError() {
        if (playErrorLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                playErrorLayout.animate().alpha(0f).setDuration(animationDurationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        playErrorLayout.setVisibility(View.GONE);
                    }
                });
            }
        }, 3);
    }

    /**
     * Re-reads the player state and drops any zoom, the same as handling a CONFIG_CHANGED
     * broadcast.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshData();
        if (isZoom()) {
            resetZoom();
        }
    }

    /**
     * Every PlayView receives every broadcast. Messages other than CONFIG_CHANGED are filtered
     * first by mark, then by reportHash or position, and missing int extras read as 0.
     */
    class PlayViewItemStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //keys 包括 mark 表示是哪个MultiWindowPlayerView发出的消息，reportHash 设备的 hash ,choose_position 选中的位置
            int mark = intent.getIntExtra("report.status.mark", 0);
            // A missing mark reads as 0, so a sender without a mark only reaches cells whose mark
            // is 0.
            if (mark != PlayView.this.mark && !CONFIGURATION_CHANGED_ACTION.equals(action)) {
                //这个消息不是当前的MultiWindowPlayerView发出的
                return;
            }
            if (PLAY_ERROR_ACTION.equals(action)) {
                int currentReportHash = intent.getIntExtra("reportHash", 0);
                // A hash cleared by screen-off, window GONE or reset is re-read from the grid
                // before the comparison.
                if (playClientHash == 0) {
                    updatePlayHash();
                }
                if (currentReportHash != playClientHash) {
                    //这个消息不是当前的PlayView发出的
                    return;
                }
                int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
                // A code of 0 also stands for a missing extra, so nothing is shown.
                if (errorCode != 0) {
                    showPlayError(errorCode);
                }
            } else if ("com.multi.win.update.view".equals(action)) {
                int currentReportHash = intent.getIntExtra("reportHash", 0);
                if (playClientHash == 0) {
                    updatePlayHash();
                }
                if (currentReportHash != playClientHash) {
                    //这个消息不是当前的PlayView发出的
                    return;
                }
                //这个消息是当前的PlayView发出的
                // in order on the player's worker: the last refresh reads the player's latest state
                HsPlayerControl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 1);
            } else if (CHOOSE_MESSAGE_ACTION.equals(action)) {
                // A missing position reads as 0 and selects the cell at position 0.
                int position = intent.getIntExtra(CHOOSE_POSITION_KEY, 0);
                if (position != windowAbsolutePosition) {
                    if (isChoose) showChoose(false);
                    return;
                }
                if (!isChoose) showChoose(true);
            } else if (MAX_HEIGHT_CHANGED_ACTION.equals(action)) {
                // The default is the current height, so a missing extra changes nothing.
                int maxHeight = intent.getIntExtra(MAX_HEIGHT_KEY, maxVideoHeight);
                if (maxHeight != maxVideoHeight) {
                    maxVideoHeight = maxHeight;
                    autoUpdateWidthHeight();
                }
            } else if (CONFIGURATION_CHANGED_ACTION.equals(action)) {
                refreshData();
                if (isZoom()) {
                    resetZoom();
                }
            }
        }
    }

}
