/*
 * Shows media files as a three-column grid grouped under day headers, newest first, with a
 * multi-select mode for sharing and deleting. Loading is a chain: a size query on GalleryViewModel
 * feeds a size observer, which then requests a list of MAX_PAGE_SIZE items. The list observer
 * copies the result into mediaDataList, and createDateAndSortImageData rebuilds dataList, a mixed
 * list whose element classes the adapter maps to view types. Scrolling the outer NestedScrollView
 * to its bottom requests another page, gated by isLoadMoreRunning. Edit mode follows
 * HomeActionViewModel's LiveData, and ChooseUtils holds the chosen adapter positions that the
 * share and delete buttons read.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.GalleryViewModel;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MediaFragment extends HsBaseFragment {

    /**
     * Compared against getShowMediaType() to pick image or video paths, queries, MIME types and
     * viewer.
     */
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    private static final String CHOOSE_TAG = "choose_tag";
    /**
     * Adapter view types, chosen by the class of each dataList element: Integer is the title,
     * Calendar a day header, ImageInfo a media cell, and anything else (the plain Object
     * separators) a line.
     */
    private static final int TITLE_TYPE = 1;
    private static final int DATE_TYPE = 2;
    private static final int DATA_TYPE = 3;
    private static final int LINE_TYPE = 4;

    /**
     * Count passed to every image or video list query, both on first load and on each
     * scroll-to-bottom.
     */
    private static final int MAX_PAGE_SIZE = 20;
    /**
     * Grid width in cells; header rows span all of them, and media cell height is the screen width
     * divided by it.
     */
    private static final int COLUMN_SIZE = 3;

    /**
     * Horizontal padding of each media cell, 3dp converted to pixels once the context exists.
     */
    private int imgOffset;
    private View noContentView;
    private RecyclerView recyclerView;
    private MediaAdapter adapter;

    private View menuView;
    private TextView selectView;
    private View shareView;
    private View deleteView;
    private WarningDialogFragment deleteMediaFileWarningDialog;

    private HomeActionViewModel homeActionViewModel;
    private GalleryViewModel galleryViewModel;

    /**
     * Set by the size observers and shown in the title row, which is always dataList position 0
     * when the list is not empty.
     */
    private int totalSize = 0; //媒体文件总数
    /**
     * Raw, mixed-type backing list of the adapter; rebuilt only by createDateAndSortImageData, so
     * positions stored in chooseUtils refer to it.
     */
    private final List dataList = new ArrayList();
    /**
     * Latest media list delivered by the view model; the list observers replace it wholesale
     * rather than appending.
     */
    private final List<ImageInfo> mediaDataList = new ArrayList<>();

    /**
     * True means another page may be requested; cleared when a request is sent and set again only
     * when an image or video list update arrives, so scroll events in between send no duplicate
     * queries.
     */
    private boolean isLoadMoreRunning = true;
    private boolean isChooseModel = false;//是否为选择模式
    /**
     * Holds chosen adapter positions, which can include header rows as well as media cells.
     */
    private ChooseUtils chooseUtils = new ChooseUtils();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.media_fg_layout,null);
        noContentView = view.findViewById(R.id.empty_icon_media);
        recyclerView = view.findViewById(R.id.recyclerView);
        menuView = view.findViewById(R.id.menu_media);
        selectView = view.findViewById(R.id.select_all_media);
        shareView = view.findViewById(R.id.share_media);
        deleteView = view.findViewById(R.id.delete_media);

        // Gives items that arrive without layout params (all rows here are inflated with a null
        // parent) full cell width and content height.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), COLUMN_SIZE){
            @Override
            public LayoutParams generateDefaultLayoutParams() {
                return new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            }
        };
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Header, date and line rows take a full row; media cells take one of COLUMN_SIZE columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getGridSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        imgOffset = SizeUtil.dp2px(3, requireContext());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                    @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // A detached view yields -1 here; getItemViewType maps out-of-range positions to
                // LINE_TYPE, so such views get the zero-offset branch.
                int position = parent.getChildAdapterPosition(view);
                // Full-width rows get no offsets; media cells get 1px above and below and
                // imgOffset at each side.
                if (getGridSpanSize(position) == COLUMN_SIZE){
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.left = 0;
                    outRect.right = 0;
                    return;
                }
                outRect.top = 1;
                outRect.bottom = 1;
                outRect.left = imgOffset;
                outRect.right = imgOffset;
            }
        });

        // The RecyclerView sits inside this scroll view, so paging is detected on the outer scroll
        // rather than on the RecyclerView.
        NestedScrollView scrollView = view.findViewById(R.id.nested_scroll_media);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int visibleItemCount;
            int totalItemCount;
            int pastVisiblesItems;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Fires only when the viewport has reached the bottom of the scroll content
                    // (scrollY at least content height minus viewport height) and the user is
                    // scrolling down, not back up.
                    if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight() &&
                            scrollY > oldScrollY) {
                        visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                        KLog.d("debug recyclerView onScrolled p = %d , v = %d , t = %d",
                                pastVisiblesItems,visibleItemCount,totalItemCount);
                        if (isLoadMoreRunning && !isChooseModel){
                            // Requests more when the visible count plus the first visible position
                            // reaches the item count, e.g. 12 visible from position 15 with 27
                            // items.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                KLog.d("debug recyclerView onScrolled to query");
                                // Cleared before querying so further bottom-scroll events are
                                // ignored until the list observer re-enables paging.
                                isLoadMoreRunning = false;
                                if (getShowMediaType() == MediaFragment.IMAGE){
                                    galleryViewModel.queryImageList(MAX_PAGE_SIZE);
                                    return;
                                }
                                galleryViewModel.queryVideoList(MAX_PAGE_SIZE);
                            }
                        }
                    }
                }
            }
        });
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        chooseUtils.setListener(new ChooseUtils.ChooseChangedListener() {
            @Override
            public void onChooseChanged() {

            }

            @Override
            public void onAllChoose(boolean isAll) {
                // When everything is chosen the button offers to clear the choice instead of
                // choosing all.
                selectView.setText(isAll? R.string.select_null : R.string.select_all);
            }
        });

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between choosing all positions and none.
                if (chooseUtils.isAllChoose()){
                    chooseUtils.clearChoose();
                }else{
                    chooseUtils.toChooseAll();
                }
                // The CHOOSE_TAG payload routes each row to the payload bind, which only updates
                // check marks instead of reloading thumbnails.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    adapter.notifyItemChanged(i,CHOOSE_TAG);
                }
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareCompat.IntentBuilder shareIntent = ShareCompat.IntentBuilder.from(requireActivity());
                shareIntent.setChooserTitle(R.string.share);
                boolean isCanShare = false;
                // Chosen positions may be header rows added during binding, so only media cells
                // are turned into share streams.
                for (int position: chooseUtils.getChoosePosition()){
                    if (adapter.getItemViewType(position) != DATA_TYPE) continue;
                    if (dataList.get(position) instanceof ImageInfo){
                        ImageInfo mediaBean = (ImageInfo) dataList.get(position);
                        File file ;
                        if (getShowMediaType() == IMAGE) {
                            file = new File(mediaBean.getImgPath());
                        } else {
                            file = new File(mediaBean.getMp4Path());
                        }
                        Uri uri;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                            uri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().getPackageName()+".fileProvider",
                                    file);
                        }else{
                            uri = Uri.fromFile(file);
                        }
                        shareIntent.addStream(uri);
                        isCanShare = true;
                    }
                }
                if (getShowMediaType() == IMAGE){
                    shareIntent.setType("image/*");
                }else{
                    shareIntent.setType("video/*");
                }
                // The chooser opens only if at least one media file was added.
                if (isCanShare){
                    shareIntent.startChooser();
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its listener are built on first use and reused on later clicks.
                if (deleteMediaFileWarningDialog == null){
                    deleteMediaFileWarningDialog = new WarningDialogFragment("",
                            getString(R.string.delete_tips));
                    deleteMediaFileWarningDialog.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            deleteMediaFileWarningDialog.dismiss();
                            // Collects the ImageInfo objects of chosen media cells, skipping
                            // header positions.
                            List<ImageInfo> deleteList = new ArrayList<>();
                            for (int position: chooseUtils.getChoosePosition()){
                                if (adapter.getItemViewType(position) != DATA_TYPE) continue;
                                if (dataList.get(position) instanceof ImageInfo){
                                    deleteList.add((ImageInfo) dataList.get(position));
                                }
                            }
                            if (deleteList.size() > 0){
                                showLoading();
                                // After deletion, the cleared list and reset size restart the
                                // size-then-list chain; the size or list observer later dismisses
                                // the loading state.
                                galleryViewModel.deleteMediaFile(deleteList, new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading();
                                        mediaDataList.clear();
                                        galleryViewModel.setDefCurrentMediaSize();
                                        if (getShowMediaType() == MediaFragment.IMAGE){
                                            galleryViewModel.queryImageSize();
                                        }else{
                                            galleryViewModel.queryVideoSize();
                                        }
                                    }
                                });
                            }
                            // Leaves edit mode whether or not anything was deleted; the
                            // edit-status observer then clears every choice.
                            homeActionViewModel.changeMediaEditStatus(false);
                        }
                    });
                }
                deleteMediaFileWarningDialog.show(getChildFragmentManager(),"delete_media");
            }
        });

        // The empty placeholder stays until createDateAndSortImageData sees media.
        noContentView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        return view;
    }

    /**
     * Returns the number of columns a row spans. Example: with title, date and four media cells,
     * positions 2 to 4 fill the first grid row and position 5 starts the next.
     */
    public int getGridSpanSize(int position){
        int viewType = adapter.getItemViewType(position);
        if (viewType == TITLE_TYPE || viewType == DATE_TYPE || viewType == LINE_TYPE){
            return COLUMN_SIZE;
        }
        return 1;
    }

    /**
     * Shows or hides the action menu, then refreshes every row with the CHOOSE_TAG payload so
     * check marks appear or vanish.
     */
    private void setChooseModel(boolean isChoose){
        this.isChooseModel = isChoose;
        if (isChooseModel){
            animationShowView(menuView);
        }else{
            animationDismissView(menuView);
        }
        if (adapter != null){
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.notifyItemChanged(i,CHOOSE_TAG);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the host activity, so edit-status changes made through the activity's instance
        // reach this observer.
        homeActionViewModel = ViewModelProviders.of(requireActivity())
                .get(HomeActionViewModel.class);
        homeActionViewModel.getMediaEditStatusLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isChoose) {
                // Each status change, entering or leaving edit mode, starts from an empty choice.
                setChooseModel(isChoose);
                chooseUtils.clearChoose();
            }
        });

        CustomViewModelFactory.getInstanceViewModel().deleteGalleryViewModel();
        galleryViewModel = ViewModelProviders.of(this,
                CustomViewModelFactory.getInstanceViewModel()).get(GalleryViewModel.class);

        // Ignored unless showing images. A positive count refreshes the title row and requests the
        // first list; zero ends loading and rebuilds an empty list, which shows the placeholder.
        galleryViewModel.getImageSizeLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (getShowMediaType() != IMAGE) return;
                totalSize = integer;
                if (totalSize > 0){
                    adapter.notifyItemChanged(0);//更新图片总数量
                    galleryViewModel.queryImageList(MAX_PAGE_SIZE);
                    return;
                }
                dismissLoading();
                mediaDataList.clear();
                createDateAndSortImageData();
            }
        });
        // Video twin of the image size observer, ignored while showing images.
        galleryViewModel.getVideoSizeLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (getShowMediaType() == IMAGE) return;
                totalSize = integer;
                if (totalSize > 0){
                    adapter.notifyItemChanged(0);//更新视频总数量
                    galleryViewModel.queryVideoList(MAX_PAGE_SIZE);
                    return;
                }
                dismissLoading();
                mediaDataList.clear();
                createDateAndSortImageData();
            }
        });
        // Re-enables paging, replaces the media list with the delivered one (null counts as empty)
        // and rebuilds the grouped rows.
        galleryViewModel.getImageListLiveData().observe(getViewLifecycleOwner(), new Observer<List<ImageInfo>>() {
            @Override
            public void onChanged(List<ImageInfo> mediaBeans) {
                if (getShowMediaType() != IMAGE) return;
                isLoadMoreRunning = true;
                dismissLoading();
                mediaDataList.clear();
                if (mediaBeans != null){
                    mediaDataList.addAll(mediaBeans);
                }
                createDateAndSortImageData();
            }
        });
        // Video twin of the image list observer, ignored while showing images.
        galleryViewModel.getVideoListLiveData().observe(getViewLifecycleOwner(), new Observer<List<ImageInfo>>() {
            @Override
            public void onChanged(List<ImageInfo> mediaBeans) {
                if (getShowMediaType() == IMAGE) return;
                isLoadMoreRunning = true;
                dismissLoading();
                mediaDataList.clear();
                if (mediaBeans != null){
                    mediaDataList.addAll(mediaBeans);
                }
                createDateAndSortImageData();
            }
        });

        //默认加载
        showLoading();
        // Only the size is queried here; the size observer issues the list query once the count is
        // known.
        if (getShowMediaType() == IMAGE){
            galleryViewModel.queryImageSize();
        }else{
            galleryViewModel.queryVideoSize();
        }
        // Starts outside edit mode, which also hides the menu and clears choices through the
        // observer.
        homeActionViewModel.changeMediaEditStatus(false);
    }

    class TitleViewHolder extends RecyclerView.ViewHolder{

        private TextView mediaSizeTextView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            mediaSizeTextView = itemView.findViewById(R.id.media_number);
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder{

        private TextView dateTextView;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.date);
        }
    }

    class MediaViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;
        private TextView mediaNameTextView;
        private TextView mediaTimeTextView;
        private View videoTagView;
        private ImageView chooseStatusImageView;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_src);
            mediaTimeTextView = itemView.findViewById(R.id.media_time);
            mediaNameTextView = itemView.findViewById(R.id.media_name);
            videoTagView = itemView.findViewById(R.id.video_tag);
            chooseStatusImageView = itemView.findViewById(R.id.choose_status_media);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the adapter position set at bind time; views without an
                    // Integer tag are ignored.
                    Object tag = v.getTag();
                    if (!(tag instanceof Integer)) return;
                    int position = (int) tag;
                    // In edit mode a click toggles this position's choice instead of opening the
                    // viewer.
                    if (isChooseModel){
                        chooseUtils.action(position);
                        adapter.notifyItemChanged(position,CHOOSE_TAG);
                        return;
                    }
                    // Converts the adapter position into an index among media items only. Example:
                    // rows [title, date, A, B, line, date, C] and a click on position 6 count A, B
                    // and C, giving 2.
                    int mediaPosition = -1;
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i) instanceof ImageInfo){
                            mediaPosition ++;
                        }
                        if (position == i){
                            break;
                        }
                    }
                    // Clamped so the viewer never receives a negative index.
                    if (mediaPosition < 0){
                        mediaPosition = 0;
                    }
                    KLog.d("debug media mp4 mediaPosition = %d",mediaPosition);
                    if (getShowMediaType() == IMAGE){
                        ViewMediaFileActivity.startViewImage(requireActivity(),mediaPosition,v);
                    }else{
                        ViewMediaFileActivity.startViewVideo(requireActivity(),mediaPosition,v);
                    }
                }
            });
        }
    }

    class LineViewHolder extends RecyclerView.ViewHolder{

        public LineViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class MediaAdapter extends RecyclerView.Adapter{

        /**
         * Hour-minute format in the system locale, shared by all media cells of this adapter.
         */
        private SimpleDateFormat timeDateFormat = new SimpleDateFormat("HH:mm",getDefaultLocal());

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated without a parent; the layout manager's default params apply.
            if (viewType == TITLE_TYPE){
                View view = View.inflate(requireContext(), R.layout.media_title_layout, null);
                return new TitleViewHolder(view);
            }else if (viewType == DATE_TYPE){
                View view = View.inflate(requireContext(), R.layout.media_date_layout, null);
                return new DateViewHolder(view);
            }else if (viewType == DATA_TYPE){
                View view = View.inflate(requireContext(), R.layout.media_data_layout, null);
                return new MediaViewHolder(view);
            }else if (viewType == LINE_TYPE){
                View view = View.inflate(requireContext(), R.layout.media_line_layout, null);
                return new LineViewHolder(view);
            }
            // getItemViewType only yields the four types above, so this return is not reached.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            // An empty payload means a full rebind, which the base class routes to the
            // two-argument onBindViewHolder.
            if (payloads.isEmpty()){
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            Object object = payloads.get(0);
            // Only the first payload is checked. CHOOSE_TAG refreshes the stored position and the
            // check mark alone, leaving the thumbnail untouched.
            if (object.equals(CHOOSE_TAG)){
                holder.itemView.setTag(position);
                if(holder instanceof MediaViewHolder){
                    MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                    mediaViewHolder.chooseStatusImageView.setVisibility(isChooseModel ? View.VISIBLE :View.GONE);
                    if (isChooseModel){
                        if (chooseUtils.isChoose(position)){
                            mediaViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
                        }else{
                            mediaViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
                        }
                    }
                }
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
            // Non-media rows set isChooseItem, so in edit mode they are added to chooseUtils when
            // bound; share and delete skip them by view type.
            boolean isChooseItem = false;
            Object item = dataList.get(p);
            // Read back by the media cell's click handler to know its position.
            holder.itemView.setTag(p);
            if (holder instanceof TitleViewHolder){
                isChooseItem = true;
                TitleViewHolder mediaHolder = (TitleViewHolder) holder;
                // The text is the current totalSize followed by the image or video count label.
                mediaHolder.mediaSizeTextView.setText(totalSize + getString(getShowMediaType() == IMAGE ?
                        R.string.total_image_number : R.string.total_video_number));
                setImageLevel(mediaHolder.mediaSizeTextView, getShowMediaType() == IMAGE ? 1 : 2,0);
            }else if (holder instanceof DateViewHolder){
                isChooseItem = true;
                Calendar calendar = (Calendar) item;
                DateViewHolder mediaHolder = (DateViewHolder) holder;
                // Day header in the system locale's medium date style.
                DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, getDefaultLocal());
                Date date = new Date(calendar.getTimeInMillis());
                mediaHolder.dateTextView.setText(dateFormat.format(date));
            }else if (holder instanceof MediaViewHolder){
                ImageInfo mediaBean = (ImageInfo) item;
                MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                // Loads the image file, or the mp4 file for videos, into the cell, falling back to
                // the photo icon on error.
                Glide.with(requireContext()).load(getShowMediaType() == IMAGE ? mediaBean.getImgPath() : mediaBean.getMp4Path())
                        .error(R.mipmap.icon_photo)
                        .into(mediaViewHolder.imageView);
                KLog.d("debug media mp4 position = %d , path = %s",
                        p,mediaBean.getMp4Path());

                mediaViewHolder.mediaNameTextView.setText(mediaBean.getdName());

                Date date = new Date(mediaBean.getTime());
                String time = timeDateFormat.format(date);
                mediaViewHolder.mediaTimeTextView.setText(time);

                mediaViewHolder.videoTagView.setVisibility(getShowMediaType() == IMAGE ? View.GONE : View.VISIBLE);
                mediaViewHolder.chooseStatusImageView.setVisibility(isChooseModel ? View.VISIBLE :View.GONE);
                if (isChooseModel){
                    if (chooseUtils.isChoose(p)){
                        mediaViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_pre_big);
                    }else{
                        mediaViewHolder.chooseStatusImageView.setImageResource(R.mipmap.password_check_nor_small);
                    }
                }
                // Posted so it runs after the view has been given layout params. The height is the
                // screen width divided by COLUMN_SIZE, making cells roughly square.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mediaViewHolder.itemView.getLayoutParams();
                        params.height = getMediaHeight();
                        mediaViewHolder.itemView.setLayoutParams(params);
                    }
                });
            }else{
                isChooseItem = true;
            }
            // Only non-media rows are auto-added here; media cells change only by user clicks or
            // select-all.
            if (isChooseModel && isChooseItem){
                chooseUtils.add(p);
            }
        }

        /**
         * Full display width split into COLUMN_SIZE parts, e.g. 1080px wide gives 360px per cell.
         */
        private int getMediaHeight(){
            DisplayMetrics dm = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels / COLUMN_SIZE;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Out-of-range positions, such as -1 from a detached view, count as a full-width line
            // row.
            if (position < 0 || position >= dataList.size()) return LINE_TYPE;
            Object object = dataList.get(position);
            if (object instanceof Integer){
                return TITLE_TYPE;
            }else if (object instanceof Calendar){
                return DATE_TYPE;
            }else if (object instanceof ImageInfo){
                return DATA_TYPE;
            }
            return LINE_TYPE;
        }
    }

    /**
     * Rebuilds dataList from mediaDataList as [count, day header, media…, separator, day header,
     * media…] sorted newest first, and animates the change with DiffUtil against the previous
     * list. An empty media list clears the rows and swaps in the placeholder.
     */
    private void createDateAndSortImageData(){
        if (mediaDataList.size() == 0){
            dataList.clear();
            adapter.notifyDataSetChanged();
            animationDismissView(recyclerView);
            animationShowView(noContentView);
            return;
        }
        animationDismissView(noContentView);
        animationShowView(recyclerView);
        // Copy of the current rows, used as the old list for DiffUtil.
        List<Object> dataListBak = new ArrayList<>();
        List<Object> mData = new ArrayList<>();
        dataListBak.addAll(dataList);
        // Takes the day range from the first and last media times, whichever is older; each day is
        // then pinned to 23:59:59 so its header sorts above all media of that day.
        long startTime = mediaDataList.get(0).getTime();
        long endTime = mediaDataList.get(mediaDataList.size() - 1).getTime();
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(startTime);
        calendarStart.set(Calendar.HOUR_OF_DAY,23);
        calendarStart.set(Calendar.MINUTE,59);
        calendarStart.set(Calendar.SECOND , 59);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(endTime);
        calendarEnd.set(Calendar.HOUR_OF_DAY,23);
        calendarEnd.set(Calendar.MINUTE,59);
        calendarEnd.set(Calendar.SECOND , 59);
        int start = calendarStart.get(Calendar.YEAR);
        int startDayOfYear = calendarStart.get(Calendar.DAY_OF_YEAR);
        int end = calendarEnd.get(Calendar.YEAR);
        int endDayOfYear = calendarEnd.get(Calendar.DAY_OF_YEAR);
        // Builds candidate headers for every day from the older date to the newer one. Candidates
        // with no media under them are pruned after sorting, so they never reach the list.
        Calendar calendarLast = startTime >= endTime ? calendarStart : calendarEnd;
        Calendar calendarTmp = (Calendar) (startTime >= endTime ? calendarEnd : calendarStart).clone();
        // Equal milliseconds on both ends make the loop include the last day exactly. Without
        // this, a start at .800 and a last day at .300 would make the final candidate later than
        // calendarLast, and that day would be skipped.
        calendarTmp.set(Calendar.MILLISECOND, calendarLast.get(Calendar.MILLISECOND));
        while (!calendarTmp.after(calendarLast)) {
            mData.add(calendarTmp.clone());
            calendarTmp.add(Calendar.DAY_OF_YEAR, 1);
        }
        mData.addAll(mediaDataList);
        // Sorts newest first. Example: media at 14:00 on day 10 and 09:00 on day 12 give [D12,
        // m12, D11, D10, m10].
        Collections.sort(mData, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                long t1 = System.currentTimeMillis();
                long t2 = t1;
                if (o1 instanceof Calendar){
                    t1 = ((Calendar) o1).getTimeInMillis();
                }else if (o1 instanceof ImageInfo){
                    t1 = ((ImageInfo) o1).getTime();
                }
                if (o2 instanceof  Calendar){
                    t2 = ((Calendar) o2).getTimeInMillis();
                }else if (o2 instanceof ImageInfo){
                    t2 = ((ImageInfo) o2).getTime();
                }
                return Long.compare(t1,t2) * -1;
            }
        });

        // Marks headers with nothing under them: those followed directly by another header, or
        // those last in the list. In the example D11 is removed, leaving [D12, m12, D10, m10].
        List<Integer> rm = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            Object object = mData.get(i);
            if (object instanceof Calendar){
                int index = i + 1;
                if (index < mData.size()){
                    if (mData.get(index) instanceof Calendar){
                        rm.add(i);
                    }
                }else if (index == mData.size()){
                    rm.add(i);
                }
            }
        }
        int rms = 0;
        Iterator<Object> iterator = mData.iterator();
        // i counts original positions, since next() is called once per pass, so it matches the
        // indices in rm; the loop stops after the last marked element is removed.
        for (int i = 0;iterator.hasNext();i++) {
            iterator.next();
            if (rm.contains(i)){
                iterator.remove();
                rms ++;
            }
            if (rm.size() == rms){
                break;
            }
        }

        // The Integer count becomes position 0, the title row.
        mData.add(0, totalSize);
        dataList.clear();
        dataList.addAll(mData);
        rms = 0;
        // Inserts a separator before every day header except the first, which sits at index 1
        // right after the title. Each insertion shifts later rows, so i + rms gives the new spot:
        // [T, D12, m12, D10, m10] becomes [T, D12, m12, line, D10, m10].
        for (int i = 2; i < mData.size() - 1 ; i++) {
            Object object = mData.get(i);
            if (object instanceof Calendar){
                dataList.add(i + rms,new Object());
                rms ++;//由于是加入新的位置，所以补齐
            }
        }
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return dataListBak.size();
            }

            @Override
            public int getNewListSize() {
                return dataList.size();
            }

            // Rows match by equals; each separator is a fresh Object, so separators never match
            // old ones and are always removed and inserted again.
            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return dataListBak.get(oldItemPosition).equals(dataList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItemPosition == newItemPosition;
            }
        });
        // The choice limit tracks the full row count, headers and separators included.
        chooseUtils.setMaxLength(dataList.size());
        diffResult.dispatchUpdatesTo(adapter);//此方式可有动画效果
    }

    /**
     * System locale from LanguageManager, used for both the day and time formats.
     */
    private Locale getDefaultLocal(){
        return LanguageManager.getSystemLocale();
    }

    /**
     * Every image/video branch in this class keys off this value; as written it returns IMAGE, so
     * the video branches run only when it returns another value.
     */
    public int getShowMediaType(){
        return MediaFragment.IMAGE;
    }
}
