/*
 * Lets the user record one short beep from the microphone, play it back, rename or delete it, and
 * upload it as the device's default alarm audio. Tapping record asks for RECORD_AUDIO, and
 * hasPermissionCanToDo starts AudioRecordUtils. Its callback writes each buffer to a .pcm file
 * named by the start time. Capture ends on a second tap or after ten seconds, and stopRecord then
 * stores the AudioMicRecord through RecordAudioViewModel and makes it the list's only entry.
 * Upload sends that .pcm path through deviceConfigViewModel, and the upload result observer turns
 * the returned URL into a device setting. The volatile isRecording flag and the synchronized
 * closeStreams are what the audio thread and the UI thread share.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.device.RecordAudioViewModel;
import com.fenlenia.lsplat.work.data.model.AudioMicRecord;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.log.KLog;
import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.audio.AudioPlayUtils;
import com.fenlenia.lsplat.lsbtvapp.utils.audio.AudioRecordUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The base class provides deviceConfig, deviceConfigViewModel, the loading indicator and the
 * permission flow used throughout; deviceConfigUrl names the endpoint it works against.
 */
public class SoundAlarmLinkageRecordBeepActivity extends BaseDeviceConfigActivity {

    /**
     * The activity reads nothing from its intent, so no extras are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SoundAlarmLinkageRecordBeepActivity.class);
        context.startActivity(intent);
    }

    private RecyclerView recordBeepRecyclerview;
    private WarningDialogFragment deleteWarningDialogFragment;
    private TextView noRecordingTextView;
    private TextView recordTimeTextView;
    private View recordTimeLayout;
    private AppCompatTextView recordBeepListenImageView;
    private AppCompatTextView recordBeepRecordImageView;
    private AppCompatTextView recordBeepUploadImageView;

    /**
     * After a recording this list holds at most one entry, because stopRecord clears it before
     * adding. Listen and upload always act on index 0.
     */
    private final List<AudioMicRecord> audioMicRecordList = new ArrayList<>();

    private RecordAudioViewModel recordAudioViewModel;
    private EditValueDialogFragment nameEditValueDialogFragment;
    private static final long MAX_RECORD_SIZE = 1024 * 70;
    /**
     * 10,000 ms. The audio callback stops capture once this much time has passed since
     * startRecordTime, so a clip runs about ten seconds plus one buffer.
     */
    private static final long MAX_RECORD_TIME = 1000 * 10;

    /**
     * The record being captured. startRecord creates it, its time names the .pcm file, and the
     * callback drops buffers while it is null.
     */
    private AudioMicRecord audioMicRecord;

    private AudioPlayUtils audioPlayUtils = new AudioPlayUtils();

    /**
     * Created on the first startRecord and reused afterwards, with audioRecordListener attached
     * once.
     */
    private AudioRecordUtils audioRecordUtils;
    private long recordSize = 0;
    private long startRecordTime = 0L;
    /**
     * Marks the permission request as coming from the record button, so that only that request
     * starts recording in hasPermissionCanToDo.
     */
    private boolean isRequestRecordAudioPermission = false;
    /**
     * Volatile because the UI thread writes it and the audio callback thread reads it on every
     * buffer.
     */
    private volatile boolean isRecording = false;


