/*
 * Full-screen pager that shows the gallery's images or videos one per page, with the mode set by
 * which extra launched it, plus delete, download, share and, for videos, landscape full-screen
 * controls. GalleryViewModel supplies a total count and lists of ImageInfo through LiveData; the
 * observers copy each list into mediaDataList, which both adapters read, and a scroll listener
 * tracks the current page, updates the "n/total" label and title, and requests another
 * MAX_PAGE_SIZE items near the end. Each video page owns an IjkMediaPlayer drawn on its
 * TextureView surface and a single-thread scheduler that refreshes its progress bar. Players and
 * schedulers are also kept in activity-wide lists so lifecycle callbacks can pause, release and
 * shut them down. Rotation swaps the portrait and landscape control sets, resizes the visible
 * player and locks horizontal paging in landscape.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.apptools.SizeUtil;
import com.google.android.material.transition.platform.MaterialContainerTransform;
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;
import com.fenlenia.lsplat.GalleryViewModel;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * One activity serves both modes; isCurrentViewImage is fixed in onCreate and decides the adapter,
 * which LiveData observers act, which file path is shared or written, and which query loads more
 * pages.
 */
public class ViewMediaFileActivity extends HsBaseActivity {

    /**
     * Intent extra keys. Which key is present selects the mode, and its int value is the index of
     * the item to open first.
     */
    private static final String VIEW_IMAGE = "img_position";
    private static final String VIEW_VIDEO = "video_position";

    /**
     * 图片浏览页面最大的数量
     */
    private static final int MAX_PAGE_SIZE = 20;

    /**
     * Marker stored in permissionType while the storage permission request is pending, so
     * hasPermissionCanToDo knows to resume the download afterwards.
     */
    private static final int STORAGE_PERMISSION = 389;

    private GalleryViewModel galleryViewModel;

    /**
     * Transition name given to the clicked view in both launch helpers, pairing it with this
     * activity's shared-element container transform.
     */
    private static final String MOTION_NAME = "media_motion_view";

    /**
     * Items currently loaded, replaced as a whole by each list emission from the view model. Both
     * adapters index into it, and the delete handler removes from it directly.
     */
    private final List<ImageInfo> mediaDataList = new ArrayList<>();
    /**
     * True for image mode, false for video mode; defaults to image when neither extra is present.
     */
    private boolean isCurrentViewImage = true;
    /**
     * Total number of media files as reported by the size LiveData, not the number loaded. It is
     * the denominator of the page label and the upper limit for load-more requests.
     */
    private int totalSize = 0;
    /**
     * Index to show after each list emission; starts as the intent position and follows
     * currentPage while the user scrolls, so reloaded data lands on the same page.
     */
    private int currentViewPosition = 0;
    /**
     * Page the user is on, recomputed on every scroll callback; delete, share and download all act
     * on mediaDataList at this index.
     */
    private int currentPage = 0;

    private RecyclerView recyclerView;
    private ImageView deleteImageView;
    private TextView pageSizeTextView;
    private ImageView downloadImageView;
    private ImageView shareImageView;
    private ImageView fullScreenImageView;
    private View landscapeView; //横屏控制按钮
    private View portraitView; //竖屏控制按钮
    private WarningDialogFragment deleteMediaFileWarningDialog;
    /**
     * Gate against duplicate page requests: cleared when a load-more query is sent and set again
     * when any list emission arrives.
     */
    private boolean isLoadMoreRunning = true;
    /**
     * Lets only the first list emission trigger the extra fetch when the opening item is the last
     * one loaded.
     */
    private boolean isFirstEnter = true;
    private boolean isShouldLoadData = false;

    /**
     * Every player created by any video holder, so onPause/onStop can pause all and onDestroy can
     * release all, regardless of which holders are still on screen.
     */
    private final List<IjkMediaPlayer> ijkMediaPlayers = new ArrayList<>();

    /**
     * One scheduler per VideoViewHolder is registered here so onDestroy can shut each one down.
     */
    private final List<ScheduledExecutorService> scheduledExecutorServices = new ArrayList<>();

    /**
     * Updated by onConfigurationChanged; when false the layout manager refuses horizontal
     * scrolling, so pages cannot be swiped in landscape.
     */
    private boolean isPortrait = true;

    // 页面切换到后台回到前台的标志 主要用于处理屏幕的转向
    private boolean isOnPause = false;

    /**
     * Opens the viewer in image mode at position, animating from view; the exit shared-element
     * callback is set on the calling activity so the Material container transform can run back
     * into it.
     */
    public static void startViewImage(Activity context, int position, View view) {
        Intent intent = new Intent(context, ViewMediaFileActivity.class);
        intent.putExtra(VIEW_IMAGE, position);
        context.setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());

