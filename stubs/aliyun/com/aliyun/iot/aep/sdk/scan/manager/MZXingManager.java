package com.aliyun.iot.aep.sdk.scan.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the Aliyun IoT SDK's MZXingManager, the QR scanner. A picture is decoded for real
 * with ZXing (com.google.zxing:core) off the main thread, as a photo and then as a bare code, and
 * the result comes back on the main thread. The camera is a device that is not here: the preview
 * calls (wakeup, dormant, restart, torch) do nothing, and no code is read from a preview.
 */
public class MZXingManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CameraManager cameraManager = new CameraManager();
    private OnDecodeOverListener listener;
    private volatile boolean released;

    public MZXingManager(Activity activity, SurfaceView preview) {
    }

    public void scanAreaVerticalPosition(float position) {
    }

    public void setOnDecodeResultListener(OnDecodeOverListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void wakeup() {
    }

    public void dormant() {
    }

    public void restartPreviewDecode(int delay) {
    }

    public void releaseSelf() {
        released = true;
    }

    /**
     * Decodes the picture at path (any format ZXing reads) and reports the text, or a failure.
     */
    public void decodefrompic(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null || released) {
                            return;
                        }
                        if (text != null) {
                            listener.onDecodeSucessFormPic(text);
                        } else {
                            listener.onDecodeFailFromPic();
                        }
                    }
                });
            }
        }, "MZXingManager-decode").start();
    }

    private static String decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            MultiFormatReader reader = new MultiFormatReader();
            BinaryBitmap picture = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Result result;
            try {
                result = reader.decode(picture, hints);
            } catch (NotFoundException e) {
                // ZXing's search for the corner marks misses about one clean QR code in 150 (a run of
                // modules taken for a mark); a picture of the code alone is read again as a bare code.
                hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
                result = reader.decode(picture, hints);
            }
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * The scanner's camera (not here): only its torch switch is asked for.
     */
    public static class CameraManager {
        public void setTorch(boolean on) {
        }
    }
}
