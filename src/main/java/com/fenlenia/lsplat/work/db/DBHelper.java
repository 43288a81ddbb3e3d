/*
 * Creates the app's seven tables through the hooks of the DatabaseManager base class. database()
 * creates the tables once per helper before handing out the writable database, the upgrade hook
 * runs the same statements again, and the drop hook removes all seven tables.
 */
package com.fenlenia.lsplat.work.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvalor.plugin.database.DatabaseManager;

import java.util.List;

/**
 * The app's SQLite database. The schema is below; the tables are made on first use.
 */
public class DBHelper extends DatabaseManager {

    /**
     * Turns a query's cursor into rows. error is called instead when the query fails.
     */
    public interface QueryListener<T> {
        void error();

        List<T> queryOk(Cursor cursor);
    }

    static final String TABLE_LOGIN_RECORD = "login_record";
    static final String TABLE_DIRECT_DEVICE = "direct_device";
    static final String TABLE_SN_DEVICE = "sn_device";
    static final String TABLE_PLAY_LIST = "play_list";
    static final String TABLE_DEVICE_MEDIA = "device_media";
    static final String TABLE_AD_LIST = "ad_list";
    static final String TABLE_SHARE_TIME = "share_time";

    /**
     * Because of IF NOT EXISTS, running these again leaves existing tables and their rows as they
     * are; nothing here alters the columns of an existing table.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS login_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " user_id TEXT, account TEXT, password TEXT, token TEXT, login_type TEXT, time TEXT)",
            "CREATE TABLE IF NOT EXISTS direct_device (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " ip TEXT, port TEXT, target_ip TEXT, device_id TEXT, save_device_type TEXT,"
                    + " device_name TEXT, account TEXT, password TEXT, channel_number INTEGER, time TEXT)",
            "CREATE TABLE IF NOT EXISTS sn_device (device_id TEXT PRIMARY KEY, data TEXT, time TEXT)",
            "CREATE TABLE IF NOT EXISTS play_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " device_mask TEXT, capability TEXT, position INTEGER, play_type INTEGER)",
            "CREATE TABLE IF NOT EXISTS device_media (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " path TEXT, fname TEXT, name TEXT, type INTEGER, play_mode TEXT, device_id TEXT,"
                    + " device_channel TEXT, time TEXT)",
            "CREATE TABLE IF NOT EXISTS ad_list (user_id TEXT PRIMARY KEY, data TEXT)",
            "CREATE TABLE IF NOT EXISTS share_time (_id INTEGER PRIMARY KEY, time INTEGER)"
    };

    /**
     * This must name the same tables as SCHEMA, or dropTables would leave a table behind.
     */
    private static final String[] TABLES = {TABLE_LOGIN_RECORD, TABLE_DIRECT_DEVICE, TABLE_SN_DEVICE,
            TABLE_PLAY_LIST, TABLE_DEVICE_MEDIA, TABLE_AD_LIST, TABLE_SHARE_TIME};

    /**
     * This flag is per helper, and DBAction builds a new helper for a new context, so the check
     * runs again then.
     */
    private boolean tablesReady = false;

    DBHelper(Context context) {
        super(context);
    }

    /**
     * The writable database with every table in place, or null when it cannot be opened.
     */
    synchronized SQLiteDatabase database() {
        // tablesReady stays false when createTables could not open the database, so the next call
        // tries again.
        if (!tablesReady) {
            createTables();
        }
        return getWritableDatabase();
    }

    @Override
    protected void createTables() {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        // This is set only after every statement has run; a failing execSQL throws and leaves it
        // false.
        tablesReady = true;
    }

    @Override
    protected void upgradeTables() {
        // An upgrade only adds missing tables and keeps the rows of existing ones.
        createTables();
    }

    @Override
    protected void dropTables() {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Resetting the flag makes the next database() call create the tables again.
        tablesReady = false;
    }

    @Override
    protected String getDatabaseName() {
        return "lsbtv_app.db";
    }

    @Override
    protected int getDatabaseVersion() {
        return 2;
    }
}
