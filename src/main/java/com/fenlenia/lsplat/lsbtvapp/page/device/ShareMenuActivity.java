/*
 * Shows the sharing options for one device, picked by a mark string passed in the intent, as two
 * tabs: a QR code of a share token and an email field that shares the device to an account. Two
 * device-list observers search their lists for the item whose deviceTagMark equals the mark. The
 * first match is kept in deviceItem and a share token is requested, and when the token arrives it
 * is drawn as the QR code. A list that misses clears its bit in status, and when both have missed
 * the lists are reloaded once. isSetUser links the share button to the share-result observer, so a
 * success message appears only for a share started from the button.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.List;

public class ShareMenuActivity extends HsBaseActivity {

    /**
     * The mark must equal the deviceTagMark of an item in one of the device lists, or no share
     * token is ever requested for this screen.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, ShareMenuActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    private static final String DEVICE_MARK_KEY = "device_mark";

    /**
     * Bit flags for the two lists that may still supply the device; their combination lives in
     * status.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 1 << 1; //2
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 1 << 2; //4
    private String deviceMark = "";
    private DeviceItem deviceItem;

    private AppCompatTextView leftMenuAppCompatTextView;
    private AppCompatTextView rightMenuAppCompatTextView;

    private View qrCodeMenuView;
    private View accountMenuView;
    private ImageView qrCodeImageView;

    private EditText shareAccountEditText;

    /**
     * True only between a valid tap on the share button and the next share result, so results
     * arriving while it is false show no success message.
     */
    private boolean isSetUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_share_menu);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setVisibility(View.GONE);
        Intent intent = getIntent();
        // Without the extra, deviceMark keeps its empty default rather than becoming null.
        if(intent.hasExtra(DEVICE_MARK_KEY)){
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }

        findViewById(R.id.left_back_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.share_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceShareRecordsActivity.start(ShareMenuActivity.this, deviceMark);
            }
        });

        // The trimmed input must be non-empty and match the platform email pattern before anything
        // is sent; an empty field also receives focus.
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = shareAccountEditText.getText().toString().trim();
                if(TextUtils.isEmpty(account)){
                    shareAccountEditText.requestFocus();
                    showMessage(R.string.content_null);
                } else if(!Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
                    showMessage(R.string.mail_error);
                } else {
                    // Set before the request so the result observer can tell this share came from
                    // the button.
                    isSetUser = true;
                    showLoading();
                    deviceShareViewModel.shareToUser(account, deviceItem);
                }
            }
        });

        leftMenuAppCompatTextView = findViewById(R.id.left_title_content);
        rightMenuAppCompatTextView = findViewById(R.id.right_title_content);

        qrCodeMenuView = findViewById(R.id.qr_code_layout);
        accountMenuView = findViewById(R.id.account_share);

        qrCodeImageView = findViewById(R.id.qr_code);
        shareAccountEditText = findViewById(R.id.input_account);


        // Start on the QR tab; the same call hides the account panel.
        leftMenu();

        leftMenuAppCompatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftMenu();
            }
        });

        rightMenuAppCompatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightMenu();
            }
        });

        // Registered last, after every view field is bound, since the observers write into
        // qrCodeImageView.
        initViewModel();
    }

    /**
     * Selects the QR tab: it gets image level 2 and red text, the account tab gets level 1 and the
     * normal menu color, and the QR panel is animated in while the account panel is animated out;
     * rightMenu mirrors this for the account tab.
     */
    private void leftMenu() {
        setImageLevel(leftMenuAppCompatTextView, 2, 3);
        setImageLevel(rightMenuAppCompatTextView, 1, 3);
        leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(this, R.color.red));
        rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(this, R.color.play_menu_text_color));
        animationShowView(qrCodeMenuView);
        animationDismissView(accountMenuView);
    }

    private void rightMenu(){
        setImageLevel(leftMenuAppCompatTextView, 1, 3);
        setImageLevel(rightMenuAppCompatTextView, 2, 3);
        leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(this, R.color.play_menu_text_color));
        rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(this, R.color.red));
        animationShowView(accountMenuView);
        animationDismissView(qrCodeMenuView);
    }


    private DeviceShareViewModel deviceShareViewModel;
    private DeviceListViewModel deviceListViewModel;
    /**
     * Starts as 2 | 4 = 6; a bit is cleared once its list has been searched without a match.
     */
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
    /**
     * Limits the automatic reload started by updateStatus to a single attempt.
     */
    private boolean hasReloadedDeviceList = false;

    private void initViewModel(){
        deviceShareViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceShareViewModel.class);
        // A non-empty token is drawn as a QR code; an empty or null one only ends the loading
        // shown when the token was requested.
        deviceShareViewModel.getShareTokenLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(final String token) {
                dismissLoading();
                if(!TextUtils.isEmpty(token)) {
                    // Posted to the image view so the bitmap is built at the view's laid-out size,
                    // read when the runnable runs rather than now.
                    qrCodeImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = createQrCode(token, qrCodeImageView.getWidth(), qrCodeImageView.getHeight());
                            qrCodeImageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });

        // Any result, even null, ends the loading and resets isSetUser; the success message needs
        // both a true result and a pending button share.
        deviceShareViewModel.getShareDeviceToUserLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                dismissLoading();
                if(result == null){
                    isSetUser = false;
                } else {
                    if(result && isSetUser){
                        showMessage(R.string.share_success_tips_hs);
                    }
                    isSetUser = false;
                }
            }
        });

        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        // Both list observers run the same search. A null list is ignored and leaves status
        // unchanged. Once deviceItem is set, later emissions from either list are skipped, so the
        // token is requested only for the first match.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if(deviceItems == null) {
                } else if(deviceItem == null){
                    // Parents are checked before their children, in list order. The label lets a
                    // match among children leave both loops; a top-level match uses a plain break,
                    // which already ends the outer loop.
                    outer:
                    for (DeviceItem item : deviceItems) {
                        if(TextUtils.equals(deviceMark, item.deviceTagMark())){
                            deviceItem = item;
                            break;
                        }

                        if(item.getChildList() == null){
                            continue;
                        }

                        for (DeviceItem childDeviceItem : item.getChildList()) {
                            if(TextUtils.equals(deviceMark, childDeviceItem.deviceTagMark())){
                                deviceItem = childDeviceItem;
                                break outer;
                            }
                        }
                    }

                    // Example: when the mark equals a child's mark, deviceItem is that child and
                    // the loading stays on until the token observer fires.
                    if(deviceItem != null){
                        showLoading();
                        deviceShareViewModel.getShareToken(deviceItem);
                    } else {
                        // No match in this list: clear its bit, which may start a reload of both
                        // lists.
                        updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                    }
                }
            }
        });

        // Same search as above over the second list, clearing the other bit on a miss.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if(deviceItems == null) {
                } else if(deviceItem == null){
                    outer:
                    for (DeviceItem item : deviceItems) {
                        if(TextUtils.equals(deviceMark, item.deviceTagMark())){
                            deviceItem = item;
                            break;
                        }

                        if(item.getChildList() == null){
                            continue;
                        }

                        for (DeviceItem childDeviceItem : item.getChildList()) {
                            if(TextUtils.equals(deviceMark, childDeviceItem.deviceTagMark())){
                                deviceItem = childDeviceItem;
                                break outer;
                            }
                        }
                    }

                    if(deviceItem != null){
                        showLoading();
                        deviceShareViewModel.getShareToken(deviceItem);
                    } else {
                        updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                    }
                }
            }
        });
    }

    /**
     * Encodes the text as a QR BitMatrix of the requested size and copies it pixel by pixel into
     * an RGB_565 bitmap, set bits black and clear bits white. On a WriterException it returns
     * null, and setImageBitmap(null) leaves the view with no image.
     */
    private Bitmap createQrCode(String url, int width, int height) {
        try {
            QRCodeWriter writer = new QRCodeWriter();

            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    } else {
                        bitmap.setPixel(x, y, Color.WHITE);
                    }
                }
            }

            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * Clears the given bit, and the first time both lists have missed, restores 6 and reloads
     * groups and devices. Example: 6 & ~2 = 4, then 4 & ~4 = 0 triggers the reload. A repeated
     * miss from the same list changes nothing. If both lists miss again after the reload, loading
     * is only dismissed.
     */
    private void updateStatus(int mask){
        status = status & (~mask);
        if((status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0 && (status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0){
            if(hasReloadedDeviceList){
                dismissLoading();
                return;
            }
            hasReloadedDeviceList = true;
            status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }
}
