/*
 * Serves the app's ViewModels from one shared factory, so every screen that asks through it gets
 * the same instances. Several are built with the factory and kept for its whole lifetime. Four are
 * built on first request and dropped by the matching delete method, so the next create builds a
 * fresh one. The live() and playback() calls choose which of two PlayListViewModel instances
 * create returns, and that choice stays until the other is called. Any class not listed falls
 * through to NewInstanceFactory, which builds a new instance by its no-argument constructor.
 */
package com.fenlenia.lsplat.live;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenlenia.lsplat.GalleryViewModel;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareViewModel;
import com.fenlenia.lsplat.live.device.PlayListViewModel;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;

public class CustomViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * Set on the first getInstanceViewModel call and reused afterwards; nothing here resets it.
     */
    private static CustomViewModelFactory sInstance;
    /**
     * Created with the factory and never replaced, so every caller shares these instances and
     * their state for as long as the factory lives.
     */
    private final LoginViewModel loginViewModel = new LoginViewModel();
    private final APPAdViewModel appAdViewModel = new APPAdViewModel();
    private final HomeUserInfoViewModel userInfoViewModel = new HomeUserInfoViewModel();
    private final AppLanguageViewModel appLanguageViewModel = new AppLanguageViewModel();
    private final DeviceListViewModel deviceListViewModel = new DeviceListViewModel();
    // 1 = live, 2 = playback
    private final PlayListViewModel livePlayList = new PlayListViewModel(1);
    private final PlayListViewModel playbackPlayList = new PlayListViewModel(2);
    /**
     * Null until first requested in create; the delete methods set them back to null so the next
     * request builds a new instance.
     */
    private DeviceShareViewModel deviceShareViewModel = null;
    private GalleryViewModel galleryViewModel = null;
    private DeviceConfigViewModel deviceConfigViewModel;
    private CloudServiceViewModel cloudServiceViewModel;

    /**
     * Read only by the PlayListViewModel branch of create; any value other than 1 selects the
     * playback list.
     */
    private int playListType = 1;

    public static CustomViewModelFactory getInstanceViewModel() {
        if (sInstance == null) {
            sInstance = new CustomViewModelFactory();
        }
        return sInstance;
    }

    /**
     * Returns this so the call can be chained, as in getInstanceViewModel().live() passed as the
     * factory, so the following PlayListViewModel request gets livePlayList.
     */
    public CustomViewModelFactory live() {
        this.playListType = 1;
        return this;
    }

    public CustomViewModelFactory playback() {
        this.playListType = 2;
        return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass == LoginViewModel.class) {
            return (T) loginViewModel;
        }
        if (modelClass == HomeUserInfoViewModel.class) {
            return (T) userInfoViewModel;
        }
        if (modelClass == AppLanguageViewModel.class) {
            return (T) appLanguageViewModel;
        }
        if (modelClass == DeviceListViewModel.class) {
            return (T) deviceListViewModel;
        }
        // Example: after playback(), every PlayListViewModel request returns playbackPlayList
        // until live() is called again, because the mode is stored on the shared factory.
        if (modelClass == PlayListViewModel.class) {
            if (playListType == 1) {
                return (T) livePlayList;
            } else {
                return (T) playbackPlayList;
            }
        }
        if (modelClass == DeviceShareViewModel.class) {
            if (deviceShareViewModel == null) {
                deviceShareViewModel = new DeviceShareViewModel();
            }
            return (T) deviceShareViewModel;
        }
        if (modelClass == GalleryViewModel.class) {
            if (galleryViewModel == null) {
                galleryViewModel = new GalleryViewModel();
            }
            return (T) galleryViewModel;
        }
        if (modelClass == DeviceConfigViewModel.class) {
            if (deviceConfigViewModel == null) {
                deviceConfigViewModel = new DeviceConfigViewModel();
            }
            return (T) deviceConfigViewModel;
        }
        if (modelClass == CloudServiceViewModel.class) {
            if (cloudServiceViewModel == null) {
                cloudServiceViewModel = new CloudServiceViewModel();
            }
            return (T) cloudServiceViewModel;
        }
        if (modelClass == APPAdViewModel.class) {
            return (T) appAdViewModel;
        }
        // Unlisted classes get a new instance on each call, unlike every branch above.
        return super.create(modelClass);
    }

    /**
     * Only drops the reference held here; the next create for that class builds a new instance,
     * while anything still holding the old one keeps it.
     */
    public void deleteCloudServiceViewModel(){
        cloudServiceViewModel = null;
    }

    public void deleteDeviceShareViewModel(){
        deviceShareViewModel = null;
    }

    public void deleteGalleryViewModel(){
        galleryViewModel = null;
    }

    public void deleteDeviceConfigViewModel(){
        deviceConfigViewModel = null;
    }
}
