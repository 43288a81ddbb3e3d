/*
 * Shows one image that Glide loads from a URL passed in the launching intent, and lets the user
 * save it. The save action first tries to write the bitmap now shown in the ImageView to a
 * timestamped JPEG in the download directory and record it through DBAction. If that can't be
 * done, it hands the URL to the system DownloadManager instead and stores the same kind of record
 * under the download id with AppCoreIml.putData. The isShowIng flag, set by the Glide listener, is
 * the shared state that decides which of the two paths runs.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 图片查看器
 */

public class ViewImageActivity extends HsBaseActivity {
    /**
     * Extra keys written by start() and read back in onCreate(); both sides must use these same
     * constants.
     */
    private static final String IMAGE_URL_KEY = "img_uk";
    private static final String TITLE_KEY = "tit_k";
    private static final String DEVICE_ID_KEY = "did_k";
    private static final String DEVICE_CHANNEL_KEY = "d_ch_k";

    /**
     * deviceId and channel are carried only into the saved media record. A null or empty imageUrl
     * makes onCreate finish the activity at once.
     */
    public static void start(Context context, String imageUrl, String title, String deviceId, String channel) {
        Intent intent = new Intent(context, ViewImageActivity.class);
        intent.putExtra(IMAGE_URL_KEY, imageUrl);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        context.startActivity(intent);
    }

    private ImageView imageView;
    /**
     * Starts as "" rather than null so the TextUtils.isEmpty check in onCreate also covers a
     * missing extra.
     */
    private String url = "";
    private String title;
    private String deviceId;
    private String channel;
    /**
     * True only after Glide reports the image as ready, and reset to false when a load fails. The
     * posted save task reads it to decide whether the on-screen bitmap can be written out.
     */
    private boolean isShowIng = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));
        imageView = findViewById(R.id.img_view);
        View downloadView = findViewById(R.id.download);
        // Shared by the only save path: loading is shown here and dismissed at the end of the
        // posted task, whichever branch ran.
        downloadView.setOnClickListener(v -> {
            showLoading();
            AppCoreIml.getInstance().post(() -> {
                // saved from the shown bitmap; otherwise fall back to downloading the url
                boolean saved = false;
                // The ImageView's drawable is trusted only when the last load succeeded. While
                // loading or after a failure, saved stays false and the URL download below runs.
                if (isShowIng) {
                    try {
                        // If Glide set any drawable that is not a BitmapDrawable, this cast
                        // throws. The empty catch then leaves saved false, so the code falls back
                        // to downloading the URL.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                        if (bitmapDrawable != null) {
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            if (bitmap != null) {
                                // One timestamp serves as both the file name and the record's time
                                // field, e.g. 123456 gives "123456.jpeg".
                                long time = System.currentTimeMillis();
                                String path = FileManager.getDownloadDir();
                                File file = new File(path, time + ".jpeg");
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                // Written as JPEG at quality 100. Any transparency in the bitmap
                                // is not kept.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                fileOutputStream.flush();
                                fileOutputStream.close();

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("path", path);
                                jsonObject.put("fname", file.getName());
                                jsonObject.put("name", title);
                                jsonObject.put("type", 1);
                                jsonObject.put("playMode", String.valueOf(512));
                                jsonObject.put("device_id", deviceId);
                                jsonObject.put("device_channel", channel);
                                jsonObject.put("time", String.valueOf(time));
                                // Inserted straight away because the file already exists on disk,
                                // unlike the download path, which only stores the record under the
                                // download id.
                                DBAction.getInstance().insertDeviceMedia(jsonObject.toString());

                                showMessage(R.string.finish);
                                saved = true;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Reached when the image isn't shown, the drawable or bitmap is null, or any step
                // above threw.
                if (!saved) {
                    toDownload(ViewImageActivity.this.url, FileManager.getDownloadDir(), ViewImageActivity.this.title);
                }
                dismissLoading();
            }, 1);
        });
        Intent intent = getIntent();
        // Without this extra, url stays "" and the check below closes the activity.
        if (intent.hasExtra(IMAGE_URL_KEY)) {
            url = intent.getStringExtra(IMAGE_URL_KEY);
        }
        title = intent.getStringExtra(TITLE_KEY);
        // channel is read only when a device id extra is present, so both stay null otherwise.
        if (intent.hasExtra(DEVICE_ID_KEY)) {
            deviceId = intent.getStringExtra(DEVICE_ID_KEY);
            channel = intent.getStringExtra(DEVICE_CHANNEL_KEY);
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        getCustomTitleView().setTitleContent(title);
        // The prefix test also matches "https". Local paths get no download button.
        if (url.startsWith("http")) {
            downloadView.setVisibility(View.VISIBLE);
        } else {
            downloadView.setVisibility(View.GONE);
        }
        // Both listener methods return false, so Glide still puts the drawable into imageView
        // itself; they only update isShowIng.
        Glide.with(ViewImageActivity.this)
                .load(url)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        isShowIng = false;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        isShowIng = true;
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * The destination path and file name are fixed before the download starts, and the JSON record
     * is stored with AppCoreIml.putData under the DownloadManager id as a string. Any exception
     * while building the record is swallowed after the download has already been enqueued.
     */
    private void toDownload(String url, String targetPath, String name) {
        long time = System.currentTimeMillis();
        File file = new File(targetPath, time + ".jpeg");
        long id = startDownload(url, Uri.fromFile(file), name);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("path", targetPath);
            jsonObject.put("fname", file.getName());
            jsonObject.put("name", name);
            jsonObject.put("type", 1);
            jsonObject.put("playMode", String.valueOf(512));
            jsonObject.put("device_id", deviceId);
            jsonObject.put("device_channel", channel);
            jsonObject.put("time", String.valueOf(time));
            AppCoreIml.putData(String.valueOf(id), jsonObject.toString());
        } catch (Exception ignore) {}
    }

    /**
     * Builds a DownloadManager request for downloadUrl, writing to uri and titled for the
     * notification, and returns the id from enqueue.
     */
    private long startDownload(String downloadUrl, Uri uri, String title) {
        KLog.d("debug downloadView to download url = %s", downloadUrl);
        //建立一个下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //允许移动网络和WiFi下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // VISIBILITY_VISIBLE shows the notification only while the download is running.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //通知栏标题
        request.setTitle(title);
        //不允许漫游
        request.setAllowedOverRoaming(false);
        //设置文件存放目录
        request.setDestinationUri(uri);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }
}
