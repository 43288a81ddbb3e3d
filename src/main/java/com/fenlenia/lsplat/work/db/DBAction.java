/*
 * Wraps one app-wide SQLite database behind a singleton. Each public instance method except
 * getLatestLoginHistory and queryBVDeviceInfo is synchronized on the instance and first calls
 * db(). db() opens a DBHelper for the application context that AppWorkCore holds, and opens a new
 * one when that context changes. Login records, devices stored by address, devices stored by
 * serial number, play lists, media records, ad replies and the share time each have their own
 * table. The two device queries also register every device they read in AppWorkCore's data cache,
 * so reading has that side effect.
 */
package com.fenlenia.lsplat.work.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.BtvDevice;
import com.fenlenia.lsplat.work.data.BtvDirectDevice;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every read and write of the app's SQLite database (DBHelper). The methods block, so callers run
 * them off the main thread. A database that cannot be opened reads as empty and drops writes.
 */
public class DBAction {

    private static final String TAG = "DBAction";

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final DBAction ourInstance = new DBAction();

    public static DBAction getInstance() {
        return ourInstance;
    }

    /**
     * dbHelper always belongs to the context kept in dbContext; db() compares the two to decide
     * whether the helper can be reused.
     */
    private DBHelper dbHelper;
    private Context dbContext;

    private DBAction() {
    }

    /**
     * The database of the application AppWorkCore is bound to; null before that.
     */
    private synchronized SQLiteDatabase db() {
        Context context = AppWorkCore.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        // This is a reference comparison: a different Context object builds a fresh DBHelper, and
        // the old helper is replaced.
        if (dbHelper == null || dbContext != context) {
            dbHelper = new DBHelper(context);
            dbContext = context;
        }
        // This may still be null, and every caller checks for that before touching the database.
        return dbHelper.database();
    }

    // ---- login history ----

    /**
     * A login replaces the earlier record of the same account and login type, so the history holds
     * each account once, newest first.
     */
    public synchronized void insertLoginRecord(LoginRecord record) {
        SQLiteDatabase db = db();
        if (db == null || record == null) {
            return;
        }
        // A null account or type is stored as "", because Android's SQLite rejects a null bind
        // argument in the delete below.
        String account = record.getAccount() == null ? "" : record.getAccount();
        String type = record.getLoginType() == null ? "" : record.getLoginType();
        // The delete comes before the insert so the new row gets a higher _id, and
        // getLoginHistory, which orders by _id DESC, lists it first. Example: logins as A, then B,
        // then A again leave rows B and A, with A newest.
        db.delete(DBHelper.TABLE_LOGIN_RECORD, "account = ? AND login_type = ?", new String[]{account, type});
        ContentValues values = new ContentValues();
        values.put("user_id", record.getUserId());
        values.put("account", account);
        values.put("password", record.getPassword());
        values.put("token", record.getToken());
        values.put("login_type", type);
        values.put("time", record.getTime());
        db.insert(DBHelper.TABLE_LOGIN_RECORD, null, values);
    }

