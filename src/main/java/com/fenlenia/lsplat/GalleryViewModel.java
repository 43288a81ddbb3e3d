package com.fenlenia.lsplat;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved snapshots (type 1) and recordings (type 2) of the gallery, read page by page from the
 * database. Each list emission holds every item loaded so far; a page query appends the next page.
 * The work runs in order on the app's background thread (AppCoreIml.post(.., 2)), so a delete,
 * a reset and the queries after it see each other's results.
 */
public class GalleryViewModel extends BaseViewModel {

    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private static final int BACKGROUND_THREAD = 2;
    private static final int MAIN_THREAD = 3;

    private final MutableLiveData<Integer> imageSizeLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> videoSizeLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<ImageInfo>> imageListLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<ImageInfo>> videoListLiveData = new MutableLiveData<>();

    /**
     * What is loaded so far, touched only on the background thread.
     */
    private final List<ImageInfo> imageList = new ArrayList<>();
    private final List<ImageInfo> videoList = new ArrayList<>();

    public LiveData<Integer> getImageSizeLiveData() {
        return imageSizeLiveData;
    }

    public LiveData<Integer> getVideoSizeLiveData() {
        return videoSizeLiveData;
    }

    public LiveData<List<ImageInfo>> getImageListLiveData() {
        return imageListLiveData;
    }

    public LiveData<List<ImageInfo>> getVideoListLiveData() {
        return videoListLiveData;
    }

    public void queryImageSize() {
        querySize(IMAGE);
    }

    public void queryVideoSize() {
        querySize(VIDEO);
    }

    public void queryImageList(int pageSize) {
        queryList(IMAGE, pageSize);
    }

    public void queryVideoList(int pageSize) {
        queryList(VIDEO, pageSize);
    }

    /**
     * Forgets the loaded pages: the next list query starts again from the newest item.
     */
    public void setDefCurrentMediaSize() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                imageList.clear();
                videoList.clear();
            }
        }, BACKGROUND_THREAD);
    }

    /**
     * Deletes the files and their records, posts the new counts, then runs finish on the main
     * thread.
     */
    public void deleteMediaFile(final List<ImageInfo> deleteList, final Runnable finish) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                boolean image = false;
                boolean video = false;
                for (ImageInfo info : deleteList) {
                    File file = new File(info.getImgPath());
                    if (file.exists() && !file.delete()) {
                        KLog.e("GalleryViewModel delete file failed , path = " + file);
                    }
                    DBAction.getInstance().deleteDeviceMedia(info);
                    remove(imageList, info);
                    remove(videoList, info);
                    if (info.getTag() == VIDEO) {
                        video = true;
                    } else {
                        image = true;
                    }
                }
                if (image) {
                    imageSizeLiveData.postValue(DBAction.getInstance().queryDeviceMediaCount(IMAGE));
                }
                if (video) {
                    videoSizeLiveData.postValue(DBAction.getInstance().queryDeviceMediaCount(VIDEO));
                }
                if (finish != null) {
                    AppCoreIml.getInstance().post(finish, MAIN_THREAD);
                }
            }
        }, BACKGROUND_THREAD);
    }

    private void querySize(final int type) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int size = DBAction.getInstance().queryDeviceMediaCount(type);
                (type == IMAGE ? imageSizeLiveData : videoSizeLiveData).postValue(size);
            }
        }, BACKGROUND_THREAD);
    }

    private void queryList(final int type, final int pageSize) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<ImageInfo> loaded = type == IMAGE ? imageList : videoList;
                loaded.addAll(DBAction.getInstance().queryDeviceMedia(type, loaded.size(), pageSize));
                (type == IMAGE ? imageListLiveData : videoListLiveData).postValue(new ArrayList<>(loaded));
            }
        }, BACKGROUND_THREAD);
    }

    private static void remove(List<ImageInfo> list, ImageInfo info) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getImgPath().equals(info.getImgPath())) {
                list.remove(i);
            }
        }
    }
}
