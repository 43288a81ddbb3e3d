package com.fenlenia.lsplat.lsbtvapp.utils.photo;

import java.io.File;

/**
 * Chained builder: each setter returns the same instance, and the last call of each kind wins.
 * apply() starts the chosen action and reports the final file or an error through the listener.
 */
public interface CameraPhoto {

    /* 在没有相机权限的时候，会返回这个错误码 */
    int NO_PERMISSION = 403;

    /**
     * 使用相机拍照
     * @return 当前实例
     */
    CameraPhoto takePhoto();

    /**
     * 使用系统的图库功能
     * @return 当前实例
     */
    CameraPhoto systemGallery();

    /**
     * 设置保存的文件后缀名为 .jpg(默认)
     * @return 当前实例
     */
    CameraPhoto jpg();

    /**
     * 设置保存的文件后缀名为 .jpeg
     * @return 当前实例
     */
    CameraPhoto jpeg();

    /**
     * 设置保存的文件后缀名为 .png
     * @return 当前实例
     */
    CameraPhoto png();

    /**
     * 是否要裁剪，如果在创建 CameraPhoto 的时候没有选择，则默认为false
     * @param if_true 是否要裁剪
     * @return 当前实例
     */
    CameraPhoto crop(boolean if_true);

    /**
     * 是否要压缩，如果在创建 CameraPhoto 的时候没有选择，则默认为false
     * @param if_true 是否要压缩
     * @return 当前实例
     */
    CameraPhoto compress(boolean if_true);

    /**
     * 执行CameraPhoto ，并设置一个结果监听器
     * @param listener 进行CameraPhoto操作成功或者失败运行方法的监听器
     * @return 是否已启动操作
     */
    boolean apply(CameraPhotoResultListener listener);

    /**
     * CameraPhoto 进行的操作结果监听
     */
    interface CameraPhotoResultListener {
        /**
         * 操作失败
         */
        void cameraPhotoError();

        /**
         * 操作成功
         * @param file 操作的一个文件
         */
        void cameraPhotoSuccess(File file);
    }

}
