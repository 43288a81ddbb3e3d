package com.fenlenia.lsplat;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The gallery's saved pictures (media type 1) and videos (type 2): their counts, and the list read page by
 * page. Each list emission holds every item read so far, newest first; setDefCurrentMediaSize starts the
 * paging again from the first page.
 */
public class GalleryViewModel extends BaseViewModel {

    private static final int IMAGE = 1;
    private static final int VIDEO = 2;

    private final MutableLiveData<Integer> imageSizeLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> videoSizeLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<ImageInfo>> imageListLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<ImageInfo>> videoListLiveData = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int currentImageSize = 0;
    private int currentVideoSize = 0;

    public MutableLiveData<Integer> getImageSizeLiveData() {
        return imageSizeLiveData;
    }

    public MutableLiveData<Integer> getVideoSizeLiveData() {
        return videoSizeLiveData;
    }

    public MutableLiveData<List<ImageInfo>> getImageListLiveData() {
        return imageListLiveData;
    }

    public MutableLiveData<List<ImageInfo>> getVideoListLiveData() {
        return videoListLiveData;
    }

    public void queryImageSize() {
        querySize(IMAGE, imageSizeLiveData);
    }

    public void queryVideoSize() {
        querySize(VIDEO, videoSizeLiveData);
    }

    public void queryImageList(final int pageSize) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<ImageInfo> list = DBAction.getInstance().queryDeviceMedia(IMAGE, currentImageSize + pageSize);
                currentImageSize = list.size();
                imageListLiveData.postValue(list);
            }
        });
    }

    public void queryVideoList(final int pageSize) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<ImageInfo> list = DBAction.getInstance().queryDeviceMedia(VIDEO, currentVideoSize + pageSize);
                currentVideoSize = list.size();
                videoListLiveData.postValue(list);
            }
        });
    }

    /**
     * The next list query reads from the first page again.
     */
    public void setDefCurrentMediaSize() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                currentImageSize = 0;
                currentVideoSize = 0;
            }
        });
    }

    /**
     * Deletes the files and their records, then runs done on the main thread.
     */
    public void deleteMediaFile(final List<ImageInfo> list, final Runnable done) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (ImageInfo info : list) {
                    if (!new File(info.getImgPath()).delete()) {
                        KLog.d("GalleryViewModel delete file failed : " + info.getImgPath());
                    }
                    DBAction.getInstance().deleteDeviceMedia(info.getPath(), info.getFileName());
                    if (info.getTag() == VIDEO) {
                        currentVideoSize = Math.max(0, currentVideoSize - 1);
                    } else {
                        currentImageSize = Math.max(0, currentImageSize - 1);
                    }
                }
                if (done != null) {
                    mainHandler.post(done);
                }
            }
        });
    }

    private void querySize(final int type, final MutableLiveData<Integer> liveData) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                liveData.postValue(DBAction.getInstance().countDeviceMedia(type));
            }
        });
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