        ActivityCompat.startActivity(context, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, MOTION_NAME).toBundle());
    }

    /**
     * Same as startViewImage but with the video key, which puts the viewer in video mode.
     */
    public static void startViewVideo(Activity context, int position, View view) {
        Intent intent = new Intent(context, ViewMediaFileActivity.class);
        intent.putExtra(VIEW_VIDEO, position);
        context.setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());

        ActivityCompat.startActivity(context, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, MOTION_NAME).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_view_media_file);

        // Both enter and return use a 500 ms container transform on the shared element.
        getWindow().setSharedElementEnterTransition(new MaterialContainerTransform().setDuration(500));
        getWindow().setSharedElementExitTransition(new MaterialContainerTransform().setDuration(500));

        getBaseRootView().setBackgroundResource(R.color.black);

        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));

        recyclerView = findViewById(R.id.media_view);
        pageSizeTextView = findViewById(R.id.page_size);
        deleteImageView = findViewById(R.id.delete_item);
        downloadImageView = findViewById(R.id.download);
        shareImageView = findViewById(R.id.share_item);
        fullScreenImageView = findViewById(R.id.full_screen);
        landscapeView = findViewById(R.id.landscape_menu);
        portraitView = findViewById(R.id.portrait_menu);

        // Only the portrait menu is shown at start; the landscape menu is faded in by
        // onConfigurationChanged.
        landscapeView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The image key is checked first, so if both extras were present the viewer would open in
        // image mode.
        if (intent.hasExtra(VIEW_IMAGE)) {
            // View Image
            isCurrentViewImage = true;
            currentViewPosition = intent.getIntExtra(VIEW_IMAGE, 0);
        } else if (intent.hasExtra(VIEW_VIDEO)) {
            isCurrentViewImage = false;
            currentViewPosition = intent.getIntExtra(VIEW_VIDEO, 0);
            // Only video mode exposes full screen; the click handler further down forces
            // landscape.
            fullScreenImageView.setVisibility(View.VISIBLE);

            // Both landscape-menu buttons leave full screen by forcing portrait;
            // onConfigurationChanged then restores the bars and player height.
            findViewById(R.id.view_media_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });

            findViewById(R.id.view_media_small).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });

            // Started only in video mode; onPause stops it and onResume restarts it for video.
            ScreenOrientationUtil.getInstance().start(this);
        }

        // Item views are inflated with a null parent, so they carry no layout params and
        // RecyclerView falls back to these defaults; MATCH_PARENT makes every item fill the whole
        // pager, which PagerSnapHelper needs for one item per page.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            }

            @Override
            public boolean canScrollHorizontally() {
                // Blocks finger paging while in landscape so the full-screen video cannot be
                // swiped away.
                if (!isPortrait) return false;
                return super.canScrollHorizontally();
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Snaps each fling or drag to a single item, giving page-by-page behaviour on the
        // horizontal list.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(isCurrentViewImage ? new ImageAdapter() : new VideoAdapter());
        // Tracks horizontal drag distance in sumX and the last settled page so getPosition can
        // tell which page the user is moving to, and drives the label, title and load-more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastPage = -1;
            private int sumX = 0;
            private boolean scrollStateChanged = false;

            private StringBuilder stringBuilder = new StringBuilder();

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollStateChanged = true;
                KLog.d("debug page currentPage newState = " + newState);

                // lastPage is seeded from the last visible item the first time the scroll state
                // changes after a reset.
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int fcp = llm.findLastVisibleItemPosition();

                int currentPosition = getPosition();

                if (lastPage == -1) {
                    lastPage = fcp;
                }

                // State 0 is RecyclerView.SCROLL_STATE_IDLE. Once the list settles after real
                // movement, landing on a different page resets lastPage and sumX so the next swipe
                // is measured from zero; a bounce back to the same page keeps the accumulated
                // sumX.
                if (newState == 0) {
                    if (mScrolled) {
                        scrollStateChanged = false;
                        mScrolled = false;
                        if (lastPage != currentPosition) {
                            lastPage = -1;
                            sumX = 0;
                        }
                    }
                }
            }

            // Last horizontal delta seen by onScrolled; getPosition reads this field, not the
            // callback parameter, to know the direction of travel.
            private int dx = -1;
            private boolean mScrolled = false;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 滚动状态
                if (dx != 0) { mScrolled = true; }

                // 滚动累加
                this.dx = dx;
                // Running horizontal distance since the last settled page change; positive while
                // moving right.
                sumX += dx;

                int tempPage = currentPage;
                // currentViewPosition follows currentPage here so a later list emission scrolls
                // back to the page the user is on.
                currentPage = getPosition();
                currentViewPosition = currentPage;

                KLog.d("debug page currentPage = " + currentPage);

                stringBuilder.setLength(0);
                // Label is one-based over the full total; for example currentPage 4 with totalSize
                // 37 shows "5/37".
                stringBuilder.append(currentPage + 1).append("/").append(totalSize);
                pageSizeTextView.setText(stringBuilder.toString());
                if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                    ImageInfo imageInfo = mediaDataList.get(currentPage);
                    if (imageInfo != null) {
                        getCustomTitleView().setTitleContent(imageInfo.getdName());
                    }
                }

                // Only rightward movement can reach the end of the loaded items, so load-more is
                // checked only when dx is positive.
                if (dx > 0) {
                    // 往滑动方向加载新的分页数据
                    visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    if (isLoadMoreRunning) {
                        // Fires when the last loaded item is visible and more exist: with 20
                        // loaded, first visible 19 and 1 child, 1 + 19 >= 20, and 20 < totalSize
                        // 37 sends a query for 20 more.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (totalItemCount < totalSize) {
                                // Closed before the query so further scroll callbacks do not send
                                // the same request; the list observer reopens it.
                                isLoadMoreRunning = false;
                                if (isCurrentViewImage) {
                                    galleryViewModel.queryImageList(MAX_PAGE_SIZE);
                                } else {
                                    galleryViewModel.queryVideoList(MAX_PAGE_SIZE);
                                }
                            }
                        }
                    }
                }
            }
            int visibleItemCount, totalItemCount, pastVisiblesItems;

            // Picks the page being moved to: the first visible item when moving left, otherwise
            // the first or last visible item depending on how far sumX has travelled compared with
            // one page width.
            private int getPosition() {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int fcp = lm.findFirstVisibleItemPosition();
                int fcvp = lm.findFirstCompletelyVisibleItemPosition();
                int lcp = lm.findLastVisibleItemPosition();
                int lcvp = lm.findLastCompletelyVisibleItemPosition();
                int ic = lm.getItemCount();

                // Before layout the width is zero and the ratio below would divide by zero, so the
                // first visible item is returned.
                if (recyclerView.getMeasuredWidth() == 0) return fcp;
                // Moving left, the first visible item is the page being entered.
                if (dx < 0) return fcp;
                // The division is between two ints, so the result is already truncated before
                // becoming a double: sumX 540 on a 1080-wide list gives 0 and the first visible
                // item, sumX 1080 gives 1 and the last visible item.
                double position = Math.abs(sumX) / recyclerView.getMeasuredWidth();
                if (position < 0.5) {
                    return fcp;
                } else {
                    return lcp;
                }
            }
        });

        // 删除操作
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its listener are built once and reused; the listener reads
                // currentPage when the user confirms, not when the dialog was created.
                if (deleteMediaFileWarningDialog == null) {
                    deleteMediaFileWarningDialog = new WarningDialogFragment("",
                            getString(R.string.delete_tips));
                    deleteMediaFileWarningDialog.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            // Nothing is deleted if currentPage is outside the loaded list or the
                            // entry is null.
                            if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                                ImageInfo imageInfo = mediaDataList.get(currentPage);
                                if (imageInfo != null) {
                                    List<ImageInfo> deleteImageListToDelete = new ArrayList<>();
                                    deleteImageListToDelete.add(imageInfo);
                                    showLoading();
                                    // Page and total are captured before the asynchronous delete,
                                    // because scrolling or a size update can change the fields
                                    // before the callback runs.
                                    int actionPage = currentPage;
                                    int actionTotal = totalSize;
                                    galleryViewModel.deleteMediaFile(deleteImageListToDelete, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Views and mediaDataList are touched here, so the
                                            // completion callback is moved onto the UI thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissLoading();
                                                    // Removes by index, then notifies only that position
                                                    // so the pager animates the removal and the next
                                                    // item slides into actionPage.
                                                    mediaDataList.remove(actionPage);
                                                    recyclerView.getAdapter().notifyItemRemoved(actionPage);
                                                    // 此处处理页码显示
                                                    if (actionTotal == totalSize) {
                                                        // Decrements only if totalSize is still the value
                                                        // from before the delete, so a new total delivered
                                                        // by the size observer in between is kept as is.
                                                        // Example: total 10 becomes 9.
                                                        totalSize--;
                                                    }
                                                    StringBuilder builder = new StringBuilder();
                                                    builder.setLength(0);
                                                    // The label keeps the same one-based position, now
                                                    // pointing at the item that moved up; deleting index
                                                    // 3 of 10 shows "4/9".
                                                    builder.append(actionPage + 1).append("/").append(totalSize);
                                                    pageSizeTextView.setText(builder.toString());
                                                    // When the last remaining item is deleted the viewer
                                                    // closes; otherwise the title switches to the item
                                                    // now at actionPage, if there is one.
                                                    if (mediaDataList.size() == 0) {
                                                        finish();
                                                    } else {
                                                        if (actionPage >= 0 && actionPage < mediaDataList.size()) {
                                                            ImageInfo imageInfo = mediaDataList.get(actionPage);
                                                            if (imageInfo != null) {
                                                                getCustomTitleView().setTitleContent(imageInfo.getdName());
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                deleteMediaFileWarningDialog.show(getSupportFragmentManager(), "delete_media");
            }
        });

        // When FileManager reports legacy external storage the write permission is requested
        // first; otherwise the file is written right away.
        downloadImageView.setOnClickListener(v -> {
            if (!FileManager.isExternalStorageLegacy()) {
                downloadImageToGallery();
            } else {
                // Remembered so the shared permission callback continues with the download once
                // access is granted.
                permissionType = STORAGE_PERMISSION;
                requestPermissionsIml(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.storage_permission));
            }
        });

        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the current item's image or mp4 file through the system chooser; does
                // nothing if currentPage is out of range.
                if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                    ImageInfo imageInfo = mediaDataList.get(currentPage);
                    if (imageInfo != null) {
                        ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(ViewMediaFileActivity.this);
                        intentBuilder.setChooserTitle(R.string.share);
                        File file;
                        if (isCurrentViewImage) {
                            // img
                            file = new File(imageInfo.getImgPath());
                        } else {
                            // mp4
                            file = new File(imageInfo.getMp4Path());
                        }
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(ViewMediaFileActivity.this, getPackageName() + ".fileProvider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }

                        intentBuilder.addStream(uri);
                        // A wildcard MIME type matching the mode lets any image or video app
                        // appear in the chooser.
                        if (isCurrentViewImage) {
                            intentBuilder.setType("image/*");
                        } else {
                            intentBuilder.setType("video/*");
                        }
                        intentBuilder.startChooser();
                    }
                }
            }
        });

        fullScreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forcing landscape triggers onConfigurationChanged, which hides the bars,
                // enlarges the player and blocks paging.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        initViewModel();
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    /**
     * Holds the pending request marker; reset to 0 before the download runs so a later unrelated
     * grant does not repeat it.
     */
    private int permissionType = 0;

    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        // Called by the base activity once the requested permission is available; only acts when
        // the pending request was the storage one.
        if (permissionType == STORAGE_PERMISSION) {
            permissionType = 0;
            downloadImageToGallery();
        }
    }

    private void downloadImageToGallery() {
        // Hands the write to AppCoreIml.post; the item is read from currentPage when the task
        // runs, and the finish message and loading dismissal follow whether or not a file was
        // written.
        AppCoreIml.getInstance().post(() -> {
            showLoading();
            if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                ImageInfo imageInfo = mediaDataList.get(currentPage);
                if (imageInfo != null) {
                    if (isCurrentViewImage) {
                        FileManager.writeImageMediaFile(new File(imageInfo.getImgPath()));
                    } else {
                        FileManager.writeVideoMediaFile(new File(imageInfo.getMp4Path()));
                    }
                }
            }
            showMessage(R.string.finish);
            dismissLoading();
        }, 1);
    }

    private void initViewModel() {
        // The view model comes from the shared factory, so its LiveData may already hold values
        // that the observers below receive as soon as they register.
        galleryViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(GalleryViewModel.class);
        galleryViewModel.getImageSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Both size observers stay registered, and each ignores emissions for the other
                // mode; a null or zero total closes the viewer.
                if (isCurrentViewImage) {
                    if (integer == null || integer == 0) {
                        finish();
                    } else {
                        // 此处需要保存页面的总数来分页加载资源
                        totalSize = integer;
                        // When the reload flag is set, the first page of MAX_PAGE_SIZE items is
                        // requested again once the new total is known.
                        if (isShouldLoadData) {
                            // 此处代表结束页面是进行重新加载
                            isShouldLoadData = false;
                            galleryViewModel.queryImageList(MAX_PAGE_SIZE);
                        }
                    }
                }
            }
        });
        galleryViewModel.getVideoSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (!isCurrentViewImage) {
                    if (integer == null || integer == 0) {
                        finish();
                    } else {
                        // 此处需要保存页面的总数来分页加载资源
                        totalSize = integer;
                        if (isShouldLoadData) {
                            // 此处代表结束页面是进行重新加载
                            isShouldLoadData = false;
                            galleryViewModel.queryVideoList(MAX_PAGE_SIZE);
                        }
                    }
                }
            }
        });
        // List emissions replace mediaDataList entirely, then the pager is refreshed and scrolled
        // back to currentViewPosition.
        galleryViewModel.getImageListLiveData().observe(this, new Observer<List<ImageInfo>>() {
            @Override
            public void onChanged(List<ImageInfo> imageList) {
                // 判断需要监听的资源是否为图片
                if (isCurrentViewImage) {
                    // Any emission counts as the answer to an outstanding load-more, so further
                    // pages may be requested again.
                    isLoadMoreRunning = true;
                    dismissLoading();
                    if (isFirstEnter) {
                        isFirstEnter = false;

                        // If the opening item is the last one loaded and more exist, another page
                        // is fetched before showing anything, so the user can swipe on at once.
                        // Example: position 19 with 20 loaded and total 37 requests 20 more; with
                        // total 20 the list is shown as is.
                        if ((currentViewPosition + 1) == imageList.size()) {
                            if (imageList.size() < totalSize) {
                                showLoading();
                                galleryViewModel.queryImageList(MAX_PAGE_SIZE);
                                return;
                            }
                        }
                    }
                    mediaDataList.clear();
                    mediaDataList.addAll(imageList);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // scrollToPosition jumps without animation, keeping the user on the same page
                    // after the dataset has been replaced.
                    recyclerView.scrollToPosition(currentViewPosition);
                    pageSizeTextView.setText((currentViewPosition + 1) + "/" + totalSize);
                    if (currentViewPosition >= 0 && currentViewPosition < mediaDataList.size()) {
                        ImageInfo imageInfo = mediaDataList.get(currentViewPosition);
                        if (imageInfo != null) { getCustomTitleView().setTitleContent(imageInfo.getdName()); }
                    }
                }
            }
        });
        // Mirror of the image observer for video mode, using the video query for the extra
        // first-entry page.
        galleryViewModel.getVideoListLiveData().observe(this, new Observer<List<ImageInfo>>() {
            @Override
            public void onChanged(List<ImageInfo> imageList) {
                // 判断需要监听的资源是否为视频
                if (!isCurrentViewImage) {
                    isLoadMoreRunning = true;
                    dismissLoading();
                    if (isFirstEnter) {
                        isFirstEnter = false;
                        if ((currentViewPosition + 1) == imageList.size()) {
                            if (imageList.size() < totalSize) {
                                showLoading();
                                galleryViewModel.queryVideoList(MAX_PAGE_SIZE);
                                return;
                            }
                        }
                    }
                    mediaDataList.clear();
                    mediaDataList.addAll(imageList);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.scrollToPosition(currentViewPosition);
                    pageSizeTextView.setText((currentViewPosition + 1) + "/" + totalSize);

                    if (currentViewPosition >= 0 && currentViewPosition < mediaDataList.size()) {
                        ImageInfo imageInfo = mediaDataList.get(currentViewPosition);
                        if (imageInfo != null) { getCustomTitleView().setTitleContent(imageInfo.getdName()); }
                    }
                }
            }
        });
    }

    /**
     * Swaps the control sets and status and title bars for the new orientation, and resizes the
     * player of the fully visible page; any failure is caught and printed.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;

                animationDismissView(landscapeView);

                showSystemUI();

                animationShowView(getBaseStatusView());
                animationShowView(getCustomTitleView());

                animationShowView(portraitView);

                // Only the completely visible page is resized; in image mode its view has no
                // play_view, so nothing changes.
                int itemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                View operationView = recyclerView.getLayoutManager().findViewByPosition(itemPosition);
                if (operationView != null) {
                    View playerView = operationView.findViewById(R.id.play_view);
                    if (playerView != null) {
                        if (playerView.getLayoutParams() != null) {
                            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) playerView.getLayoutParams());
                            // Portrait returns the player to a fixed 250 dp height.
                            params.height = SizeUtil.dp2px(250, this);
                            playerView.setLayoutParams(params);
                        }
                    }
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isPortrait = false;

                hideSystemUI();

                animationDismissView(portraitView);

                animationDismissView(getCustomTitleView());
                animationDismissView(getBaseStatusView());
                animationShowView(landscapeView);

                int itemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                View operationView = recyclerView.getLayoutManager().findViewByPosition(itemPosition);
                if (operationView != null) {
                    View playerView = operationView.findViewById(R.id.play_view);
                    if (playerView != null) {
                        if (playerView.getLayoutParams() != null) {
                            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            // In landscape the player height becomes the shorter screen side,
                            // which is the landscape height, so the video fills the screen
                            // vertically.
                            int min = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
                            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) playerView.getLayoutParams());
                            params.height = min;
                            playerView.setLayoutParams(params);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 页面切回到前台则需要刷新页面数据
        if (isOnPause) {
            // Once the activity has been paused, coming back rebinds every visible item; for video
            // pages this goes through setData again, which creates a fresh player on the existing
            // surface.
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();

                // 需要开启陀螺仪
                if (!isCurrentViewImage) {
                    // Restarts the orientation sensor that onPause stopped, only for video mode.
                    ScreenOrientationUtil.getInstance().start(this);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Set on the first pause and never cleared, so every later resume triggers the rebind.
        isOnPause = true;

        ScreenOrientationUtil.getInstance().stop();

        // Up to Android M players are paused on pause; later versions wait until onStop, so a
        // paused but still visible activity (for example in multi-window) keeps playing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            for (IjkMediaPlayer mediaPlayer : ijkMediaPlayers) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Counterpart of the onPause branch for versions after M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            for (IjkMediaPlayer mediaPlayer : ijkMediaPlayers) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases every player in the list and shuts down each holder's scheduler, stopping
        // pending progress updates; release failures are ignored.
        super.onDestroy();
        try {
            for (IjkMediaPlayer mediaPlayer : ijkMediaPlayers) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
            ijkMediaPlayers.clear();
        } catch (Exception ignored) { }
        for (ScheduledExecutorService executorService : scheduledExecutorServices) {
            executorService.shutdownNow();
        }
        scheduledExecutorServices.clear();
    }

    /**
     * Holds the single ImageView of an image page.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_view);
        }
    }

    /**
     * Image pages, one per item in mediaDataList.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View imageItemView = View.inflate(ViewMediaFileActivity.this, R.layout.media_view_img_item, null);
            return new ImageViewHolder(imageItemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            ImageInfo imageInfo = mediaDataList.get(position);
            // Glide loads the file path into the page's ImageView.
            Glide.with(ViewMediaFileActivity.this).load(imageInfo.getImgPath()).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return mediaDataList.size();
        }
    }

    /**
     * Video pages; binding, attach and detach are forwarded to VideoViewHolder, which manages the
     * player.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View videoLayout = View.inflate(ViewMediaFileActivity.this, R.layout.view_video_item, null);
            return new VideoViewHolder(videoLayout);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            ImageInfo imageInfo = mediaDataList.get(position);
            // The big play overlay is shown on every bind; onPrepared hides it again when the new
            // player starts.
            holder.toPlayView.setVisibility(View.VISIBLE);
            holder.setData(imageInfo);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Reattached pages resume the player they still hold.
            holder.onViewAttachedToWindow();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Pages leaving the window stop and release their player, so only pages on screen keep
            // one.
            holder.onViewDetachedFromWindow();
        }

        @Override
        public void onViewRecycled(@NonNull VideoViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return mediaDataList.size();
        }
    }

    /**
     * One video page: TextureView, play, pause and overlay buttons, seek bar and time texts, plus
     * its own player, surface and progress ticker.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private View toPlayView;
        private TextureView playerView;
        private View startPlayView;
        private View pausePlayView;
        private TextView playTimeTextView;
        private SeekBar defaultTimeBar;
        private TextView durationTextView;

        private IjkMediaPlayer ijkMediaPlayer;
        private Surface mySurface;

        private ScheduledFuture<?> scheduledFuture = null;
        /**
         * Each holder owns a single-thread scheduler for its progress ticker, created with the
         * holder and shut down only in onDestroy.
         */
        private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

        public VideoViewHolder(View itemView) {
            super(itemView);
            toPlayView = itemView.findViewById(R.id.to_play);
            playerView = itemView.findViewById(R.id.play_view);
            startPlayView = itemView.findViewById(R.id.exo_play);
            pausePlayView = itemView.findViewById(R.id.exo_pause);
            playTimeTextView = itemView.findViewById(R.id.exo_position);
            defaultTimeBar = itemView.findViewById(R.id.exo_progress);
            durationTextView = itemView.findViewById(R.id.exo_duration);
            // Registered in the activity list so onDestroy can shut it down.
            scheduledExecutorServices.add(scheduledExecutorService);

            pausePlayView.setVisibility(View.GONE);
            toPlayView.setVisibility(View.VISIBLE);
            // The overlay starts playback and the progress ticker, then switches the buttons to
            // the playing state; any exception, including a missing player, is caught and printed.
            toPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ijkMediaPlayer.start();

                        if (scheduledFuture == null) {
                            // Ticker runs updateTime every 250 ms after a 100 ms delay; the null
                            // check keeps a single ticker running per holder.
                            scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(
                                    updateTime, 100, 250, TimeUnit.MILLISECONDS);
                        }
                        startPlayView.setVisibility(View.GONE);
                        pausePlayView.setVisibility(View.VISIBLE);
                        toPlayView.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            startPlayView.setOnClickListener(v -> {
                try {
                    if (ijkMediaPlayer != null) {
                        ijkMediaPlayer.start();

                        if (scheduledFuture == null) {
                            scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(
                                    updateTime, 100, 250, TimeUnit.MILLISECONDS);
                        }
                        startPlayView.setVisibility(View.GONE);
                        pausePlayView.setVisibility(View.VISIBLE);
                        toPlayView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Pausing leaves the ticker running; updateTime cancels it itself once the player is
            // neither playing nor playable.
            pausePlayView.setOnClickListener(v -> {
                try {
                    if (ijkMediaPlayer != null) {
                        ijkMediaPlayer.pause();
                        pausePlayView.setVisibility(View.GONE);
                        startPlayView.setVisibility(View.VISIBLE);
                        toPlayView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            defaultTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Seeks only for user drags while playing; progress set by the ticker
                        // reports fromUser false and is ignored. Progress is in milliseconds
                        // because the bar's max is the duration.
                        if (fromUser && ijkMediaPlayer != null && ijkMediaPlayer.isPlaying()) {
                            ijkMediaPlayer.seekTo(seekBar.getProgress());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // 初始化
            initIjkPlayer();
        }
        /**
         * Runs on the scheduler thread: checks the player there, then posts the bar and text
         * update to the UI thread, or cancels its own future when the player can no longer play.
         */
        private Runnable updateTime = new Runnable() {
            @Override
            public void run() {
                if (ijkMediaPlayer != null) {
                    try {
                        // A paused but prepared player still counts as playable, so the ticker
                        // keeps running while paused.
                        if (ijkMediaPlayer.isPlaying() || ijkMediaPlayer.isPlayable()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        long curPosition = ijkMediaPlayer.getCurrentPosition();
                                        long duration = ijkMediaPlayer.getDuration();
                                        KLog.d("debug m3u8 play time = %d , dur = %d", curPosition, ijkMediaPlayer.getDuration());
                                        // The bar is scaled in milliseconds of duration, with the
                                        // secondary progress filled to the end.
                                        defaultTimeBar.setMax((int) ijkMediaPlayer.getDuration());
                                        defaultTimeBar.setSecondaryProgress(defaultTimeBar.getMax());

                                        durationTextView.setText(formatTime((int) (ijkMediaPlayer.getDuration() / 1000L)));
                                        defaultTimeBar.setProgress((int) curPosition);

                                        // Position is clamped to the duration for display so the
                                        // elapsed time never reads past the end.
                                        if (curPosition > duration) {
                                            playTimeTextView.setText(formatTime((int) (ijkMediaPlayer.getDuration() / 1000L)));
                                        } else {
                                            playTimeTextView.setText(formatTime((int) (curPosition / 1000L)));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Cancelling and clearing the future lets the next start or onPrepared
                            // schedule a new ticker.
                            if (scheduledFuture != null) {
                                scheduledFuture.cancel(true);
                                scheduledFuture = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        /**
         * Splits whole seconds into hours, minutes and seconds; 3725 gives "01:02:05". Hours are
         * taken modulo 24.
         */
        private String formatTime(int second) {
            int sec = Integer.valueOf(second % 60);// 秒
            int min = Integer.valueOf((second / 60) % 60);// 分

            int hour = Integer.valueOf((second / 3600) % 24);// 时

            return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
        }

        /**
         * Restarts the held player when the page comes back on screen; exceptions are caught and
         * printed.
         */
        public void onViewAttachedToWindow() {
            try {
                if (ijkMediaPlayer != null) {
                    ijkMediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stops and releases the player and clears the reference so setData or the surface
         * callback builds a new one.
         */
        public void onViewDetachedFromWindow() {
            if (ijkMediaPlayer != null) {
                try {
                    ijkMediaPlayer.stop();
                    ijkMediaPlayer.release();
                    ijkMediaPlayer = null;
                } catch (Exception ignored) { };
            }
        }

        // 重新设置数据
        public void setData(ImageInfo imageInfo) {
            // 数据更换时, 重新加载资源和播放
            if (mySurface == null) {
                // First bind of this holder: playback can only begin once the TextureView has a
                // surface, so setup is deferred to the surface listener. The listener keeps the
                // imageInfo from this call.
                playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Same provider rule as for sharing: a content URI from Android N on,
                            // a file URI before.
                            uri = FileProvider.getUriForFile(ViewMediaFileActivity.this, getPackageName() + ".fileProvider", new File(imageInfo.getMp4Path()));
                        } else {
                            uri = Uri.fromFile(new File(imageInfo.getMp4Path()));
                        }
                        // The surface is kept so later binds can reuse it directly in the branch
                        // below.
                        mySurface = new Surface(surface);
                        try {
                            // A detach may have released and cleared the player, so a new one is
                            // made before use.
                            if (ijkMediaPlayer == null) {
                                initIjkPlayer();
                            }
                            ijkMediaPlayer.setSurface(mySurface);
                            ijkMediaPlayer.setDataSource(requireActivity(), uri);
                            // Preparation is asynchronous; onPrepared then starts playback and the
                            // ticker.
                            ijkMediaPlayer.prepareAsync();

                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Clearing mySurface makes the next setData install a new surface listener
                        // instead of reusing a dead surface; the player is stopped and released as
                        // well.
                        mySurface = null;
                        if (ijkMediaPlayer != null) {
                            try {
                                ijkMediaPlayer.stop();
                                ijkMediaPlayer.release();
                                ijkMediaPlayer = null;
                            } catch (Exception ignored) { };
                        }
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                });
            } else {
                // With a live surface a new player is created on that surface and given the new
                // file.
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(ViewMediaFileActivity.this, getPackageName() + ".fileProvider", new File(imageInfo.getMp4Path()));
                } else {
                    uri = Uri.fromFile(new File(imageInfo.getMp4Path()));
                }
                try {
                    // The old player is stopped and released before a new one is created, since
                    // each player is bound to one surface and one data source.
                    if (ijkMediaPlayer != null) {
                        ijkMediaPlayer.stop();
                        ijkMediaPlayer.release();
                        ijkMediaPlayer = null;
                    }
                    initIjkPlayer();
                    ijkMediaPlayer.setSurface(mySurface);
                    ijkMediaPlayer.setDataSource(requireActivity(), uri);
                    ijkMediaPlayer.prepareAsync();
                } catch (Exception e) { }
            }
        }


        /**
         * Creates and configures a player only if none is held; the instance is registered in the
         * activity list for lifecycle pause and release.
         */
        private void initIjkPlayer() {
            try {
                if (ijkMediaPlayer == null) {
                    ijkMediaPlayer = new IjkMediaPlayer();
                    ijkMediaPlayers.add(ijkMediaPlayer);
                    // Looping is enabled.
                    ijkMediaPlayer.setLooping(true);
                    ijkMediaPlayer.setMaxPacketNum(500);
                    ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer iMediaPlayer) {
                            // On completion the ticker is cancelled and the controls return to the
                            // stopped state.
                            if (scheduledFuture != null) {
                                scheduledFuture.cancel(true);
                                scheduledFuture = null;
                            }
                            startPlayView.setVisibility(View.VISIBLE);
                            pausePlayView.setVisibility(View.GONE);
                            toPlayView.setVisibility(View.VISIBLE);
                        }
                    });

                    ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                            // On error the same reset as completion is done: ticker cancelled,
                            // play and overlay buttons shown.
                            if (scheduledFuture != null) {
                                scheduledFuture.cancel(true);
                                scheduledFuture = null;
                            }
                            startPlayView.setVisibility(View.VISIBLE);
                            pausePlayView.setVisibility(View.GONE);
                            toPlayView.setVisibility(View.VISIBLE);

                            return false;
                        }
                    });

                    ijkMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
                            // Buffering updates refresh the bar and time texts exactly like
                            // updateTime, so the display moves even without the ticker.
                            long curPosition = ijkMediaPlayer.getCurrentPosition();
                            KLog.d("debug m3u8 play time = %d , dur = %d", curPosition, ijkMediaPlayer.getDuration());
                            defaultTimeBar.setMax((int) ijkMediaPlayer.getDuration());
                            defaultTimeBar.setSecondaryProgress(defaultTimeBar.getMax());
                            durationTextView.setText(formatTime((int) (ijkMediaPlayer.getDuration() / 1000L)));
                            defaultTimeBar.setProgress((int) curPosition);
                            if (curPosition > ijkMediaPlayer.getDuration()) {
                                playTimeTextView.setText(formatTime((int) (ijkMediaPlayer.getDuration() / 1000L)));
                            } else {
                                playTimeTextView.setText(formatTime((int) (curPosition / 1000L)));
                            }
                        }
                    });

                    // Once prepared the player starts at once, the buttons switch to the playing
                    // state, any loading indicator is closed and the ticker is started if it is
                    // not already running.
                    ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                            durationTextView.setText(formatTime((int) (ijkMediaPlayer.getDuration() / 1000L)));
                            startPlayView.setVisibility(View.GONE);
                            pausePlayView.setVisibility(View.VISIBLE);
                            toPlayView.setVisibility(View.GONE);
                            ijkMediaPlayer.start();
                            dismissLoading();

                            if (scheduledFuture == null) {
                                scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(
                                        updateTime, 100, 250, TimeUnit.MILLISECONDS);
                            }
                        }
                    });

                    // Format, player and codec options are applied here at creation, ahead of
                    // setDataSource and prepareAsync in setData.
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-position-notify", 1L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);

                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);

                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
                }
            } catch (Exception e) {

            }
        }
    }
}
