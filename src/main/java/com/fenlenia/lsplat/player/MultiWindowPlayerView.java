/*
 * Shows video windows as horizontally swiped pages, each page a grid of rowWindowSize by
 * columnWindowSize PlayView cells, and controls playback by sending local broadcasts with the
 * action "com.play.ctrl.action". The page count comes from the HsPlayerManager's window length.
 * Each cell maps its page and slot to an absolute window position, and the manager maps that
 * position to a player hash. The chosen window position is held by the manager; swipes, grid
 * switches and double clicks move it, and then the hashes of the page holding it are sent for
 * playback. setHsPlayerManager must be called before init or any playback method, because most
 * paths use the manager without a null check.
 */
package com.fenlenia.lsplat.player;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;

/**
 * 具体播放布局
 */
public class MultiWindowPlayerView extends FrameLayout implements IPlayerManager, PlayScreenCtrl {
    /**
     * Rows and columns of one page's grid; both must be positive, since page maths divide by their
     * product.
     */
    private int rowWindowSize = 2;//行窗口数量
    private int columnWindowSize = 2;//列窗口数量
    /**
     * Height in pixels given to the whole grid. It stays zero until autoUpdateWidthHeight first
     * runs, and maxHeight divides it by rowWindowSize.
     */
    private int videoHeight = 0;
    private Context context;
    private RecyclerView recyclerView;
    private HsPlayerManager hsPlayerManager;
    private View.OnClickListener onClickAddListener;
    private boolean isSupportAutoConnect = true;// 是否自动接续播放
    /**
     * Grid saved by doubleClick before it switches to one window and restored when single view is
     * left; it starts as 2 by 2.
     */
    private int lastLeftWindowSize = 2;
    private int lastRightWindowSize = 2;

    /**
     * When true, switchWindow and doubleClick return at once, so the grid cannot change.
     */
    private boolean screenLockMode = false;
    /**
     * When true, maxPage reports a single page, and both the pager and every inner grid refuse to
     * scroll.
     */
    private boolean singScreenLock = false;// 单屏锁定
    private boolean bottomMenuVisibility = true;

    /**
     * Stream values that switchWindow picks for switchStream: HD when entering single view, BD
     * when leaving it.
     */
    private static final int STREAM_HD = 0;
    private static final int STREAM_BD = 1;
    private boolean isVr = false;

    public boolean isVr() {
        return isVr;
    }

    public void setVr(boolean vr) {
        isVr = vr;
    }

    /**
     * -1 means no stream change. switchWindow sets it, and the task posted by switchStream reads
     * it when that task runs.
     */
    private int streamValue = -1; // 切换码流
    /**
     * Time of the last accepted doubleClick, used for its 2000 ms debounce.
     */
    private long lastSwitchTime = 0;// 切换窗口事件

    public MultiWindowPlayerView(Context context) {
        this(context, null);
    }

