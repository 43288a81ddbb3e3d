/*
 * Holds a DatabaseManager and reaches its readable and writable databases through it; concrete
 * subclasses must supply the last row id, the row count and a readiness check.
 */
package com.dorvalor.plugin.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class TableAccessor<T> {
    private DatabaseManager manager;

    private TableAccessor(DatabaseManager dbManager) {
        this.manager = dbManager;
    }

    public abstract long getLastRowId();

    public abstract long getRowCount();

    protected abstract boolean isReady();

    private SQLiteDatabase readableDb() {
        return this.manager.getReadableDatabase();
    }

    private SQLiteDatabase writableDb() {
        return this.manager.getWritableDatabase();
    }
}
