/*
 * Runs a single camera-capture or gallery-pick flow through a helper Activity and reports one
 * resulting image file to a listener. Callers set options on the shared singleton with the builder
 * methods. apply() then starts InternalToolsActivity, which registers itself as the
 * ContextResultCallback and calls openSystemResource(). Each Activity result comes back through
 * onContextResult(), which chains the optional crop step and then the optional Luban compression
 * step before calling the listener. For each run, checkApply() decides which stage uses targetFile
 * and which stages use scratch files under the imgTmpBaseIml cache folder.
 */
package com.fenlenia.lsplat.lsbtvapp.utils.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.canhub.cropper.utils.GetFilePathFromUriKt;
import com.fenlenia.lsplat.work.file.FileHelper;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CameraPhotoIml implements CameraPhoto{

    /**
     * Cache subfolder for intermediate files, which clear() empties; targetFile itself is created
     * directly in the cache directory, not in this folder.
     */
    private static final String TMP_DIR_NAME = "imgTmpBaseIml";

    private static final String JPG = ".jpg";
    private static final String JPEG = ".jpeg";
    private static final String PNG = ".png";

    /**
     * Values for Configuration.actionType, set by takePhoto() and systemGallery(); they are not
     * request codes.
     */
    private static final int TAKE_PHOTO = 0x01;
    private static final int PICTURE = 0x02;

    /**
     * Request codes routed through onContextResult(). None of them equals 0, which is kept for the
     * permission-denied report sent by InternalToolsActivity.
     */
    private static final int CROP_REQUEST_CODE = 0x10;
    private static final int TAKE_PHOTO_REQUEST_CODE = 0xd2;
    private static final int PICTURE_REQUEST_CODE = 0x2ab;

    /**
     * Eagerly created singleton; the helper Activity reaches this same instance, and so the same
     * configuration, through getInstance().
     */
    private static final CameraPhotoIml ourInstance = new CameraPhotoIml();
    public static CameraPhotoIml getInstance() {
        return ourInstance;
    }
    private CameraPhotoIml() {
    }
    /**
     * Created lazily by the builder methods and never reset in this class, so options carry over
     * between apply() calls; apply() refuses to run while it is null.
     */
    private Configuration configuration = null;

    <T extends ContextResultCallback> CameraPhotoIml setContextResultCallback(T contextResultCallback){
        if (configuration == null){
            configuration = defaultConfig();
        }
        configuration.contextResultCallback = new SoftReference<>(contextResultCallback);
        return this;
    }

    /**
     * Called when the helper Activity finishes or is destroyed; afterwards
     * getContextResultCallback() returns null until an Activity registers again.
     */
    void removeContextResultCallback(){
        if (configuration == null){
            return;
        }
        try {
            configuration.contextResultCallback.clear();
        }catch (Exception e){

        }
        configuration.contextResultCallback = null;
    }
    @Override
    public CameraPhoto takePhoto() {
        // Each builder method creates the default configuration on first use, so any one of them
        // may start the chain.
        if (configuration == null){
            configuration = defaultConfig();
        }
        configuration.actionType = TAKE_PHOTO;
        return this;
    }

    @Override
    public CameraPhoto systemGallery() {
        if (configuration == null){
            configuration = defaultConfig();
        }
        configuration.actionType = PICTURE;
        return this;
    }

    @Override
    public CameraPhoto jpg() {
        if (configuration == null){
            configuration = defaultConfig();
        }
        configuration.fileSuffix = JPG;
        return this;
    }

    @Override
    public CameraPhoto jpeg() {
        if (configuration == null){
            configuration = defaultConfig();
        }
        configuration.fileSuffix = JPEG;
        return this;
    }

    @Override
    public CameraPhoto png() {
        if (configuration == null){
            configuration = defaultConfig();
        }
        configuration.fileSuffix = PNG;
        return this;
    }

    @Override
    public CameraPhoto crop(boolean if_true) {
        if (configuration == null){
            configuration = defaultConfig();
        }
        configuration.shouldCrop = if_true;
        return this;
    }

    @Override
    public CameraPhoto compress(boolean if_true) {
        if (configuration == null){
            configuration = defaultConfig();
        }
        configuration.shouldCompress = if_true;
        return this;
    }

    @Override
    public boolean apply(CameraPhotoResultListener listener) {
        // Returns false when no builder method has run yet; otherwise checkApply() prepares fresh
        // file paths for this run.
        if (configuration == null){
            return false;
        }
        if (!configuration.checkApply()){
            return false;
        }
        // Replaces any earlier listener; toFinish() sets it back to null after the success or
        // error callback.
        configuration.cameraPhotoResultListener = listener;

        // The Activity is started from the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK is added. The image arrives later through the listener, so true
        // only means the flow was launched.
        Intent intent = new Intent(AppCoreIml.getInstance().getCtx(), InternalToolsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        AppCoreIml.getInstance().getCtx().startActivity(intent);
        return true;
    }

    /**
     * 配置类
     */
    private class Configuration{

        /**
         * Soft reference to the helper Activity that opens the system screens and the cropper.
         */
        private SoftReference<ContextResultCallback> contextResultCallback;
        /**
         * Listener for the current run; it is null between runs.
         */
        private CameraPhotoResultListener cameraPhotoResultListener;

        /**
         * context回调
         * @return 对其进行空值检查
         */
        private ContextResultCallback getContextResultCallback(){
            if (contextResultCallback != null){
                return contextResultCallback.get();
            }
            return null;
        }

        /**
         * tempFile is where the camera writes (EXTRA_OUTPUT) and where a picked gallery image is
         * copied; compressTempFile's parent folder is where Luban writes its output; cropTempFile
         * is deleted after compression.
         */
        private File tempFile = null;
        private File cropTempFile = null;
        private File compressTempFile = null;
        private File targetFile;

        //    默认打开摄像头的activity
        private int actionType = TAKE_PHOTO;
        /**
         * Used only in scratch file names; targetFile always ends in .jpg because
         * createImageFile() fixes that suffix.
         */
        private String fileSuffix = JPG;

        private boolean shouldCrop = false;
        /**
         * The field default is true, but defaultConfig() sets both flags to false, so a fresh
         * configuration neither crops nor compresses.
         */
        private boolean shouldCompress = true;

        /**
         * Gives targetFile to the last stage that runs and puts earlier stages in the
         * imgTmpBaseIml folder. Example with crop and compress on: targetFile is
         * cache/JPEG_<time>_<digits>.jpg, tempFile becomes imgTmpBaseIml/temp<ms>.jpg,
         * cropTempFile becomes imgTmpBaseIml/<targetFile name>, and compressTempFile is
         * targetFile, so Luban writes into the cache directory. With neither option, tempFile is
         * targetFile. It only ever returns true.
         */
        private boolean checkApply(){
            tempFile = null;
            cropTempFile = null;
            compressTempFile = null;

            String temp = "temp"+System.currentTimeMillis()+ fileSuffix;
            String cropTemp = "cropTemp"+System.currentTimeMillis()+ fileSuffix;

            targetFile = createImageFile();
            String targetDirPath = targetFile.getParent();
            File targetDir = new File(targetDirPath);
            // Makes sure the parent folder exists; a failed mkdirs() is ignored.
            if (!targetDir.exists() && !targetDir.mkdirs()){}
            tempFile = targetFile;

            if (shouldCrop){
                tempFile = null;
                cropTempFile = targetFile;
            }

            // Compression overrides the earlier choice. The intermediate file that feeds
            // compression (the crop output when cropping, otherwise the raw image) reuses
            // targetFile's name inside the scratch folder.
            if (shouldCompress) {
                tempFile = null;
                cropTempFile = null;
                compressTempFile = targetFile;
                if (shouldCrop){
                    cropTemp = targetFile.getName();
                }else{
                    temp = targetFile.getName();
                }
            }

            if (tempFile == null){
                tempFile = new File(getCacheRoot(),temp);
            }

            if (cropTempFile == null){
                cropTempFile = new File(getCacheRoot(),cropTemp);
            }

            if (compressTempFile == null){
                compressTempFile = new File(getCacheRoot(), "compressTemp"+System.currentTimeMillis()+ fileSuffix);
            }

            return true;
        }

        private Configuration setShouldCrop(boolean shouldCrop) {
            this.shouldCrop = shouldCrop;
            return this;
        }

        private Configuration setShouldCompress(boolean shouldCompress) {
            this.shouldCompress = shouldCompress;
            return this;
        }

        /**
         * Uri passed to the camera as EXTRA_OUTPUT; it is null when no helper Activity is
         * registered or tempFile is unset.
         */
        private Uri getTempFileUri(){
            Uri uri = null;
            if (getContextResultCallback() != null && tempFile!=null){
                uri = getImgUri(AppCoreIml.getInstance().getCtx(),tempFile);
            }
            return uri;
        }

        private Uri getCropTempFileUri(){
            return Uri.fromFile(cropTempFile);
        }

        /**
         * Creates an empty file in the cache directory, with a timestamped JPEG_ prefix and a
         * random middle part; on IOException it returns null.
         */
        private File createImageFile(){
            @SuppressLint("SimpleDateFormat")
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = AppCoreIml.getInstance().getCtx().getCacheDir();
            File image = null;
            try {
                image = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        storageDir      /* directory */
                );
            } catch (IOException e) {
                e.printStackTrace();
            }
            return image;
        }
    }

    /**
     * 配置默认配置实例
     */
    private Configuration defaultConfig(){
        // Both flags are false for a fresh configuration, so the Configuration field default for
        // compression (true) never takes effect here.
        return new Configuration().setShouldCrop(false).setShouldCompress(false);
    }

    /* context的回调操作接口 */
    public void openSystemResource(){
        if (configuration.actionType == TAKE_PHOTO){
            openCamera();
        }else{
            openPicture();
        }
    }
    private static Uri getImgUri(Context context, File file){
        Uri uri ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Ends a run: drops the listener so no further callback fires for it, then asks the helper
     * Activity, if it is still reachable, to finish itself.
     */
    private void toFinish(){
        if (configuration == null){
            return;
        }
        configuration.cameraPhotoResultListener = null;

        if (configuration.contextResultCallback == null){
            return;
        }
        if (configuration.contextResultCallback.get() == null){
            return;
        }
        configuration.contextResultCallback.get().canFinishTools();
    }

    @SuppressWarnings("UnusedReturnValue")
    boolean onContextResult(int requestCode, int resultCode, Intent data){
        if (configuration == null){
            return true;
        }
        // Permission-denied report from InternalToolsActivity. Request code 0 is checked before
        // isThisRequest() because 0 is not one of the three request codes.
        if (requestCode == 0 && resultCode == CameraPhoto.NO_PERMISSION){
            if (configuration.cameraPhotoResultListener != null){
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
            return true;
        }

        if (!isThisRequest(requestCode)){
            return false;
        }

        // Any non-OK result, including a cancelled capture or the -100 the helper Activity sends
        // for a failed crop, ends the run with an error.
        if (resultCode != Activity.RESULT_OK){
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
            return true;
        }

        /* 存在裁剪任务的时候，需要将原图裁剪为新图，然后把新图压缩 */
        if (requestCode == TAKE_PHOTO_REQUEST_CODE){
            // Camera path: the crop reads the captured file directly, and its result later arrives
            // with CROP_REQUEST_CODE.
            if (configuration.shouldCrop){
                toCrop(Uri.fromFile(configuration.tempFile));
                return false;
            }

            if (configuration.shouldCompress){
                // Without a data Uri the image is taken from tempFile, where EXTRA_OUTPUT pointed
                // the camera; otherwise the returned Uri is resolved to a file path and that file
                // is compressed.
                if (data == null || data.getData() == null){
                    toCompress(configuration.tempFile);
                }else {
                    File file = new File(GetFilePathFromUriKt.getFilePathFromUri(AppCoreIml.getInstance().getCtx(), data.getData(), true));
                    toCompress(file);
                }
                return false;
            }

            // With neither option, tempFile is targetFile here, so the raw capture is the result.
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoSuccess(configuration.tempFile);
                toFinish();
            }
            return true;
        }


        if (requestCode == PICTURE_REQUEST_CODE){
            // Gallery path: no returned Intent means nothing was picked.
            if (data == null){
                if (configuration.cameraPhotoResultListener != null) {
                    configuration.cameraPhotoResultListener.cameraPhotoError();
                    toFinish();
                }
                return true;
            }

            Uri originUri = data.getData();

            if (configuration.shouldCrop){
                toCrop(originUri);
                return false;
            }

            // The picked image is first copied into tempFile so that Luban compresses a local
            // file; file Uris are read directly and content Uris through the ContentResolver.
            if (configuration.shouldCompress){
                InputStream tempIn= null;
                try {
                    if ("file".equalsIgnoreCase(originUri.getScheme())) {
                        tempIn = new FileInputStream(new File(originUri.getPath()));
                    } else if ("content".equalsIgnoreCase(originUri.getScheme())) {
                        tempIn = AppCoreIml.getInstance().getCtx().getContentResolver().openInputStream(originUri);
                    }
                    FileHelper.copyFile(tempIn,new FileOutputStream(configuration.tempFile));
                    toCompress(configuration.tempFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (configuration.cameraPhotoResultListener != null) {
                        configuration.cameraPhotoResultListener.cameraPhotoError();
                        toFinish();
                    }
                    return true;
                }
                return false;
            }

            // With neither option, the picked image is copied to targetFile and that copy is
            // returned; a read or write failure is reported as an error.
            InputStream tempIn= null;
            try{
                if ("file".equalsIgnoreCase(originUri.getScheme())) {
                    tempIn = new FileInputStream(new File(originUri.getPath()));
                } else if ("content".equalsIgnoreCase(originUri.getScheme())) {
                    tempIn = AppCoreIml.getInstance().getCtx().getContentResolver().openInputStream(originUri);
                }
                FileHelper.copyFile(tempIn,new FileOutputStream(configuration.targetFile));
                if (configuration.cameraPhotoResultListener != null) {
                    configuration.cameraPhotoResultListener.cameraPhotoSuccess(configuration.targetFile);
                    toFinish();
                }
            }catch (Exception e){
                e.printStackTrace();
                if (configuration.cameraPhotoResultListener != null) {
                    configuration.cameraPhotoResultListener.cameraPhotoError();
                    toFinish();
                }
            }
            return true;

        }

        // Crop result: the Intent holds the cropper's output Uri, which is turned into a file
        // path.
        if (requestCode == CROP_REQUEST_CODE){
            if (configuration.shouldCompress){
                File file = new File(GetFilePathFromUriKt.getFilePathFromUri(AppCoreIml.getInstance().getCtx(), data.getData(), true));
                toCompress(file);
                return false;
            }else{
                // Without compression the cropped file is final, so the raw capture or gallery
                // copy in tempFile is deleted first.
                if (configuration.tempFile != null && configuration.tempFile.exists()){
                    configuration.tempFile.delete();
                }
                if (configuration.cameraPhotoResultListener != null) {
                    File file = new File(GetFilePathFromUriKt.getFilePathFromUri(AppCoreIml.getInstance().getCtx(), data.getData(), true));
                    configuration.cameraPhotoResultListener.cameraPhotoSuccess(file);
                    toFinish();
                }
            }

            return true;
        }



        return false;

    }

    private boolean isThisRequest(int requestCode){
        return requestCode == TAKE_PHOTO_REQUEST_CODE
                || requestCode == CROP_REQUEST_CODE
                || requestCode == PICTURE_REQUEST_CODE;
    }

    /**
     * The camera writes straight to tempFile via EXTRA_OUTPUT. A null callback or a failure to
     * start the camera throws, is caught, and is reported as an error.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, configuration.getTempFileUri());

        try {
            configuration.getContextResultCallback().startForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        }catch (Exception ignored){
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
        }
    }
    private void openPicture() {
        // Picks from the external image collection; the Uri of the chosen item comes back as the
        // result data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            configuration.getContextResultCallback().startForResult(intent, PICTURE_REQUEST_CODE);
        }catch (Exception ignored){
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
        }
    }
    /**
     * The helper Activity launches the cropper and later sends the result back with this request
     * code.
     */
    private void toCrop(Uri uri) {
        configuration.getContextResultCallback().toCrop(uri,CROP_REQUEST_CODE);
    }
    /**
     * Luban writes its output into compressTempFile's folder and reports through the listener, not
     * a return value. On success the listener gets Luban's file; on either outcome the raw
     * tempFile is deleted.
     */
    private void toCompress(File file){
        Luban.with(AppCoreIml.getInstance().getCtx()).load(file)
                .setTargetDir(configuration.compressTempFile.getParent()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // The listener is called before scratch files are removed; toFinish() sets it to
                // null, so a later outcome for the same run is not delivered.
                if (configuration.cameraPhotoResultListener != null) {
                    configuration.cameraPhotoResultListener.cameraPhotoSuccess(file);
                    toFinish();
                }

                if (configuration.tempFile != null && configuration.tempFile.exists()){
                    configuration.tempFile.delete();
                }
            }

            @Override
            public void onError(Throwable t) {
                if (configuration.cameraPhotoResultListener != null) {
                    configuration.cameraPhotoResultListener.cameraPhotoError();
                    toFinish();
                }
                if (configuration.tempFile != null && configuration.tempFile.exists()){
                    configuration.tempFile.delete();
                }

                // On failure the crop intermediate is removed as well.
                if (configuration.cropTempFile != null && configuration.cropTempFile.exists()){
                    configuration.cropTempFile.delete();
                }

            }
        }).launch();
    }

    /**
     * Same flow as the File overload but with a Uri as the source; on success it deletes both
     * tempFile and cropTempFile.
     */
    private void toCompress(Uri uri){
        Luban.with(AppCoreIml.getInstance().getCtx()).load(uri)
                .setTargetDir(configuration.compressTempFile.getParent()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                if (configuration.cameraPhotoResultListener != null) {
                    configuration.cameraPhotoResultListener.cameraPhotoSuccess(file);
                    toFinish();
                }

                if (configuration.tempFile != null && configuration.tempFile.exists()){
                    configuration.tempFile.delete();
                }

                if (configuration.cropTempFile != null && configuration.cropTempFile.exists()){
                    configuration.cropTempFile.delete();
                }
            }

            @Override
            public void onError(Throwable t) {
                if (configuration.cameraPhotoResultListener != null) {
                    configuration.cameraPhotoResultListener.cameraPhotoError();
                    toFinish();
                }
                if (configuration.tempFile != null && configuration.tempFile.exists()){
                    configuration.tempFile.delete();
                }

                if (configuration.cropTempFile != null && configuration.cropTempFile.exists()){
                    configuration.cropTempFile.delete();
                }
            }
        }).launch();
    }

    /**
     * Creates the imgTmpBaseIml folder on demand; a failed mkdirs() is ignored, so the returned
     * folder may not exist.
     */
    private static File getCacheRoot(){
        File file = new File(AppCoreIml.getInstance().getCtx().getCacheDir(), TMP_DIR_NAME);
        if (!file.exists() && !file.mkdirs()){}
        return file;
    }
    /**
     * Deletes the intermediate files, then the folder itself.
     */
    public static void clear(){
        // Removes only direct children, since File.delete() fails on a non-empty subfolder;
        // targetFile, which sits in the cache directory itself, is left untouched.
        File file = getCacheRoot();
        File[] files = file.listFiles();
        if (files != null){
            for (File f : files){
                f.delete();
            }
        }
        if (file.exists() && !file.delete()){}
    }
}
