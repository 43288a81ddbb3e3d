package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs DeviceListDao with paged reads of DeviceInfo. Each row is paired with its list of
 * ChannelInfo by deviceId.
 */
public final class DeviceListDao_Impl implements DeviceListDao {
  /**
   * Database the queries run on. The paging sources also use it to track table changes.
   */
  private final RoomDatabase __db;

  /**
   * Devices for one user, ordered by deviceStatus descending, with one BindDeviceInfo per
   * DeviceInfo row.
   */
  @Override
  public PagingSource<Integer, BindDeviceInfo> pagingSource(final String userId) {
    // A null userId is bound as NULL, and LIKE NULL is never true, so the result is empty. LIKE
    // also folds ASCII case, and a '%' or '_' inside userId acts as a wildcard. Rows with equal
    // deviceStatus have no fixed order, so their relative place can differ between page loads.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
    // The count of 1 must equal the number of '?' placeholders. The statement comes from a shared
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind indexes start at 1, not 0.
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The source watches both tables, so a change to ChannelInfo as well as to DeviceInfo
    // invalidates it and the pager reloads. Dropping "ChannelInfo" would leave stale channel lists
    // in loaded pages. The keys are row offsets, and each page runs the statement under LIMIT and
    // OFFSET, so convertRows only ever sees one page of rows.
    return new LimitOffsetPagingSource<BindDeviceInfo>(_statement, __db, "ChannelInfo","DeviceInfo") {
      @Override
      protected List<BindDeviceInfo> convertRows(Cursor cursor) {
        // Each index lookup throws IllegalArgumentException if the column is missing from the
        // result. Column names are plain strings here, so a renamed or dropped DeviceInfo column
        // fails every page load at run time, not at compile time.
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
        // Collect the device ids first so all their channels are loaded in one batch.
        final ArrayMap<String, ArrayList<ChannelInfo>> _collectionChannelInfoList = new ArrayMap<String, ArrayList<ChannelInfo>>();
        // One pass over the page gathers each distinct non-null deviceId once. A duplicate id
        // reuses its existing list, so its channels are fetched only once.
        while (cursor.moveToNext()) {
          if (!cursor.isNull(_cursorIndexOfDeviceId)) {
            final String _tmpKey = cursor.getString(_cursorIndexOfDeviceId);
            ArrayList<ChannelInfo> _tmpChannelInfoListCollection = _collectionChannelInfoList.get(_tmpKey);
            if (_tmpChannelInfoListCollection == null) {
              _tmpChannelInfoListCollection = new ArrayList<ChannelInfo>();
              _collectionChannelInfoList.put(_tmpKey, _tmpChannelInfoListCollection);
            }
          }
        }
        // Rewinds to before the first row. The first pass left the cursor after the last row, so
        // without this the second loop would build nothing and the page would come back empty.
        cursor.moveToPosition(-1);
        // Fills each list in the map in place with the channels of that device id. It has to run
        // after every id on the page is gathered and before any item is built, since items take
        // these lists by reference. A device with no channels keeps its empty list.
        __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannelInfoList);
        // Sized to the page's row count, since each row yields exactly one item, including rows
        // with no device.
        final List<BindDeviceInfo> _result = new ArrayList<BindDeviceInfo>(cursor.getCount());
        while (cursor.moveToNext()) {
          final DeviceInfo _tmpDeviceInfo;
          final boolean _tmp;
          // A row whose device columns are all null carries no device.
          _tmp = cursor.isNull(_cursorIndexOfDeviceId) && cursor.isNull(_cursorIndexOfCateId) && cursor.isNull(_cursorIndexOfDeviceName) && cursor.isNull(_cursorIndexOfUserId) && cursor.isNull(_cursorIndexOfOrderNum) && cursor.isNull(_cursorIndexOfLocalUser) && cursor.isNull(_cursorIndexOfDeviceStatus) && cursor.isNull(_cursorIndexOfDeviceFirmwareVersion) && cursor.isNull(_cursorIndexOfDeviceP2pVersion) && cursor.isNull(_cursorIndexOfDeviceModel) && cursor.isNull(_cursorIndexOfCanUseCloudStorage) && cursor.isNull(_cursorIndexOfUseCloudStorage) && cursor.isNull(_cursorIndexOfBindStatus) && cursor.isNull(_cursorIndexOfPassword) && cursor.isNull(_cursorIndexOfCheckEncrypt) && cursor.isNull(_cursorIndexOfConnectServerIp) && cursor.isNull(_cursorIndexOfDevType) && cursor.isNull(_cursorIndexOfChannelNum) && cursor.isNull(_cursorIndexOfSupportSelfCloud) && cursor.isNull(_cursorIndexOfSelfCloudStatus) && cursor.isNull(_cursorIndexOfMaxSelfBuyChannel) && cursor.isNull(_cursorIndexOfDeviceAlarmPic) && cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic);
          if (_tmp) {
            _tmpDeviceInfo = null;
          } else {
            _tmpDeviceInfo = new DeviceInfo();
            final String _tmpDeviceId;
            if (cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
            }
            _tmpDeviceInfo.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            // getLong gives 0 for a NULL cateId, so a missing category cannot be told apart from
            // category 0.
            _tmpCateId = cursor.getLong(_cursorIndexOfCateId);
            _tmpDeviceInfo.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = cursor.getString(_cursorIndexOfDeviceName);
            }
            _tmpDeviceInfo.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            _tmpDeviceInfo.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = cursor.getString(_cursorIndexOfOrderNum);
            }
            _tmpDeviceInfo.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = cursor.getString(_cursorIndexOfLocalUser);
            }
            _tmpDeviceInfo.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _tmpDeviceInfo.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _tmpDeviceInfo.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _tmpDeviceInfo.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = cursor.getString(_cursorIndexOfDeviceModel);
            }
            _tmpDeviceInfo.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _tmpDeviceInfo.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _tmpDeviceInfo.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = cursor.getString(_cursorIndexOfBindStatus);
            }
            _tmpDeviceInfo.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = cursor.getString(_cursorIndexOfPassword);
            }
            _tmpDeviceInfo.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            // The int columns here and below are read without a null check, so a NULL reads as 0.
            _tmpCheckEncrypt = cursor.getInt(_cursorIndexOfCheckEncrypt);
            _tmpDeviceInfo.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _tmpDeviceInfo.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = cursor.getInt(_cursorIndexOfDevType);
            _tmpDeviceInfo.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = cursor.getInt(_cursorIndexOfChannelNum);
            _tmpDeviceInfo.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _tmpDeviceInfo.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _tmpDeviceInfo.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _tmpDeviceInfo.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _tmpDeviceInfo.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _tmpDeviceInfo.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
          }
          final ArrayList<ChannelInfo> _tmpChannelInfoListCollection_1;
          // A row with a NULL deviceId was never put in the map, so it skips the lookup and ends
          // with an empty list.
          if (!cursor.isNull(_cursorIndexOfDeviceId)) {
            final String _tmpKey_1;
            _tmpKey_1 = cursor.getString(_cursorIndexOfDeviceId);
            _tmpChannelInfoListCollection_1 = _collectionChannelInfoList.get(_tmpKey_1);
          } else {
            _tmpChannelInfoListCollection_1 = null;
          }
          final ArrayList<ChannelInfo> _tmpChannelInfoListCollection_2;
          // channelInfoList is never null, because a miss falls back to a fresh empty list. Rows
          // that share a deviceId share the same list instance.
          if (_tmpChannelInfoListCollection_1 != null) {
            _tmpChannelInfoListCollection_2 = _tmpChannelInfoListCollection_1;
          } else {
            _tmpChannelInfoListCollection_2 = new ArrayList<ChannelInfo>();
          }
          final BindDeviceInfo _item;
          _item = new BindDeviceInfo();
          // deviceInfo is null only for a row whose columns are all NULL, and callers must allow
          // for that.
          _item.deviceInfo = _tmpDeviceInfo;
          _item.channelInfoList = _tmpChannelInfoListCollection_2;
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public PagingSource<Integer, BindDeviceInfo> pagingSource(final String userId, final long groupId) {
    // cateId LIKE ? compares text: SQLite turns both the stored cateId and the bound long into
    // text before matching. So groupId 12 matches a cateId of 12 but not 120 or 3. With no '%' or
    // '_' in a number, this acts as an equality test on the decimal form.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? AND cateId LIKE ? ORDER BY deviceStatus DESC";
    // Two placeholders, userId first and then groupId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // groupId is bound as an integer, but the match against cateId still happens on text, as
    // described above the query.
    _statement.bindLong(_argIndex, groupId);
    // Invalidation covers both tables, as in the user-only source.
    return new LimitOffsetPagingSource<BindDeviceInfo>(_statement, __db, "ChannelInfo","DeviceInfo") {
      @Override
      protected List<BindDeviceInfo> convertRows(Cursor cursor) {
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
        // Collect the device ids first so all their channels are loaded in one batch.
        final ArrayMap<String, ArrayList<ChannelInfo>> _collectionChannelInfoList = new ArrayMap<String, ArrayList<ChannelInfo>>();
        while (cursor.moveToNext()) {
          if (!cursor.isNull(_cursorIndexOfDeviceId)) {
            final String _tmpKey = cursor.getString(_cursorIndexOfDeviceId);
            ArrayList<ChannelInfo> _tmpChannelInfoListCollection = _collectionChannelInfoList.get(_tmpKey);
            if (_tmpChannelInfoListCollection == null) {
              _tmpChannelInfoListCollection = new ArrayList<ChannelInfo>();
              _collectionChannelInfoList.put(_tmpKey, _tmpChannelInfoListCollection);
            }
          }
        }
        // Rewinds before the build pass; without it that pass sees no rows.
        cursor.moveToPosition(-1);
        // Must complete before items are built, because each item takes its list from this map by
        // reference.
        __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannelInfoList);
        final List<BindDeviceInfo> _result = new ArrayList<BindDeviceInfo>(cursor.getCount());
        while (cursor.moveToNext()) {
          final DeviceInfo _tmpDeviceInfo;
          final boolean _tmp;
          // A row whose device columns are all null carries no device.
          _tmp = cursor.isNull(_cursorIndexOfDeviceId) && cursor.isNull(_cursorIndexOfCateId) && cursor.isNull(_cursorIndexOfDeviceName) && cursor.isNull(_cursorIndexOfUserId) && cursor.isNull(_cursorIndexOfOrderNum) && cursor.isNull(_cursorIndexOfLocalUser) && cursor.isNull(_cursorIndexOfDeviceStatus) && cursor.isNull(_cursorIndexOfDeviceFirmwareVersion) && cursor.isNull(_cursorIndexOfDeviceP2pVersion) && cursor.isNull(_cursorIndexOfDeviceModel) && cursor.isNull(_cursorIndexOfCanUseCloudStorage) && cursor.isNull(_cursorIndexOfUseCloudStorage) && cursor.isNull(_cursorIndexOfBindStatus) && cursor.isNull(_cursorIndexOfPassword) && cursor.isNull(_cursorIndexOfCheckEncrypt) && cursor.isNull(_cursorIndexOfConnectServerIp) && cursor.isNull(_cursorIndexOfDevType) && cursor.isNull(_cursorIndexOfChannelNum) && cursor.isNull(_cursorIndexOfSupportSelfCloud) && cursor.isNull(_cursorIndexOfSelfCloudStatus) && cursor.isNull(_cursorIndexOfMaxSelfBuyChannel) && cursor.isNull(_cursorIndexOfDeviceAlarmPic) && cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic);
          if (_tmp) {
            _tmpDeviceInfo = null;
          } else {
            _tmpDeviceInfo = new DeviceInfo();
            final String _tmpDeviceId;
            if (cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
            }
            _tmpDeviceInfo.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            // A NULL cateId reads as 0, like the int columns below.
            _tmpCateId = cursor.getLong(_cursorIndexOfCateId);
            _tmpDeviceInfo.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = cursor.getString(_cursorIndexOfDeviceName);
            }
            _tmpDeviceInfo.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            _tmpDeviceInfo.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = cursor.getString(_cursorIndexOfOrderNum);
            }
            _tmpDeviceInfo.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = cursor.getString(_cursorIndexOfLocalUser);
            }
            _tmpDeviceInfo.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _tmpDeviceInfo.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _tmpDeviceInfo.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _tmpDeviceInfo.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = cursor.getString(_cursorIndexOfDeviceModel);
            }
            _tmpDeviceInfo.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _tmpDeviceInfo.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _tmpDeviceInfo.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = cursor.getString(_cursorIndexOfBindStatus);
            }
            _tmpDeviceInfo.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = cursor.getString(_cursorIndexOfPassword);
            }
            _tmpDeviceInfo.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = cursor.getInt(_cursorIndexOfCheckEncrypt);
            _tmpDeviceInfo.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _tmpDeviceInfo.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = cursor.getInt(_cursorIndexOfDevType);
            _tmpDeviceInfo.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = cursor.getInt(_cursorIndexOfChannelNum);
            _tmpDeviceInfo.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _tmpDeviceInfo.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _tmpDeviceInfo.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _tmpDeviceInfo.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _tmpDeviceInfo.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _tmpDeviceInfo.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
          }
          final ArrayList<ChannelInfo> _tmpChannelInfoListCollection_1;
          // Rows with a NULL deviceId skip the lookup and get an empty list.
          if (!cursor.isNull(_cursorIndexOfDeviceId)) {
            final String _tmpKey_1;
            _tmpKey_1 = cursor.getString(_cursorIndexOfDeviceId);
            _tmpChannelInfoListCollection_1 = _collectionChannelInfoList.get(_tmpKey_1);
          } else {
            _tmpChannelInfoListCollection_1 = null;
          }
          final ArrayList<ChannelInfo> _tmpChannelInfoListCollection_2;
          // The fallback keeps channelInfoList non-null, and equal deviceIds share one list.
          if (_tmpChannelInfoListCollection_1 != null) {
            _tmpChannelInfoListCollection_2 = _tmpChannelInfoListCollection_1;
          } else {
            _tmpChannelInfoListCollection_2 = new ArrayList<ChannelInfo>();
          }
          final BindDeviceInfo _item;
          _item = new BindDeviceInfo();
          _item.deviceInfo = _tmpDeviceInfo;
          _item.channelInfoList = _tmpChannelInfoListCollection_2;
          _result.add(_item);
        }
        return _result;
      }
    };
  }

}
