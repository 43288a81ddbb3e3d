package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * This maps DeviceInfo rows to objects by column name. Every query here selects all columns, so
 * each field of DeviceInfo is filled from the row. Nullable text columns stay null, and integer
 * columns fall back to 0.
 */
public final class DeviceListDao_Impl implements DeviceListDao {
  /**
   * All queries and LiveData invalidation go through this database. The callables capture it, so
   * it must outlive every LiveData returned here.
   */
  private final RoomDatabase __db;

  /**
   * Emits the single DeviceInfo that matches both keys, or null, and re-emits after each write to
   * the table.
   */
  @Override
  public LiveData<DeviceInfo> liveDataDeviceInfo(final String userId, final String deviceId) {
    // LIKE matches case-insensitively for ASCII, and any '%' or '_' in userId acts as a wildcard,
    // so more than one user's rows can match. deviceId is compared exactly.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? AND deviceId = ?";
    // The statement is taken from a shared pool with room for 2 arguments. The indices bound below
    // are 1-based and follow the order of the '?' marks: userId is 1 and deviceId is 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and "userId LIKE NULL" is never true, so a null userId or
    // deviceId always yields no row rather than all rows.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // The LiveData re-runs the query whenever any row of DeviceInfo changes, not only the matched
    // one. Passing false means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DeviceInfo"}, false, new Callable<DeviceInfo>() {
      @Override
      public DeviceInfo call() throws Exception {
        // This runs on Room's query executor when the LiveData is active. Passing false skips
        // copying the cursor into memory, and no cancellation signal is given.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per run, before any row is read. A missing column
          // throws IllegalArgumentException instead of reading the wrong field, so renaming a
          // DeviceInfo column must be matched here.
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
          final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
          final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
          final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
          final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
          final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
          final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
          final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
          final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
          final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
          final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
          final DeviceInfo _result;
          // Only the first matching row is read. If LIKE matches several users holding the same
          // deviceId, which one comes back is not fixed, because this query has no ORDER BY.
          if(_cursor.moveToFirst()) {
            _result = new DeviceInfo();
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _result.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            // Integer columns are read without a null check. A NULL stored there comes back as 0,
            // so it cannot be told apart from a stored 0.
            _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
            _result.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            _result.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _result.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (_cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
            }
            _result.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (_cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
            }
            _result.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _result.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _result.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _result.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            }
            _result.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _result.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _result.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (_cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
            }
            _result.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            _result.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            // The same rule holds for every int column below: a NULL reads as 0.
            _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
            _result.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _result.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
            _result.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
            _result.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _result.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _result.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _result.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _result.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _result.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
          } else {
            // No matching row gives null, so observers must handle a null value, including after
            // the device row is deleted.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Tied to the life of the callable held by the LiveData, not to any single query run.
      @Override
      protected void finalize() {
        // The query may run again on every table change for as long as the LiveData lives, so the
        // statement goes back to the shared pool only when this callable is collected, not after
        // each run.
        _statement.release();
      }
    });
  }

  /**
   * Emits every DeviceInfo whose userId matches the pattern, highest deviceStatus first, and
   * re-emits after each write to the table.
   */
  @Override
  public LiveData<List<DeviceInfo>> liveDataDeviceList(final String userId) {
    // deviceStatus is read as a String, so DESC sorts by text when the column holds text. For
    // example, "9" comes before "10", and NULL statuses sort last.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
    // There is one '?', at index 1, for userId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The whole list is rebuilt and re-emitted on any write to DeviceInfo, so each emission is a
    // new list of new DeviceInfo objects.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DeviceInfo"}, false, new Callable<List<DeviceInfo>>() {
      @Override
      public List<DeviceInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
          final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
          final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
          final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
          final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
          final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
          final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
          final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
          final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
          final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
          final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
          // With no match, the result is an empty list, not null.
          final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(_cursor.getCount());
          // moveToNext starts before the first row, so every row is visited, in the ORDER BY
          // order.
          while(_cursor.moveToNext()) {
            final DeviceInfo _item;
            _item = new DeviceInfo();
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _item.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
            _item.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            _item.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (_cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
            }
            _item.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (_cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
            }
            _item.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _item.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _item.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _item.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            }
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _item.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _item.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (_cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
            }
            _item.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            _item.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
            _item.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _item.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
            _item.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _item.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _item.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _item.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _item.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _item.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement stays held until garbage collection because this callable re-runs the same
        // bound query on each table change; releasing it earlier would hand a pooled statement,
        // with its bound argument, to another query.
        _statement.release();
      }
    });
  }

  /**
   * Returns the same rows as liveDataDeviceList, once and synchronously. Do not call it on the
   * main thread unless the database allows main-thread queries.
   */
  @Override
  public List<DeviceInfo> queryDeviceList(final String userId) {
    // This is the same SQL as liveDataDeviceList, so both give the same rows in the same order for
    // the same userId.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // A blocking query is not allowed inside a suspending transaction on this thread; Room throws
    // here instead of risking a deadlock.
    __db.assertNotSuspendingTransaction();
    // This is a blocking read on the caller's thread. It returns a one-time snapshot and does not
    // follow later changes.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
      final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
      final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
      final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
      final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
      final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
      final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
      final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
      final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
      final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
      final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
      final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
      final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
      final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
      final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
      final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
      // Sized to the row count up front. With no match, and always with a null userId, the result
      // is an empty list, never null.
      final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceInfo _item;
        _item = new DeviceInfo();
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final long _tmpCateId;
        _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
        _item.setCateId(_tmpCateId);
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        _item.setDeviceName(_tmpDeviceName);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final String _tmpOrderNum;
        if (_cursor.isNull(_cursorIndexOfOrderNum)) {
          _tmpOrderNum = null;
        } else {
          _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
        }
        _item.setOrderNum(_tmpOrderNum);
        final String _tmpLocalUser;
        if (_cursor.isNull(_cursorIndexOfLocalUser)) {
          _tmpLocalUser = null;
        } else {
          _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
        }
        _item.setLocalUser(_tmpLocalUser);
        final String _tmpDeviceStatus;
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _tmpDeviceStatus = null;
        } else {
          _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        _item.setDeviceStatus(_tmpDeviceStatus);
        final String _tmpDeviceFirmwareVersion;
        if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
          _tmpDeviceFirmwareVersion = null;
        } else {
          _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
        }
        _item.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
        final String _tmpDeviceP2pVersion;
        if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
          _tmpDeviceP2pVersion = null;
        } else {
          _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
        }
        _item.setDeviceP2pVersion(_tmpDeviceP2pVersion);
        final String _tmpDeviceModel;
        if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
          _tmpDeviceModel = null;
        } else {
          _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
        }
        _item.setDeviceModel(_tmpDeviceModel);
        final String _tmpCanUseCloudStorage;
        if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
          _tmpCanUseCloudStorage = null;
        } else {
          _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
        }
        _item.setCanUseCloudStorage(_tmpCanUseCloudStorage);
        final String _tmpUseCloudStorage;
        if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
          _tmpUseCloudStorage = null;
        } else {
          _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
        }
        _item.setUseCloudStorage(_tmpUseCloudStorage);
        final String _tmpBindStatus;
        if (_cursor.isNull(_cursorIndexOfBindStatus)) {
          _tmpBindStatus = null;
        } else {
          _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
        }
        _item.setBindStatus(_tmpBindStatus);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _item.setPassword(_tmpPassword);
        final int _tmpCheckEncrypt;
        _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
        _item.setCheckEncrypt(_tmpCheckEncrypt);
        final String _tmpConnectServerIp;
        if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
          _tmpConnectServerIp = null;
        } else {
          _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
        }
        _item.setConnectServerIp(_tmpConnectServerIp);
        final int _tmpDevType;
        _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
        _item.setDevType(_tmpDevType);
        final int _tmpChannelNum;
        _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
        _item.setChannelNum(_tmpChannelNum);
        final int _tmpSupportSelfCloud;
        _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
        _item.setSupportSelfCloud(_tmpSupportSelfCloud);
        final int _tmpSelfCloudStatus;
        _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
        _item.setSelfCloudStatus(_tmpSelfCloudStatus);
        final int _tmpMaxSelfBuyChannel;
        _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
        _item.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
        final String _tmpDeviceAlarmPic;
        if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
          _tmpDeviceAlarmPic = null;
        } else {
          _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
        }
        _item.setDeviceAlarmPic(_tmpDeviceAlarmPic);
        final String _tmpLocalDeviceAlarmPic;
        if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
          _tmpLocalDeviceAlarmPic = null;
        } else {
          _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
        }
        _item.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Here the statement is used once, so it is closed and returned to the pool right after the
      // cursor, even if mapping throws.
      _statement.release();
    }
  }

}
