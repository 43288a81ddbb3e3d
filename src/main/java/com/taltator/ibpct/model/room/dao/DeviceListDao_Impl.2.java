package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DeviceListDao against __db. Every method runs its query synchronously on the calling
 * thread and maps DeviceInfo columns by name.
 */
public final class DeviceListDao_Impl implements DeviceListDao {
  private final RoomDatabase __db;

  /**
   * Looks up one device row for a given user and device, using pattern matching on both columns.
   * Returns null when nothing matches.
   */
  @Override
  public DeviceInfo queryBindDevice(String userId, String deviceId) {
    // LIKE is not an exact match: "%" and "_" in either argument act as wildcards, and SQLite's
    // LIKE ignores ASCII case by default. So "cam_1" also matches "camX1", and "ABC" matches
    // "abc". Use "=" instead if ids must match exactly.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? AND deviceId LIKE ?";
    // The argument count 2 must match the number of "?" placeholders in _sql. Bind indices start
    // at 1, so the valid indices here are 1 and 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL, and "x LIKE NULL" is never true. A null userId or
    // deviceId therefore finds no row, and the method returns null instead of throwing.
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
    // Room's check that this blocking call is not made inside a suspending transaction. It runs
    // before the query, so a misuse fails before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // The cursor is read forward once, through moveToFirst only. No cancellation signal is passed,
    // so the query cannot be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // With SELECT *, columns are found by name rather than by position. If a column is renamed
      // or dropped, this line throws before any row is read.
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
      // Only the first matching row is read and any others are ignored. The query has no ORDER BY,
      // so when a wildcard or a case difference lets several rows match, SQLite decides which one
      // comes back.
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
        // cateId and the int columns below map to primitives, so they are read with no null test.
        // The entity has no way to hold null for these fields.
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
        // Like cateId, this is read without a null test. Everything after password and before
        // connectServerIp follows the same pattern for primitive fields.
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
        // No matching row gives null rather than an empty DeviceInfo. Callers have to test for
        // null.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen on both the return and the exception
      // path. The statement must not be used after release because it goes back to
      // RoomSQLiteQuery's pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one BindDeviceInfo for each DeviceInfo row whose userId matches, each paired with its
   * channel list. No match gives an empty list, never null.
   */
  @Override
  public List<BindDeviceInfo> queryBindDevice(String userId) {
    // Every Throwable, checked or not, is handed to rethrow$, and its result is thrown. Callers
    // may therefore see checked exceptions that the interface method does not declare.
    try {
      // deviceStatus is read back as a String. If it is stored as text, DESC sorts by string
      // comparison, so "9" comes ahead of "10". Rows with the same status come in no set order.
      final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
      // One placeholder, so the only valid bind index is 1.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (userId == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, userId);
      }
      __db.assertNotSuspendingTransaction();
      // The device rows and the channel rows are read inside one transaction, so both come from
      // the same state of the database. A write cannot land between the two reads.
      __db.beginTransaction();
      try {
        // The cursor is walked twice, first to collect ids and then to build items. It must
        // therefore stay valid and rewindable until both passes are done.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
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
          // Collect the device ids first so all channel lists are loaded in one pass.
          final ArrayMap<String, ArrayList<ChannelInfo>> _collectionChannelInfoList = new ArrayMap<String, ArrayList<ChannelInfo>>();
          // Rows with a NULL deviceId add no entry, so they never take part in the channel lookup.
          while (_cursor.moveToNext()) {
            if (!_cursor.isNull(_cursorIndexOfDeviceId)) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfDeviceId);
              // Rows that share a deviceId get one map entry. Their BindDeviceInfo items will hold
              // the same ArrayList instance, so changing one item's channel list changes the
              // other's as well.
              if (_collectionChannelInfoList.get(_tmpKey) == null) {
                _collectionChannelInfoList.put(_tmpKey, new ArrayList<ChannelInfo>());
              }
            }
          }
          // The first loop leaves the cursor past the last row. Moving to -1 puts it before row 0,
          // so the next moveToNext starts the second pass at the top.
          _cursor.moveToPosition(-1);
          // This call gets one empty list per distinct non-null deviceId, keyed by that id. The
          // second loop reads back whatever this call leaves in those lists.
          __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannelInfoList);
          // The initial capacity equals the row count, because exactly one item is added per row.
          final List<BindDeviceInfo> _result = new ArrayList<BindDeviceInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DeviceInfo _tmpDeviceInfo;
            // A row is mapped to a null deviceInfo only when every column is NULL, including the
            // ones read into primitives below. The row still yields a BindDeviceInfo, with an
            // empty channel list.
            if (_cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfCateId)
                && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfUserId)
                && _cursor.isNull(_cursorIndexOfOrderNum) && _cursor.isNull(_cursorIndexOfLocalUser)
                && _cursor.isNull(_cursorIndexOfDeviceStatus) && _cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)
                && _cursor.isNull(_cursorIndexOfDeviceP2pVersion) && _cursor.isNull(_cursorIndexOfDeviceModel)
                && _cursor.isNull(_cursorIndexOfCanUseCloudStorage) && _cursor.isNull(_cursorIndexOfUseCloudStorage)
                && _cursor.isNull(_cursorIndexOfBindStatus) && _cursor.isNull(_cursorIndexOfPassword)
                && _cursor.isNull(_cursorIndexOfCheckEncrypt) && _cursor.isNull(_cursorIndexOfConnectServerIp)
                && _cursor.isNull(_cursorIndexOfDevType) && _cursor.isNull(_cursorIndexOfChannelNum)
                && _cursor.isNull(_cursorIndexOfSupportSelfCloud) && _cursor.isNull(_cursorIndexOfSelfCloudStatus)
                && _cursor.isNull(_cursorIndexOfMaxSelfBuyChannel) && _cursor.isNull(_cursorIndexOfDeviceAlarmPic)
                && _cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpDeviceInfo = null;
            } else {
              _tmpDeviceInfo = new DeviceInfo();
              final String _tmpDeviceId;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpDeviceId = null;
              } else {
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
              }
              _tmpDeviceInfo.setDeviceId(_tmpDeviceId);
              final long _tmpCateId;
              _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
              _tmpDeviceInfo.setCateId(_tmpCateId);
              final String _tmpDeviceName;
              if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                _tmpDeviceName = null;
              } else {
                _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
              }
              _tmpDeviceInfo.setDeviceName(_tmpDeviceName);
              final String _tmpUserId;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmpUserId = null;
              } else {
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              }
              _tmpDeviceInfo.setUserId(_tmpUserId);
              final String _tmpOrderNum;
              if (_cursor.isNull(_cursorIndexOfOrderNum)) {
                _tmpOrderNum = null;
              } else {
                _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
              }
              _tmpDeviceInfo.setOrderNum(_tmpOrderNum);
              final String _tmpLocalUser;
              if (_cursor.isNull(_cursorIndexOfLocalUser)) {
                _tmpLocalUser = null;
              } else {
                _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
              }
              _tmpDeviceInfo.setLocalUser(_tmpLocalUser);
              final String _tmpDeviceStatus;
              if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
                _tmpDeviceStatus = null;
              } else {
                _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
              }
              _tmpDeviceInfo.setDeviceStatus(_tmpDeviceStatus);
              final String _tmpDeviceFirmwareVersion;
              if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
                _tmpDeviceFirmwareVersion = null;
              } else {
                _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
              }
              _tmpDeviceInfo.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
              final String _tmpDeviceP2pVersion;
              if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
                _tmpDeviceP2pVersion = null;
              } else {
                _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
              }
              _tmpDeviceInfo.setDeviceP2pVersion(_tmpDeviceP2pVersion);
              final String _tmpDeviceModel;
              if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                _tmpDeviceModel = null;
              } else {
                _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
              }
              _tmpDeviceInfo.setDeviceModel(_tmpDeviceModel);
              final String _tmpCanUseCloudStorage;
              if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
                _tmpCanUseCloudStorage = null;
              } else {
                _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
              }
              _tmpDeviceInfo.setCanUseCloudStorage(_tmpCanUseCloudStorage);
              final String _tmpUseCloudStorage;
              if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
                _tmpUseCloudStorage = null;
              } else {
                _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
              }
              _tmpDeviceInfo.setUseCloudStorage(_tmpUseCloudStorage);
              final String _tmpBindStatus;
              if (_cursor.isNull(_cursorIndexOfBindStatus)) {
                _tmpBindStatus = null;
              } else {
                _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
              }
              _tmpDeviceInfo.setBindStatus(_tmpBindStatus);
              final String _tmpPassword;
              if (_cursor.isNull(_cursorIndexOfPassword)) {
                _tmpPassword = null;
              } else {
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
              }
              _tmpDeviceInfo.setPassword(_tmpPassword);
              final int _tmpCheckEncrypt;
              _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
              _tmpDeviceInfo.setCheckEncrypt(_tmpCheckEncrypt);
              final String _tmpConnectServerIp;
              if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
                _tmpConnectServerIp = null;
              } else {
                _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
              }
              _tmpDeviceInfo.setConnectServerIp(_tmpConnectServerIp);
              final int _tmpDevType;
              _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
              _tmpDeviceInfo.setDevType(_tmpDevType);
              final int _tmpChannelNum;
              _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
              _tmpDeviceInfo.setChannelNum(_tmpChannelNum);
              final int _tmpSupportSelfCloud;
              _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
              _tmpDeviceInfo.setSupportSelfCloud(_tmpSupportSelfCloud);
              final int _tmpSelfCloudStatus;
              _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
              _tmpDeviceInfo.setSelfCloudStatus(_tmpSelfCloudStatus);
              final int _tmpMaxSelfBuyChannel;
              _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
              _tmpDeviceInfo.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
              final String _tmpDeviceAlarmPic;
              if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
                _tmpDeviceAlarmPic = null;
              } else {
                _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
              }
              _tmpDeviceInfo.setDeviceAlarmPic(_tmpDeviceAlarmPic);
              final String _tmpLocalDeviceAlarmPic;
              if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
                _tmpLocalDeviceAlarmPic = null;
              } else {
                _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
              }
              _tmpDeviceInfo.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
            }
            // The key lookup in the map is an exact, case-sensitive equals. This is unlike the
            // LIKE used in the SQL.
            ArrayList<ChannelInfo> _tmpChannelInfoList;
            if (!_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpChannelInfoList = _collectionChannelInfoList.get(_cursor.getString(_cursorIndexOfDeviceId));
            } else {
              _tmpChannelInfoList = null;
            }
            // channelInfoList is never null. A null deviceId, or an id with no map entry, gets a
            // fresh empty list of its own that no other item shares.
            if (_tmpChannelInfoList == null) {
              _tmpChannelInfoList = new ArrayList<ChannelInfo>();
            }
            final BindDeviceInfo _item = new BindDeviceInfo();
            // deviceInfo may be null here, following the all-NULL rule above, while
            // channelInfoList is always set.
            _item.deviceInfo = _tmpDeviceInfo;
            _item.channelInfoList = _tmpChannelInfoList;
            _result.add(_item);
          }
          // The transaction is marked successful only after every item is built. An exception
          // anywhere above skips this line, and endTransaction then closes it without success.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      } finally {
        // This runs on every exit, including exceptions, so the transaction opened above is always
        // ended. It runs after the cursor has been closed and the statement released.
        __db.endTransaction();
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Same mapping as queryBindDevice(userId, deviceId), but it filters on deviceId alone. It can
   * therefore return a row that belongs to any user.
   */
  @Override
  public DeviceInfo queryBindDevice2(String deviceId) {
    // The same LIKE rules apply here. Wildcards and case-insensitive matching can let several rows
    // match, and only the first is returned.
    final String _sql = "SELECT * FROM DeviceInfo WHERE deviceId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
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
      final DeviceInfo _result;
      // When several rows match, which one comes first is not fixed, since the query has no ORDER
      // BY.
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
        _result = null;
      }
      // The result is null when no row matched, or when deviceId was null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

}