    public MultiWindowPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The pager is only created here; init configures it and adds it to this view.
        recyclerView = new RecyclerView(context);
    }

    /**
     * Must run once after construction. The adapter is set inside a post, so the view has been
     * measured when autoUpdateWidthHeight first runs; handlePage registers the page tracking
     * listener.
     */
    public void init() {
        // 布局排列方向
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            // Each page fills the pager, so PagerSnapHelper snaps one whole grid at a time.
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT,
                        MarginLayoutParams.MATCH_PARENT);
            }

            @Override
            public boolean canScrollHorizontally() {
                // A single screen lock stops finger swipes between pages; each inner grid keeps
                // the same rule.
                if (singScreenLock) {
                    return false;
                }
                return super.canScrollHorizontally();
            }

            @Override
            public boolean canScrollVertically() {
                if (singScreenLock) {
                    return false;
                }
                return super.canScrollVertically();
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 整页滑动
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        // PagerSnapHelper settles each fling on one page, and handlePage then reads that page as
        // the current one.
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        post(new Runnable() {

            @Override
            public void run() {
                autoUpdateWidthHeight();
                PlayerPageAdapter pageAdapter = new PlayerPageAdapter();
                recyclerView.setAdapter(pageAdapter);
            }
        });
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        handlePage();
    }

    public void setRowWindowSize(int rowWindowSize) {
        this.rowWindowSize = rowWindowSize;
    }

    public void setColumnWindowSize(int columnWindowSize) {
        this.columnWindowSize = columnWindowSize;
    }

    public void setScreenLockMode(boolean screenLockMode) {
        this.screenLockMode = screenLockMode;
    }

    public void setSingScreenLock(boolean singScreenLock) {
        this.singScreenLock = singScreenLock;
    }

    public void setBottomMenuVisibility(boolean bottomMenuVisibility) {
        this.bottomMenuVisibility = bottomMenuVisibility;
    }

    void setChoosePosition(int position) {
        hsPlayerManager.setWindowPosition(position);
    }

    public int getChoosePosition() {
        return hsPlayerManager.getWindowPosition();
    }

    public void setSupportAutoConnect(boolean isSupportAutoConnect) {
        this.isSupportAutoConnect = isSupportAutoConnect;
    }

    /**
     * Rebuilds the pages after the manager's player list changed, then replays from page one. With
     * no previous list it reports page one, plays and chooses position 0. Otherwise it diffs the
     * old page count against the new one and plays after 300 ms.
     */
    void toFirstPageAndPlay() {
        int lastSize = hsPlayerManager.getLastPlayerHashList().size();
        KLog.d("debug media toFirstPageAndPlay lastSize = %d ", lastSize);
        if (lastSize == 0) {
            if (windowStatusListener != null) {
                windowStatusListener.page(1, maxPage(rowWindowSize * columnWindowSize));
            }
            playCurrentPage();
            hsPlayerManager.setWindowPosition(0);
        } else {
            // dispatchUpdatesTo会重走onBindViewHolder
            int nowSize = hsPlayerManager.getPlayerHashList().size();
            int lastWindowPosition = hsPlayerManager.getWindowPosition();
            // Keeps the chosen cell's slot within a page; for example, position 6 in a 2 by 2 grid
            // becomes 2.
            final int nowWindowPosition = lastWindowPosition % (rowWindowSize * columnWindowSize);
            final int lastPage = getToPageForSize(lastWindowPosition, rowWindowSize, columnWindowSize, lastSize);
            final int toPage = getToPageForSize(nowWindowPosition, rowWindowSize, columnWindowSize, nowSize);
            hsPlayerManager.setWindowPosition(nowWindowPosition);
            // Old pages are matched to new ones shifted by the page difference. areContentsTheSame
            // is always false, so every matched page is rebound and rebuilds its grid.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    // The old page count is based on the previous list's length, or is one while
                    // single screen is locked, as maxPage also reports.
                    return singScreenLock ? 1 : maxPageForSize(rowWindowSize * columnWindowSize, lastSize);
                }

                @Override
                public int getNewListSize() {
                    return maxPage(rowWindowSize * columnWindowSize);
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    return oldItemPosition + (toPage - lastPage) == newItemPosition;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return false;
                }
            });
            result.dispatchUpdatesTo(recyclerView.getAdapter());

            // 延时回到第一页并播放
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (windowStatusListener != null) {
                        recyclerView.smoothScrollToPosition(0);
                        windowStatusListener.page(1, maxPage(rowWindowSize * columnWindowSize));
                    }
                    playCurrentPage();
                }
            }, 300);
        }
    }

    /**
     * 切换窗口
     */
    @Override
    public void switchWindow(int rowWindowSize, int columnWindowSize) {
        // Changes the grid while keeping the page that holds the chosen window in view. Example:
        // going from 2 by 2 to 1 by 1 with chosen position 5 gives lastPage 1 and toPage 5
        // (clamped to the last page), so old page i matches new page i + 4.
        if (screenLockMode) {
            return;
        }
        // 动态改变窗口分屏数
        int lastWindowSize = this.rowWindowSize;
        int lastColumnWindowSize = this.columnWindowSize;
        int lastWindowPosition = hsPlayerManager.getWindowPosition();
        // Both pages and both list sizes are computed before the fields are overwritten, because
        // getToPage and maxPage read the current sizes.
        final int lastPage = getToPage(lastWindowPosition, this.rowWindowSize, this.columnWindowSize);
        final int toPage = getToPage(lastWindowPosition, rowWindowSize, columnWindowSize);
        final int lastListSize = maxPage(this.rowWindowSize * this.columnWindowSize);// 上一次列表长度
        final int nowListSize = maxPage(rowWindowSize * columnWindowSize);// 改变窗口分屏后列表长度
        // The fields change before the diff is dispatched because the adapters' getItemCount and
        // bind methods read them.
        this.rowWindowSize = rowWindowSize;
        this.columnWindowSize = columnWindowSize;
        if (windowStatusListener != null) {
            windowStatusListener.windowSize(rowWindowSize * columnWindowSize);
        }

        DiffUtil.DiffResult result = null;
        result = DiffUtil.calculateDiff(new DiffUtil.Callback() {

            @Override
            public int getOldListSize() {
                return lastListSize;
            }

            @Override
            public int getNewListSize() {
                return nowListSize;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItemPosition + (toPage - lastPage) == newItemPosition;
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return false;
            }
        });
        // A failure while applying the diff is printed and swallowed, so the stream switch and
        // playback still go ahead.
        try {
            result.dispatchUpdatesTo(recyclerView.getAdapter());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 单屏与多屏切换时自动切换码流
        streamValue = -1;
        if (lastWindowSize == 1 && lastColumnWindowSize == 1
                && this.rowWindowSize != 1 && this.columnWindowSize != 1) {
            streamValue = STREAM_BD;
        }
        if (lastWindowSize != 1 && lastColumnWindowSize != 1
                && this.rowWindowSize == 1 && this.columnWindowSize == 1) {
            streamValue = STREAM_HD;
        }
        // With play type 2, the playback time is saved before the change to BD.
        if (hsPlayerManager.getPlayType() == 2 && streamValue == STREAM_BD) {
            hsPlayerManager.savePlaybackTime();
        }
        switchStream();
        playCurrentPage();
        if (windowStatusListener != null) {
            windowStatusListener.page(toPage + 1, maxPage(this.rowWindowSize * this.columnWindowSize));
        }
    }

    /**
     * Posted through AppCoreIml. It acts only when streamValue is set and StatusDataManager's
     * single screen HD flag is on. It then sets the manager's default and current stream and
     * broadcasts command 9 with that stream for the current player hash.
     */
    public void switchStream() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                KLog.d("debug switch stream value = " + streamValue);
                if (streamValue >= 0 && StatusDataManager.getInstance().isSingScreenHD()) {
                    hsPlayerManager.setDefaultStream(streamValue);
                    hsPlayerManager.setStream(streamValue);
                    Intent intent1 = new Intent("com.play.ctrl.action");
                    intent1.putExtra("ctrlMark", hsPlayerManager.getMark());
                    intent1.putExtra("ctrlCmd", 9);
                    intent1.putExtra("ctrlParams", streamValue);
                    intent1.putExtra("ctrlHash", hsPlayerManager.getCurrentPlayerHash());
                    LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                            .sendBroadcast(intent1);
                }
            }
        }, 1);
    }

    /**
     * Same page lookup as getToPage, except the page count comes from the given list size rather
     * than the manager's window length; this places the chosen window in the old list.
     */
    private int getToPageForSize(int lastWindowPosition, int x, int y, int size) {
        int toPage = 0;
        if (lastWindowPosition < x * y) {
            toPage = 0;
        } else {
            toPage = lastWindowPosition / (x * y);
        }
        if (toPage < 0) {
            toPage = 0;
        }
        if (toPage >= maxPageForSize(x * y, size)) {
            toPage = maxPageForSize(x * y, size) - 1;
        }
        return toPage;
    }

    /**
     * Pages needed to show size windows at xy per page, never fewer than one. For example, 9
     * windows at 4 per page gives ceil(2.25) = 3, and 0 windows gives 1.
     */
    private int maxPageForSize(int xy, int size) {
        if (size <= xy) {
            return 1;
        } else {
            return (int) Math.ceil((double) size / xy);
        }
    }

    /**
     * Page holding a window position: the position divided by the windows per page, clamped
     * between 0 and the last page. For example, position 5 in a 2 by 2 grid is page 1, but if
     * there are only 4 windows there is one page and the result becomes 0.
     */
    private int getToPage(int lastWindowPosition, int x, int y) {
        int toPage = 0;
        if (lastWindowPosition < x * y) {
            toPage = 0;
        } else {
            toPage = lastWindowPosition / (x * y);
        }
        if (toPage < 0) {
            toPage = 0;
        }
        if (toPage >= maxPage(x * y)) {
            toPage = maxPage(x * y) - 1;
        }
        return toPage;
    }

    /**
     * Page count from the manager's window length. It is one page when no manager is set or single
     * screen is locked, so the pager adapter then shows a single page.
     */
    private int maxPage(int xy) {
        if (hsPlayerManager == null || singScreenLock) {
            return 1;
        } else {
            int length = hsPlayerManager.getWindowLength();
            if (length <= xy) {
                return 1;
            } else {
                return (int) Math.ceil((double) length / xy);
            }
        }
    }

    /**
     * Toggles between the current grid and a single window, dropping clicks within 2000 ms of the
     * last accepted one. Only rowWindowSize is tested, so a one-row grid with several columns
     * counts as single view and the saved grid is restored.
     */
    @Override
    public void doubleClick() {
        if (screenLockMode) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastSwitchTime < 2000) {
            return;
        } else {
            lastSwitchTime = nowTime;
        }
        int rowWindowSize = 1;
        int columnWindowSize = 1;
        if (this.rowWindowSize == 1) {
            rowWindowSize = lastLeftWindowSize;
            columnWindowSize = lastRightWindowSize;
        } else {
            lastLeftWindowSize = this.rowWindowSize;
            lastRightWindowSize = this.columnWindowSize;

            rowWindowSize = 1;
            columnWindowSize = 1;
        }
        switchWindow(rowWindowSize, columnWindowSize);
    }

    @Override
    public void setOnClickAddListener(View.OnClickListener onClickAddListener) {
        this.onClickAddListener = onClickAddListener;
    }

    public View.OnClickListener getOnClickAddListener() {
        return onClickAddListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        KLog.d("debug media onWindowFocusChanged hasWindowFocus = %d ", hasWindowFocus);
        // Regaining focus restarts the current page's players unless auto-connect has been turned
        // off.
        if (hasWindowFocus && isSupportAutoConnect) {
            playCurrentPage();
        }
    }


    private WindowStatusListener windowStatusListener;

    @Override
    public void setWindowStatusListener(WindowStatusListener windowStatusListener) {
        this.windowStatusListener = windowStatusListener;
    }

    /**
     * 播放当前页
     */
    public void playCurrentPage() {
        // Sends command 5 with parameter 1 and the hashes of the page holding the chosen window.
        // The list is built inside the posted task, so it reflects the grid and choice at the time
        // the task runs.
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intent1 = new Intent("com.play.ctrl.action");
                intent1.putExtra("ctrlMark", hsPlayerManager.getMark());
                intent1.putExtra("ctrlCmd", 5);
                intent1.putExtra("ctrlParams", 1);
                intent1.putIntegerArrayListExtra(
                        "ctrlHashArray",
                        getCurrentPageHash());
                LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                        .sendBroadcast(intent1);
            }
        }, 1);
    }

    public void closeAll() {
        KLog.d("debug play close closeAll child");
        // Sends command 5 with parameter 0 and no hash list for this manager's mark;
        // onDetachedFromWindow calls this.
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intent1 = new Intent("com.play.ctrl.action");
                intent1.putExtra("ctrlMark", hsPlayerManager.getMark());
                intent1.putExtra("ctrlCmd", 5);
                intent1.putExtra("ctrlParams", 0);
                LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext())
                        .sendBroadcast(intent1);
            }
        }, 1);
    }

    /**
     * Returns one hash per cell of the page holding the chosen window, in cell order; page 1 of a
     * 2 by 2 grid gives positions 4 to 7. The count is always rows times columns, so on the last
     * page it also asks the manager for positions past the window length.
     */
    private ArrayList<Integer> getCurrentPageHash() {
        int choosePosition = getChoosePosition();
        int page = getToPage(choosePosition, rowWindowSize, columnWindowSize);
        int rowWindowSize = this.rowWindowSize;
        int columnWindowSize = this.columnWindowSize;
        int endPosition = (page + 1) * rowWindowSize * columnWindowSize - 1;
        ArrayList<Integer> hashList = new ArrayList<>();
        for (int absolutePosition = page * rowWindowSize * columnWindowSize;
             absolutePosition <= endPosition; absolutePosition++) {

            hashList.add(hsPlayerManager.getPlayerHashByPosition(absolutePosition));
        }
        return hashList;
    }

    /**
     * Makes the first window of the page the user lands on the chosen one and plays that page.
     * Page changes that onScrolled sees with no scroll state change pending act at once; changes
     * during a drag or fling are settled once the state returns to idle.
     */
    private void handlePage() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // dx is the latest horizontal delta and sumX the distance summed since the last page
            // change. lastPage is the page at the start of a gesture, or -1 when none is recorded.
            private int dx = -1;
            private boolean mScrolled = false;
            private int lastPage = -1;
            private int sumX = 0;
            private int currentPage = 0;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0) {
                    mScrolled = true;
                }
                this.dx = dx;
                sumX += dx;
                int lastPage = currentPage;
                currentPage = getPosition();
                // When no gesture is pending and the page changed, the new page's first window is
                // chosen at once; for example, page 2 of a 2 by 2 grid selects position 8.
                if (!scrollStateChanged && lastPage != currentPage) {
                    hsPlayerManager.clearPlaybackTime();
                    int toPosition = rowWindowSize * columnWindowSize * currentPage;
                    setChoosePosition(toPosition);
                    PlayView.notifyChooseChanged(getContext(), toPosition, hsPlayerManager.getMark());
                    playCurrentPage();
                }

                KLog.d("debug page currentPage = " + currentPage);
                // The page is reported on every onScrolled call, including calls that do not
                // change the page.
                if (windowStatusListener != null) {
                    windowStatusListener.page(currentPage + 1, maxPage(rowWindowSize * columnWindowSize));
                }
            }

            private boolean scrollStateChanged = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state change marks a gesture in progress, so onScrolled stops acting on page
                // changes until the gesture ends at idle.
                scrollStateChanged = true;
                KLog.d("debug page currentPage newState = " + newState);

                LinearLayoutManager ms = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = ms.findLastVisibleItemPosition();
                int position = getPosition();
                // The page at the start of a gesture is taken from the last visible item, on the
                // first state change after a reset.
                if (lastPage == -1) {
                    lastPage = firstVisibleItemPosition;
                }

                // Only an idle state after real movement ends a gesture. If the page differs from
                // the start page and the chosen window is not already on it, the current page's
                // first window is chosen and played.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                    scrollStateChanged = false;
                    mScrolled = false;
                    if (lastPage != position) {
                        lastPage = -1;
                        sumX = 0;
                        int currentChoosePage = getToPage(getChoosePosition(), rowWindowSize, columnWindowSize);
                        KLog.d("debug page currentPage = " + currentPage + " , currentChoosePage = " + currentChoosePage);
                        if (currentChoosePage != currentPage) {
                            hsPlayerManager.clearPlaybackTime();
                            int toPosition = rowWindowSize * columnWindowSize * currentPage;
                            setChoosePosition(toPosition);
                            PlayView.notifyChooseChanged(getContext(), toPosition, hsPlayerManager.getMark());
                            playCurrentPage();
                        }
                    }
                }
            }

            // Finds the current page from the pager's layout manager using the visible item range.
            private int getPosition() {
                LinearLayoutManager ms = (LinearLayoutManager) recyclerView.getLayoutManager();
                return getPosition(ms);
            }

            // Before measurement, or when scrolling back (negative dx), this uses the first
            // visible page. When scrolling forward it uses the last visible page only once |sumX|
            // reaches the width of the whole view. Both operands of the division are int, so the
            // quotient is whole: 500 over 1080 gives 0, and 1080 gives 1.
            private int getPosition(LinearLayoutManager ms) {
                int firstVisibleItemPosition = ms.findFirstVisibleItemPosition();
                ms.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = ms.findLastVisibleItemPosition();
                ms.findLastCompletelyVisibleItemPosition();
                ms.getItemCount();
                int position = 0;
                if (getMeasuredWidth() == 0) {
                    position = firstVisibleItemPosition;
                } else {
                    if (this.dx < 0) {
                        position = firstVisibleItemPosition;
                    } else {
                        if ((Math.abs(sumX) / getMeasuredWidth()) < 0.5) {
                            position = firstVisibleItemPosition;
                        } else {
                            position = lastVisibleItemPosition;
                        }
                    }
                }
                return position;
            }
        });
    }

    /**
     * One item per page. Each bind resets the inner grid's span count to the current column count
     * and gives it a new item adapter for that page; this is how a grid change reaches pages
     * already on screen.
     */
    class PlayerPageAdapter extends RecyclerView.Adapter<PlayerPageAdapterViewHolder> {

        @NonNull
        @Override
        public PlayerPageAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            KLog.d("debug media PlayerPageAdapter onCreateViewHolder viewType = %d", viewType);

            View view = View.inflate(context, R.layout.media_play_layout, null);
            return new PlayerPageAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PlayerPageAdapterViewHolder holder, int position) {
            KLog.d("debug media PlayerPageAdapter onBindViewHolder position = %d", position);
            holder.gridLayoutManager.setSpanCount(columnWindowSize);
            holder.setAdapter(position);
        }

        @Override
        public int getItemCount() {
            return maxPage(rowWindowSize * columnWindowSize);
        }
    }

    /**
     * Holds one page's inner grid and its layout manager, which is reused across binds.
     */
    class PlayerPageAdapterViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private GridLayoutManager gridLayoutManager;
        private PlayerPageItemAdapter playerPageItemAdapter;

        public PlayerPageAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.play_list);
            // This span count is only the initial value; PlayerPageAdapter's bind updates it.
            gridLayoutManager = new GridLayoutManager(context, columnWindowSize) {
                @Override
                public boolean canScrollHorizontally() {
                    if (singScreenLock) {
                        return false;
                    }
                    return super.canScrollHorizontally();
                }

                @Override
                public boolean canScrollVertically() {
                    if (singScreenLock) {
                        return false;
                    }
                    return super.canScrollVertically();
                }
            };
            recyclerView.setLayoutManager(gridLayoutManager);
            // The layout listener follows attach state, so it is registered on the observer only
            // while the grid is in a window.
            recyclerView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
            });
        }

        /**
         * A new item adapter is made on each bind, so each adapter's page index stays fixed.
         */
        public void setAdapter(int position) {
            playerPageItemAdapter = new PlayerPageItemAdapter(position);
            recyclerView.setAdapter(playerPageItemAdapter);
            playerPageItemAdapter.notifyDataSetChanged();
        }

        private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener
                = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                autoChangeHeight();
            }
        };

        /**
         * Sets the inner grid's height to videoHeight whenever its measured height differs, so
         * every page is as tall as the outer grid. Nothing happens before layout params exist.
         */
        private void autoChangeHeight() {
            if (recyclerView.getMeasuredHeight() != videoHeight
                    && recyclerView.getLayoutParams() != null) {
                ViewGroup.MarginLayoutParams lp
                        = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                lp.height = videoHeight;
                recyclerView.setLayoutParams(lp);
            }
        }
    }

    class PlayerPageItemAdapter extends RecyclerView.Adapter<PlayerPageItemAdapterViewHolder> {
        /**
         * Index of the page this adapter fills, used to turn a cell slot into an absolute window
         * position.
         */
        private int lastPosition;

        public PlayerPageItemAdapter(int lastPosition) {
            this.lastPosition = lastPosition;
        }

        @NonNull
        @Override
        public PlayerPageItemAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            KLog.d("debug media PlayerPageItemAdapter onCreateViewHolder viewType = %d", viewType);
            PlayView playView = new PlayView(context);
            return new PlayerPageItemAdapterViewHolder(playView);
        }

        /**
         * Sets up one cell for its absolute window position: the per-row maximum height, the add
         * listener, a highlight when it holds the chosen window, and bottom bar visibility. When a
         * manager is set, it also passes the cell's player hash and that player's play attributes.
         */
        @Override
        public void onBindViewHolder(@NonNull PlayerPageItemAdapterViewHolder holder, int position) {
            int absolutePosition = getResourcePosition(position);
            KLog.d("debug item position onBindViewHolder absolutePosition = " + absolutePosition);
            PlayView playView = holder.getPlayView();
            playView.setMaxVideoHeight(maxHeight());
            playView.setWindowAbsolutePosition(absolutePosition);
            playView.setOnClickAddListener(onClickAddListener);
            playView.showChoose(getChoosePosition() == absolutePosition);
            playView.setBottomStatusVisibility(bottomMenuVisibility ? VISIBLE : GONE);
            if (hsPlayerManager != null) {
                int hash = hsPlayerManager.getPlayerHashByPosition(absolutePosition);
                playView.init(hsPlayerManager.getMark(), hash);
                playView.parsePlayAttr(hsPlayerManager.getPlayAttr(hash));
            }
        }

        @Override
        public int getItemCount() {
            // Every page shows a full grid, so the last page can hold cells past the window
            // length.
            return rowWindowSize * columnWindowSize;
        }

        /**
         * Example: page 2 of a 2 by 2 grid, cell 3, gives 2 * 4 + 3 = 11.
         */
        private int getResourcePosition(int position) {
            return lastPosition * rowWindowSize * columnWindowSize + position;
        }
    }

    class PlayerPageItemAdapterViewHolder extends RecyclerView.ViewHolder {

        public PlayerPageItemAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public PlayView getPlayView() {
            // The cast holds because onCreateViewHolder always builds a PlayView as the item view.
            return (PlayView) itemView;
        }
    }

    public void setHsPlayerManager(HsPlayerManager hsPlayerManager) {
        this.hsPlayerManager = hsPlayerManager;
    }

    @Override
    public HsPlayerManager getPlayerManager() {
        return hsPlayerManager;
    }

    /**
     * Height available to one grid row, using integer division; for example, 720 over 2 rows gives
     * 360.
     */
    public int maxHeight() {
        return videoHeight / rowWindowSize;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The height tracker is registered on each attach and removed again on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // On detach this also drops the add listener, closes all players and clears saved playback
        // time. The manager must still be set at this point.
        if (getViewTreeObserver() != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        super.onDetachedFromWindow();
        KLog.d("debug media onDetachedFromWindow videoHeight = %d ", videoHeight);
        onClickAddListener = null;
        closeAll();
        hsPlayerManager.clearPlaybackTime();
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            autoUpdateWidthHeight();
        }
    };

    /**
     * Works out videoHeight from screen metrics. If the view is no wider than the shorter screen
     * side, the height is two thirds of the screen width; for six windows it is width * 9 / 16 * 3
     * / 2. For a 1080 width that gives 720, or 607 then 910. Single-locked VR with one window uses
     * the view width instead. Otherwise the height is the shorter screen side.
     */
    private void autoUpdateWidthHeight() {
        int lastHeight = videoHeight;
        DisplayMetrics outDisplayMetrics = getResources().getDisplayMetrics();
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth <= Math.min(outDisplayMetrics.widthPixels, outDisplayMetrics.heightPixels)) {
            if (singScreenLock && isVr() && rowWindowSize * columnWindowSize == 1) {
                videoHeight = measuredWidth;
            } else {
                videoHeight = outDisplayMetrics.widthPixels * 2 / 3;
                if (rowWindowSize * columnWindowSize == 6) {
                    videoHeight = outDisplayMetrics.widthPixels * 9 / 16;
                    videoHeight = videoHeight * 3 / 2;
                }
            }
            // In the narrow case an unchanged height returns early; the wide case reaches the same
            // check below.
            if (lastHeight == videoHeight) {
                return;
            }
        } else {
            videoHeight = Math.min(outDisplayMetrics.widthPixels, outDisplayMetrics.heightPixels);
        }
        // Layout and cells are updated only when a previous nonzero height changes, so the first
        // computation just records the value.
        if (lastHeight != 0 && lastHeight != videoHeight) {
            KLog.d("debug media autoUpdateWidthHeight videoHeight = %d , maxHeight = %d , orientation = %d",
                    videoHeight, maxHeight(), getResources().getConfiguration().orientation);
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            lp.height = videoHeight;
            setLayoutParams(lp);
            if (hsPlayerManager != null) {
                // Cells receive the new per-row height through PlayView's broadcast for this
                // manager's mark.
                PlayView.notifyMaxHeightChanged(getContext(), maxHeight(), hsPlayerManager.getMark());
            }
        }
    }
}
