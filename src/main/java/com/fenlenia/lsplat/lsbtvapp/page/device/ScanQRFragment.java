/*
 * Runs a camera barcode and QR scanner screen and reports decoded text, failures and toolbar taps
 * to the host activity through ScanListener. Each onResume and each screen-on broadcast requests
 * the camera permission. hasPermissionCanToDo then runs toInit, which waits for layout to measure
 * the scan frame's vertical center and builds the MZXingManager, at most once per isInit cycle.
 * onPause makes the manager dormant, screen-off releases it and clears isInit so the next grant
 * rebuilds it, and onDestroy releases it. Gallery images are first decoded with ZXing's
 * MultiFormatReader on a half-size copy, then handed to the manager's file-based decoder if that
 * fails.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.scan.manager.MZXingManager;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;
import com.aliyun.iot.aep.sdk.scan.utils.AlbumPathUtils;
import com.common.apptools.scanner.BitmapLuminanceSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class ScanQRFragment extends HsBaseFragment {

    /**
     * Set true before every camera permission request; hasPermissionCanToDo ignores grants while
     * it is still false.
     */
    private boolean isRequestPermission = false;
    /**
     * Guards initCamera so one manager is built per cycle; the screen-off receiver clears it so
     * the camera can be rebuilt.
     */
    private boolean isInit = false;
    /**
     * Set on the first permission grant and never cleared; toInit checks it to wake the camera
     * right after building the manager.
     */
    private boolean isInitCanOpenCamera = false;
    /**
     * True only when the "scan_ret_lw" argument is 1; it then hides the edit icon.
     */
    private boolean isOnlyGetResult = false;
    private View statusViewInMain, viewAnim, scanFrameView;
    private ScanListener listener;
    private SurfaceView mCapturePreview;
    private MZXingManager mzXingManager;
    private TranslateAnimation scanAnim;
    private ActivityResultLauncher<String> launcher;
    /**
     * Last picked gallery image; the fallback decode in parseLocalPic resolves a file path from
     * it.
     */
    private Uri imageTargetUri;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        launcher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(final Uri result) {
                showLoading();
                imageTargetUri = result;
                // parseLocalPic runs in the posted Runnable, and the loading indicator is
                // dismissed only after it returns.
                AppCoreIml.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        parseLocalPic(result);
                        dismissLoading();
                    }
                }, 1);
            }
        });
        try {
            listener = (ScanListener) context;
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isOnlyGetResult = bundle.getInt("scan_ret_lw", 0) == 1;
        }
        View view = inflater.inflate(R.layout.fragment_scan_qr, null);
        mCapturePreview = view.findViewById(R.id.capture_preview);
        statusViewInMain = view.findViewById(R.id.status_view);
        viewAnim = view.findViewById(R.id.scan_anim_view);
        scanFrameView = view.findViewById(R.id.scan_position);
        View backImg = view.findViewById(R.id.scan_left_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onLeftBack();
            }
        });

        View editImg = view.findViewById(R.id.scan_edit);
        if (isOnlyGetResult) {
            editImg.setVisibility(View.INVISIBLE);
        }
        editImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onRightIcon();
            }
        });

        view.findViewById(R.id.to_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.launch("image/*");
            }
        });

        //闪光灯控制
        view.findViewById(R.id.flash_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the camera manager exists are ignored.
                if (mzXingManager == null) {
                    return;
                }
                boolean isOpen = false;
                Object o = v.getTag();
                if (o instanceof Boolean) {
                    isOpen = (Boolean) o;
                }
                if (isOpen) {
                    mzXingManager.getCameraManager().setTorch(false);
                    setImageLevel((TextView) v, 1);
                } else {
                    mzXingManager.getCameraManager().setTorch(true);
                    setImageLevel((TextView) v, 2);
                }
                v.setTag(!isOpen);
            }
        });
        startAnim();
        setStatusView();
        registerScreenActionReceiver();
        return view;
    }

    /**
     * Posting to scanFrameView defers the work until after layout, so getLocationOnScreen and
     * getHeight return measured values. Position is the frame's vertical center as a fraction of
     * screen height: a top of 600, a height of 500 and a screen of 2000 give (600 + 250) / 2000 =
     * 0.425. Any exception is only printed, and the camera then stays unstarted.
     */
    private void toInit() {
        showLoading();
        scanFrameView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissLoading();
                    int[] location = new int[2];
                    scanFrameView.getLocationOnScreen(location);
                    int rectHeight = scanFrameView.getHeight();
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;
                    float position = ((float) location[1] + (rectHeight * 1.0f / 2)) / (screenHeight * 1.0f);
                    KLog.d("debug qr initCamera position = " + position);
                    initCamera(position);

                    // On the permission path isInitCanOpenCamera is already true, so a freshly
                    // built manager is woken and the preview is shown at once.
                    if (isInitCanOpenCamera) {
                        mzXingManager.wakeup();
                        mCapturePreview.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Does nothing if a manager already exists for this cycle. isInit is set before construction.
     * Both live and picture decode results are forwarded to the listener.
     */
    private void initCamera(float pos) {
        if (isInit)
            return;
        isInit = true;
        mzXingManager = new MZXingManager(requireActivity(), mCapturePreview);
        mzXingManager.scanAreaVerticalPosition(pos);
        mzXingManager.setOnDecodeResultListener(new OnDecodeOverListener() {
            @Override
            public void onDecodeSucessFormPic(String result) {
                KLog.d("debug qr onDecodeSucessFormPic s = " + result);
                if (listener != null)
                    listener.onScanResult(result);

            }

            @Override
            public void onDecodeSucess(String result) {
                KLog.d("debug qr onDecodeSucess s = " + result);
                if (listener != null)
                    listener.onScanResult(result);
            }

            @Override
            public void onDecodeFailFromPic() {
                KLog.d("debug qr onDecodeFailFromPic ");
                // Restarts live preview decoding after a failed picture decode, so camera scanning
                // continues after the error is reported.
                mzXingManager.restartPreviewDecode(1);
                if (listener != null)
                    listener.onScanError();
            }

            @Override
            public void onDecodeFail() {
                KLog.d("debug qr onDecodeFail ");
                if (listener != null)
                    listener.onScanError();
            }
        });
    }

    /**
     * Moves the scan line from the top of its parent to the bottom in 1.5 s. No repeat count is
     * set, so the animation loops only because onAnimationEnd starts it again. fillAfter keeps the
     * line at the bottom until the restart.
     */
    private void startAnim() {
        scanAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.f);
        scanAnim.setRepeatMode(Animation.RESTART);
        scanAnim.setInterpolator(new LinearInterpolator());
        scanAnim.setDuration(1500);
        scanAnim.setFillEnabled(true);
        scanAnim.setFillAfter(true);
        scanAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                viewAnim.startAnimation(scanAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewAnim.startAnimation(scanAnim);
    }

    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        if (isRequestPermission) {
            isInitCanOpenCamera = true;
            if (!isInit) {
                toInit();
            } else {
                mzXingManager.wakeup();
                mCapturePreview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isRequestPermission = true;
        requestPermissionsIml(Manifest.permission.CAMERA, getString(R.string.camera_permi));
    }

    @Override
    public void onPause() {
        if (mzXingManager != null) {
            mzXingManager.dormant();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mzXingManager != null) {
            mzXingManager.releaseSelf();
        }
        super.onDestroy();
    }

    /**
     * Loads the picked image, scales it to half size (4000x3000 becomes 2000x1500) and recycles
     * the original. It then runs MultiFormatReader with ten formats: UPC-A, UPC-E, EAN-13, EAN-8,
     * Code 39, Code 93, Code 128, ITF, QR and Data Matrix. decodeWithState throws when nothing is
     * found, and any exception skips to the fallback below.
     */
    private void parseLocalPic(Uri uri) {
        boolean isUseTargetDecode = false;
        Bitmap bitmap = null;
        try {
            KLog.d("debug qr parseLocalPic uri = " + uri);
            Bitmap original = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), uri);
            if (original != null) {
                bitmap = zoomBitmap(original, original.getWidth() / 2, original.getHeight() / 2);
                original.recycle();
                MultiFormatReader multiFormatReader = new MultiFormatReader();
                // 解码的参数
                Hashtable hints = new Hashtable(2);
                // 可以解析的编码类型
                Vector decodeFormats = new Vector();
                // decodeFormats was just created empty, so this block always runs and fills the
                // list.
                if (decodeFormats.isEmpty()) {
                    decodeFormats = new Vector();
                    // 这里设置可扫描的类型，我这里选择了都支持
                    Vector PRODUCT_FORMATS = new Vector(5);
                    PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
                    PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
                    PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
                    PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);

                    Vector allPRODUCT_FORMATS = null;
                    allPRODUCT_FORMATS = new Vector(PRODUCT_FORMATS.size() + 4);
                    allPRODUCT_FORMATS.addAll(PRODUCT_FORMATS);
                    allPRODUCT_FORMATS.add(BarcodeFormat.CODE_39);
                    allPRODUCT_FORMATS.add(BarcodeFormat.CODE_93);
                    allPRODUCT_FORMATS.add(BarcodeFormat.CODE_128);
                    allPRODUCT_FORMATS.add(BarcodeFormat.ITF);

                    Vector QR_CODE_FORMATS = new Vector(1);
                    QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);

                    Vector DATAMATRIX_FORMATS = new Vector(1);
                    DATAMATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);

                    // 这里设置可扫描的类型，我这里选择了都支持
                    decodeFormats.addAll(allPRODUCT_FORMATS);
                    decodeFormats.addAll(QR_CODE_FORMATS);
                    decodeFormats.addAll(DATAMATRIX_FORMATS);
                }

                hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
                multiFormatReader.setHints(hints);

                // 获取到待解析的图片
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)));
                Result rawResult = multiFormatReader.decodeWithState(binaryBitmap);
                KLog.d("debug qr onDecodeSucessFormPic google zxing rawResult = " + rawResult);
                isUseTargetDecode = true;
                if (listener != null) {
                    // ZXing's Result.toString returns the decoded text.
                    listener.onScanResult(rawResult.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback: resolves a file path for the picked URI. If none resolves but the half-size
        // bitmap exists, the bitmap is saved as a quality-100 JPEG in the cache directory, named
        // by the current time in milliseconds. The manager then decodes that file, and its result
        // arrives through OnDecodeOverListener. isSuccess only means the decode was handed off, so
        // onScanError is reported here only when no path or no manager was available.
        if (!isUseTargetDecode) {
            boolean isSuccess = false;
            if (imageTargetUri != null) {
                try {
                    String path = AlbumPathUtils.getPath(requireContext(), imageTargetUri);
                    if (TextUtils.isEmpty(path) && bitmap != null) {
                        File file = new File(FileManager.getCacheFileDir(),System.currentTimeMillis() + ".jpg");
                        try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            path = file.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!TextUtils.isEmpty(path) && mzXingManager != null) {
                        isSuccess = true;
                        mzXingManager.decodefrompic(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isSuccess && listener != null) {
                listener.onScanError();
            }
        }
    }

    /**
     * Scales by w/width and h/height with filtering. For example, 1080x1920 to 540x960 gives
     * factors 0.5 and 0.5. The result is a new bitmap, and the caller still owns the input.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Must be implemented by the host activity; onAttach casts the context to it.
     */
    public interface ScanListener {
        void onScanResult(String result);

        void onScanError();

        void onLeftBack();

        void onRightIcon();
    }

    /**
     * Sets the spacer to the system status bar height so the toolbar sits below it; the height is
     * 0 if the dimension resource is not found.
     */
    private void setStatusView() {
        int statusBarHeight = getStatusBarHeight();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) statusViewInMain.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusViewInMain.setLayoutParams(layoutParams);
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * On screen off, releases the camera, nulls the manager and clears isInit so the next
     * permission grant rebuilds it through toInit. On screen on, requests the permission again to
     * trigger that rebuild.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (mzXingManager != null) {
                    mzXingManager.dormant();
                    mzXingManager.releaseSelf();
                    mCapturePreview.setVisibility(View.GONE);
                }
                isInit = false;
                mzXingManager = null;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                isRequestPermission = true;
                requestPermissionsIml(Manifest.permission.CAMERA, getString(R.string.camera_permi));
            }

        }
    };

    /**
     * Registered on the fragment's context in onCreateView and unregistered in onDestroyView, so
     * the two calls must stay paired across view recreation.
     */
    private void registerScreenActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        requireContext().registerReceiver(receiver, filter);
    }


    @Override
    public void onDestroyView() {
        requireContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }


}
