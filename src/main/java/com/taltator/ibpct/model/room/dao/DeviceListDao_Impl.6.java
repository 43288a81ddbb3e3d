package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceListDao_Impl implements DeviceListDao {
  // This is the database that every paging source reads. Its DeviceInfo table is also watched, so
  // a write to that table makes any source built here stale.
  private final RoomDatabase __db;

  // Pages the devices whose userId and cateId both match, ordered by deviceStatus from highest to
  // lowest. Each call builds a new source, because a source cannot be reused once it has been
  // invalidated.
  @Override
  public PagingSource<Integer, DeviceInfo> pagingSourceDeviceInfo(String userId, long groupId) {
    // With no % or _ in the bound value, LIKE acts as an equality test that ignores ASCII case. A
    // userId that contains % or _ treats them as wildcards. When NULL is bound, LIKE yields NULL
    // and no row matches. In a descending sort, SQLite places rows with a NULL deviceStatus last.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? AND cateId LIKE ? ORDER BY deviceStatus DESC";
    // The argument count must equal the number of ? placeholders, which is two here. Binding
    // indexes start at 1, not 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null userId is bound as SQL NULL, so this source returns no rows at all.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The long is compared as text. A groupId of 12 matches a cateId of 12 only, because digits
    // and a minus sign are not LIKE wildcards.
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    // The table name tells Room which table to observe. After any change to DeviceInfo, this
    // source is invalidated and the pager asks for a new one. Pages are keyed by row offset, and
    // the LIMIT and OFFSET clauses are added around this statement.
    return new LimitOffsetPagingSource<DeviceInfo>(_statement, __db, "DeviceInfo") {
      // Turns one page of rows into DeviceInfo objects. The cursor covers only the current
      // LIMIT/OFFSET window and starts before its first row.
      @Override
      protected List<DeviceInfo> convertRows(Cursor cursor) {
          // SELECT * does not fix the column order, so each index is looked up by name. A column
          // missing from the table throws on the first page load instead of silently reading the
          // wrong field.
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
          final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(cursor, "cateId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(cursor, "orderNum");
          final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(cursor, "localUser");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(cursor, "deviceStatus");
          final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceFirmwareVersion");
          final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceP2pVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(cursor, "deviceModel");
          final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "canUseCloudStorage");
          final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "useCloudStorage");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(cursor, "bindStatus");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(cursor, "password");
          final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(cursor, "checkEncrypt");
          final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(cursor, "connectServerIp");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(cursor, "devType");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(cursor, "channelNum");
          final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(cursor, "supportSelfCloud");
          final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(cursor, "selfCloudStatus");
          final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(cursor, "maxSelfBuyChannel");
          final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "deviceAlarmPic");
          final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "localDeviceAlarmPic");
          // Pre-sizing to the cursor count means the list never grows past one page.
          final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(cursor.getCount());
          // moveToNext assumes the cursor has not been advanced yet. If it had, the leading rows
          // of the page would be skipped.
          while (cursor.moveToNext()) {
            final DeviceInfo _item;
            _item = new DeviceInfo();
            final String _tmpDeviceId;
            // Text columns keep SQL NULL as a Java null, so the entity can tell a missing value
            // apart from an empty string.
            if (cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
            }
            _item.setDeviceId(_tmpDeviceId);
            // Primitive fields have no null check. A NULL stored in cateId, checkEncrypt, devType,
            // channelNum, supportSelfCloud, selfCloudStatus or maxSelfBuyChannel is read as 0.
            final long _tmpCateId;
            _tmpCateId = cursor.getLong(_cursorIndexOfCateId);
            _item.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = cursor.getString(_cursorIndexOfDeviceName);
            }
            _item.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = cursor.getString(_cursorIndexOfOrderNum);
            }
            _item.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = cursor.getString(_cursorIndexOfLocalUser);
            }
            _item.setLocalUser(_tmpLocalUser);
            // deviceStatus is read as text, even though it is also the sort key. How its values
            // order therefore depends on what is stored in the column.
            final String _tmpDeviceStatus;
            if (cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _item.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _item.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _item.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = cursor.getString(_cursorIndexOfDeviceModel);
            }
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _item.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _item.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = cursor.getString(_cursorIndexOfBindStatus);
            }
            _item.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = cursor.getString(_cursorIndexOfPassword);
            }
            _item.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = cursor.getInt(_cursorIndexOfCheckEncrypt);
            _item.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _item.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = cursor.getInt(_cursorIndexOfDevType);
            _item.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _item.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _item.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _item.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _item.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _item.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
            // Rows are added in cursor order, which keeps the ORDER BY of the query within the
            // page.
            _result.add(_item);
          }
          return _result;
      }
    };
  }

  // Pages all of the user's devices in every category, ordered by deviceStatus from highest to
  // lowest. The null and LIKE rules of the two-argument overload apply to userId here as well.
  @Override
  public PagingSource<Integer, DeviceInfo> pagingSourceDeviceInfo(String userId) {
    // Only userId is filtered, so this query has a single placeholder.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
    // The argument count of 1 must stay in step with the single ? in the SQL above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // This source observes the same DeviceInfo table, so it is invalidated by the same writes as
    // the category-filtered source.
    return new LimitOffsetPagingSource<DeviceInfo>(_statement, __db, "DeviceInfo") {
      @Override
      protected List<DeviceInfo> convertRows(Cursor cursor) {
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
          final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(cursor, "cateId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(cursor, "orderNum");
          final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(cursor, "localUser");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(cursor, "deviceStatus");
          final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceFirmwareVersion");
          final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceP2pVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(cursor, "deviceModel");
          final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "canUseCloudStorage");
          final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "useCloudStorage");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(cursor, "bindStatus");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(cursor, "password");
          final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(cursor, "checkEncrypt");
          final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(cursor, "connectServerIp");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(cursor, "devType");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(cursor, "channelNum");
          final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(cursor, "supportSelfCloud");
          final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(cursor, "selfCloudStatus");
          final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(cursor, "maxSelfBuyChannel");
          final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "deviceAlarmPic");
          final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "localDeviceAlarmPic");
          final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(cursor.getCount());
          while (cursor.moveToNext()) {
            final DeviceInfo _item;
            _item = new DeviceInfo();
            final String _tmpDeviceId;
            if (cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
            }
            _item.setDeviceId(_tmpDeviceId);
            // As in the other overload, a NULL in any primitive column reaches the entity as 0.
            final long _tmpCateId;
            _tmpCateId = cursor.getLong(_cursorIndexOfCateId);
            _item.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = cursor.getString(_cursorIndexOfDeviceName);
            }
            _item.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = cursor.getString(_cursorIndexOfOrderNum);
            }
            _item.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = cursor.getString(_cursorIndexOfLocalUser);
            }
            _item.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _item.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _item.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _item.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = cursor.getString(_cursorIndexOfDeviceModel);
            }
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _item.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _item.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = cursor.getString(_cursorIndexOfBindStatus);
            }
            _item.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = cursor.getString(_cursorIndexOfPassword);
            }
            _item.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = cursor.getInt(_cursorIndexOfCheckEncrypt);
            _item.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _item.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = cursor.getInt(_cursorIndexOfDevType);
            _item.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _item.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _item.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _item.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _item.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _item.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
            _result.add(_item);
          }
          return _result;
      }
    };
  }

}
