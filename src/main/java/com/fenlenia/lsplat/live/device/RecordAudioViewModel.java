package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.work.data.model.AudioMicRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talroria.appbaselib.iml.StringCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the alarm tones recorded for devices: each record (name, file, length, time) is stored in the
 * app's string cache, and deleting one removes its files too.
 */
public class RecordAudioViewModel extends BaseViewModel {
    private static final String RECORDS_KEY = "audio_mic_records";

    private List<AudioMicRecord> records() {
        String json = StringCache.getInstance().queryCache(RECORDS_KEY, "");
        List<AudioMicRecord> records = TextUtils.isEmpty(json) ? null
                : new Gson().<List<AudioMicRecord>>fromJson(json, new TypeToken<List<AudioMicRecord>>() {
                }.getType());
        return records != null ? records : new ArrayList<AudioMicRecord>();
    }

    private void save(List<AudioMicRecord> records) {
        StringCache.getInstance().addCache(RECORDS_KEY, new Gson().toJson(records));
    }

    public synchronized void insertAudioMicRecord(AudioMicRecord record) {
        List<AudioMicRecord> records = records();
        records.add(record);
        save(records);
    }

    /**
     * The record goes, with its file and the raw recording beside it (the same name ending in .pcm).
     */
    public synchronized void deleteAudioMicRecordItem(AudioMicRecord record) {
        List<AudioMicRecord> records = records();
        for (Iterator<AudioMicRecord> it = records.iterator(); it.hasNext(); ) {
            if (it.next().getTime() == record.getTime()) {
                it.remove();
            }
        }
        save(records);
        if (!TextUtils.isEmpty(record.getPath())) {
            File file = new File(record.getPath());
            file.delete();
            new File(file.getParent(), record.getTime() + ".pcm").delete();
        }
    }
}