    private OutputStream outputStream = null;
    /**
     * The callback opens this stream on the first buffer of a recording; closeStreams flushes,
     * closes and nulls both streams.
     */
    private OutputStream outputStreamBak = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_sound_alarm_linkage_record_beep);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.record_a_beep);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        setSupportSpringScroll(false);
        initView();
        initViewModel();

        // A value reaches the observer only after the upload button set isUploadAction. Any other
        // delivery just hides the loading indicator, so no setting is sent without a tap.
        deviceConfigViewModel.getUploadAudioLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!isUploadAction) {
                    dismissLoading();
                    return;
                }
                isUploadAction = false;
                final String url = s;
                // An empty URL means the upload produced nothing, so loading is dismissed and no
                // setting is sent.
                if (!TextUtils.isEmpty(url)) {
                    showLoading();
                    // Waits 3 seconds after the upload result before sending the setting, with
                    // loading kept on screen.
                    recordBeepRecyclerview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("defAudio", url);
                                showLoading();
                                isWaitSettingBack = true;
                                // Sends a JSON object whose only key, defAudio, holds the uploaded
                                // URL. The outcome comes back through settingCallback.
                                deviceConfig.setting(-2147483542, jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);
                } else {
                    dismissLoading();
                }
            }
        });
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    public void settingCallback(boolean isSuccess) {
        super.settingCallback(isSuccess);
        if (isSuccess) {
            showMessage(R.string.set_success);
            finish();
        }
    }

    /**
     * Set by the upload button and cleared by the first observer delivery that follows it.
     */
    private boolean isUploadAction = false;

    @Override
    protected void initViewModel() {
        super.initViewModel();
        recordAudioViewModel = ViewModelProviders.of(this).get(RecordAudioViewModel.class);
    }

    @Override
    public void refresh() {
        super.refresh();
        showMessage(R.string.set_success);
        finish();
    }

    private void initView() {
        recordBeepRecyclerview = findViewById(R.id.record_beep_recyclerview);
        noRecordingTextView = findViewById(R.id.no_recording);
        recordTimeTextView = findViewById(R.id.record_time);
        recordTimeLayout = findViewById(R.id.record_time_layout);
        recordBeepListenImageView = findViewById(R.id.record_beep_listen);
        recordBeepRecordImageView = findViewById(R.id.record_beep_record);
        recordBeepUploadImageView = findViewById(R.id.record_beep_upload);

        // Both buttons stay disabled until a recording exists; notifyListChanged re-enables them.
        recordBeepListenImageView.setEnabled(false);
        recordBeepUploadImageView.setEnabled(false);

        audioPlayUtils.setListener(new AudioPlayUtils.PlayListener() {
            @Override
            public void onPlayStart() {
                recordBeepListenImageView.setActivated(true);
            }

            @Override
            public void onPlayEnd() {
                recordBeepListenImageView.setActivated(false);
            }

            @Override
            public void onPlayError() {
                recordBeepListenImageView.setActivated(false);
            }
        });

        recordBeepListenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is activated while playing, so a second tap stops playback instead of
                // restarting it.
                if (v.isActivated()) {
                    audioPlayUtils.stop();
                    v.setActivated(false);
                    return;
                }
                if (audioMicRecordList.size() > 0 && audioMicRecordList.get(0) != null) {
                    v.setActivated(true);
                    // Plays the .pcm file rebuilt from the record's time, not the record's stored
                    // path, which points to the .g711u file.
                    audioPlayUtils.play(getPcmFile(audioMicRecordList.get(0).getTime()).getAbsolutePath());
                }
            }
        });

        recordBeepUploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads the same .pcm file. Nothing happens while deviceConfig is null or the
                // list is empty.
                if (audioMicRecordList.size() > 0 && audioMicRecordList.get(0) != null) {
                    if (deviceConfig != null) {
                        final File pcm = getPcmFile(audioMicRecordList.get(0).getTime());
                        showLoading();
                        isUploadAction = true;

                        deviceConfigViewModel.uploadAudioFile(pcm.getAbsolutePath());
                    }
                }
            }
        });

        recordBeepRecordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activated means a recording is running. Otherwise the tap only requests
                // permission, and recording begins in hasPermissionCanToDo.
                if (v.isActivated()) {
                    stopRecord();
                    stopWrite();
                } else {
                    isRequestRecordAudioPermission = true;
                    requestPermissionsIml("android.permission.RECORD_AUDIO", getString(R.string.voice_permi));
                }
            }
        });

        // Items are inflated with a null parent and so have no layout params. RecyclerView falls
        // back to these defaults, which make each row fill the width.
        recordBeepRecyclerview.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        recordBeepRecyclerview.setAdapter(new Adapter());
    }


    @Override
    public void showContent() {
    }

    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        if (isRequestRecordAudioPermission) {
            isRequestRecordAudioPermission = false;
            dismissLoading();
            if (EasyPermissions.hasPermissions(this, "android.permission.RECORD_AUDIO")) {
                startRecord();
            }
        }
    }

    private AudioRecordUtils.OnAudioRecordListener audioRecordListener = new AudioRecordUtils.OnAudioRecordListener() {
        @Override
        public void onAudioRecord(byte[] buffer) {

            // After stopRecord clears isRecording, late buffers end here and only close the
            // streams, so nothing is written after stop.
            if (!isRecording || audioMicRecord == null) {
                KLog.d("debug onAudioRecord top return isRecording = %s", isRecording);
                stopWrite();
                return;
            }
            try {
                // Opening the stream on the first buffer truncates any file with the same
                // time-based name, and each buffer is flushed at once.
                if (outputStreamBak == null) {
                    outputStreamBak = new FileOutputStream(getPcmFile(audioMicRecord.getTime()));
                }
                outputStreamBak.write(buffer);
                outputStreamBak.flush();
            } catch (Exception e) {
                stopWrite();
                stopRecord();
                return;
            }

            // stop automatically once the maximum recording time is reached
            if (System.currentTimeMillis() - startRecordTime >= MAX_RECORD_TIME) {
                // Runs on the callback thread, which is why stopRecord posts its list and view
                // updates to the UI thread.
                KLog.d("debug onAudioRecord recordSize return isRecording = %s", isRecording);
                stopWrite();
                stopRecord();
                return;
            }
            return;
        }
    };

    /**
     * 停止写入文件
     */
    public void stopWrite() {
        // On the main thread the flush and close run on a new thread, which keeps file I/O off the
        // UI. From the callback thread they run inline.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    closeStreams();
                }
            }).start();
        } else {
            closeStreams();
        }
    }

    /**
     * Flushes and closes both capture streams under the activity's lock, so the audio thread and
     * the closing thread never close or null the same stream at once.
     */
    private synchronized void closeStreams() {
        // Close errors are ignored, and the field is nulled regardless, so the next recording
        // opens a fresh stream.
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
            }
            outputStream = null;
        }

        if (outputStreamBak != null) {
            try {
                outputStreamBak.flush();
                outputStreamBak.close();
            } catch (IOException e) {
            }
            outputStreamBak = null;
        }
    }

    private void startRecord() {
        // Set before the recorder starts, so the first buffers are not dropped by the callback's
        // isRecording check.
        isRecording = true;
        if (audioRecordUtils == null) {
            audioRecordUtils = new AudioRecordUtils();
            audioRecordUtils.setListener(audioRecordListener);
        }
        recordSize = 0;


        // One timestamp names both files. For example, time 12345 gives 12345.g711u and 12345.pcm
        // in the record directory.
        long time = System.currentTimeMillis();
        File file = getG711uFile(time);
        try {
            // Creates an empty .g711u file, whose path becomes the record's path. A failure here
            // is ignored and recording goes on.
            file.createNewFile();
        } catch (IOException e) {

        }

        audioMicRecord = new AudioMicRecord();
        audioMicRecord.setTime(time);
        audioMicRecord.setDeviceMask("");
        audioMicRecord.setPath(file.getAbsolutePath());
        // The default name is the label plus the list size plus one. With an empty list the suffix
        // is 1; with one earlier recording it is 2.
        audioMicRecord.setName(getString(R.string.record_file) + (audioMicRecordList.size() + 1));
        // Taken just before capture begins. Duration, the ten-second limit and the on-screen timer
        // all count from it.
        startRecordTime = System.currentTimeMillis();
        audioRecordUtils.start();

        recordBeepRecordImageView.setActivated(true);
        // The first timer tick comes one second after the start.
        recordBeepRecyclerview.postDelayed(timer, 1000);
    }

    private File getG711uFile(long time) {
        String recordFileDir = FileManager.getRecordFileDir();
        String name = time + ".g711u";
        return new File(recordFileDir, name);
    }

    private File getPcmFile(long time) {
        String recordFileDir = FileManager.getRecordFileDir();
        String name = time + ".pcm";
        return new File(recordFileDir, name);
    }

    private void stopRecord() {
        // Cleared first so that the callback stops writing, and the timer is removed so it stops
        // updating the label.
        isRecording = false;
        recordBeepRecyclerview.removeCallbacks(timer);
        if (audioRecordUtils != null) {
            audioRecordUtils.stop();

            // The duration is wall time since startRecordTime. A stop at the limit gives just over
            // 10,000 ms, which formatTime shows as 00:00:10.
            long time = System.currentTimeMillis() - startRecordTime;
            if (audioMicRecord != null) {
                audioMicRecord.setDuration(time);
                recordAudioViewModel.insertAudioMicRecord(audioMicRecord);
                final AudioMicRecord record = audioMicRecord;
                // stopRecord can be reached from the recording callback through the write-failure
                // and time-limit paths, so list and view updates are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioMicRecordList.clear();
                        audioMicRecordList.add(record);
                        recordTimeTextView.setText("00:00:00");
                        recordBeepRecordImageView.setActivated(false);
                        recordBeepRecyclerview.getAdapter().notifyDataSetChanged();
                        notifyListChanged();
                    }
                });
            }
        }
    }


    /**
     * Shows the empty-state text and disables listen and upload whenever the list is empty.
     */
    private void notifyListChanged() {
        noRecordingTextView.setVisibility(audioMicRecordList.size() > 0 ? View.GONE : View.VISIBLE);
        recordBeepListenImageView.setEnabled(audioMicRecordList.size() > 0);
        recordBeepUploadImageView.setEnabled(audioMicRecordList.size() > 0);
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(SoundAlarmLinkageRecordBeepActivity.this, R.layout.myls_item_record_beep, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Holders are reused, so the position tags are set again on every bind. The click
            // handlers in ViewHolder read them at click time.
            holder.itemView.setTag(position);
            holder.editView.setTag(position);
            holder.deleteView.setTag(position);

            holder.durationTextView.setText(formatTime(audioMicRecordList.get(position).getDuration()));
            holder.nameTextView.setText(audioMicRecordList.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return audioMicRecordList.size();
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio-alarm";
    }

    /**
     * Listeners are attached once per holder and find their row from the view tag set in
     * onBindViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View editView;
        private TextView durationTextView;
        private TextView nameTextView;
        View deleteView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            editView = itemView.findViewById(R.id.edit);
            durationTextView = itemView.findViewById(R.id.time);
            nameTextView = itemView.findViewById(R.id.name);
            deleteView = itemView.findViewById(R.id.delete);

            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        final int position = (int) v.getTag();
                        // The rename dialog is built on the first click and reused. Its default
                        // text is refreshed from the current name before each show.
                        if (nameEditValueDialogFragment == null) {
                            nameEditValueDialogFragment = new EditValueDialogFragment();
                            nameEditValueDialogFragment.setMaxInputLength(32);
                            nameEditValueDialogFragment.setEditTextHint("");
                            nameEditValueDialogFragment.setTitle(getString(R.string.set_record_name));
                            nameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                                @Override
                                public boolean onEditValue(String value) {
                                    // Empty input leaves the name unchanged. Otherwise only the
                                    // in-memory record and its row are updated.
                                    if (!TextUtils.isEmpty(value)) {
                                        audioMicRecordList.get(position).setName(value);
                                        recordBeepRecyclerview.getAdapter().notifyItemChanged(position);
                                    }
                                    return true;
                                }
                            });
                        }
                        nameEditValueDialogFragment.setDefaultEditName(audioMicRecordList.get(position).getName());
                        nameEditValueDialogFragment.show(getSupportFragmentManager(), "set_record_name");
                    }
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        final int position = (int) v.getTag();
                        if (deleteWarningDialogFragment == null) {
                            deleteWarningDialogFragment = new WarningDialogFragment("", getString(R.string.delete_tips));
                            deleteWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    // Removes the record from the store and from the list, then
                                    // updates the row and the empty state.
                                    recordAudioViewModel.deleteAudioMicRecordItem(audioMicRecordList.get(position));
                                    audioMicRecordList.remove(position);
                                    recordBeepRecyclerview.getAdapter().notifyItemRemoved(position);
                                    notifyListChanged();
                                }
                            });
                        }
                        deleteWarningDialogFragment.show(getSupportFragmentManager(), "delete_tips");
                    }
                }
            });


        }
    }


    /**
     * Reads the file in one read, into a buffer sized by available(). It returns an empty string
     * for a null file and null if reading throws.
     */
    private String file2Base64(File file) {
        if (file == null) {
            return "";
        }
        String audio_base64 = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            audio_base64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();  //最后记得关流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return audio_base64;
    }


    /**
     * Splits milliseconds into whole hours, minutes and seconds, padding each below 10 with a
     * zero. For example, 3,723,000 ms gives 1 h, then 123,000 ms gives 2 min, then 3,000 ms gives
     * 3 s, so the result is 01:02:03.
     */
    private String formatTime(long mMilliseconds) {
        long hour = TimeUnit.MILLISECONDS.toHours(mMilliseconds); //先获取小时
        //再获取不足小时的毫秒数
        mMilliseconds -= TimeUnit.HOURS.toMillis(hour);
        long minute = TimeUnit.MILLISECONDS.toMinutes(mMilliseconds); //再获取分钟
        //再获取不足分钟的毫秒数
        mMilliseconds -= TimeUnit.MINUTES.toMillis(minute);
        long second = TimeUnit.MILLISECONDS.toSeconds(mMilliseconds); //再获取秒数
        StringBuilder stringBuilder = new StringBuilder();
        if (hour < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hour).append(":");
        if (minute < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(minute).append(":");
        if (second < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    /**
     * Reposts itself every second while isRecording is set and shows the elapsed time. Once
     * isRecording is cleared, it resets the label and does not repost.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (!isRecording) {
                recordTimeTextView.setText("00:00:00");
                return;
            }

            KLog.d("debug record audio timer isRecording = %s", audioRecordUtils.isRecording());
            if (audioRecordUtils.isRecording()) {
                long stop = System.currentTimeMillis() - startRecordTime;
                recordTimeTextView.setText(formatTime(stop));
            } else {
                recordTimeTextView.setText("00:00:00");
            }
            recordBeepRecyclerview.postDelayed(timer, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        // A recording still running is stopped here, so it is saved and its streams are closed
        // before the activity goes away; playback is stopped after super.
        if (isRecording) {
            stopRecord();
            stopWrite();
        }
        super.onDestroy();
        audioPlayUtils.stop();
    }
}
