package top.zibin.luban;

import java.io.File;

/**
 * Replacement for Luban's OnCompressListener: told when a compression starts, and of its result
 * (the compressed file) or failure. Called on the main thread.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
