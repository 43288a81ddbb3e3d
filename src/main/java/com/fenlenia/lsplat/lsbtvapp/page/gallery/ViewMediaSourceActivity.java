/*
 * Shows a list of images or videos as a horizontal pager of full-size pages, opened at the item
 * whose URL matches the path passed in the launching intent. The list itself is read from
 * AppCoreIml under VIEW_DATA; a scroll listener keeps the page counter, the title and the current
 * index in step with the swipe. The download and share buttons first try to write the bitmap shown
 * on the current page to a JPEG in the download directory. If that fails, download hands the URL
 * to DownloadManager and share sends the URL as text. Video pages each own an ExoPlayer, kept in a
 * shared list so that the activity's pause, resume and destroy callbacks can pause, restart and
 * release them.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.common.apptools.SizeUtil;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.transition.platform.MaterialContainerTransform;
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewMediaSourceActivity extends HsBaseActivity {

    /**
     * Key under which callers must store the media list in AppCoreIml before starting this
     * activity; if no List is found there, onCreate finishes at once.
     */
    public static final String VIEW_DATA = "media_data";
    private RecyclerView recyclerView;
    /**
     * Pager content, copied from the list read in onCreate; both adapters and the download and
     * share actions index into it.
     */
    private final List<MediaItem> mediaDataList = new ArrayList<>();
    /**
     * Chooses the adapter, the file extension and MIME type used by download and share, and the
     * record type. It is only set to false when the intent carries the video extra.
     */
    private boolean isCurrentViewImage = true;
    private TextView pageSizeTextView;

    /**
     * Item count shown after the slash in the page counter, for example "3/12".
     */
    private int totalSize = 0;
    private static final String VIEW_IMAGE = "img_position";
    private static final String VIEW_VIDEO = "video_position";
    /**
     * Shared-element name given to the origin view in both start methods; the entering layout
     * needs a view with this transition name for the container transform to match.
     */
    private static final String MOTION_NAME = "media_motion_view";
    private ImageView downloadImageView;
    private ImageView shareImageView;
    private ImageView fullScreenImageView;

    private static final int MAX_PAGE_SIZE = 20;
    /**
     * Index the download action saves and the onCreate lookup sets. onScrolled overwrites it with
     * the same value as currentPage.
     */
    private int currentViewPosition = 0;
    private int currentPage = 0;
    /**
     * Every player created by a video holder is added here and removed when that holder is
     * recycled, so the lifecycle callbacks reach only live players.
     */
    private final List<ExoPlayer> exoPlayerList = new ArrayList<>();
    /**
     * Players that onPause paused because they were set to play; onResume restarts them and
     * empties the list.
     */
    private final List<ExoPlayer> pausedPlayerList = new ArrayList<>();

    private View landscapeView;
    private View portraitView;
    private boolean isLoadMoreRunning = true;
    private boolean isFirstEnter = true;
    private boolean isShouldLoadData = false;
    /**
     * Read by the layout manager to lock paging while the screen is in landscape.
     */
    private boolean isPortrait = true;


    /**
     * Opens an image with a container-transform animation from originView. Because the path
     * travels as the VIEW_IMAGE extra, onCreate uses it to find the starting page.
     */
    public static void startViewImage(Activity activity, String imgPath, View originView) {
        Intent intent = new Intent(activity, ViewMediaSourceActivity.class);
        intent.putExtra(VIEW_IMAGE, imgPath);
        activity.setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, originView, MOTION_NAME).toBundle());
    }

    /**
     * Same as startViewImage but uses the video extra, which switches onCreate to the video
     * adapter and turns on orientation tracking and the full-screen button.
     */
    public static void startViewVideo(Activity activity, String videoPath, View originView) {
        Intent intent = new Intent(activity, ViewMediaSourceActivity.class);
        intent.putExtra(VIEW_VIDEO, videoPath);
        activity.setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, originView, MOTION_NAME).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_view_media_file);
        // Both directions use a 500 ms container transform so the shared element grows from and
        // shrinks back to originView.
        getWindow().setSharedElementEnterTransition(new MaterialContainerTransform().setDuration(500));
        getWindow().setSharedElementExitTransition(new MaterialContainerTransform().setDuration(500));

        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));

        recyclerView = findViewById(R.id.media_view);
        pageSizeTextView = findViewById(R.id.page_size);
        // The view looked up here serves as the download button; its icon is swapped to the
        // download image, and the separate download view below is hidden.
        downloadImageView = findViewById(R.id.delete_item);
        downloadImageView.setImageResource(R.mipmap.video_download);
        shareImageView = findViewById(R.id.share_item);
        fullScreenImageView = findViewById(R.id.full_screen);
        landscapeView = findViewById(R.id.landscape_menu);
        portraitView = findViewById(R.id.portrait_menu);


        landscapeView.setVisibility(View.GONE);
        findViewById(R.id.download).setVisibility(View.GONE);

        // The save runs inside a task posted through AppCoreIml, between showLoading and
        // dismissLoading. Any exception leaves hasSaved false, which sends the work to the
        // fallback below.
        downloadImageView.setOnClickListener(v -> {
            showLoading();
            AppCoreIml.getInstance().post(() -> {
                boolean hasSaved = false;
                // The page view comes from the layout manager, so the save only works while the
                // current page is laid out and its image has loaded.
                View itemView = recyclerView.getLayoutManager().findViewByPosition(currentViewPosition);
                try {
                    if (itemView != null) {
                        ImageView imageView = itemView.findViewById(R.id.img_view);
                        // The cast and the lookup of img_view throw on pages without a bitmap
                        // drawable; the catch turns that into the fallback path.
                        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                        if (drawable != null) {
                            Bitmap cacheBitmap = drawable.getBitmap();
                            if (cacheBitmap != null) {
                                long time = System.currentTimeMillis();
                                String path = FileManager.getDownloadDir();
                                // The file name is the current time in milliseconds, so two saves
                                // within the same millisecond would target the same file.
                                File file = new File(path, time + ".jpeg");
                                FileOutputStream out = new FileOutputStream(file);
                                cacheBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();

                                // The saved picture is recorded in the database as a JSON row; the
                                // title text becomes its display name and type 1 marks an image.
                                JSONObject object = new JSONObject();
                                object.put("path", path);
                                object.put("fname", file.getName());
                                object.put("name", getCustomTitleView().getTitleContentTextView().getText().toString());
                                object.put("type", 1);
                                object.put("playMode", String.valueOf(512));
                                object.put("device_id", "");
                                object.put("device_channel", "0");
                                object.put("time", String.valueOf(time));

                                DBAction.getInstance().insertDeviceMedia(object.toString());
                                showMessage(R.string.finish);
                                hasSaved = true;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Fall back to downloading the original file when the shown bitmap could not be saved
                if (!hasSaved) {
                    // The name passed here is the current title text, which also becomes the
                    // DownloadManager notification title.
                    toDownload(mediaDataList.get(currentViewPosition).url(), FileManager.getDownloadDir(), getCustomTitleView().getTitleContentTextView().getText().toString());
                }
                dismissLoading();
            }, 1);
        });

        Intent intent = getIntent();
        String viewPath = "";
        // The image extra is checked first, so if both extras are present the activity shows
        // images. With neither, viewPath stays empty and the first item is shown.
        if (intent.hasExtra(VIEW_IMAGE)) {
            isCurrentViewImage = true;
            viewPath = intent.getStringExtra(VIEW_IMAGE);
        } else if (intent.hasExtra(VIEW_VIDEO)) {
            isCurrentViewImage = false;
            viewPath = intent.getStringExtra(VIEW_VIDEO);
            fullScreenImageView.setVisibility(View.VISIBLE);
            // Both landscape-menu buttons only ask for portrait; the layout changes themselves
            // happen in onConfigurationChanged.
            findViewById(R.id.view_media_back).setOnClickListener(v -> {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            });
            findViewById(R.id.view_media_small).setOnClickListener(v -> {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            });
            // Orientation tracking is started only for videos; onPause stops it and onResume
            // starts it again.
            ScreenOrientationUtil.getInstance().start(this);
        }

        // Items are inflated without a parent, so they carry no layout params and receive these
        // defaults; MATCH_PARENT makes each item fill the pager, one page per screen.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            }


            // Returning false in landscape stops swiping to another page while a video is shown
            // full screen.
            @Override
            public boolean canScrollHorizontally() {
                if (!isPortrait) {
                    return false;
                }
                return super.canScrollHorizontally();
            }
        };
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // PagerSnapHelper settles each fling or drag on a single page.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(isCurrentViewImage ? new ImageAdapter() : new VideoAdapter());
        // Derives the current page from the drag distance rather than from the snap target, then
        // updates the counter, title and current index on every scroll step.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last horizontal delta from onScrolled; getPosition reads its sign to choose between
            // the first and the last visible item.
            private int dx = -1;
            private boolean mScrolled = false;
            // Page the drag started from, captured on the first state change of a gesture; -1
            // means not yet captured.
            private int lastPage = -1;
            // Running sum of horizontal deltas since the last settled page change; getPosition
            // compares it with the pager width.
            private int sumX = 0;
            private boolean scrollStateChanged = false;
            private StringBuilder stringBuilder = new StringBuilder();

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                scrollStateChanged = true;
                KLog.d("debug page currentPage newState = " + newState);
                int temp = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int position = getPosition();


                // The first state change of a gesture, usually the start of a drag, records the
                // page being left.
                if (lastPage == -1) {
                    lastPage = temp;
                }
                // Once scrolling stops after real horizontal movement, a page change resets the
                // capture and the drag sum. For example, leaving page 3 and settling on 4 clears
                // sumX so the next drag is measured from zero. If the drag snapped back to page 3,
                // neither value is reset.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                    scrollStateChanged = false;
                    mScrolled = false;
                    if (lastPage != position) {
                        lastPage = -1;
                        sumX = 0;
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dx != 0) {
                    mScrolled = true;
                }

                // The field has to be written before getPosition runs, because getPosition reads
                // the field, not this parameter.
                this.dx = dx;
                sumX += dx;

                // Both indexes take the same value here, so download and share act on the page the
                // counter shows.
                currentPage = getPosition();
                currentViewPosition = currentPage;
                KLog.d("debug page currentPage = " + currentPage);
                stringBuilder.setLength(0);
                // The counter is one-based; page index 2 of 12 items reads "3/12".
                stringBuilder.append(currentPage + 1).append("/").append(totalSize);
                pageSizeTextView.setText(stringBuilder.toString());

                // The bounds check guards against -1, which the layout manager returns when
                // nothing is visible.
                if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                    final MediaItem mediaItem = mediaDataList.get(currentPage);
                    if (mediaItem != null) {
                        getCustomTitleView().setTitleContent(mediaItem.name());
                    }
                }

                // Runs only on forward swipes. It clears isLoadMoreRunning once the last loaded
                // item is visible while totalSize is larger than the adapter count.
                if (dx > 0) {
                    visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (isLoadMoreRunning) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount < totalSize) {
                            isLoadMoreRunning = false;
                        }
                    }
                }
            }

            int visibleItemCount;
            int totalItemCount;
            int pastVisiblesItems;

            // Picks the first or last visible item from how far the accumulated drag has travelled
            // relative to the pager width.
            private int getPosition() {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int firstItem = layoutManager.findFirstVisibleItemPosition();
                int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                int completelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();

                // Before measurement the width is zero, and dividing by it is avoided by returning
                // the first visible item.
                if (recyclerView.getMeasuredWidth() == 0) {
                    return firstItem;
                }

                // Pick the page from the accumulated horizontal drag distance
                if (dx >= 0) {
                    // Worked example: width 1080 and sumX 600 give 0.56, so the next page
                    // (lastItem) counts as current; sumX 400 gives 0.37 and the first visible item
                    // stays current. A backward delta always reports the first visible item.
                    float pageStay = Math.abs(sumX) / (float) recyclerView.getMeasuredWidth();
                    if (pageStay < 0.5) {
                        return firstItem;
                    } else {
                        return lastItem;
                    }
                } else {
                    return firstItem;
                }
            }
        });

        // Like download, the share runs inside a posted task and first tries the bitmap on the
        // current page; any failure leaves hasShare false and the URL is shared as text instead.
        shareImageView.setOnClickListener(v -> {
            showLoading();
            AppCoreIml.getInstance().post(() -> {
                boolean hasShare = false;
                View itemView = recyclerView.getLayoutManager().findViewByPosition(currentViewPosition);
                try {
                    if (itemView != null) {
                        ImageView imageView = itemView.findViewById(R.id.img_view);
                        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                        if (drawable != null) {
                            Bitmap cacheBitmap = drawable.getBitmap();
                            if (cacheBitmap != null) {
                                long time = System.currentTimeMillis();
                                String path = FileManager.getDownloadDir();
                                File file = new File(path, time + ".jpeg");
                                FileOutputStream out = new FileOutputStream(file);
                                cacheBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                                ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(ViewMediaSourceActivity.this);
                                intentBuilder.setChooserTitle(R.string.share);
                                Uri uri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                                } else {
                                    uri = Uri.fromFile(file);
                                }
                                intentBuilder.addStream(uri);
                                // The MIME type follows the page type even though the stream is
                                // always the saved JPEG.
                                if (isCurrentViewImage) {
                                    intentBuilder.setType("image/*");
                                } else {
                                    intentBuilder.setType("video/*");
                                }
                                intentBuilder.startChooser();
                                hasShare = true;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if (!hasShare) {
                    // The fallback uses currentPage, which onScrolled keeps equal to
                    // currentViewPosition.
                    if (currentPage >= 0 && currentPage < mediaDataList.size()) {
                        final MediaItem mediaItem = mediaDataList.get(currentPage);
                        if (mediaItem != null) {
                            ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(ViewMediaSourceActivity.this);
                            intentBuilder.setChooserTitle(R.string.share);
                            intentBuilder.setText(mediaItem.url());
                            intentBuilder.setType("text/*");
                            intentBuilder.startChooser();
                        }
                    }
                }
                dismissLoading();
            }, 1);
        });


        // Forcing landscape triggers onConfigurationChanged, which hides the portrait chrome and
        // enlarges the video view.
        fullScreenImageView.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });

        // The list arrives through AppCoreIml rather than the intent. The item whose url() equals
        // the passed path becomes the start page; if none matches, currentViewPosition keeps its
        // value of 0.
        Object object = AppCoreIml.queryData(VIEW_DATA);
        boolean getData = false;
        if (object != null) {
            if (object instanceof List) {
                List<MediaItem> mediaDataList = (List<MediaItem>) object;
                // totalSize is fixed here to the list size and is the denominator of the counter.
                totalSize = mediaDataList.size();
                for (int i = 0; i < mediaDataList.size(); i++) {
                    if (TextUtils.equals(mediaDataList.get(i).url(), viewPath)) {
                        currentViewPosition = i;
                        break;
                    }
                }
                getData = true;
                setData(mediaDataList);
            }
        }

        // Without a list there is nothing to page through, so the activity closes.
        if (!getData) {
            finish();
        }

    }

    /**
     * Item contract used by both adapters: name() fills the title and url() is loaded, played,
     * downloaded or shared.
     */
    public interface MediaItem extends Serializable {
        boolean isVideo();

        String name();

        String url();
    }

    /**
     * Replaces the pager content, jumps to currentViewPosition without animation, and sets the
     * counter and title for that page. For example, position 0 of 5 items shows "1/5".
     */
    private void setData(List<MediaItem> data) {
        mediaDataList.clear();
        mediaDataList.addAll(data);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scrollToPosition(currentViewPosition);
        pageSizeTextView.setText((currentViewPosition + 1) + "/" + totalSize);
        if (currentViewPosition >= 0 && currentViewPosition < mediaDataList.size()) {
            final MediaItem mediaItem = mediaDataList.get(currentViewPosition);
            if (mediaItem != null) {
                getCustomTitleView().setTitleContent(mediaItem.name());
            }
        }
    }


    /**
     * Adapter for video pages; it forwards attach, detach and recycle events to the holder so that
     * each holder's player is prepared, stopped or released along with its view.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {


        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(ViewMediaSourceActivity.this, R.layout.media_view_source_item, null);
            return new VideoViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            final MediaItem mediaItem = mediaDataList.get(position);
            // The play overlay is shown on every bind; the player listener hides it once playback
            // starts.
            holder.toPlayView.setVisibility(View.VISIBLE);
            holder.setData(mediaItem);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            holder.onViewAttachedToWindow();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            holder.onViewDetachedFromWindow();
        }

        @Override
        public void onViewRecycled(@NonNull VideoViewHolder holder) {
            super.onViewRecycled(holder);
            // Recycling releases the holder's player and removes it from exoPlayerList; the next
            // bind of this holder builds a new one.
            holder.release();
        }

        @Override
        public int getItemCount() {
            return mediaDataList.size();
        }
    }

    /**
     * Holds one ExoPlayer per page view, which renders into a TextureView and is driven by a
     * PlayerControlView.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private View toPlayView;
        private TextureView playerView;
        private PlayerControlView playerControlView;
        private SimpleExoPlayer exoPlayer;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            toPlayView = itemView.findViewById(R.id.to_play);
            playerView = itemView.findViewById(R.id.play_view);
            playerControlView = itemView.findViewById(R.id.play_ctrl_view);
            // The click reads the player from the view tag, which setData refreshes on each bind,
            // so it always targets this holder's current player.
            toPlayView.setOnClickListener(v -> {
                if (v.getTag() instanceof SimpleExoPlayer) {
                    ((SimpleExoPlayer) v.getTag()).play();
                }
            });
            initExoPlayer();
        }

        /**
         * A page scrolling back into view is prepared again but does not start playing by itself.
         */
        public void onViewAttachedToWindow() {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.prepare();
            }
        }

        /**
         * Stopping on detach halts playback of pages that have scrolled out of view.
         */
        public void onViewDetachedFromWindow() {
            if (exoPlayer != null) {
                exoPlayer.stop();
            }
        }

        /**
         * Does nothing if a player already exists. Otherwise it builds one, registers it in the
         * shared list, loops the current item, and keeps the controls visible indefinitely with a
         * timeout of Integer.MAX_VALUE.
         */
        private void initExoPlayer() {
            if (exoPlayer != null) {
                return;
            }
            exoPlayer = new SimpleExoPlayer.Builder(ViewMediaSourceActivity.this).build();
            exoPlayerList.add(exoPlayer);
            exoPlayer.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE);
            exoPlayer.setPlayWhenReady(false);
            playerControlView.setPlayer(exoPlayer);
            playerControlView.setShowTimeoutMs(Integer.MAX_VALUE);
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // The overlay mirrors playback state: hidden while playing, shown when paused,
                    // stopped or ended.
                    toPlayView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                }
            });
        }

        /**
         * Rebinds the holder to another item. The surface is cleared and set again so that frames
         * go to this holder's TextureView, and the new item replaces the old one with its position
         * reset to the start.
         */
        public void setData(MediaItem mediaItem) {
            initExoPlayer();
            toPlayView.setTag(exoPlayer);
            exoPlayer.clearVideoSurface();
            exoPlayer.setVideoTextureView(playerView);
            exoPlayer.clearMediaItems();
            com.google.android.exoplayer2.MediaItem palyItem = com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(mediaItem.url()));
            exoPlayer.setMediaItem(palyItem, true);
            exoPlayer.prepare();
        }

        /**
         * Stops and releases the player, then nulls the field so initExoPlayer builds a fresh one
         * on the next bind.
         */
        public void release() {
            if (exoPlayer != null) {
                exoPlayer.stop();
                exoPlayer.release();
                exoPlayerList.remove(exoPlayer);
            }
            exoPlayer = null;
        }
    }


    /**
     * Adapter for image pages; Glide loads each item's URL into the page's ImageView.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {


        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(ViewMediaSourceActivity.this, R.layout.media_view_img_item, null);
            return new ImageViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            final MediaItem mediaItem = mediaDataList.get(position);
            // Glide is bound to the activity, so loads follow its lifecycle.
            Glide.with(ViewMediaSourceActivity.this).load(mediaItem.url()).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return mediaDataList.size();
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_view);
        }
    }

    /**
     * Starts a DownloadManager download into saveDir, named by the current millisecond time with
     * .jpeg or .mp4. It then stores a JSON record under the returned download id as a string; type
     * is 1 for images and 2 for videos. A failure while building the JSON is swallowed and no
     * record is stored.
     */
    private void toDownload(String url, String saveDir, String msg) {
        long time = System.currentTimeMillis();
        File file = new File(saveDir, time + (isCurrentViewImage ? ".jpeg" : ".mp4"));
        long downloadId = startDownload(url, Uri.fromFile(file), msg);
        try {
            JSONObject object = new JSONObject();
            object.put("path", saveDir);
            object.put("fname", file.getName());
            object.put("name", msg);
            object.put("type", isCurrentViewImage ? 1 : 2);
            object.put("playMode", String.valueOf(512));
            object.put("device_id", "");
            object.put("device_channel", "0");
            object.put("time", String.valueOf(time));//current timestamp
            AppCoreIml.putData(String.valueOf(downloadId), object.toString());
        } catch (Exception e) {

        }

    }

    /**
     * Queues the download over mobile or Wi-Fi but not while roaming, shows a system notification
     * titled with fileName, and returns the id from enqueue.
     */
    private long startDownload(String url, Uri movieFile, String fileName) {
        KLog.d("debug downloadView to download url = %s", url);
        DownloadManager manager = null;
        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(fileName);
        request.setAllowedOverRoaming(false);
        request.setDestinationUri(movieFile);
        return manager.enqueue(request);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the title, status bar and portrait menu and sets the fully visible
        // page's video view back to 250 dp high.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            animationDismissView(landscapeView);
            showSystemUI();
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(portraitView);
            // Only the first completely visible page is resized. If none is found, the index is
            // -1, the view is null, and no resize happens.
            int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            View itemView = recyclerView.getLayoutManager().findViewByPosition(index);
            View playView = itemView == null ? null : itemView.findViewById(R.id.play_view);
            if (playView != null && playView.getLayoutParams() != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playView.getLayoutParams();
                params.height = SizeUtil.dp2px(250, this);
                playView.setLayoutParams(params);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the chrome is hidden and the landscape menu shown; because isPortrait
            // becomes false, paging is locked.
            isPortrait = false;
            hideSystemUI();
            animationDismissView(portraitView);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationShowView(landscapeView);
            int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            View itemView = recyclerView.getLayoutManager().findViewByPosition(index);
            View playView = itemView == null ? null : itemView.findViewById(R.id.play_view);
            if (playView != null && playView.getLayoutParams() != null) {
                final DisplayMetrics dm = getResources().getDisplayMetrics();
                // The shorter screen side becomes the video height. On a 2340x1080 display it is
                // 1080, filling the height in landscape.
                int realWidth = Math.min(dm.heightPixels, dm.widthPixels);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playView.getLayoutParams();
                params.height = realWidth;
                playView.setLayoutParams(params);
            }
        }
    }


    /**
     * Set on the first pause so that onResume only rebinds pages after a real pause, not on the
     * first resume.
     */
    private boolean isOnPause = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isOnPause && recyclerView != null && recyclerView.getAdapter() != null) {
            // Rebinding calls setData on visible video holders, which resets their media items;
            // image pages are reloaded by Glide.
            recyclerView.getAdapter().notifyDataSetChanged();
            if (!isCurrentViewImage) {
                ScreenOrientationUtil.getInstance().start(this);
            }
        }
        // The players that onPause paused play on.
        for (ExoPlayer exoPlayer : pausedPlayerList) {
            // A player paused here may have been released by recycling since then, so only players
            // still in exoPlayerList are restarted.
            if (exoPlayerList.contains(exoPlayer)) {
                exoPlayer.play();
            }
        }
        pausedPlayerList.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
        // Orientation tracking stops while the activity is not in front, and playback pauses.
        ScreenOrientationUtil.getInstance().stop();
        // Only players that were set to play are paused and remembered, so a player the user had
        // paused stays paused after resume.
        for (ExoPlayer exoPlayer : exoPlayerList) {
            if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
                exoPlayer.pause();
                pausedPlayerList.add(exoPlayer);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player still registered, including those whose holders were never
        // recycled, and empties the list.
        for (ExoPlayer exoPlayer : exoPlayerList) {
            if (exoPlayer != null) {
                exoPlayer.release();
            }
        }
        exoPlayerList.clear();
    }


}
