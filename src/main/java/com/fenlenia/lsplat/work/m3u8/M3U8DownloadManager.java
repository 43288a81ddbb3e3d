/*
 * Segments are downloaded on the pool and then joined strictly by list index, so their finishing
 * order never matters. Any failure while reading the play list or fetching segments reaches
 * onError. The merge runs only after every segment has arrived and reports through its own pair of
 * callbacks. The client's timeouts apply to each request: 20 s to connect and 60 s per read.
 */
package com.fenlenia.lsplat.work.m3u8;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an HLS (m3u8) recording: reads the play list, fetches its segments with a few threads
 * into a work folder, and joins them in order into one file. The listener hears each step on the
 * main thread; the work folder is removed afterwards.
 */
public class M3U8DownloadManager {

    /**
     * Callbacks arrive in this order: onStart, one onDownloadProgress per segment,
     * onSuccessDownload, then onSuccessMergeTs or onErrorMergeTs. If reading or fetching fails,
     * onError follows onStart instead.
     */
    public interface IM3U8DownloadListener {
        void onStart();

        void onDownloadProgress(float progress);

        void onError(String message);

        void onSuccessDownload();

        void onErrorMergeTs(String message);

        void onSuccessMergeTs(String path);
    }

    private final String tempDir;
    private final String saveDir;
    private final String url;
    private final String fileName;
    private final int threadCount;
    private final IM3U8DownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * @param tempDir     folder under which the segments are kept while downloading
     * @param saveDir     folder of the joined file
     * @param url         address of the m3u8 play list
     * @param fileName    name of the joined file
     * @param threadCount segments fetched at the same time
     */
    public M3U8DownloadManager(String tempDir, String saveDir, String url, String fileName, int threadCount, IM3U8DownloadListener listener) {
        this.tempDir = tempDir;
        this.saveDir = saveDir;
        this.url = url;
        this.fileName = fileName;
        // Clamping keeps newFixedThreadPool from receiving 0 or a negative size; for example, a
        // count of 0 becomes 1 thread.
        this.threadCount = Math.max(1, threadCount);
        this.listener = listener;
    }

    public void startDownload() {
        // Each call starts its own thread and runs a complete download, with nothing shared
        // between calls but the client and the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        // The millisecond time in the name keeps segment files of separate downloads under one
        // tempDir apart. The finally block also deletes this folder when it was never created.
        File workDir = new File(tempDir, "m3u8_" + System.currentTimeMillis());
        try {
            final List<String> segments = readPlayList(url);
            if (segments.isEmpty()) {
                throw new IOException("no segments in " + url);
            }
            // mkdirs also returns false when the folder already exists, so a name clash ends the
            // download with onError.
            if (!workDir.mkdirs()) {
                throw new IOException("cannot create " + workDir);
            }
            fetchSegments(segments, workDir);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccessDownload();
                }
            });
            // Failures while joining go to onErrorMergeTs inside merge, not to onError.
            merge(segments.size(), workDir);
        } catch (final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(String.valueOf(e.getMessage()));
                }
            });
        } finally {
            // deleteDir removes only the folder's direct files, which is all that fetchSegments
            // writes.
            deleteDir(workDir);
        }
    }

    /**
     * The segment addresses of the play list, resolved against its address. A master play list
     * is followed to its first variant.
     */
    private List<String> readPlayList(String listUrl) throws IOException {
        String text = fetchText(listUrl);
        List<String> segments = new ArrayList<>();
        String variant = null;
        // Trimming also strips the "\r" of CRLF line endings.
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A malformed line makes URI.create throw IllegalArgumentException, which download
            // reports through onError.
            String resolved = URI.create(listUrl).resolve(line).toString();
            // A contains check, not endsWith, so "low.m3u8?t=1" still counts as a variant.
            if (line.contains(".m3u8")) {
                if (variant == null) {
                    variant = resolved;
                }
            } else {
                segments.add(resolved);
            }
        }
        if (segments.isEmpty() && variant != null) {
            return readPlayList(variant);
        }
        return segments;
    }

    private String fetchText(String address) throws IOException {
        // execute blocks the calling download thread. The finally block closes the response in
        // every case.
        Response response = client.newCall(new Request.Builder().url(address).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + address);
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    private void fetchSegments(List<String> segments, final File workDir) throws Exception {
        // Each segment is written to "<index>.ts", so merge can read the files back in list order.
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        final AtomicInteger done = new AtomicInteger();
        final int total = segments.size();
        List<Future<?>> futures = new ArrayList<>();
        try {
            for (int i = 0; i < total; i++) {
                final int index = i;
                final String segment = segments.get(i);
                futures.add(executor.submit(new java.util.concurrent.Callable<Void>() {
                    @Override
                    public Void call() throws IOException {
                        fetchFile(segment, new File(workDir, index + ".ts"));
                        // done counts finished segments; for example, the 3rd of 8 gives 3 * 100 /
                        // 8 = 37.5. Pool threads post independently, so two close finishes may
                        // reach the listener in either order.
                        final float progress = done.incrementAndGet() * 100f / total;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadProgress(progress);
                            }
                        });
                        return null;
                    }
                }));
            }
            // get is called in submission order and rethrows the first failure it meets, wrapped
            // in ExecutionException. shutdownNow in the finally block then interrupts the tasks
            // still running.
            for (Future<?> future : futures) {
                future.get();
            }
        } finally {
            executor.shutdownNow();
        }
    }

    private void fetchFile(String address, File target) throws IOException {
        Response response = client.newCall(new Request.Builder().url(address).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + address);
            }
            // copy closes both the body stream and the file stream.
            copy(response.body().byteStream(), new FileOutputStream(target));
        } finally {
            response.close();
        }
    }

    /**
     * Joins files 0 to count-1 byte for byte into saveDir/fileName, overwriting any earlier file.
     * After an IOException the partial file is deleted.
     */
    private void merge(int count, File workDir) {
        File dir = new File(saveDir);
        // The result of mkdirs is ignored. If the folder is missing, the FileOutputStream below
        // throws and the merge reports onErrorMergeTs.
        dir.mkdirs();
        final File target = new File(dir, fileName);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                for (int i = 0; i < count; i++) {
                    InputStream in = new FileInputStream(new File(workDir, i + ".ts"));
                    try {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccessMergeTs(target.getAbsolutePath());
                }
            });
        } catch (final IOException e) {
            target.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onErrorMergeTs(String.valueOf(e.getMessage()));
                }
            });
        }
    }

    /**
     * Both streams are closed after the copy, whether it finishes or fails.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Not recursive: it handles only a flat folder, and for a folder that does not exist listFiles
     * returns null.
     */
    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    /**
     * With a null listener every callback is skipped, but the download still runs.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }
}
