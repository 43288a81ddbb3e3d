/*
 * Keeps the split-screen players of one page. It holds a map from each player's hashCode to its
 * PlayerIml, and a slot-ordered list of those hashes where 0 marks an empty window. A caller first
 * builds a new layout with setResource(devices, windowSize), which keeps playing or loading
 * players, releases the others and fills free slots. The caller then installs it with
 * setResource(resource, windowSize, notify), which swaps the contents under lock and can save the
 * layout per playType to the database in a posted task. windowPosition selects the current player,
 * and each change broadcasts page and current-player status over LocalBroadcastManager;
 * loadLastPlayList rebuilds a layout from saved rows.
 */
package com.fenlenia.lsplat.player;

import static com.fenlenia.lsplat.player.IPlayCtrl.*;

import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.lsplat.work.db.DBHelper;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HsPlayerManager {
    /**
     * Holder whose player map and hash list back the two fields below; setResource(PlayListItem,
     * ...) refills these collections in place through the same getters instead of replacing the
     * holder.
     */
    private final PlayListItem playListItemResource;
    /**
     * Players keyed by their own hashCode(); both setResource(devices, ...) and loadLastPlayList
     * insert entries that way.
     */
    private final Map<Integer, PlayerIml> playerMap;
    /**
     * Slot order of the page: the index is the window slot, and the value is a key of playerMap or
     * 0 for an empty window.
     */
    private final List<Integer> playerHashList;
    /**
     * Copy of the slot list taken just before the last install, so callers can compare the old and
     * new layouts.
     */
    private final List<Integer> lastPlayerHashList;

    /**
     * Hash of the player in the selected slot, 0 when there is none; set through
     * setWindowPosition, which also broadcasts, except in loadLastPlayList, which assigns it
     * directly.
     */
    private int currentPlayerHash;
    private int playType;
    /**
     * Selected slot; it may hold a value outside the list, in which case the current hash becomes
     * 0.
     */
    private int windowPosition;
    private int mark;
    private boolean isShouldFillScreen;
    /**
     * Guards swapping the slot list and map against the persistence task and position lookups.
     */
    private Object lock;
    /**
     * Stream handed to every PlayerIml this manager creates; starts at 1.
     */
    private int defaultStream;
    private long startTime;
    private long endTime;
    private long playTime;

    /**
     * Starts empty with slot 0 selected; mark tags every broadcast and is passed to each created
     * player.
     */
    public HsPlayerManager(int playType, int mark, boolean isShouldFillScreen) {
        playListItemResource = new PlayListItem();
        playerMap = playListItemResource.getPlayerMap();
        playerHashList = playListItemResource.getPlayerHashList();
        lastPlayerHashList = new ArrayList<>();
        currentPlayerHash = 0;
        windowPosition = 0;
        lock = new Object();
        defaultStream = 1;
        startTime = 0;
        endTime = 0;
        playTime = 0;
        this.playType = playType;
        this.mark = mark;
        this.isShouldFillScreen = isShouldFillScreen;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setDefaultStream(int defaultStream) {
        this.defaultStream = defaultStream;
    }

    public int getPlayType() {
        return playType;
    }

    PlayAttr getPlayAttr(int playHash) {
        PlayerIml playerIml = playerMap.get(playHash);
        return playerIml != null ? playerIml.getPlayAttr() : null;
    }

    /**
     * Changes only existing players, not defaultStream, so players created later still start on
     * defaultStream.
     */
    public void setStream(int newStream) {
        for (Map.Entry<Integer, PlayerIml> entry : playerMap.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().setPlayStream(newStream);
            }
        }
    }

    /**
     * Resets both the local copies and StatusDataManager's copies to 0.
     */
    public void clearPlaybackTime() {
        playTime = 0;
        startTime = 0;
        endTime = 0;
        StatusDataManager.getInstance().setPlayTime(0);
        StatusDataManager.getInstance().setStartTime(0);
        StatusDataManager.getInstance().setEndTime(0);
    }

    /**
     * Takes the times from the first playing player met in the map's iteration order, which for a
     * HashMap is not slot order; if none is playing, all values stay as they were.
     */
    public void savePlaybackTime() {
        for (Map.Entry<Integer, PlayerIml> entry : playerMap.entrySet()) {
            if (entry.getValue() != null) {
                if (entry.getValue().isPlaying()) {
                    playTime = entry.getValue().getPlaybackProcessTime();
                    startTime = entry.getValue().getDevice().hsPlaybackStartTime();
                    endTime = entry.getValue().getDevice().hsPlaybackEndTime();
                    StatusDataManager.getInstance().setPlayTime(playTime);
                    StatusDataManager.getInstance().setStartTime(startTime);
                    StatusDataManager.getInstance().setEndTime(endTime);
                    return;
                }
            }
        }
    }

    /**
     * An out-of-range position or empty slot gives hash 0, so the lookup then finds no attributes
     * unless a player is keyed by 0.
     */
    PlayAttr getPlayAttrByAbsolutePosition(int absolutePosition) {
        return getPlayAttr(getPlayerHashByPosition(absolutePosition));
    }

    public int getMark() {
        return mark;
    }

    /**
     * Walks slots in order, so devices come back in window order; empty slots and idle players are
     * skipped.
     */
    public List<HSDevice> getPlayingDevice() {
        List<HSDevice> playingDevice = new ArrayList<>();
        for (Integer playerHash : playerHashList) {
            PlayerIml playerIml = playerMap.get(playerHash);
            if (playerIml != null) {
                if (playerIml.isPlayingOrLoading()) {
                    playingDevice.add(playerIml.getDevice());
                }
            }
        }
        return playingDevice;
    }

    // 返回当前屏幕位置
    private int getCurrentWindowPosition(int windowPosition, int windowSize) {
        // Folds a position into the page; e.g. position 5 with windowSize 4 gives slot 1. A
        // windowSize of 0 throws ArithmeticException.
        return windowPosition % windowSize;
    }

    // 设置资源
    void setResource(PlayListItem resource, int windowSize, boolean notify) {
        // A null resource is ignored, leaving the current layout and lastPlayerHashList unchanged.
        if (resource != null) {
            synchronized (lock) {
                // The snapshot must be taken before the clear below, since playerHashList is the
                // list being cleared.
                lastPlayerHashList.clear();
                lastPlayerHashList.addAll(playerHashList);
                playListItemResource.getPlayerHashList().clear();
                playListItemResource.getPlayerMap().clear();
                playListItemResource.getPlayerMap().putAll(resource.getPlayerMap());
                playListItemResource.getPlayerHashList().addAll(resource.getPlayerHashList());
                // Re-selecting the folded position picks the current player from the new slots and
                // broadcasts its status.
                setWindowPosition(getCurrentWindowPosition(windowPosition, windowSize));
            }
            KLog.d("manager debug playCurrentPage playHash list = " + playerHashList);
            // Saving happens outside the lock; the posted task takes the lock itself.
            if (notify) {
                savePlayList();
            }
        }

    }

    /**
     * Builds, without installing, the next layout for the given devices, for use with
     * setResource(PlayListItem, ...). Current players that are neither playing nor loading are
     * released here, and status is re-reported; null devices returns null.
     */
    PlayListItem setResource(List<? extends HSDevice> devices, int windowSize) {
        // 设置给播放参数
        if (devices == null) {
            return null;
        }
        Map<Integer, PlayerIml> playerMapCache = new HashMap<>();
        Map<Integer, Integer> playClientHashList = new HashMap<>();
        List<Integer> playerHashList = new ArrayList<>();

        // P.S. 已分屏播放的 HSDevice 可能会与新展示的 HSDevice 重合
        KLog.d("debug play setResource playerHashList = %s", this.playerHashList);
        // 1. 把正在播放或者正在loading的播放器放到新管理中
        int playingSize = 0;
        // Step 1 example: slots [A, B, 0, 0], windowSize 4, A playing and B idle: A keeps slot 0 %
        // 4 = 0 and B is released.
        for (Integer hash : this.playerHashList) {
            PlayerIml playerIml = playerMap.get(hash);
            if (playerIml != null) {
                KLog.d("debug play setResource playerIml isPlayingOrLoading = %s", playerIml.isPlayingOrLoading());
                if (playerIml.isPlayingOrLoading()) {
                    playingSize++;
                    int position = queryPositionByHash(playerIml.hashCode());
                    playClientHashList.put(position % windowSize, playerIml.hashCode());
                    playerMapCache.put(playerIml.hashCode(), playerIml);
                    // Players whose old slot lies past the first windowSize slots get
                    // setDontStopPlayer(true); the others get false.
                    playerIml.setDontStopPlayer(position >= windowSize);
                } else {
                    KLog.d("debug play setResource playerIml release = %d", playerIml.hashCode());
                    playerIml.release();
                }
            }
        }
        KLog.d("debug play setResource playingSize = %d", playingSize);
        KLog.d("debug play setResource playClientHashList = %s", playClientHashList);
        KLog.d("debug play setResource playerMapCache = %s", playerMapCache);
        // 2. 需要播放的设备
        int windowLen = Math.max(16, devices.size() + playingSize);
        // 2.1 找到空位加入播放器管理中
        boolean changeCurrent = false;

        int position = 0;
        for (HSDevice device : devices) {
            // The first device goes into the selected slot if it is free; later devices, or the
            // first one when that slot is taken, go into the lowest free slot at or after
            // position. Continuing the example with windowPosition 5 and devices d1, d2: d1 takes
            // slot 1, d2 scans slots 0 and 1, takes slot 2, and leaves position at 3.
            if (!changeCurrent && !playClientHashList.containsKey(getCurrentWindowPosition(windowPosition, windowSize))) {
                PlayerIml currentPlayerIml = new PlayerIml(mark, isShouldFillScreen, defaultStream);
                currentPlayerIml.setDataSource(device, playType);
                int hash = currentPlayerIml.hashCode();
                playerMapCache.put(hash, currentPlayerIml);
                playClientHashList.put(getCurrentWindowPosition(windowPosition, windowSize), hash);
                changeCurrent = true;
            } else {
                for (int i = position; i < windowLen; i++) {
                    if (!playClientHashList.containsKey(i)) {
                        PlayerIml playerIml = new PlayerIml(mark, isShouldFillScreen, defaultStream);
                        playerIml.setDataSource(device, playType);
                        int hash = playerIml.hashCode();
                        playerMapCache.put(hash, playerIml);
                        playClientHashList.put(i, hash);
                        position = i + 1;
                        break;
                    }
                }
            }
        }
        // Pads to at least windowSize entries and fills gaps with 0; the example gives [A, d1, d2,
        // 0].
        int numberOfWindows = Math.max(windowSize, playClientHashList.size());
        for (int i = 0; i < numberOfWindows; i++) {
            if (playClientHashList.containsKey(i)) {
                playerHashList.add(playClientHashList.get(i));
            } else {
                playerHashList.add(0);
            }
        }
        PlayListItem resource = new PlayListItem();
        resource.getPlayerMap().putAll(playerMapCache);
        resource.getPlayerHashList().addAll(playerHashList);
        // Runs against the current, not yet replaced slot list, so the status reported here
        // reflects the old layout.
        setWindowPosition(getCurrentWindowPosition(windowPosition, windowSize));
        return resource;
    }

    /**
     * Replaces all saved rows for this playType with one row per player whose device is a
     * DeviceIml, storing its slot index; players with other device types are not saved.
     */
    private void savePlayList() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DBAction.getInstance().deleteAllPlayList(playType);
                    for (Map.Entry<Integer, PlayerIml> entry : playerMap.entrySet()) {
                        if (entry.getValue() != null) {
                            HSDevice device = entry.getValue().getDevice();
                            if (device != null) {
                                if (device instanceof DeviceIml) {
                                    // queryPositionByHash returns 0 for a hash missing from the
                                    // list, the same as for slot 0.
                                    DBAction.getInstance().insertPlayList(((DeviceIml) device).getDeviceItem(), playType, queryPositionByHash(entry.getKey()));
                                }
                            }
                        }
                    }
                }
            }
        }, 1);
    }

    public List<Integer> getLastPlayerHashList() {
        return lastPlayerHashList;
    }

    public List<Integer> getPlayerHashList() {
        return playerHashList;
    }

    /**
     * Broadcasts only the page-level flag, true if any player is playing or loading, tagged with
     * mark.
     */
    void checkPlayingOrLoading() {
        boolean hasPlayingOrLoading = false;
        for (Map.Entry<Integer, PlayerIml> entry: playerMap.entrySet()) {
            if (entry.getValue() != null) {
                if (entry.getValue().isPlayingOrLoading()) {
                    hasPlayingOrLoading = true;
                    break;
                }
            }
        }
        Intent intent = new Intent(PLAY_STATUS_RECEIVER_ACTION);
        intent.putExtra(PLAY_STATUS_RECEIVER_MARK, mark);
        intent.putExtra(PLAY_STATUS_PAGE_PLAYING_STATUS, hasPlayingOrLoading);
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Only the current player's changes trigger a broadcast from here.
     */
    public void touchPlayStatus(int playHash) {
        if (playHash == currentPlayerHash) {
            // 需要发送一个广播
            reportPlayStatus();
        }
    }

    /**
     * Always sends the page broadcast. With no current player it also carries default
     * current-player extras; otherwise the player is asked to report itself.
     */
    private void reportPlayStatus() {
        PlayerIml playerIml = getMediaPlayerByHashCode(currentPlayerHash);
        boolean hasPlayingOrLoading = false;
        for (Map.Entry<Integer, PlayerIml> entry: playerMap.entrySet()) {
            if (entry.getValue() != null) {
                if (entry.getValue().isPlayingOrLoading()) {
                    hasPlayingOrLoading = true;
                    break;
                }
            }
        }
        Intent intent = new Intent(PLAY_STATUS_RECEIVER_ACTION);
        intent.putExtra(PLAY_STATUS_RECEIVER_MARK, mark);
        intent.putExtra(PLAY_STATUS_PAGE_PLAYING_STATUS, hasPlayingOrLoading);
        if (playerIml == null || currentPlayerHash == 0) {
            // 没有当前播放器时上报默认状态
            intent.putExtra(PLAY_STATUS_CURRENT_STATUS, 0);
            intent.putExtra(PLAY_STATUS_CURRENT_STREAM, 1);
            intent.putExtra(PLAY_STATUS_REPORT_HASH, 0);
            intent.putExtra(RECORD_TIME, 0);
            intent.putExtra(PLAYBACK_RECORD_TYPE, PLAYBACK_RECORD_ALL);
            intent.putExtra(PLAY_DEVICE_MARK, "");
            intent.putExtra(PLAY_DEVICE_TYPE, 0);

        } else {
            playerIml.notifyReport(510);
        }

        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Broadcast with each current-player field at its default, plus the present wall-clock time as
     * playback time.
     */
    private void notifyReport() {
        Intent intent = new Intent(PLAY_STATUS_RECEIVER_ACTION);
        intent.putExtra(PLAY_STATUS_RECEIVER_MARK, mark);
        intent.putExtra(PLAY_STATUS_REPORT_HASH, 0);
        intent.putExtra(PLAY_STATUS_CURRENT_STATUS, 0);
        intent.putExtra(PLAY_STATUS_CURRENT_STREAM, 1);
        intent.putExtra(PLAY_STATUS_SUPPORT_STREAM, "");
        intent.putExtra(PLAY_STATUS_PLAYBACK_FILES, 0);
        intent.putExtra(PLAY_STATUS_PLAYBACK_TIME, System.currentTimeMillis());
        intent.putExtra(RECORD_TIME, 0);
        intent.putExtra(PLAYBACK_RECORD_TYPE, PLAYBACK_RECORD_ALL);

        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    // 获取总屏幕长度
    int getWindowLength() {
        return playerHashList.size();
    }

    PlayerIml getMediaPlayerByHashCode(int hashCode) {
        return playerMap.get(hashCode);
    }

    /**
     * Returns 0 for an empty list or for a negative or past-end position; the range is checked
     * again inside the lock because the list can change in between.
     */
    public int getPlayerHashByPosition(int position) {
        if (playerHashList.size() == 0) {
            return 0;
        }
        synchronized (lock) {
            if (position < 0 || position >= playerHashList.size()) {
                return 0;
            }
            try {
                return playerHashList.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public int getCurrentPlayerHash() {
        return currentPlayerHash;
    }

    private void setCurrentPlayerHash(int currentPlayerHash) {
        this.currentPlayerHash = currentPlayerHash;
        reportPlayStatus();
    }

    /**
     * Returns the index of the first slot holding playerHash, or 0 when the hash is not found or
     * iteration throws.
     */
    private int queryPositionByHash(int playerHash) {
        try {
            for (int hash : playerHashList) {
                if (hash == playerHash) {
                    return playerHashList.indexOf(hash);
                }
            }
        } catch (Exception ignored) {
        }

        return 0;
    }

    /**
     * Each call broadcasts status through setCurrentPlayerHash, even when the position is
     * unchanged.
     */
    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
        if (this.windowPosition < 0 || this.windowPosition >= playerHashList.size()) {
            setCurrentPlayerHash(0);
        } else {
            setCurrentPlayerHash(playerHashList.get(this.windowPosition));
        }
    }

    public int getWindowPosition() {
        return windowPosition;
    }

    /**
     * Releases all players and empties the map and slot list; lastPlayerHashList is kept.
     * Exceptions are printed, not rethrown.
     */
    public void clear() {
        try {
            synchronized (lock) {
                for (Map.Entry<Integer, PlayerIml> entry : playerMap.entrySet()) {
                    if (entry.getValue() != null) {
                        entry.getValue().release();
                    }
                }
                playerMap.clear();
                playerHashList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    PlayListItem loadLastPlayList() {
        return loadLastPlayList(playType);
    }

    /**
     * Rebuilds a layout from the saved rows for playType, dropping rows whose device mark is no
     * longer in the data cache. Devices and data sources are created with the manager's own
     * playType; the parameter only selects rows. Returns null if the query yields null or no row
     * resolves.
     */
    PlayListItem loadLastPlayList(int playType) {
        List<PlayItem> playItems = DBAction.getInstance().queryPlayList(playType, new DBHelper.QueryListener<PlayItem>() {
            @Override
            public void error() {

            }

            @Override
            public List<PlayItem> queryOk(Cursor cursor) {
                List<PlayItem> playItems = new ArrayList<>();
                // A null or empty cursor gives an empty list, which later makes the method return
                // null.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        PlayItem playItem = new PlayItem();
                        playItem.deviceMask = cursor.getString(cursor.getColumnIndex("device_mask"));
                        playItem.capability = cursor.getString(cursor.getColumnIndex("capability"));
                        playItem.position = cursor.getInt(cursor.getColumnIndex("position"));
                        playItems.add(playItem);
                    }

                }
                return playItems;
            }
        });
        if (playItems != null) {
            Map<Integer, PlayerIml> playerMap = new HashMap<>();
            List<Integer> playerHashList = new ArrayList<>();
            int max = 0;
            for (PlayItem playItem : playItems) {
                DeviceItem deviceItem = AppWorkCore.getInstance().getDataCache().queryDeviceByMark(playItem.deviceMask);
                if (deviceItem != null) {
                    PlayerIml playerIml = new PlayerIml(mark, isShouldFillScreen, defaultStream);
                    deviceItem.settingAttr(7, playItem.capability);
                    playerIml.setDataSource(new DeviceIml(deviceItem, this.playType), this.playType);
                    playerMap.put(playItem.position, playerIml);
                    max = Math.max(max, playItem.position);
                }
            }
            if (playerMap.size() > 0) {
                // The map is first keyed by saved position, and each entry is re-keyed by player
                // hash as slots are walked; e.g. rows at positions 0 and 2 give slots [h0, 0, h2].
                for (int i = 0; i <= max; i++) {
                    if (playerMap.containsKey(i)) {
                        PlayerIml playerIml = playerMap.get(i);
                        if (playerIml != null) {
                            int playerHash = playerIml.hashCode();
                            playerHashList.add(playerHash);
                            playerMap.remove(i);
                            playerMap.put(playerHash, playerIml);
                        } else {
                            playerHashList.add(0);
                        }
                    } else {
                        playerHashList.add(0);
                    }
                }
                PlayListItem playListItem = new PlayListItem();
                playListItem.getPlayerMap().putAll(playerMap);
                playListItem.getPlayerHashList().addAll(playerHashList);
                // Sets the current hash directly, without broadcasting and without installing the
                // result; a windowPosition outside the new range gives 0.
                if (windowPosition < 0 || windowPosition >= playListItem.getPlayerHashList().size()) {
                    currentPlayerHash = 0;
                } else {
                    currentPlayerHash = playListItem.getPlayerHashList().get(windowPosition);
                }
                return playListItem;
            }
        }
        return null;
    }

    /**
     * One saved row: device mark, capability text and slot position.
     */
    class PlayItem {
        String deviceMask;
        String capability;
        int position;
    }
}