    /**
     * The newest records first, at most size of them.
     */
    public synchronized List<LoginRecord> getLoginHistory(int size) {
        List<LoginRecord> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        // size becomes the LIMIT clause, so size 1 returns only the newest row, as
        // getLatestLoginHistory uses.
        Cursor cursor = db.query(DBHelper.TABLE_LOGIN_RECORD, null, null, null, null, null,
                "_id DESC", String.valueOf(size));
        try {
            while (cursor.moveToNext()) {
                LoginRecord record = new LoginRecord();
                // getColumnIndexOrThrow throws if a column is missing; the finally block still
                // closes the cursor.
                record.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                record.setAccount(cursor.getString(cursor.getColumnIndexOrThrow("account")));
                record.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
                record.setToken(cursor.getString(cursor.getColumnIndexOrThrow("token")));
                record.setLoginType(cursor.getString(cursor.getColumnIndexOrThrow("login_type")));
                record.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
                list.add(record);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<LoginRecord> getLatestLoginHistory() {
        return getLoginHistory(1);
    }

    public synchronized void deleteLoginRecord(LoginRecord record) {
        SQLiteDatabase db = db();
        if (db == null || record == null) {
            return;
        }
        // This uses the same account and login type key that insertLoginRecord replaces on.
        // String.valueOf keeps a null bind argument out of the query.
        db.delete(DBHelper.TABLE_LOGIN_RECORD, "account = ? AND login_type = ?",
                new String[]{String.valueOf(record.getAccount()), String.valueOf(record.getLoginType())});
    }

    public synchronized void deleteLoginRecord(String userId) {
        SQLiteDatabase db = db();
        if (db == null || userId == null) {
            return;
        }
        db.delete(DBHelper.TABLE_LOGIN_RECORD, "user_id = ?", new String[]{userId});
    }

    /**
     * Forgets the password of the newest record, which ends the automatic login with it.
     */
    public synchronized void deleteLoginPassword() {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("password", "");
        // The subquery picks the largest _id, which is the newest record in the order
        // insertLoginRecord keeps. On an empty table MAX is NULL and no row matches.
        db.update(DBHelper.TABLE_LOGIN_RECORD, values,
                "_id = (SELECT MAX(_id) FROM " + DBHelper.TABLE_LOGIN_RECORD + ")", null);
    }

    // ---- devices stored by address ----

    /**
     * data is a device record as AddDirectDeviceActivity builds it (deviceId, saveDeviceType,
     * deviceName, account, password, ip, port, channelNumber, and targetIP when the address was
     * resolved).
     */
    public synchronized void insertDirectDevice(String data) {
        try {
            // A malformed string is logged and dropped. Missing keys become "" through optString,
            // and channelNumber defaults to 1.
            JSONObject json = new JSONObject(data);
            BtvDirectDevice device = new BtvDirectDevice();
            device.setDeviceId(json.optString("deviceId"));
            device.setSaveDeviceType(json.optString("saveDeviceType"));
            device.setDeviceName(json.optString("deviceName"));
            device.setUser(json.optString("account"));
            device.setPassword(json.optString("password"));
            device.setIp(json.optString("ip"));
            device.setTargetIP(json.optString("targetIP"));
            device.setPort(json.optString("port"));
            device.setChannelNumber(json.optInt("channelNumber", 1));
            // This calls the object overload, which does the replace by address; Java locks are
            // reentrant, so the nested synchronized call already holds the lock.
            insertDirectDevice(device);
        } catch (JSONException e) {
            KLog.e(TAG + " insertDirectDevice bad data , e = " + e);
        }
    }

    /**
     * One row per ip and port: an earlier row of the same address is replaced.
     */
    public synchronized void insertDirectDevice(BtvDirectDevice device) {
        SQLiteDatabase db = db();
        if (db == null || device == null) {
            return;
        }
        // String.valueOf keeps a null ip or port from becoming a null bind argument.
        db.delete(DBHelper.TABLE_DIRECT_DEVICE, "ip = ? AND port = ?",
                new String[]{String.valueOf(device.getIp()), String.valueOf(device.getPort())});
        ContentValues values = new ContentValues();
        values.put("ip", device.getIp());
        values.put("port", device.getPort());
        values.put("target_ip", device.getTargetIP());
        values.put("device_id", device.getDeviceId());
        values.put("save_device_type", device.getSaveDeviceType());
        values.put("device_name", device.getDeviceName());
        values.put("account", device.getUser());
        values.put("password", device.getPassword());
        values.put("channel_number", device.getChannelNumber());
        // A device read back from the table keeps its stored time when saved again; a new device
        // is stamped with the current epoch milliseconds.
        values.put("time", TextUtils.isEmpty(device.getTime()) ? String.valueOf(System.currentTimeMillis()) : device.getTime());
        db.insert(DBHelper.TABLE_DIRECT_DEVICE, null, values);
    }

    /**
     * The stored devices, oldest first. Each device and its channels are put in the data cache's
     * device map, where the players look them up.
     */
    public synchronized List<DeviceItem> queryDirectDevice() {
        List<DeviceItem> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        // Rows come back in _id order, so a device saved again moves to the end, because its row
        // was deleted and inserted anew.
        Cursor cursor = db.query(DBHelper.TABLE_DIRECT_DEVICE, null, null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                BtvDirectDevice device = new BtvDirectDevice();
                device.setIp(cursor.getString(cursor.getColumnIndexOrThrow("ip")));
                device.setPort(cursor.getString(cursor.getColumnIndexOrThrow("port")));
                device.setTargetIP(cursor.getString(cursor.getColumnIndexOrThrow("target_ip")));
                device.setDeviceId(cursor.getString(cursor.getColumnIndexOrThrow("device_id")));
                device.setSaveDeviceType(cursor.getString(cursor.getColumnIndexOrThrow("save_device_type")));
                device.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("device_name")));
                device.setUser(cursor.getString(cursor.getColumnIndexOrThrow("account")));
                device.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
                device.setChannelNumber(cursor.getInt(cursor.getColumnIndexOrThrow("channel_number")));
                device.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
                // Every call to this query calls addDeviceToMap again for each device read.
                AppWorkCore.getInstance().getDataCache().addDeviceToMap(device);
                // Building the channels also puts them in the map.
                device.getChildList();
                list.add(device);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The stored addresses as {"ip":..,"port":..} records, for the address lookup at login.
     */
    public synchronized List<String> queryDirectDeviceForReplaceIP() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        // Only ip and port are selected, so columns 0 and 1 below are ip and port in that order.
        Cursor cursor = db.query(DBHelper.TABLE_DIRECT_DEVICE, new String[]{"ip", "port"}, null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                // With string keys this put does not throw; the catch only satisfies the checked
                // exception. A null column leaves its key out, because put with a null value
                // removes the key.
                try {
                    json.put("ip", cursor.getString(0));
                    json.put("port", cursor.getString(1));
                } catch (JSONException ignored) {
                }
                list.add(json.toString());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void updateDirectDevice(String ip, String port, String user, String password) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("account", user);
        values.put("password", password);
        // Rows are matched by the address as first entered, not by target_ip; insertDirectDevice
        // keeps one row per ip and port.
        db.update(DBHelper.TABLE_DIRECT_DEVICE, values, "ip = ? AND port = ?",
                new String[]{String.valueOf(ip), String.valueOf(port)});
    }

    /**
     * Records the address that the stored host name now resolves to.
     */
    public synchronized void updateDirectDeviceIP(String ip, String port, String targetIp) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("target_ip", targetIp);
        // Only target_ip changes, so the row can still be found later by the entered ip and port.
        db.update(DBHelper.TABLE_DIRECT_DEVICE, values, "ip = ? AND port = ?",
                new String[]{String.valueOf(ip), String.valueOf(port)});
    }

    public synchronized void deleteDirectDevice(String ip, String port) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.delete(DBHelper.TABLE_DIRECT_DEVICE, "ip = ? AND port = ?",
                new String[]{String.valueOf(ip), String.valueOf(port)});
    }

    // ---- devices stored by serial number ----

    /**
     * data is the device record of the serial number lookup (20031) with the user's name and
     * credentials; a second save of the same device replaces the first.
     */
    public synchronized void insertSNDevice(String data) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        try {
            // Only device_id is read out of data. The whole string is stored as it is and parsed
            // again by querySNDevice, and a record without device_id is dropped.
            String deviceId = new JSONObject(data).optString("device_id");
            if (TextUtils.isEmpty(deviceId)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("device_id", deviceId);
            values.put("data", data);
            values.put("time", String.valueOf(System.currentTimeMillis()));
            // device_id is the primary key, so CONFLICT_REPLACE removes the earlier row and writes
            // this one with a new time; querySNDevice, which orders by time, then lists it last.
            db.insertWithOnConflict(DBHelper.TABLE_SN_DEVICE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (JSONException e) {
            KLog.e(TAG + " insertSNDevice bad data , e = " + e);
        }
    }

    /**
     * The stored devices, oldest first, put in the data cache's device map like the direct ones.
     */
    public synchronized List<DeviceItem> querySNDevice() {
        List<DeviceItem> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        Cursor cursor = db.query(DBHelper.TABLE_SN_DEVICE, new String[]{"data"}, null, null, null, null, "time ASC");
        try {
            while (cursor.moveToNext()) {
                try {
                    // A row whose data no longer parses is skipped, and so is a row for which
                    // BtvDevice.parse returns null.
                    BtvDevice device = BtvDevice.parse(new JSONObject(cursor.getString(0)));
                    if (device != null) {
                        device.setLocalSource();
                        AppWorkCore.getInstance().getDataCache().addDeviceToMap(device);
                        // Here each channel from getChildList is registered with addDeviceToMap
                        // one by one.
                        if (device.getChildList() != null) {
                            for (DeviceItem channel : device.getChildList()) {
                                AppWorkCore.getInstance().getDataCache().addDeviceToMap(channel);
                            }
                        }
                        list.add(device);
                    }
                } catch (JSONException ignored) {
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteSNDevice(String deviceId) {
        SQLiteDatabase db = db();
        if (db == null || deviceId == null) {
            return;
        }
        db.delete(DBHelper.TABLE_SN_DEVICE, "device_id = ?", new String[]{deviceId});
    }

    /**
     * Fills auth with the device user and password of a device known by serial number: the
     * account's devices first, then the ones stored on the phone. auth keeps its values when the
     * device is unknown.
     */
    public void queryBVDeviceInfo(String serialNumber, String[] auth) {
        // auth needs room for the user at index 0 and the password at index 1.
        if (TextUtils.isEmpty(serialNumber) || auth == null || auth.length < 2) {
            return;
        }
        // The data cache is searched first. querySNDevice is read only when the cache lacks the
        // device, and that read also registers every stored device in the cache.
        DeviceItem device = AppWorkCore.getInstance().getDataCache().queryDeviceItemBySerialNumber(serialNumber);
        if (device == null) {
            for (DeviceItem item : querySNDevice()) {
                if (serialNumber.equals(item.getSerialNumber())) {
                    device = item;
                    break;
                }
            }
        }
        if (device != null) {
            try {
                // The attribute text is read as a JSON object. Missing keys write "" into auth,
                // while text that is not JSON leaves auth as it was.
                JSONObject json = new JSONObject(device.queryDeviceAttr(2));
                auth[0] = json.optString("account");
                auth[1] = json.optString("password");
            } catch (JSONException ignored) {
            }
        }
    }

    // ---- play lists ----

    public synchronized void insertPlayList(DeviceItem deviceItem, int playType, int position) {
        SQLiteDatabase db = db();
        if (db == null || deviceItem == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Each call appends a new row; queryPlayList returns the rows by position, not in
        // insertion order.
        values.put("device_mask", deviceItem.deviceTagMark());
        values.put("capability", deviceItem.queryDeviceAttr(7));
        values.put("position", position);
        values.put("play_type", playType);
        db.insert(DBHelper.TABLE_PLAY_LIST, null, values);
    }

    /**
     * Hands the cursor of one play type's rows (device_mask, capability, position) to the
     * listener and returns what it makes of them; null after a failure, which the listener hears
     * through error.
     */
    public synchronized <T> List<T> queryPlayList(int playType, DBHelper.QueryListener<T> listener) {
        // cursor starts as null so that the finally block closes it only when the query ran.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = db();
            if (db == null) {
                // listener must not be null; a database that cannot be opened is reported as a
                // failure.
                listener.error();
                return null;
            }
            cursor = db.query(DBHelper.TABLE_PLAY_LIST, new String[]{"device_mask", "capability", "position"},
                    "play_type = ?", new String[]{String.valueOf(playType)}, null, null, "position ASC");
            // queryOk runs while the lock is held and before the finally block closes the cursor,
            // so it must read everything it needs from the cursor and must not keep the cursor.
            return listener.queryOk(cursor);
        } catch (Exception e) {
            KLog.e(TAG + " queryPlayList error , e = " + e);
            listener.error();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This clears every play type; the overload below clears only one.
     */
    public synchronized void deleteAllPlayList() {
        SQLiteDatabase db = db();
        if (db != null) {
            db.delete(DBHelper.TABLE_PLAY_LIST, null, null);
        }
    }

    public synchronized void deleteAllPlayList(int playType) {
        SQLiteDatabase db = db();
        if (db != null) {
            db.delete(DBHelper.TABLE_PLAY_LIST, "play_type = ?", new String[]{String.valueOf(playType)});
        }
    }

    /**
     * This removes the device's rows in every play type.
     */
    public synchronized void deleteItemPlayList(String deviceMask) {
        SQLiteDatabase db = db();
        if (db != null && deviceMask != null) {
            db.delete(DBHelper.TABLE_PLAY_LIST, "device_mask = ?", new String[]{deviceMask});
        }
    }

    // ---- saved pictures and videos ----

    /**
     * data is a media record: path, fname, name, type (1 picture, 2 video), playMode, device_id,
     * device_channel and time.
     */
    public synchronized void insertDeviceMedia(String data) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            ContentValues values = new ContentValues();
            // Missing keys become "", and a missing type becomes 0. time is stored as given, as
            // text.
            values.put("path", json.optString("path"));
            values.put("fname", json.optString("fname"));
            values.put("name", json.optString("name"));
            values.put("type", json.optInt("type"));
            values.put("play_mode", json.optString("playMode"));
            values.put("device_id", json.optString("device_id"));
            values.put("device_channel", json.optString("device_channel"));
            values.put("time", json.optString("time"));
            db.insert(DBHelper.TABLE_DEVICE_MEDIA, null, values);
        } catch (JSONException e) {
            KLog.e(TAG + " insertDeviceMedia bad data , e = " + e);
        }
    }

    /**
     * How many pictures (type 1) or videos (type 2) are saved.
     */
    public synchronized int queryDeviceMediaCount(int type) {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.query(DBHelper.TABLE_DEVICE_MEDIA, new String[]{"COUNT(*)"}, "type = ?",
                new String[]{String.valueOf(type)}, null, null, null);
        try {
            // COUNT(*) always yields one row; the moveToFirst check is only a guard.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * One page of the saved pictures or videos, newest first, skipping the first offset records.
     */
    public synchronized List<ImageInfo> queryDeviceMedia(int type, int offset, int size) {
        List<ImageInfo> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        Cursor cursor = db.query(DBHelper.TABLE_DEVICE_MEDIA,
                new String[]{"path", "fname", "name", "type", "play_mode", "device_id", "device_channel", "time"},
                "type = ?", new String[]{String.valueOf(type)}, null, null,
                "CAST(time AS INTEGER) DESC, _id DESC", offset + "," + size);
        try {
            while (cursor.moveToNext()) {
                ImageInfo info = new ImageInfo();
                info.setPath(cursor.getString(0));
                info.setFileName(cursor.getString(1));
                info.setdName(cursor.getString(2));
                info.setTag(cursor.getInt(3));
                // A play mode or time that is not a number leaves ImageInfo's default for that
                // field.
                try {
                    info.setPlayMode(Integer.parseInt(cursor.getString(4)));
                } catch (NumberFormatException ignored) {
                }
                info.setdId(cursor.getString(5));
                info.setChannel(cursor.getString(6));
                try {
                    info.setTime(Long.parseLong(cursor.getString(7)));
                } catch (NumberFormatException ignored) {
                }
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteDeviceMedia(ImageInfo info) {
        SQLiteDatabase db = db();
        if (db != null && info != null) {
            // A record is matched by its path and file name, and every row with both is removed.
            db.delete(DBHelper.TABLE_DEVICE_MEDIA, "path = ? AND fname = ?",
                    new String[]{info.getPath(), info.getFileName()});
        }
    }

    // ---- ad positions and the share notice ----

    /**
     * Keeps the last ad position reply of each user.
     */
    public synchronized void insertADList(String userId, String data) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // user_id is the primary key, so each new reply replaces the user's earlier one, and a
        // null user shares the "" key.
        values.put("user_id", userId == null ? "" : userId);
        values.put("data", data);
        db.insertWithOnConflict(DBHelper.TABLE_AD_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The last stored reply of the user, or "".
     */
    public synchronized String queryADList(String userId) {
        SQLiteDatabase db = db();
        if (db == null) {
            return "";
        }
        Cursor cursor = db.query(DBHelper.TABLE_AD_LIST, new String[]{"data"}, "user_id = ?",
                new String[]{userId == null ? "" : userId}, null, null, null);
        try {
            // Returns "" both when nothing is stored and when the database cannot be opened.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Notes now as the time the pending-share notice was last shown.
     */
    public synchronized void insertShareTime() {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The fixed _id 1 keeps a single row, which each call replaces.
        values.put("_id", 1);
        values.put("time", System.currentTimeMillis());
        db.insertWithOnConflict(DBHelper.TABLE_SHARE_TIME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Milliseconds, 0 when the notice was never shown.
     */
    public synchronized long lastShowShareDialogTime() {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.query(DBHelper.TABLE_SHARE_TIME, new String[]{"time"}, "_id = 1", null, null, null, null);
        try {
            // The result is 0 when the row was never written or the database cannot be opened.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
