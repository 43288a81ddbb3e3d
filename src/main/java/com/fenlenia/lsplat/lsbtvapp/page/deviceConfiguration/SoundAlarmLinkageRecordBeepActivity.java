/*
 * Records one short microphone clip, shows it in a one-row list where it can be played, renamed or
 * deleted, and uploads it as a device's alarm sound. The record button asks for RECORD_AUDIO, and
 * hasPermissionCanToDo then calls startRecord. startRecord creates an AudioMicRecord keyed by the
 * current time and starts AudioRecordUtils, whose listener appends each PCM chunk to the file
 * named by that time. stopRecord saves the record through RecordAudioViewModel and replaces the
 * list on the UI thread. Upload passes that PCM file to deviceConfigViewModel, and the returned
 * string is sent on through deviceConfig.setting. isRecording and the capture streams are shared
 * between the UI thread and the audio callback, and closeStreams guards the streams with the
 * activity's lock.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.Manifest;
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
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.audio.AudioPlayUtils;
import com.fenlenia.lsplat.lsbtvapp.utils.audio.AudioRecordUtils;
import com.fenlenia.lsplat.work.data.model.AudioMicRecord;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.log.KLog;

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

public class SoundAlarmLinkageRecordBeepActivity extends BaseDeviceConfigActivity {

    /**
     * 最长事件10秒
     */
    private static final long MAX_RECORD_TIME = 10 * 1000;

    /**
     * 最大录制大小 70k
     */
    private static final long MAX_RECORD_SIZE = 70 * 1024;


    private RecyclerView recordBeepRecyclerview;
    private TextView noRecordingTextView;
    private TextView recordTimeTextView;
    private View recordTimeLayout;
    private AppCompatTextView recordBeepListenImageView;
    private AppCompatTextView recordBeepRecordImageView;
    private AppCompatTextView recordBeepUploadImageView;

    /**
     * Holds at most one clip, because stopRecord clears the list before adding the new one; listen
     * and upload always use index 0.
     */
    private final List<AudioMicRecord> audioMicRecordList = new ArrayList<>();

    private RecordAudioViewModel recordAudioViewModel;

    public static void start(Context context) {
        Intent intent = new Intent(context, SoundAlarmLinkageRecordBeepActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/video/audio-alarm";
    }

    /**
     * Its listener only toggles the listen button's activated state, so the button shows whether
     * playback is running.
     */
    private AudioPlayUtils audioPlayUtils = new AudioPlayUtils();

    private AudioRecordUtils audioRecordUtils;

    /**
     * The clip being captured; its time value names the PCM file, so getPcmFile(time) finds the
     * same file later for playback and upload.
     */
    private AudioMicRecord audioMicRecord;

    private long recordSize = 0;

    /**
     * Set in startRecord and read by the 10-second cap, the on-screen timer and the duration
     * stored in stopRecord.
     */
    private long startRecordTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_alarm_linkage_record_beep);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.record_a_beep);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        setSupportSpringScroll(false);

        initView();

        initViewModel();

        // isUploadAction separates a result the user asked for from any other delivery of this
        // LiveData. For a non-empty result s, {"defAudio": s} is sent three seconds later, and
        // isWaitSettingBack is set before the call; an empty result only hides the spinner.
        deviceConfigViewModel.getUploadAudioLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!isUploadAction) {
                    dismissLoading();
                    return;
                }
                isUploadAction = false;
                if (!TextUtils.isEmpty(s)) {
                    showLoading();
                    // Posting through the RecyclerView runs the delayed send on the main thread.
                    recordBeepRecyclerview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("defAudio", s);
                                showLoading();
                                isWaitSettingBack = true;
                                // The outcome of this call comes back through settingCallback.
                                deviceConfig.setting(-2147483542, jsonObject.toString());
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }, 3 * 1000);
                } else {
                    dismissLoading();
                }
            }
        });
    }

    @Override
    public void showContent() {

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

    private void initView() {
        recordBeepRecyclerview = findViewById(R.id.record_beep_recyclerview);
        noRecordingTextView = findViewById(R.id.no_recording);
        recordTimeTextView = findViewById(R.id.record_time);
        recordTimeLayout = findViewById(R.id.record_time_layout);
        recordBeepListenImageView = findViewById(R.id.record_beep_listen);
        recordBeepRecordImageView = findViewById(R.id.record_beep_record);
        recordBeepUploadImageView = findViewById(R.id.record_beep_upload);

        // Listen and upload stay disabled until notifyListChanged sees a clip in the list.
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
            public void onClick(View view) {
                // A tap while activated stops playback. Otherwise the button is marked activated
                // before play starts, so onPlayEnd or onPlayError can reset it.
                if (view.isActivated()) {
                    audioPlayUtils.stop();
                    view.setActivated(false);
                    return;
                }
                if (audioMicRecordList.size() > 0 && audioMicRecordList.get(0) != null) {
                    view.setActivated(true);
                    audioPlayUtils.play(getPcmFile(audioMicRecordList.get(0).getTime()).getAbsolutePath());
                }
            }
        });
        recordBeepUploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no clip, or a null deviceConfig, the tap does nothing and no spinner
                // appears.
                if (audioMicRecordList.size() > 0 && audioMicRecordList.get(0) != null) {
                    if (deviceConfig != null) {
                        File file = getPcmFile(audioMicRecordList.get(0).getTime());
                        showLoading();
                        isUploadAction = true;
                        deviceConfigViewModel.uploadAudioFile(file.getAbsolutePath());
                    }
                }
            }
        });
        recordBeepRecordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's activated state tracks recording. An activated button stops capture
                // and closes the file. Otherwise the flag tells hasPermissionCanToDo that the
                // grant is for recording.
                if (view.isActivated()) {
                    stopRecord();
                    stopWrite();
                } else {
                    isRequestRecordAudioPermission = true;
                    requestPermissionsIml(Manifest.permission.RECORD_AUDIO,
                            getString(R.string.voice_permi));
                }
            }
        });

        // The item view is inflated with a null parent, so its XML layout params are not applied;
        // this default makes each row fill the width.
        recordBeepRecyclerview.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        recordBeepRecyclerview.setAdapter(new Adapter());
    }

    private boolean isRequestRecordAudioPermission = false;

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // Scoped to this activity, and used only to insert and delete stored clip records.
        recordAudioViewModel = ViewModelProviders.of(this).get(RecordAudioViewModel.class);
    }

    @Override
    public void refresh() {
        // Closes the screen with a success message every time refresh runs, just as a successful
        // settingCallback does.
        super.refresh();
        showMessage(R.string.set_success);
        finish();
    }

    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        // Acts only when the record button asked for permission. The flag is cleared so later
        // grants don't start a recording, and permission is checked again before startRecord.
        if (isRequestRecordAudioPermission) {
            isRequestRecordAudioPermission = false;
            dismissLoading();
            if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                startRecord();
            }
        }
    }


    /**
     * Binds each clip's name and formatted duration. Each position is stored as a tag so the
     * holder's click listeners, set once per holder, can read which row was tapped.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = View.inflate(SoundAlarmLinkageRecordBeepActivity.this,
                    R.layout.item_record_beep,
                    null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.itemView.setTag(i);
            viewHolder.editView.setTag(i);
            viewHolder.deleteView.setTag(i);
            viewHolder.durationTextView.setText(formatTime(audioMicRecordList.get(i).getDuration()));
            viewHolder.nameTextView.setText(audioMicRecordList.get(i).getName());
        }

        @Override
        public int getItemCount() {
            return audioMicRecordList.size();
        }
    }

    /**
     * Holds one row's views and wires edit and delete. Each dialog fragment is built on its first
     * use and then reused for every row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView durationTextView;
        private TextView nameTextView;
        View editView;
        View deleteView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            editView = itemView.findViewById(R.id.edit);
            durationTextView = itemView.findViewById(R.id.time);
            nameTextView = itemView.findViewById(R.id.name);
            deleteView = itemView.findViewById(R.id.delete);
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() instanceof Integer) {
                        int position = (int) view.getTag();
                        if (nameEditValueDialogFragment == null) {
                            nameEditValueDialogFragment = new EditValueDialogFragment();
                            // Names are capped at 32 characters, and an empty entry leaves the
                            // existing name unchanged.
                            nameEditValueDialogFragment.setMaxInputLength(32);
                            nameEditValueDialogFragment.setEditTextHint("");
                            nameEditValueDialogFragment.setTitle(getString(R.string.set_record_name));
                            nameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                                @Override
                                public boolean onEditValue(String value) {
                                    if (!TextUtils.isEmpty(value)) {
                                        audioMicRecordList.get(position).setName(value);
                                        recordBeepRecyclerview.getAdapter().notifyItemChanged(position);
                                    }
                                    return true;
                                }
                            });
                        }
                        nameEditValueDialogFragment.setDefaultEditName(audioMicRecordList.get(position).getName());
                        nameEditValueDialogFragment.show(getSupportFragmentManager(),
                                "set_record_name");
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() instanceof Integer) {
                        int position = (int) view.getTag();
                        if (deleteWarningDialogFragment == null) {
                            deleteWarningDialogFragment = new WarningDialogFragment("",
                                    getString(R.string.delete_tips));
                            deleteWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    // The record is removed from storage first and then from the
                                    // list, and the empty-state text and buttons are updated last.
                                    recordAudioViewModel.deleteAudioMicRecordItem(audioMicRecordList.get(position));
                                    audioMicRecordList.remove(position);
                                    recordBeepRecyclerview.getAdapter().notifyItemRemoved(position);
                                    notifyListChanged();
                                }
                            });
                        }
                        deleteWarningDialogFragment.show(getSupportFragmentManager(),
                                "delete_tips");
                    }
                }
            });
        }
    }

    /**
     * 写文文件的输出流
     */
    private OutputStream outputStream = null;
    /**
     * Opened lazily on the first chunk of a recording, written by the listener, then flushed,
     * closed and nulled by closeStreams.
     */
    private OutputStream outputStreamBak = null;

    /**
     * Volatile because the UI thread writes it and the audio callback reads it.
     */
    private volatile boolean isRecording = false;

    /**
     * 录音数据回调
     */
    private AudioRecordUtils.OnAudioRecordListener audioRecordListener = new AudioRecordUtils.OnAudioRecordListener() {
        @Override
        public void onAudioRecord(byte[] bytes) {
            // Chunks that arrive after stop, or with no current clip, are dropped, and stopWrite
            // closes the file.
            if (isRecording && audioMicRecord != null) {
                try {
                    // Each recording has a new timestamp, so a new stream starts a new file on the
                    // first chunk.
                    if (outputStreamBak == null) {
                        outputStreamBak = new FileOutputStream(getPcmFile(audioMicRecord.getTime()));
                    }
                    outputStreamBak.write(bytes);
                    // Flushing each chunk keeps the file complete up to the last chunk if capture
                    // ends suddenly.
                    outputStreamBak.flush();
                } catch (Exception e) {
                    // A write failure ends both writing and capture; stopRecord still saves the
                    // record with the elapsed duration.
                    stopWrite();
                    stopRecord();
                    return;
                }
                // Example: a start at 1 000 ms and a chunk at 11 005 ms give 10 005 ≥ 10 000, so
                // capture stops.
                if (System.currentTimeMillis() - startRecordTime >= MAX_RECORD_TIME) {
                    KLog.d("debug onAudioRecord recordSize return isRecording = %s", isRecording);
                    stopWrite();
                    stopRecord();
                }
            } else {
                KLog.d("debug onAudioRecord top return isRecording = %s", isRecording);
                stopWrite();
            }
        }
    };

    private boolean isUploadAction = false;

    public void stopWrite() {
        // On the main thread, closing moves to a new thread so file I/O stays off the UI; from the
        // callback thread it closes inline.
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
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                //ignore
            }
            outputStream = null;
        }
        if (outputStreamBak != null) {
            try {
                outputStreamBak.flush();
                outputStreamBak.close();
            } catch (IOException e) {
                //ignore
            }
            outputStreamBak = null;
        }
    }

    private EditValueDialogFragment nameEditValueDialogFragment;
    private WarningDialogFragment deleteWarningDialogFragment;

    private void startRecord() {
        // isRecording is set before capture starts, so the first chunks are written rather than
        // dropped. The recorder is created once and reused.
        isRecording = true;
        if (audioRecordUtils == null) {
            audioRecordUtils = new AudioRecordUtils();
            audioRecordUtils.setListener(audioRecordListener);
        }

        recordSize = 0;
        long currentTime = System.currentTimeMillis();
        // The record's path points to this .g711u file, created empty here; the captured audio
        // goes to the .pcm file with the same timestamp, which playback and upload read.
        File file = getG711uFile(currentTime);
        try {
            file.createNewFile();
        } catch (IOException e) {
            //ignore
        }

        audioMicRecord = new AudioMicRecord();
        audioMicRecord.setTime(currentTime);
        audioMicRecord.setDeviceMask("");
        audioMicRecord.setPath(file.getAbsolutePath());
        // With an empty list, the name is the record_file string followed by 1.
        audioMicRecord.setName(getString(R.string.record_file) + (audioMicRecordList.size() + 1));

        startRecordTime = System.currentTimeMillis();
        audioRecordUtils.start();
        recordBeepRecordImageView.setActivated(true);

        // The first timer tick comes one second in, and the timer then reposts itself each second.
        recordBeepRecyclerview.postDelayed(timer, 1000);
    }

    private File getG711uFile(long time) {
        String dir = FileManager.getRecordFileDir();
        String name = time + ".g711u";
        return new File(dir, name);
    }

    private File getPcmFile(long time) {
        String dir = FileManager.getRecordFileDir();
        String name = time + ".pcm";
        return new File(dir, name);
    }

    private void stopRecord() {
        // Clearing isRecording first makes the callback drop any further chunks. Removing the
        // timer stops the display updating.
        isRecording = false;
        recordBeepRecyclerview.removeCallbacks(timer);
        if (audioRecordUtils != null) {
            audioRecordUtils.stop();
            if (audioMicRecord != null) {
                // Example: capture from 1 000 ms to 11 005 ms stores a duration of 10 005 ms,
                // shown as 00:00:10.
                long duration = System.currentTimeMillis() - startRecordTime;
                audioMicRecord.setDuration(duration);
                recordAudioViewModel.insertAudioMicRecord(audioMicRecord);

                // The current clip is copied to a final local, because the posted runnable runs
                // later and must use the clip that just ended.
                final AudioMicRecord record = audioMicRecord;
                // List and UI work is posted to the main thread because stopRecord is also reached
                // from the record callback.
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
     * Updates the empty-state text and the listen and upload buttons from the list size; call it
     * after every list change.
     */
    private void notifyListChanged() {
        noRecordingTextView.setVisibility(audioMicRecordList.size() > 0 ? View.GONE : View.VISIBLE);
        recordBeepListenImageView.setEnabled(audioMicRecordList.size() > 0);
        recordBeepUploadImageView.setEnabled(audioMicRecordList.size() > 0);
    }

    /**
     * 读取文件内容并编码为 Base64
     */
    private String file2Base64(File file) {
        if (file == null) {
            return "";
        }
        FileInputStream fileInputStream = null;
        String base64 = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * Reposts itself every second while isRecording is true. Example: 3 500 ms after the start it
     * shows 00:00:03. It shows zeros when capture has stopped or the recorder isn't running.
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
                long currentTime = System.currentTimeMillis();
                long duration = currentTime - startRecordTime;
                recordTimeTextView.setText(formatTime(duration));
            } else {
                recordTimeTextView.setText("00:00:00");
            }
            recordBeepRecyclerview.postDelayed(this, 1000);
        }
    };

    private String formatTime(long duration) {
        // Hours, minutes and seconds are peeled off in turn, and leftover milliseconds are
        // dropped. Example: 3 723 500 ms gives 1 h, then 123 500 ms gives 2 min, then 3 s, so
        // "01:02:03".
        long hour = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hour);

        long minute = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minute);

        long second = TimeUnit.MILLISECONDS.toSeconds(duration);

        StringBuilder builder = new StringBuilder();
        // Each field gets a leading zero below 10; hours of 100 or more simply print more digits.
        if (hour < 10) {
            builder.append(0);
        }
        builder.append(hour);
        builder.append(":");

        if (minute < 10) {
            builder.append(0);
        }
        builder.append(minute);
        builder.append(":");

        if (second < 10) {
            builder.append(0);
        }
        builder.append(second);
        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        // An active recording is ended so the clip is saved and its file closed before the
        // activity goes away; any playback is stopped afterwards.
        if (isRecording) {
            stopRecord();
            stopWrite();
        }
        super.onDestroy();
        audioPlayUtils.stop();
    }
}
