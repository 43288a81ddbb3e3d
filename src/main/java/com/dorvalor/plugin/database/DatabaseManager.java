package com.dorvalor.plugin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理类。
 */
public abstract class DatabaseManager {
    /** Helper of database. */
    private OpenHelper helper = null;

    public DatabaseManager(final Context context) {
        // This runs during construction, so an override must not depend on subclass fields, which
        // are not yet set.
        helper = new OpenHelper(context, getDatabaseName());
    }

    /**
     * 获取可读数据库
     */
    public final SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * 获取可写数据库，失败时返回null
     */
    public final synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;

        try {
            // Any open failure is swallowed, so callers must handle a null return.
            db = helper.getWritableDatabase();
        } catch (Exception e) {
        }
        return db;
    }

    /**
     * Create tables.
     */
    protected abstract void createTables();

    /**
     * Upgrade tables.
     */
    protected abstract void upgradeTables();

    /**
     * Drop tables.
     */
    protected abstract void dropTables();

    /**
     * @return 数据库名称
     */
    protected abstract String getDatabaseName();

    /**
     * @return 数据库版本
     */
    protected abstract int getDatabaseVersion();

    /**
     * 参考{@link android.database.sqlite.SQLiteOpenHelper}.
     */
    private final class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(final Context context, final String databaseName) {
            // The schema version comes from getDatabaseVersion().
            super(context, databaseName, null, DatabaseManager.this.getDatabaseVersion());
        }

        @Override
        public final void onCreate(final SQLiteDatabase db) {
        }

        /**
         * Overriding this avoids the default exception when the stored version exceeds the declared one, so
         * downgrades pass silently.
         */
        @Override
        public final void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }

        @Override
        public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
