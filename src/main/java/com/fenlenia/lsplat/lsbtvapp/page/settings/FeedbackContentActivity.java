/*
 * Collects one piece of feedback and sends it through FeedbackViewModel.upload. The type arrives
 * as an intent extra, and the user types text and an optional account and attaches images shown in
 * a sideways list. The add button opens FeedbackTakeImageFragment, whose listener callbacks either
 * hand back chosen images directly or, for the album and camera entries, record an action in flag
 * and request a permission. hasPermissionCanToDo then runs CameraPhotoIml for that action. Every
 * path appends to imageSelectList, which the inner adapter renders and submit turns into file
 * paths. Submit shows loading, and the upload result observed in onCreate clears it and closes the
 * screen on success.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.settings.FeedbackViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.FeedbackTakeImageFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.CameraPhoto;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.CameraPhotoIml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackContentActivity extends HsBaseActivity implements  FeedbackTakeImageFragment.FeedbackTakeImageListener {

    /**
     * Stores the type under the extra key that onCreate and initView read back. 0, 1 and 2 match
     * EXCEPTION_FEEDBACK, FUNCTION_FEEDBACK and OTHER_FEEDBACK; any other value, such as 5, keeps
     * the exception title but is still sent as 5 to upload.
     */
    public static void start(Context context, int feedbackType) {
        Intent intent = new Intent(context, FeedbackContentActivity.class);
        intent.putExtra("feedbackType", feedbackType);
        context.startActivity(intent);
    }

    private EditText accountInput;
    private EditText feedbackInput;
    private TextView feedbackType;
    private TextView feedbackSubmit;
    private TextView textNumber;
    private View submitImgAdd;
    private RecyclerView submitImgRecycler;
    private FeedbackContentAdapter feedbackContentAdapter;

    private FeedbackViewModel feedbackViewModel;
    /**
     * Images attached so far, in display order. The adapter, the add button's limit check, the
     * picker callback and both photo callbacks all read or write this one list, and submit sends
     * its paths in this same order.
     */
    private final List<ImageBean> imageSelectList = new ArrayList<>();
    private List<ImageBean> imageBeanList;
    private static final int EXCEPTION_FEEDBACK = 0;
    private static final int FUNCTION_FEEDBACK = 1;
    private static final int OTHER_FEEDBACK = 2;

    /**
     * Built on the first tap of the add button and kept for the activity's life, so later openings
     * reuse the same dialog instance.
     */
    private FeedbackTakeImageFragment FeedbackTakeImageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_content);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // This is the title for the exception type; initView, called next, replaces it for the
        // function and other types.
        getCustomTitleView().setTitleContent(R.string.abnormal_feedback);
        initView();
        Intent intent = getIntent();
        // Without the extra, feedbackTypeValue keeps its EXCEPTION_FEEDBACK default.
        if (intent.hasExtra("feedbackType")) {
            feedbackTypeValue = intent.getIntExtra("feedbackType",EXCEPTION_FEEDBACK);
        }

        feedbackViewModel  = ViewModelProviders.of(this).get(FeedbackViewModel.class);
        feedbackViewModel.getUploadFeedbackLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Any result ends the loading shown by submit. Only true closes the screen, so a
                // false or null result leaves the typed text and attached images in place for
                // another try.
                dismissLoading();
                if (aBoolean != null && aBoolean) {
                    finish();
                }
            }
        });
    }

    private void initView() {
        accountInput = findViewById(R.id.account);
        feedbackInput = findViewById(R.id.feedback_input);
        feedbackType = findViewById(R.id.feedback_type);
        feedbackSubmit = findViewById(R.id.feedback_submit);
        textNumber = findViewById(R.id.text_number);
        submitImgAdd = findViewById(R.id.submit_img_add);

        submitImgRecycler = findViewById(R.id.submit_img_recycler);
        feedbackContentAdapter = new FeedbackContentAdapter(this);
        submitImgRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL,false));
        submitImgRecycler.setAdapter(feedbackContentAdapter);
        Intent intent = getIntent();
        // Reads the extra again on its own with default 0, so a missing extra gives the exception
        // wording, which matches feedbackTypeValue's default.
        if (intent.getIntExtra("feedbackType",0) == FUNCTION_FEEDBACK) {
            getCustomTitleView().setTitleContent(R.string.function_suggestion);
            feedbackInput.setHint(R.string.Input_feedback_suggestion);
            feedbackType.setText(R.string.function_suggestion);
        } else if (intent.getIntExtra("feedbackType",0) == OTHER_FEEDBACK) {
            getCustomTitleView().setTitleContent(R.string.other_issues);
            feedbackType.setText(R.string.other_issues);
        }

        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Updates on every change, so 57 characters shows "57/200".
                textNumber.setText(charSequence.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        submitImgAdd.setOnClickListener((v)->{
            // Once three images are attached the button does nothing. Otherwise the picker opens
            // with the remaining room as its limit.
            if (imageSelectList.size() >= MAX_SELECT_SIZE) {
                return;
            }
            showPushRateDialog();
        });

        feedbackSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text that is only whitespace counts as empty and blocks the upload. The account
                // is trimmed the same way but may be empty.
                String content = feedbackInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showMessage(R.string.content_null);
                    feedbackInput.requestFocus();
                    return;
                }
                String account = accountInput.getText().toString().trim();
                List<String> list = new ArrayList<>();
                for (ImageBean imageBean : imageSelectList) {
                    list.add(imageBean.getPath());
                }
                // Loading stays up until the upload observer registered in onCreate receives a
                // result.
                showLoading();
                feedbackViewModel.upload(feedbackTypeValue, content, account, list);
            }
        });
    }

    /**
     * A non-static inner class, so it reads the activity's imageSelectList directly and keeps no
     * list of its own.
     */
    class FeedbackContentAdapter extends RecyclerView.Adapter<FeedbackContentHolder> {

        private Context mContext;
        public FeedbackContentAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public FeedbackContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = View.inflate(mContext, R.layout.item_feedback_img, null);
            return new FeedbackContentHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull FeedbackContentHolder holder, int position) {
            holder.itemView.setTag(position);
            Glide.with(mContext)
                    .load(imageSelectList.get(position).getPath())
                    .into(holder.feedbackImg);
            // Removes the entry at the position this row was bound with, then redraws every row,
            // so each row is rebound with its new position.
            holder.imgDelete.setOnClickListener((v)-> {
                imageSelectList.remove(position);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return imageSelectList.size();
        }
    }

    class FeedbackContentHolder extends RecyclerView.ViewHolder{

        private ImageView feedbackImg;
        private TextView imgDelete;

        public FeedbackContentHolder(@NonNull View itemView) {
            super(itemView);
            feedbackImg = itemView.findViewById(R.id.feedback_img);
            imgDelete = itemView.findViewById(R.id.img_delete);
        }
    }



    /**
     * The limit used both by the add button's check and by the count handed to the picker dialog.
     */
    private static final int MAX_SELECT_SIZE = 3;

    /**
     * The dialog is built once and reused. Its limit is set again at each opening: with 1 image
     * already attached it is 3 − 1 = 2.
     */
    private void showPushRateDialog() {
        if (FeedbackTakeImageDialog == null) {
            FeedbackTakeImageDialog = new FeedbackTakeImageFragment(imageBeanList);
        }
        FeedbackTakeImageDialog.setMaxSelectLength(MAX_SELECT_SIZE - imageSelectList.size());
        FeedbackTakeImageDialog.show(getSupportFragmentManager(), "pushRateDialog");
    }

    @Override
    public void toFeedbackTakeImageSure(List<ImageBean> imageBeans) {
        if (FeedbackTakeImageDialog != null) {
            FeedbackTakeImageDialog.dismiss();
        }
        imageSelectList.addAll(imageBeans);
        feedbackContentAdapter.notifyDataSetChanged();
    }

    /**
     * Records which action asked for permission, so hasPermissionCanToDo knows whether to open the
     * gallery or the camera. It stays 0 until toAlbum or toTakePhoto runs, and at 0 that method
     * does nothing.
     */
    private int flag = 0;

    @Override
    public void toAlbum() {
        flag = TO_SYSTEM_PIC;
        requestPermissionsIml(Manifest.permission.CAMERA, getString(R.string.watermark));
        if (FeedbackTakeImageDialog != null) {
            FeedbackTakeImageDialog.dismiss();
        }
    }

    @Override
    public void toTakePhoto() {
        flag = TO_CAMERA_PIC;
        requestPermissionsIml(Manifest.permission.CAMERA, getString(R.string.camera_permi));
        if (FeedbackTakeImageDialog != null) {
            FeedbackTakeImageDialog.dismiss();
        }
    }

    /**
     * The type sent with the upload. onCreate sets it from the intent and leaves
     * EXCEPTION_FEEDBACK when the extra is absent.
     */
    private int feedbackTypeValue = EXCEPTION_FEEDBACK;

    private static final int GET_SYSTEM_PIC = 1;
    private static final int TO_SYSTEM_PIC = 2;
    private static final int TO_CAMERA_PIC = 3;
    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        switch (flag) {
            case GET_SYSTEM_PIC:
                break;
            case TO_SYSTEM_PIC:
                if(FeedbackTakeImageDialog!=null)FeedbackTakeImageDialog.dismiss();
                // Gallery pick: JPEG without compression or cropping. The file's absolute path
                // becomes a new ImageBean with id 0 and choose true.
                CameraPhotoIml.getInstance()
                        .systemGallery()
                        .jpg()
                        .compress(false)
                        .crop(false)
                        .apply(new CameraPhoto.CameraPhotoResultListener(){
                            @Override
                            public void cameraPhotoSuccess(File result) {
                                //最终压缩过后的图片地址
                                imageSelectList.add(new ImageBean(0, result.getAbsolutePath(), true));
                                // The image is in the list at once, but the redraw runs 500 ms
                                // later through a runnable posted to feedbackInput, which runs it
                                // on the UI thread.
                                feedbackInput.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        feedbackContentAdapter.notifyDataSetChanged();
                                    }
                                }, 500);
                            }
                            // On error nothing is added and nothing is shown.
                            @Override
                            public void cameraPhotoError(){
                                //发生异常
                            }
                        });
                break;
            case TO_CAMERA_PIC:
                if(FeedbackTakeImageDialog!=null)FeedbackTakeImageDialog.dismiss();
                // Camera capture: JPEG with compression and no crop. Unlike the gallery branch,
                // the list is redrawn at once.
                CameraPhotoIml.getInstance()
                        .takePhoto()
                        .jpg()
                        .compress(true)
                        .crop(false)
                        .apply(new CameraPhoto.CameraPhotoResultListener(){
                            @Override
                            public void cameraPhotoSuccess(File result) {
                                //最终压缩过后的图片地址
                                imageSelectList.add(new ImageBean(0, result.getAbsolutePath(), true));
                                feedbackContentAdapter.notifyDataSetChanged();
                            }
                            @Override
                            public void cameraPhotoError(){
                                //发生异常
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    /**
     * One attached image. This activity reads only path; gallery and camera results set id to 0
     * and choose to true.
     */
    public class ImageBean {
        public int id;
        public String path;
        public boolean choose;

        public ImageBean(int id, String path, boolean choose) {
            this.id = id;
            this.path = path;
            this.choose = choose;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }
    }

    private void getAllPhotoInfo() {
    }

}
