package com.fenlenia.lsplat.work.db;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's way into the database: a snapshot or recording becomes a media record of DBAction.
 */
public class DBManager {

    private static final DBManager ourInstance = new DBManager();

    public static DBManager getInstance() {
        return ourInstance;
    }

    private DBManager() {
    }

    /**
     * Tag 1 is a picture and 2 a video, the media record's type.
     */
    public void insertDeviceMedia(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("path", imageInfo.getPath());
            json.put("fname", imageInfo.getFileName());
            json.put("name", imageInfo.getdName());
            json.put("type", imageInfo.getTag());
            json.put("playMode", String.valueOf(imageInfo.getPlayMode()));
            json.put("device_id", imageInfo.getdId());
            json.put("device_channel", imageInfo.getChannel());
            json.put("time", String.valueOf(imageInfo.getTime()));
        } catch (JSONException ignored) {
        }
        DBAction.getInstance().insertDeviceMedia(json.toString());
    }
}
