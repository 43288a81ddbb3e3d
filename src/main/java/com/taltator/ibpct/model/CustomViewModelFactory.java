/*
 * Supplies ViewModels through one process-wide factory that keeps a single DeviceConfigViewModel
 * and returns it to every caller. Separate screens share that instance until
 * deleteDeviceConfigViewModel drops it. Other classes go to the default no-argument construction.
 */
package com.taltator.ibpct.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;

public class CustomViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private DeviceConfigViewModel deviceConfigViewModel;

    private static CustomViewModelFactory customViewModelFactory;

    private CustomViewModelFactory(){

    }

    public static CustomViewModelFactory get() {
        synchronized (CustomViewModelFactory.class) {
            if(customViewModelFactory == null) {
                customViewModelFactory = new CustomViewModelFactory();
            }
            return customViewModelFactory;
        }
    }

    public static CustomViewModelFactory getInstanceViewModel() {
        return get();
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The cached instance is built on first request. After deleteDeviceConfigViewModel the
        // next request builds a fresh one, while stores already holding the old one keep it.
        if(modelClass == DeviceConfigViewModel.class){
            if(deviceConfigViewModel == null) {
                deviceConfigViewModel = new DeviceConfigViewModel();
            }
            return (T) deviceConfigViewModel;
        }
        return super.create(modelClass);
    }

    public void deleteDeviceConfigViewModel(){
        deviceConfigViewModel = null;
    }

}
