/*
 * Runs the SQL behind DeviceConfigDao. insert writes one row through an insertion adapter inside a
 * transaction. Both query2 variants bind their keys into a pooled RoomSQLiteQuery and share one
 * private query method, which maps each cursor row onto a new DeviceConfig. bindString is the
 * single place where a Java null becomes SQL NULL.
 */
package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.taltator.ibpct.model.room.entity.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DeviceConfigDao over the DeviceConfig table, written in the form Room gives DeviceListDao_Impl.
 * Every call blocks the calling thread.
 */
public final class DeviceConfigDao_Impl implements DeviceConfigDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DeviceConfig> __insertionAdapterOfDeviceConfig;

    public DeviceConfigDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        // The statement lists its columns in the order bind fills them: placeholder 1 deviceId, 2
        // channel, 3 url, 4 data, 5 time.
        this.__insertionAdapterOfDeviceConfig = new EntityInsertionAdapter<DeviceConfig>(__db) {
            @NonNull
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `DeviceConfig` (`deviceId`,`channel`,`url`,`data`,`time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement stmt,
                    @NonNull final DeviceConfig value) {
                bindString(stmt, 1, value.getDeviceId());
                stmt.bindLong(2, value.getChannel());
                bindString(stmt, 3, value.getUrl());
                bindString(stmt, 4, value.getData());
                stmt.bindLong(5, value.getTime());
            }
        };
    }

    @Override
    public void insert(final DeviceConfig config) {
        __db.assertNotSuspendingTransaction();
        // The insert runs in its own transaction. If setTransactionSuccessful is not reached
        // before endTransaction, the row is rolled back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDeviceConfig.insert(config);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<DeviceConfig> query2(final String deviceId, final int channel) {
        // ORDER BY time ASC returns the oldest rows first; rows with an equal time come back in no
        // guaranteed order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DeviceConfig WHERE deviceId = ? AND channel = ? ORDER BY time ASC", 2);
        bindString(_statement, 1, deviceId);
        _statement.bindLong(2, channel);
        return query(_statement);
    }

    @Override
    public DeviceConfig query2(final String deviceId, final int channel, final String url) {
        // deviceId, channel and url form the table's primary key, so at most one row matches and
        // get(0) is that row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DeviceConfig WHERE deviceId = ? AND channel = ? AND url = ?", 3);
        bindString(_statement, 1, deviceId);
        _statement.bindLong(2, channel);
        bindString(_statement, 3, url);
        final List<DeviceConfig> _result = query(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    private List<DeviceConfig> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name rather than by position; a missing column throws instead
            // of filling the wrong field.
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final List<DeviceConfig> _result = new ArrayList<DeviceConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DeviceConfig _item = new DeviceConfig();
                _item.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
                _item.setChannel(_cursor.getInt(_cursorIndexOfChannel));
                _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
                // data is the only nullable column read here, so it alone is checked with isNull.
                _item.setData(_cursor.isNull(_cursorIndexOfData) ? null : _cursor.getString(_cursorIndexOfData));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // release returns the statement to RoomSQLiteQuery's pool, so it must not be used
            // after this method returns.
            _statement.release();
        }
    }

    private static void bindString(final SupportSQLiteProgram stmt, final int index, final String value) {
        // A null key binds SQL NULL, and NULL never equals anything in a WHERE clause. So query2
        // with a null deviceId or url finds no rows: the list comes back empty and the single-row
        // query returns null.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }
}
