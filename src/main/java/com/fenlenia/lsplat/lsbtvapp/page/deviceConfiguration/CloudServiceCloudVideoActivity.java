/*
 * Shows a paged, newest-first list of cloud videos for one device, which is identified by a mark
 * string passed in the launching intent. Either of two device-list LiveData streams resolves
 * `deviceItem` by matching that mark against top-level devices and then their children; the first
 * match triggers a first-page query through CloudServiceViewModel. Each page arrives on one
 * observer that appends it, re-sorts the list and diffs it into the adapter, and reaching the
 * bottom of the outer NestedScrollView requests the next page. A row tap plays a video and the
 * download icon saves it; when an item has no URL yet, the click records `choosePosition` and
 * `actionType`, and the URL observers finish the play or download once the URL arrives. Downloads
 * use M3U8DownloadManager for m3u8 URLs and the system DownloadManager otherwise, and each one
 * carries a JSON media record.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.CloudVideoViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.PlaybackDateTimePickerDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewVideoActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MyLinearLayoutManager;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.ICloudVideo;
import com.fenlenia.lsplat.work.data.model.IotCloudVideo;
import com.fenlenia.lsplat.work.data.model.SelfCloudVideoItem;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.m3u8.M3U8DownloadManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceCloudVideoActivity extends HsBaseActivity {
    /**
     * Intent extra key written by start() and read back in onCreate to obtain the device mark.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    private RecyclerView cloudVideoRecyclerView;
    private View noMessage;

    private DeviceListViewModel deviceListViewModel;
    private CloudVideoViewModel cloudVideoViewModel;
    private CloudServiceViewModel cloudServiceViewModel;
    /**
     * TO_DOWNLOAD and TO_PLAY are only distinct markers stored in actionType; the URL observer
     * tests for TO_PLAY and treats every other value as a download.
     */
    private final static int TO_DOWNLOAD = 0x28a;
    private final static int TO_PLAY = 0x2e1;
    private DeviceItem deviceItem;
    private DownloadManager downloadManager;

    /**
     * Backing list of the adapter; each page is appended to it and the whole list is then
     * re-sorted by updateList, so positions can shift after every page.
     */
    private final List<ICloudVideo> cloudVideoList = new ArrayList<>();
    /**
     * Snapshot of cloudVideoList taken just before a page is appended; DiffUtil uses it as the old
     * list, so it must be refilled before each updateList call.
     */
    private final List<ICloudVideo> cloudVideoBakList = new ArrayList<>();
    /**
     * Paging gate: true allows the scroll listener to request another page. The listener clears it
     * before a request, and every path of the list observer sets it back to true.
     */
    private boolean isLoadMoreRunning = true;
    /**
     * Page counter sent as the cursor when the last item has source 1; it is reset to 0 when a
     * device is resolved or a date is picked.
     */
    private int currentPage = 0;
    /**
     * Compared with deviceTagMark() of each device and child; it stays empty when the intent
     * carries no mark.
     */
    private String deviceMark = "";

    /**
     * Query time passed with every list request; it starts as the current time in onCreate, is
     * replaced by the picked value and is preset into the picker each time it opens.
     */
    private long startTime = 0;

    /**
     * Set to true when a date is picked and passed with each query; the next list response, even a
     * null one, clears it.
     */
    private boolean isSearch = false;

    /**
     * choosePosition and actionType are set by a click just before an asynchronous URL request,
     * and the URL observers read them when the reply arrives to find the item and choose play or
     * download.
     */
    private int choosePosition = 0;
    private int actionType = 0;

    private PlaybackDateTimePickerDialogFragment playbackDateTimePickerDialogFragment;

    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, CloudServiceCloudVideoActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_cloud_video);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.cloud_picture);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setLeftBackClickListener(view -> finish());

        // select date
        getCustomTitleView().setRightPlayDevice(ContextCompat.getDrawable(CloudServiceCloudVideoActivity.this, R.mipmap.cloud_vedio_calendar));
        // Clicks are ignored until deviceItem is resolved, because every query needs it; the
        // picker and its listener are created only once and then reused.
        getCustomTitleView().getRightPlayDevice().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (deviceItem == null) {
                    return;
                }
                if (playbackDateTimePickerDialogFragment == null) {
                    playbackDateTimePickerDialogFragment = new PlaybackDateTimePickerDialogFragment();
                    playbackDateTimePickerDialogFragment.setListener(new PlaybackDateTimePickerDialogFragment.DateTimePickerListener() {
                        @Override
                        public void onValue(long value) {
                            // A new date restarts paging from cursor "0" and clears and notifies
                            // the list before the query, so rows from the previous date disappear
                            // while loading.
                            startTime = value;
                            currentPage = 0;
                            isSearch = true;
                            cloudVideoList.clear();
                            cloudVideoRecyclerView.getAdapter().notifyDataSetChanged();
                            showLoading();
                            cloudServiceViewModel.getDeviceCloudVideo(deviceItem, startTime, "0", isSearch);
                        }
                    });
                }
                // Presets the picker with the time currently queried so it reopens at the last
                // chosen value.
                playbackDateTimePickerDialogFragment.setDate(startTime);
                playbackDateTimePickerDialogFragment.show(getSupportFragmentManager(), "choose_date_time");
            }
        });
        // Makes the scroll view stretch its content to at least the viewport height, so the empty
        // view and the list fill the screen even with few rows.
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }

        // Must be set before initViewModel, because the device observers query with startTime as
        // soon as a device matches.
        startTime = System.currentTimeMillis();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        initView();
        // The mark is read before the observers are registered, since each observer compares
        // against deviceMark when it runs.
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        initViewModel();
    }


    private void initViewModel() {

        cloudVideoViewModel = ViewModelProviders.of(this).get(CloudVideoViewModel.class);
        cloudServiceViewModel = ViewModelProviders.of(this).get(CloudServiceViewModel.class);
        // Only DeviceListViewModel is obtained through CustomViewModelFactory; the other two use
        // the default provider.
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);

        // Handles the second step of an IoT download: the URL observer asks for a download URL,
        // and this uses it for the item at choosePosition. The saved name is the device name when
        // known, otherwise the item's file name; an empty reply only hides the loading view.
        cloudVideoViewModel.getIotCloudVideoDownloadUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String iotCloudVideo) {
                dismissLoading();
                if (!TextUtils.isEmpty(iotCloudVideo)) {
                    ICloudVideo cloudVideo = cloudVideoList.get(choosePosition);
                    if (cloudVideo instanceof IotCloudVideo) {
                        IotCloudVideo iotVideo = (IotCloudVideo) cloudVideo;
                        if (deviceItem != null) {
                            toDownload(iotCloudVideo, FileManager.getDownloadDir(), deviceItem.deviceName(), iotVideo.createTime());
                        } else {
                            toDownload(iotCloudVideo, FileManager.getDownloadDir(), iotVideo.fileName, iotVideo.createTime());
                        }
                    }
                }
            }
        });

        // Runs only until deviceItem is found, because of the deviceItem != null guard; a
        // top-level match wins over a child match, and the first matching child ends the outer
        // loop. A match resets paging and requests the first page with cursor "0".
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null || deviceItem != null) {
                    return;
                }
                for (DeviceItem item : deviceItems) {
                    if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                        deviceItem = item;
                        break;
                    } else {
                        if (item.getChildList() == null) {
                            continue;
                        }
                        for (DeviceItem it : item.getChildList()) {
                            if (TextUtils.equals(deviceMark, it.deviceTagMark())) {
                                deviceItem = it;
                                break;
                            }
                        }
                        // stop at the first matching child
                        if (deviceItem != null) {
                            break;
                        }
                    }
                }
                if (deviceItem != null) {
                    showLoading();
                    currentPage = 0;
                    cloudVideoList.clear();
                    cloudServiceViewModel.getDeviceCloudVideo(deviceItem, startTime, "0", isSearch);
                }
            }
        });

        // Same matching as the other device list, applied to the IoT list; whichever list contains
        // the mark first sets deviceItem, and the guard makes later updates from either list
        // return at once.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null || deviceItem != null) {
                    return;
                }
                for (DeviceItem item : deviceItems) {
                    if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                        deviceItem = item;
                        break;
                    } else {
                        if (item.getChildList() == null) {
                            continue;
                        }
                        for (DeviceItem it : item.getChildList()) {
                            if (TextUtils.equals(deviceMark, it.deviceTagMark())) {
                                deviceItem = it;
                                break;
                            }
                        }
                        // stop at the first matching child
                        if (deviceItem != null) {
                            break;
                        }
                    }
                }
                if (deviceItem != null) {
                    showLoading();
                    currentPage = 0;
                    cloudVideoList.clear();
                    cloudServiceViewModel.getDeviceCloudVideo(deviceItem, startTime, "0", isSearch);
                }
            }
        });

        cloudServiceViewModel.getGetIotVideoUrlLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String playUrl) {
                dismissLoading();
                if (!TextUtils.isEmpty(playUrl)) {
                    ICloudVideo cloudVideo = cloudVideoList.get(choosePosition);
                    if (cloudVideo instanceof IotCloudVideo) {
                        IotCloudVideo iotVideo = (IotCloudVideo) cloudVideo;
                        iotVideo.playUrl = playUrl;
                        if (actionType == TO_PLAY) {
                            ViewVideoActivity.start(CloudServiceCloudVideoActivity.this,
                                    iotVideo.playUrl,
                                    deviceItem.deviceName(),
                                    deviceItem.getSerialNumber(),
                                    deviceItem.queryDeviceAttr(1),
                                    deviceItem.getActionId(),
                                    iotVideo.fileName);
                        } else {
                            showLoading();
                            cloudVideoViewModel.getIotCloudVideoDownloadUrl(iotVideo.iotId, iotVideo.fileName);
                        }
                    } else if (cloudVideo instanceof SelfCloudVideoItem){
                        SelfCloudVideoItem selfVideo = (SelfCloudVideoItem) cloudVideo;
                        selfVideo.setM3u8Url(playUrl);
                        if (actionType == TO_PLAY) {
                            ViewVideoActivity.start(CloudServiceCloudVideoActivity.this,
                                    cloudVideo.videoUrl(0),
                                    deviceItem.deviceName(),
                                    deviceItem.getSerialNumber(),
                                    deviceItem.queryDeviceAttr(1));
                        } else {
                            toDownload(cloudVideo.videoUrl(0), FileManager.getDownloadDir(), deviceItem.deviceName(), cloudVideo.createTime());
                        }
                    }
                }
            }
        });

        // Receives each page. The snapshot is taken before appending so DiffUtil can compare old
        // and new lists. The first page, while the gate is still open and currentPage is 0, is
        // always applied, even when empty, so the empty view appears. Example: page 0 returning no
        // items still calls updateList and shows the empty icon. A later page with no items (gate
        // closed by the scroll listener) appends nothing, reopens the gate and returns without
        // touching the list.
        cloudServiceViewModel.getCloudVideoLiveData().observe(this, new Observer<List<? extends ICloudVideo>>() {
            @Override
            public void onChanged(List<? extends ICloudVideo> iCloudVideos) {
                dismissLoading();
                if (iCloudVideos != null) {
                    cloudVideoBakList.clear();
                    cloudVideoBakList.addAll(cloudVideoList);
                    if (isSearch) {
                        isSearch = false;
                    }
                    if ((isLoadMoreRunning && currentPage == 0) || iCloudVideos.size() != 0) {
                        cloudVideoList.addAll(iCloudVideos);
                        updateList();
                    } else {
                        isLoadMoreRunning = true;
                        return;
                    }
                } else {
                    if (isSearch) {
                        isSearch = false;
                    }
                }
                isLoadMoreRunning = true;

            }
        });
    }

    private void initView() {
        cloudVideoRecyclerView = (RecyclerView) findViewById(R.id.cloud_video_recyclerView);
        noMessage = findViewById(R.id.empty_icon);
        // Rows take the full width and wrap their height; RecyclerView uses these default params
        // for inflated rows that have no parent params.
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cloudVideoRecyclerView.setLayoutManager(layoutManager);
        cloudVideoRecyclerView.setAdapter(new Adapter());
        // Paging is driven by the outer NestedScrollView rather than by RecyclerView scrolling,
        // because the list sits inside it. It triggers when scrollY reaches the content height
        // minus the viewport height while moving down. Example: with 3000 px of content and a 1000
        // px viewport, it fires once scrollY is at least 2000 and increasing.
        getNestedScrollView().setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int visibleItemCount;
            int totalItemCount;
            int pastVisiblesItems;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                try {
                    if (v.getChildAt(v.getChildCount() - 1) != null) {
                        if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                                scrollY > oldScrollY) {
                            visibleItemCount = cloudVideoRecyclerView.getLayoutManager().getChildCount();
                            totalItemCount = cloudVideoRecyclerView.getLayoutManager().getItemCount();
                            pastVisiblesItems = ((LinearLayoutManager) cloudVideoRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                            if (isLoadMoreRunning) {
                                // The first visible position plus the visible count reaching the
                                // item count means the last item is on screen.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    KLog.d("debug recyclerView onScrolled to query");
                                    // A page needs at least one item because the cursor is taken
                                    // from the last item in the list.
                                    if (cloudVideoList.size() > 0) {
                                        isLoadMoreRunning = false;
                                        currentPage++;
                                        showLoading();
                                        // The cursor depends on the source of the last item: the
                                        // incremented page number for source 1, that item's
                                        // actionId for source 2, and its ts end time for a
                                        // SelfCloudVideoItem.
                                        if (cloudVideoList.get(cloudVideoList.size() - 1).source() == 1) {
                                            cloudServiceViewModel.getDeviceCloudVideo(
                                                    deviceItem,
                                                    startTime,
                                                    String.valueOf(currentPage), isSearch
                                            );
                                        } else if (cloudVideoList.get(cloudVideoList.size() - 1).source() == 2) {
                                            cloudServiceViewModel.getDeviceCloudVideo(
                                                    deviceItem,
                                                    startTime,
                                                    cloudVideoList.get(cloudVideoList.size() - 1).actionId(), isSearch
                                            );
                                        } else {
                                            ICloudVideo cloudVideo = cloudVideoList.get(cloudVideoList.size() - 1);
                                            if (cloudVideo instanceof SelfCloudVideoItem) {
                                                cloudServiceViewModel.getDeviceCloudVideo(
                                                        deviceItem,
                                                        startTime,
                                                        ((SelfCloudVideoItem) cloudVideo).getTsEndTime(), isSearch
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Sorts newest first by negating Long.compare: createTime 100 against 200 compares negative,
     * the negation is positive, so 200 comes first. Items are matched by equals, and contents
     * always count as the same, so rows already shown are moved rather than rebound. The diff then
     * updates the adapter, and the list or the empty view is shown depending on whether any items
     * remain.
     */
    private void updateList() {
        Collections.sort(cloudVideoList, new Comparator<ICloudVideo>() {
            @Override
            public int compare(ICloudVideo o1, ICloudVideo o2) {
                return Long.compare(o1.createTime(), o2.createTime()) * -1;
            }
        });
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return cloudVideoBakList.size();
            }

            @Override
            public int getNewListSize() {
                return cloudVideoList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return cloudVideoBakList.get(oldItemPosition).equals(cloudVideoList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return true;
            }
        }).dispatchUpdatesTo(cloudVideoRecyclerView.getAdapter());
        if (cloudVideoList.size() > 0) {
            animationDismissView(noMessage);
            animationShowView(cloudVideoRecyclerView);
        } else {
            animationDismissView(cloudVideoRecyclerView);
            animationShowView(noMessage);
        }
    }

    /**
     * Reads cloudVideoList directly, so the item count always follows that list; any change to it
     * must be followed by a notify or by updateList.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row has no layout params until RecyclerView
            // applies the layout manager's full-width defaults.
            View v = View.inflate(CloudServiceCloudVideoActivity.this, R.layout.item_cloud_service_cloud_video, null);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ICloudVideo cloudVideo = cloudVideoList.get(position);
            // Both tags mark the row as bound. The click listeners read the holder's current
            // adapter position to find the item.
            holder.itemView.setTag(position);
            holder.downloadView.setTag(position);
            // The thumbnail comes from videoUrl(1), with icon_photo shown when loading fails.
            Glide.with(CloudServiceCloudVideoActivity.this).load(cloudVideo.videoUrl(1)).error(R.mipmap.icon_photo).into(holder.videoImageView);
            // Rows exist only after a device has been resolved, since every query path waits for
            // deviceItem.
            holder.deviceNameTextView.setText(deviceItem.deviceName());
            // createTime is taken as epoch milliseconds and shown in the default locale's
            // date-time format.
            holder.videoTimeTextView.setText(DateFormat.getDateTimeInstance().format(new Date(cloudVideo.createTime())));
        }

        @Override
        public int getItemCount() {
            return cloudVideoList.size();
        }


    }


    /**
     * Click listeners are attached once per holder and look up the item when clicked through
     * getAdapterPosition, so they still point at the right item after rows are moved or re-sorted.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView videoImageView;
        private AppCompatTextView videoTypeTextView;
        private AppCompatTextView deviceNameTextView;
        private AppCompatTextView videoTimeTextView;
        private View downloadView;

        public ViewHolder(View view) {
            super(view);
            videoImageView = (ImageView) view.findViewById(R.id.video_img);
            videoTypeTextView = (AppCompatTextView) view.findViewById(R.id.video_type);
            deviceNameTextView = (AppCompatTextView) view.findViewById(R.id.device_name);
            videoTimeTextView = (AppCompatTextView) view.findViewById(R.id.time);
            downloadView = view.findViewById(R.id.download);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Integer tag shows the row was bound, and NO_POSITION excludes holders
                    // that are being removed or are not yet laid out.
                    if (v.getTag() instanceof Integer && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        int position = getAdapterPosition();
                        choosePosition = position;
                        ICloudVideo cloudVideo = cloudVideoList.get(position);
                        // A source 1 item is an IotCloudVideo. Without a cached playUrl its URL is
                        // requested with the device actionId and file name, and the URL observer
                        // then plays it because actionType is TO_PLAY; otherwise it plays at once
                        // with the extra actionId and file name arguments.
                        if (cloudVideo.source() == 1) {
                            IotCloudVideo iotVideo = (IotCloudVideo) cloudVideo;
                            if (TextUtils.isEmpty(iotVideo.playUrl)) {
                                showLoading();
                                actionType = TO_PLAY;
                                cloudServiceViewModel.requestIotVideoUrl(
                                        deviceItem.getActionId(),
                                        iotVideo.fileName
                                );
                            } else {
                                ViewVideoActivity.start(CloudServiceCloudVideoActivity.this,
                                        iotVideo.playUrl,
                                        deviceItem.deviceName(),
                                        deviceItem.getSerialNumber(),
                                        deviceItem.queryDeviceAttr(1),
                                        deviceItem.getActionId(),
                                        iotVideo.fileName);
                            }
                        } else if (cloudVideo.source() == 4){
                            SelfCloudVideoItem selfVideo = (SelfCloudVideoItem) cloudVideo;
                            if (TextUtils.isEmpty(selfVideo.getM3u8Url())) {
                                showLoading();
                                actionType = TO_PLAY;
                                cloudServiceViewModel.requestSelfVideoUrl(
                                        deviceItem.getActionId(),
                                        selfVideo.getRealSlotTime(), selfVideo.getRecordType()
                                );
                            } else {
                                ViewVideoActivity.start(CloudServiceCloudVideoActivity.this,
                                        cloudVideo.videoUrl(0),
                                        deviceItem.deviceName(),
                                        deviceItem.getSerialNumber(),
                                        deviceItem.queryDeviceAttr(1));
                            }
                        } else {
                            ViewVideoActivity.start(CloudServiceCloudVideoActivity.this,
                                    cloudVideo.videoUrl(0),
                                    deviceItem.deviceName(),
                                    deviceItem.getSerialNumber(),
                                    deviceItem.queryDeviceAttr(1));
                        }


                    }
                }
            });
            // Mirrors the row click but marks TO_DOWNLOAD, so a fetched URL leads to a download
            // instead of playback; an item with a cached URL downloads at once.
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KLog.d("debug downloadView click to download");
                    if (v.getTag() instanceof Integer && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        int position = getAdapterPosition();
                        choosePosition = position;
                        ICloudVideo iCloudVideo = cloudVideoList.get(position);
                        if (iCloudVideo.source() == 1) {
                            IotCloudVideo iotVideo = (IotCloudVideo) iCloudVideo;
                            if (TextUtils.isEmpty(iotVideo.playUrl)) {
                                showLoading();
                                actionType = TO_DOWNLOAD;
                                cloudServiceViewModel.requestIotVideoUrl(
                                        deviceItem.getActionId(),
                                        iotVideo.fileName
                                );
                            } else {
                                if (deviceItem != null) {
                                    toDownload(iotVideo.playUrl, FileManager.getDownloadDir(), deviceItem.deviceName(), iotVideo.createTime());
                                } else {
                                    toDownload(iotVideo.playUrl, FileManager.getDownloadDir(), iotVideo.fileName, iotVideo.createTime());
                                }
                            }
                        } else if (iCloudVideo.source() == 4){
                            SelfCloudVideoItem selfVideo = (SelfCloudVideoItem) iCloudVideo;
                            if (TextUtils.isEmpty(selfVideo.getM3u8Url())) {
                                showLoading();
                                actionType = TO_DOWNLOAD;
                                cloudServiceViewModel.requestSelfVideoUrl(
                                        deviceItem.getActionId(),
                                        selfVideo.getRealSlotTime(),
                                        selfVideo.getRecordType()
                                );
                            } else {
                                toDownload(iCloudVideo.videoUrl(0), FileManager.getDownloadDir(), deviceItem.deviceName(), iCloudVideo.createTime());
                            }
                        } else {
                            toDownload(iCloudVideo.videoUrl(0), FileManager.getDownloadDir(), deviceItem.deviceName(), iCloudVideo.createTime());
                        }
                    }
                }
            });
        }
    }

    /**
     * Names the file after the current time in milliseconds: a stamp of 12345 gives 12345.mp4, or
     * 12345_m3u8.mp4 on the m3u8 route. Builds the JSON media record for the file, adding device
     * id and channel only when a device is resolved. JSON errors are ignored, so a partly filled
     * record is still used.
     */
    private void toDownload(String url, String path, String name, long timeTick) {
        long timeStamp = System.currentTimeMillis();
        final File file = new File(path, timeStamp + ".mp4");
        JSONObject deviceMedia = new JSONObject();
        try {
            deviceMedia.put("path", path);
            deviceMedia.put("fname", file.getName());
            deviceMedia.put("name", name);
            deviceMedia.put("type", 2);
            deviceMedia.put("playMode", String.valueOf(512));
            if (deviceItem != null) {
                deviceMedia.put("device_id", deviceItem.getSerialNumber());
                deviceMedia.put("device_channel", deviceItem.queryDeviceAttr(1));
            }
            deviceMedia.put("time", String.valueOf(timeStamp));
        } catch (Exception e) {
        }
        // Any URL containing "m3u8" takes the segment route; fname is overwritten so the record
        // names the file that M3U8DownloadManager writes.
        if (url.contains("m3u8")) {
            String m3u8FileName = timeStamp + "_m3u8.mp4";
            try {
                deviceMedia.put("fname", m3u8FileName);
            } catch (JSONException e) {
            }
            M3U8DownloadManager m3U8DownloadManager = new M3U8DownloadManager(FileManager.getDownloadDir(), path, url, m3u8FileName, 3, new M3U8DownloadManager.IM3U8DownloadListener() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onDownloadProgress(float progress) {
                    // Progress keeps the loading view up for the whole segment download.
                    showLoading();
                }

                @Override
                public void onError(String message) {
                    dismissLoading();
                }

                // The media record is saved to the database only after a successful download; an
                // error just hides the loading view and saves nothing.
                @Override
                public void onSuccessDownload() {
                    DBAction.getInstance().insertDeviceMedia(deviceMedia.toString());
                    showMessage(R.string.finish);
                    dismissLoading();
                }

                @Override
                public void onSuccessMergeTs(String s) {

                }

                @Override
                public void onErrorMergeTs(String s) {

                }
            });
            m3U8DownloadManager.startDownload();
        } else {
            // Other URLs go to the system DownloadManager, and the media record is stored under
            // the id returned by enqueue, turned into a string.
            Uri destinationUri = Uri.fromFile(file);
            long ref = startDownload(url, destinationUri, name);
            AppCoreIml.putData(String.valueOf(ref), deviceMedia.toString());
        }
    }

    /**
     * Queues a download over mobile or Wi-Fi but not while roaming, with a visible notification
     * titled with the given name and the file URI as destination; it returns the id from
     * DownloadManager.enqueue.
     */
    private long startDownload(String url, Uri destinationUri, String name) {
        KLog.d("debug downloadView to download url = %s", url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(name);
        request.setAllowedOverRoaming(false);
        request.setDestinationUri(destinationUri);
        return downloadManager.enqueue(request);
    }
}
