/*
 * Runs one shared photo flow: callers pick a source (camera or system picker), an intermediate
 * file suffix, and whether to crop and compress through chained setters, then apply() stores a
 * result listener and starts InternalToolsActivity. Every setter and apply() work on the single
 * Configuration held by the singleton, so settings carry over between flows until changed. Results
 * come back through onContextResult, which chains capture or pick, then an optional UCrop crop,
 * then optional Luban compression. It reports the final file or an error to the listener, after
 * which toFinish drops the listener and asks the registered ContextResultCallback to finish.
 * openSystemResource dereferences the configuration and launches through the callback, so a setter
 * and a callback registration must come before it.
 */
package com.talroria.appbaselib.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.talroria.appbaselib.file.FileHelper;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;
import com.yalantis.ucrop.util.FileUtils;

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

/**
 * All callers share one instance and one Configuration, so calling apply() again before a flow
 * ends replaces the listener and recomputes the files the pending flow will read in
 * onContextResult.
 */
public class CameraPhotoIml implements CameraPhoto {
    private CameraPhotoIml() {

    }

    public static CameraPhotoIml getInstance() {
        return ourInstance;
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CameraPhotoIml ourInstance = new CameraPhotoIml();

    /**
     * Holds the state of the current flow; checkApply recomputes the four file fields on every
     * apply().
     */
    private class Configuration {

        /**
         * A soft reference lets the garbage collector clear the callback under memory pressure;
         * getContextResultCallback then returns null, and openCamera and openPicture catch the
         * resulting exception and report an error.
         */
        private SoftReference<ContextResultCallback> contextResultCallback;

        private CameraPhotoResultListener cameraPhotoResultListener;

        /**
         * File the camera writes into or the picked image is copied into before compression.
         */
        private File tempFile = null;
        private File targetFile;
        /**
         * Output path handed to UCrop; only the parent directory of compressTempFile is passed to
         * Luban.
         */
        private File cropTempFile = null;
        private File compressTempFile = null;

        private int actionType = TAKE_PHOTO;
        private String fileSuffix = JPG;
        private boolean shouldCrop = false;
        /**
         * Every Configuration here is built by defaultConfig(), which sets this to false, so
         * compression stays off until compress(true) is called.
         */
        private boolean shouldCompress = true;

        /**
         * Stays null unless ucropOptions() sets it or checkApply fills in defaults for a crop;
         * once filled, later flows reuse it.
         */
        private UCrop.Options options = null;


        private ContextResultCallback getContextResultCallback() {
            if (contextResultCallback != null){
                return contextResultCallback.get();
            }
            return null;
        }

        /**
         * Creates a uniquely named empty file directly in the app cache directory, outside the
         * imgTmpBaseIml subfolder, with a ".jpg" suffix whatever fileSuffix is; on IOException it
         * returns null and checkApply then fails when reading its parent.
         */
        private File createImageFile() {
            // Create an image file name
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

        /**
         * Decides which stage writes straight into targetFile and places the other stages in
         * getCacheRoot(). Example with crop and compress both on: tempFile becomes
         * imgTmpBaseIml/temp<millis><suffix>, cropTempFile becomes imgTmpBaseIml/<targetFile
         * name>, and compressTempFile is targetFile. With neither, tempFile is targetFile itself.
         * It returns true on every path, so apply() never stops here.
         */
        private boolean checkApply() {
            tempFile = null;
            cropTempFile = null;
            compressTempFile = null;
            String cropTempName = "cropTemp" + System.currentTimeMillis() + fileSuffix;
            String tempName = "temp" + System.currentTimeMillis() + fileSuffix;
            targetFile = createImageFile();
            String dir = targetFile.getParent();
            File dirFile = new File(dir);
            if (!dirFile.exists()){
                dirFile.mkdirs();
            }
            // With no crop or compress, the camera or copy writes directly to the final file.
            tempFile = targetFile;

            if (shouldCrop){
                tempFile = null;
                cropTempFile = targetFile;
            }

            // Compression is the last step, so it claims targetFile; the intermediate step it
            // compresses reuses targetFile's name but in the cache subfolder.
            if (shouldCompress){
                tempFile = null;
                cropTempFile = null;
                compressTempFile = targetFile;
                if (shouldCrop){
                    cropTempName = targetFile.getName();
                }else {
                    tempName = targetFile.getName();
                }
            }

            // Any stage not mapped to targetFile gets a distinct prefix (temp, cropTemp,
            // compressTemp) so the names cannot collide even within the same millisecond.
            if (tempFile == null){
                tempFile =  new File(getCacheRoot(), tempName);
            }
            if (cropTempFile == null){
                cropTempFile =  new File(getCacheRoot(), cropTempName);
            }
            if (compressTempFile == null){
                compressTempFile =  new File(getCacheRoot(), "compressTemp" + System.currentTimeMillis() + fileSuffix);
            }
            // Default crop settings are only filled in when cropping and none were supplied.
            if (shouldCrop && options == null){
                options = getDefaultUCrop();
            }

            return true;
        }

        private Configuration() {
            super();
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
         * Returns null if the callback was collected, in which case the capture intent carries a
         * null EXTRA_OUTPUT.
         */
        private Uri getTempFileUri() {
            if (getContextResultCallback() == null || tempFile == null) {
                return null;
            }
            // Goes through getImgUri because the camera app runs in another process and from
            // Android 7.0 needs a content URI rather than a file URI.
            return getImgUri(AppCoreIml.getInstance().getCtx(), tempFile);
        }

        /**
         * A plain file URI is used here because the crop is started through the in-app callback.
         */
        private Uri getCropTempFileUri() {
            return Uri.fromFile(cropTempFile);
        }

        /**
         * Builds the crop settings used when the caller gave none: circular dimmed overlay, hidden
         * crop frame, a custom grid, and a set of aspect ratio presets, ending with the source
         * image's own ratio.
         */
        private UCrop.Options getDefaultUCrop() {
            UCrop.Options options = new UCrop.Options();
            options.setAllowedGestures(1, 2, 3);
            options.setToolbarColor(Color.WHITE);
            options.setStatusBarColor(Color.WHITE);
            options.setMaxScaleMultiplier(5);
            options.setImageToCropBoundsAnimDuration(666);

            options.setMaxScaleMultiplier(5);
            options.setImageToCropBoundsAnimDuration(666);
            options.setDimmedLayerColor(Color.CYAN);
            options.setCircleDimmedLayer(true);
            options.setShowCropFrame(false);
            options.setCropGridStrokeWidth(20);
            options.setCropGridColor(Color.GREEN);

            //设置 格子显示行数
            options.setCropGridColumnCount(2);
            options.setCropGridRowCount(1);
            // The first argument selects which of the listed presets is chosen initially; index 2
            // is the 0:0 entry.
            options.setAspectRatioOptions(2,
                    new AspectRatio("WOW", 1, 2),
                    new AspectRatio("MUCH", 3, 4),
                    new AspectRatio("RATIO", 0, 0),
                    new AspectRatio("SO", 16, 9),
                    new AspectRatio("ASPECT", 1, 1));
            options.withAspectRatio(0, 0);
            options.useSourceImageAspectRatio();
            return options;
        }
    }

    <T extends ContextResultCallback> CameraPhotoIml setContextResultCallback(T contextResultCallback) {
        // Can be the first call of a flow because it creates the configuration when none exists.
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.contextResultCallback = new SoftReference<>(contextResultCallback);
        return this;
    }

    /**
     * Exceptions from clear(), including a reference that is already null, are swallowed so
     * removal always ends with the field set to null.
     */
    void removeContextResultCallback(){
        if (configuration == null) {
            return;
        }
        try {
            configuration.contextResultCallback.clear();
        }catch (Exception e){

        }
        configuration.contextResultCallback = null;
    }

    /**
     * Each setter creates the default configuration on first use and returns this for chaining;
     * the action type is read later by openSystemResource.
     */
    @Override
    public CameraPhoto takePhoto() {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.actionType = TAKE_PHOTO;
        return this;
    }

    @Override
    public CameraPhoto systemGallery() {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.actionType = PICTURE;
        return this;
    }

    /**
     * The suffix only affects names of intermediate files in the cache subfolder; targetFile is
     * always created with ".jpg".
     */
    @Override
    public CameraPhoto jpg() {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.fileSuffix = JPG;
        return this;
    }

    @Override
    public CameraPhoto jpeg() {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.fileSuffix = JPEG;
        return this;
    }

    @Override
    public CameraPhoto png() {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.fileSuffix = PNG;
        return this;
    }

    /**
     * Read both by checkApply for the file layout and by onContextResult for routing, so changing
     * it between apply() and the result routes the flow over a file layout built for the old
     * value.
     */
    @Override
    public CameraPhoto crop(boolean shouldCrop) {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.shouldCrop = shouldCrop;
        return this;
    }

    @Override
    public CameraPhoto compress(boolean shouldCompress) {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.shouldCompress = shouldCompress;
        return this;
    }

    /**
     * Passing null while cropping makes checkApply substitute getDefaultUCrop().
     */
    @Override
    public CameraPhoto ucropOptions(UCrop.Options options) {
        if (configuration == null) {
            configuration = defaultConfig();
        }
        configuration.options = options;
        return this;
    }

    @Override
    public boolean apply(CameraPhotoResultListener cameraPhotoResultListener) {

        // Returns false if no setter or callback registration has run yet, because there is no
        // configuration to apply.
        if (configuration == null) {
            return false;
        }

        if (!configuration.checkApply()) {
            return false;
        }

        // Stored before the activity starts so the listener is in place for any result that
        // arrives.
        configuration.cameraPhotoResultListener = cameraPhotoResultListener;
        Intent intent = new Intent(AppCoreIml.getInstance().getCtx(), InternalToolsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context; CLEAR_TOP reuses
        // an existing InternalToolsActivity instance instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppCoreIml.getInstance().getCtx().startActivity(intent);

        return true;
    }

    /**
     * The three request codes are distinct so isThisRequest and onContextResult can tell the
     * capture, pick and crop results apart.
     */
    private static final int PICTURE_REQUEST_CODE = 0x2AB;
    private static final int CROP_REQUEST_CODE = 0x010;
    private static final int TAKE_PHOTO_REQUEST_CODE = 0x0D2;


    private static final int TAKE_PHOTO = 0x01;
    private static final int PICTURE = 0x02;
    /**
     * Cache subfolder for intermediate files; clear() empties and removes it.
     */
    private static final String TMP_DIR_NAME = "imgTmpBaseIml";
    private static final String JPG = ".jpg";
    private static final String JPEG = ".jpeg";
    private static final String PNG = ".png";


    /**
     * Stays null until the first setter or setContextResultCallback call.
     */
    private CameraPhotoIml.Configuration configuration = null;


    /**
     * Expects configuration to be set; it launches the camera for TAKE_PHOTO and the picker for
     * any other action type.
     */
    public void openSystemResource() {
        if (configuration.actionType == TAKE_PHOTO) {
            openCamera();
        } else {
            openPicture();
        }
    }

    /**
     * Starts with both crop and compress disabled, overriding the field defaults.
     */
    private Configuration defaultConfig() {
        return new Configuration().setShouldCrop(false).setShouldCompress(false);
    }

    private static Uri getImgUri(Context ct, File file) {
        Uri uri;
        //android 7.0
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must equal the package name plus ".fileProvider", matching the
            // FileProvider declared for the app.
            uri = FileProvider.getUriForFile(ct, ct.getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


    /**
     * Nulls the listener first so any later callback in the same flow cannot report again, then
     * asks the still-live callback to close the tools host.
     */
    private void toFinish(){
        if (configuration != null) {
            configuration.cameraPhotoResultListener = null;
        }
        if (configuration != null && configuration.contextResultCallback != null
                && configuration.contextResultCallback.get() != null) {
            configuration.contextResultCallback.get().canFinishTools();
        }
    }

    /**
     * 处理onActivityResult
     */
    boolean onContextResult(int requestCode, int resultCode, Intent data) {

        // Returns true when the flow ended here with the listener told, and false when a crop or
        // compression step was launched or the request code is not one of this class's. Without a
        // configuration it returns true and does nothing.
        if (configuration == null){
            return true;
        }

        // The pair requestCode 0 with resultCode 403 is treated as an error report before any
        // request code matching.
        if (requestCode == 0 && resultCode == 403) {
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
            return true;
        }

        boolean isThis = isThisRequest(requestCode);

        if (isThis) {

            // -1 is Activity.RESULT_OK; a cancel or any other code ends the flow with an error.
            if (resultCode != -1) {
                if (configuration.cameraPhotoResultListener != null) {
                    configuration.cameraPhotoResultListener.cameraPhotoError();
                    toFinish();
                }
                return true;
            } else {
                // The camera wrote into tempFile through EXTRA_OUTPUT, so that file is the input
                // of whichever step comes next.
                if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
                    if (configuration.shouldCrop) {
                        toCrop(Uri.fromFile(configuration.tempFile));
                        return false;
                    } else if (configuration.shouldCompress) {
                        toCompress(configuration.tempFile);
                        return false;
                    } else {
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoSuccess(configuration.tempFile);
                            toFinish();
                        }
                        return true;
                    }
                } else if (requestCode == PICTURE_REQUEST_CODE) {
                    // The picker returns its selection in the intent data, so a missing intent is
                    // an error.
                    if (data == null) {
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoError();
                            toFinish();
                        }
                        return true;
                    }
                    Uri uchUri = data.getData();
                    //得到真实路径
                    FileUtils.getPath(AppCoreIml.getInstance().getCtx(), uchUri);


                    // Cropping reads the picked URI directly without copying; control then falls
                    // through to return false while the crop runs.
                    if (configuration.shouldCrop) {
                        toCrop(uchUri);
                    } else if (configuration.shouldCompress) {
                        // The picked image is first copied into tempFile so toCompress(File) can
                        // load it from a local path.
                        try {
                            InputStream inputStream = null;
                            if ("file".equalsIgnoreCase(uchUri.getScheme())) {
                                inputStream = new FileInputStream(new File(uchUri.getPath()));
                            } else if ("content".equalsIgnoreCase(uchUri.getScheme())) {
                                inputStream = AppCoreIml.getInstance().getCtx().getContentResolver().openInputStream(uchUri);
                            }
                            FileHelper.copyFile(inputStream, new FileOutputStream(configuration.tempFile));
                            toCompress(configuration.tempFile);
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (configuration.cameraPhotoResultListener != null) {
                                configuration.cameraPhotoResultListener.cameraPhotoError();
                                toFinish();
                            }
                        }
                        return true;
                    } else {
                        // With no further steps, the picked image is copied into targetFile and
                        // that copy is reported as the result.
                        try {
                            InputStream inputStream = null;
                            if ("file".equalsIgnoreCase(uchUri.getScheme())) {
                                inputStream = new FileInputStream(new File(uchUri.getPath()));
                            } else if ("content".equalsIgnoreCase(uchUri.getScheme())) {
                                inputStream = AppCoreIml.getInstance().getCtx().getContentResolver().openInputStream(uchUri);
                            }
                            FileHelper.copyFile(inputStream, new FileOutputStream(configuration.targetFile));
                            if (configuration.cameraPhotoResultListener != null) {
                                configuration.cameraPhotoResultListener.cameraPhotoSuccess(configuration.targetFile);
                                toFinish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (configuration.cameraPhotoResultListener != null) {
                                configuration.cameraPhotoResultListener.cameraPhotoError();
                                toFinish();
                            }
                        }
                        return true;
                    }
                } else if (requestCode == CROP_REQUEST_CODE) {

                    // After a crop, compression reads cropTempFile and control falls through to
                    // return false.
                    if (configuration.shouldCompress) {
                        toCompress(configuration.cropTempFile);
                    } else {
                        // Removes the camera capture once the crop exists; after a pick, tempFile
                        // was never written, so the exists() check skips it.
                        if (configuration.tempFile != null && configuration.tempFile.exists()) {
                            configuration.tempFile.delete();
                        }
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoSuccess(configuration.cropTempFile);
                            toFinish();
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void openCamera() {
        //打开相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Tells the camera app to save the full image into tempFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, configuration.getTempFileUri());
        try {
            // If the callback is null or no camera app answers, the call throws and the
            // listener is told of the error.
            configuration.getContextResultCallback().startForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        } catch (Exception e) {
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
        }
    }

    private void openPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Restricts the picker to images in shared external media.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        KLog.d("InternalToolsActivity openPicture resolveActivity");
        try {
            // A collected callback makes this throw, which is caught and reported like a missing
            // picker app.
            configuration.getContextResultCallback().startForResult(intent, PICTURE_REQUEST_CODE);
        } catch (Exception e) {
            if (configuration.cameraPhotoResultListener != null) {
                configuration.cameraPhotoResultListener.cameraPhotoError();
                toFinish();
            }
        }
    }


    /**
     * Fixes a 1:1 ratio and a 1000 by 1000 maximum, then applies the configured options; the crop
     * result comes back with CROP_REQUEST_CODE.
     */
    private void toCrop(Uri uri) {

        UCrop uCrop = UCrop.of(uri, configuration.getCropTempFileUri())
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(configuration.options);

        configuration.getContextResultCallback().toCrop(uCrop, CROP_REQUEST_CODE);
    }

    /**
     * Luban writes its output into the parent folder of compressTempFile and passes that file to
     * onSuccess, which becomes the reported result.
     */
    private void toCompress(File tempFile) {
        Luban.with(AppCoreIml.getInstance().getCtx())
                .load(tempFile)
                .setTargetDir(configuration.compressTempFile.getParent())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoSuccess(file);
                            toFinish();
                        }

                        // On success only tempFile is deleted, so with crop and compress the
                        // cropTempFile input stays in the cache subfolder until clear().
                        if (configuration.tempFile != null && configuration.tempFile.exists()) {
                            configuration.tempFile.delete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoError();
                            toFinish();
                        }

                        // On failure both intermediates are deleted, since neither will be
                        // reported.
                        if (configuration.tempFile != null && configuration.tempFile.exists()) {
                            configuration.tempFile.delete();
                        }
                        if (configuration.cropTempFile != null && configuration.cropTempFile.exists()) {
                            configuration.cropTempFile.delete();
                        }
                    }
                }).launch();

    }


    /**
     * Same as the File overload except that success also deletes cropTempFile.
     */
    private void toCompress(Uri tempFile) {
        Luban.with(AppCoreIml.getInstance().getCtx())
                .load(tempFile)
                .setTargetDir(configuration.compressTempFile.getParent())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoSuccess(file);
                            toFinish();
                        }

                        if (configuration.tempFile != null && configuration.tempFile.exists()) {
                            configuration.tempFile.delete();
                        }
                        if (configuration.cropTempFile != null && configuration.cropTempFile.exists()) {
                            configuration.cropTempFile.delete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (configuration.cameraPhotoResultListener != null) {
                            configuration.cameraPhotoResultListener.cameraPhotoError();
                            toFinish();
                        }

                        if (configuration.tempFile != null && configuration.tempFile.exists()) {
                            configuration.tempFile.delete();
                        }
                        if (configuration.cropTempFile != null && configuration.cropTempFile.exists()) {
                            configuration.cropTempFile.delete();
                        }
                    }
                }).launch();

    }

    /**
     * Creates the subfolder on demand, so callers may rely on it existing.
     */
    private static File getCacheRoot() {
        File imgTmpDir = new File(AppCoreIml.getInstance().getCtx().getCacheDir(), TMP_DIR_NAME);
        if (!imgTmpDir.exists()) {
            imgTmpDir.mkdirs();
        }
        return imgTmpDir;
    }

    /**
     * Deletes only direct children of the subfolder, then the folder; files created directly in
     * the cache directory by createImageFile are not touched.
     */
    public static void clear() {
        File imgTmpDir = getCacheRoot();
        File[] files = imgTmpDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        if (imgTmpDir.exists()) {
            imgTmpDir.delete();
        }
    }

    /**
     * Matches only the three request codes this class sends, so other results fall through to
     * return false.
     */
    private boolean isThisRequest(int requestCode) {
        return requestCode == TAKE_PHOTO_REQUEST_CODE || requestCode == CROP_REQUEST_CODE || requestCode == PICTURE_REQUEST_CODE;
    }


}
