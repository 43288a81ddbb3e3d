/*
 * Hosts one camera or gallery run for the CameraPhotoIml singleton. On creation it registers
 * itself as the callback, checks the CAMERA permission, and either opens the chosen source or
 * reports the denial and closes. Results from startActivityForResult and from the cropper launcher
 * both go to onContextResult(), and canFinishTools() ends the Activity when the run completes.
 */
package com.fenlenia.lsplat.lsbtvapp.utils.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

public class InternalToolsActivity extends AppCompatActivity implements ContextResultCallback {

    /**
     * Request code of the pending crop. The cropper's callback carries no request code, so this
     * value is what routes its result to the crop branch; it is kept across recreation through
     * onSaveInstanceState.
     */
    private int requestCodeMe = 0;

    private static final String KEY_REQUEST_CODE_ME = "requestCodeMe";

    private ActivityResultLauncher<CropImageContractOptions> launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate because AndroidX requires launchers to be registered before the
        // Activity is started. A failed or cancelled crop is reported with -100, which differs
        // from RESULT_OK and so takes the error branch.
        launcher = registerForActivityResult(new CropImageContract(), new ActivityResultCallback<CropImageView.CropResult>() {
            @Override
            public void onActivityResult(CropImageView.CropResult result) {
                if (result.isSuccessful()){
                    Intent intent = new Intent();
                    intent.setData(result.getUriContent());
                    CameraPhotoIml.getInstance().onContextResult(requestCodeMe, Activity.RESULT_OK,intent);
                    return;
                }
                CameraPhotoIml.getInstance().onContextResult(requestCodeMe,-100,null);
            }
        });

        // Set before any early return, so a recreated instance also receives later results.
        CameraPhotoIml.getInstance().setContextResultCallback(this);

        // Recreated while the camera, gallery or cropper is open: its result still arrives here.
        if (savedInstanceState != null) {
            requestCodeMe = savedInstanceState.getInt(KEY_REQUEST_CODE_ME, 0);
            return;
        }

        boolean ifHasPermission = checkPermission();
        if (ifHasPermission){
            CameraPhotoIml.getInstance().openSystemResource();
        }else{
            CameraPhotoIml.getInstance().onContextResult(0,CameraPhoto.NO_PERMISSION,null);
            finish();
        }
    }

    private boolean checkPermission() {
        // Only CAMERA is checked, for both the camera and the gallery action.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(InternalToolsActivity.this, Manifest.permission.CAMERA)){
            return true;
        }
        return false;
    }

    @Override
    public void startForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void toCrop(Uri uri, int requestCode) {
        requestCodeMe = requestCode;
        CropImageOptions options = new CropImageOptions();
        options.cropShape = CropImageView.CropShape.OVAL;
        options.cornerShape = CropImageView.CropCornerShape.OVAL;
        launcher.launch(new CropImageContractOptions(uri, options));
    }

    @Override
    public void canFinishTools() {
        CameraPhotoIml.getInstance().removeContextResultCallback();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the camera and gallery screens are forwarded unchanged.
        CameraPhotoIml.getInstance().onContextResult(requestCode, resultCode,data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_REQUEST_CODE_ME, requestCodeMe);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the callback here keeps the singleton from using a destroyed Activity; a
        // recreated instance registers again in onCreate.
        CameraPhotoIml.getInstance().removeContextResultCallback();
    }
}
