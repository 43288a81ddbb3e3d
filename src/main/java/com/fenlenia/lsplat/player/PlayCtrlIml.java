/*
 * Connects one player controller to the player side through in-process local broadcasts. Commands
 * go out as "com.play.ctrl.action" intents tagged with this controller's mark and the current
 * player's hash. Status reports come back on "com.play.report.status" to the inner receiver. The
 * receiver drops reports carrying another mark, and for nearly every key also drops data whose
 * reportHash differs from the hash HsPlayerManager gives for its current player. init must run
 * before reports can arrive, and release undoes that registration. Resource calls and hash checks
 * do nothing until setHsPlayerManager supplies a manager.
 */
package com.fenlenia.lsplat.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.talroria.appbaselib.log.KLog;

import java.util.List;

class PlayCtrlIml implements IPlayCtrl {

    /**
     * Identifies this controller in both directions: it is sent as ctrlMark on every command and
     * must equal report.status.mark on every report this instance handles.
     */
    private int mark;
    /**
     * Created by init; release unregisters whatever instance this field holds at that time.
     */
    private PlayStatusListener playStatusListener;
    /**
     * Every resource call and hash comparison goes through this manager. While it is null, both
     * setResource methods do nothing, the list variant returns null, and commands carry hash 0.
     */
    private HsPlayerManager hsPlayerManager;
    private IPlayer.OnPlayerStateChangedListener onPlayerStateChangedListener;
    private HsMediaPlayerView.OnInfoListener onInfoListener;
    private IPlayer.OnErrorListener onErrorListener;

    public PlayCtrlIml(int mark){
        this.mark = mark;
    }

    /**
     * Registers with the application context taken from HsPlayerControl, so the registration is
     * not bound to an Activity and stays active until release is called.
     */
    void init(){
        playStatusListener = new PlayStatusListener();
        IntentFilter intentFilter = new IntentFilter("com.play.report.status");
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).registerReceiver(playStatusListener,intentFilter);
    }


    @Override
    public void setResource(PlayListItem playListItem, int windowSize, boolean autoPlay) {
        if (hsPlayerManager != null){
            hsPlayerManager.setResource(playListItem,windowSize,autoPlay);
        }
    }

    /**
     * Returns null when no manager is set; otherwise it returns whatever item the manager picks
     * for the list and position.
     */
    @Override
    public PlayListItem setResource(List<? extends HSDevice> list, int position) {
        PlayListItem playListItem = null;
        if(hsPlayerManager != null){
            playListItem = hsPlayerManager.setResource(list,position);
        }
        return playListItem;
    }

    @Override
    public void action(int ctrlCmd, int params) {
        // With no manager this is 0, and the command is still broadcast with that hash.
        int playerHash = getCurrentHash();
        Intent intent = new Intent("com.play.ctrl.action");
        intent.putExtra("ctrlMark",mark);
        intent.putExtra("ctrlHash",playerHash);
        intent.putExtra("ctrlCmd",ctrlCmd);
        intent.putExtra("ctrlParams",params);
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void action(int ctrlCmd, long params) {
        int playerHash = getCurrentHash();
        Intent intent = new Intent("com.play.ctrl.action");
        intent.putExtra("ctrlMark",mark);
        intent.putExtra("ctrlHash",playerHash);
        intent.putExtra("ctrlCmd",ctrlCmd);
        // The int slot always carries 0 here; the real value travels only in long_ctrlParams, so a
        // receiver must read that key for long commands.
        intent.putExtra("ctrlParams",0);
        intent.putExtra("long_ctrlParams",params);
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Supplies the hash stamped on outgoing commands so the player side can match a command to one
     * player instance.
     */
    private int getCurrentHash(){
        int playerHash = 0;
        if (hsPlayerManager != null){
            playerHash = hsPlayerManager.getCurrentPlayerHash();
        }
        return playerHash;
    }

    public void setOnPlayerStateChangedListener(IPlayer.OnPlayerStateChangedListener onPlayerStateChangedListener) {
        this.onPlayerStateChangedListener = onPlayerStateChangedListener;
    }

    public void setHsPlayerManager(HsPlayerManager hsPlayerManager){
        this.hsPlayerManager = hsPlayerManager;
    }

    public void setOnInfoListener(HsMediaPlayerView.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }



    /**
     * Pairs with init; both use the same application context and the receiver instance stored in
     * playStatusListener.
     */
    public void release(){
        LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).unregisterReceiver(playStatusListener);
    }

    class PlayStatusListener extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A report with no mark, or with another controller's mark, is ignored entirely. For
            // example, with mark 3, a report carrying mark 5 returns here before any key is read.
            if (!intent.hasExtra("report.status.mark") || intent.getIntExtra("report.status.mark",0) != mark)
                return;
            // Each key below is tested in an independent if, so one intent carrying several keys
            // fires several callbacks, in the order written here.
            if (intent.hasExtra("currentStatus") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null){
                    // Runs whenever a manager exists, even when the hash then fails to match or no
                    // state listener is set.
                    hsPlayerManager.checkPlayingOrLoading();
                      if (hsPlayerManager.getCurrentPlayerHash() == reportHash && onPlayerStateChangedListener != null){
                          int state = intent.getIntExtra("currentStatus",0);
                          onPlayerStateChangedListener.onPlayerStateChange(state);
                      }
                }
            }

            if (intent.hasExtra("playError") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null){
                    hsPlayerManager.checkPlayingOrLoading();
                    if (hsPlayerManager.getCurrentPlayerHash() == reportHash && onErrorListener != null){
                        int playError = intent.getIntExtra("playError",0);
                        int ctrlError = intent.getIntExtra("ctrlError",0);
                        // The player argument is always null here; ctrlError is 0 when the report
                        // does not include it.
                        onErrorListener.onError(null,playError,ctrlError);
                    }
                }
            }

            if (intent.hasExtra("supportStream") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    String streams = intent.getStringExtra("supportStream");
                    if (onInfoListener != null){
                        onInfoListener.liveStreamInfo(streams);
                    }
                }
            }

            if (intent.hasExtra("currentStream") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    // Because hasExtra was checked, the default 2 applies only if the extra is not
                    // stored as an int, since Bundle returns the default on a type mismatch.
                    int stream = intent.getIntExtra("currentStream",2);

                    if (onInfoListener != null){
                        onInfoListener.liveCurrentStreamInfo(stream);
                    }
                }
            }
            if (intent.hasExtra("recordTimeKey") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    // Stays 0 if reading the long fails, and the listener is still called with
                    // that 0.
                    long time = 0;
                    try {
                        time = intent.getLongExtra("recordTimeKey",0);
                    }catch (Exception e){}
                        if (onInfoListener != null){
                            onInfoListener.startRecordTime(time);
                        }
                }
            }
            if (intent.hasExtra("recordTypeKey") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    int type = intent.getIntExtra("recordTypeKey",0);
                    if (onInfoListener != null){
                        onInfoListener.playbackFileType(type);
                    }
                }
            }
            if (intent.hasExtra("recordRateKey") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    // Falls back to 1 when the extra is not an int.
                    int rate = intent.getIntExtra("recordRateKey",1);
                    if (onInfoListener != null){
                        onInfoListener.rate(rate);
                    }
                }
            }
            if (intent.hasExtra("playbackTime") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    // Uses the current wall-clock time in milliseconds as the fallback both for a
                    // missing or mistyped value and for a thrown exception.
                    long time = System.currentTimeMillis();
                    try {
                        time = intent.getLongExtra("playbackTime",System.currentTimeMillis());
                    }catch (Exception e){
                        time = System.currentTimeMillis();
                    }
                    if (onInfoListener != null){
                        onInfoListener.playbackProcess(time);
                    }
                }
            }
            // This report only signals that the files are ready; the list itself is read from the
            // player object the manager finds for reportHash.
            if (intent.hasExtra("playbackFiles") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                KLog.d("debug live PlayCtrl playbackSearchRecordFiles hash = " + reportHash);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    if (onInfoListener != null){
                       PlayerIml player = hsPlayerManager.getMediaPlayerByHashCode(reportHash);
                       if (player != null){
                           List videoFiles = player.gettVideoFiles();
                           KLog.d("debug live PlayCtrl playbackSearchRecordFiles hash = " + player.hashCode());
                           if (videoFiles != null) {
                               KLog.d("debug live PlayCtrl playbackSearchRecordFiles size = " + videoFiles.size());
                           }
                           onInfoListener.playbackSearchRecordFiles(videoFiles);
                       }else {
                           // The listener is told null when the manager has no player for a hash
                           // that matched its current one.
                           onInfoListener.playbackSearchRecordFiles(null);
                       }
                    }
                }
            }
            // Not gated by reportHash, so a report from any player under this mark reaches the
            // listener, even while no manager is set.
            if (intent.hasExtra("hasPlayingWindow")){
                boolean hasPlayingWindow = intent.getBooleanExtra("hasPlayingWindow",false);
                if (onInfoListener != null){
                    onInfoListener.hasPlayingWindow(hasPlayingWindow);
                }
            }

            // All three keys must be present; a report with deviceType but no devicePlatform skips
            // this block.
            if(intent.hasExtra("deviceType") && intent.hasExtra("reportHash")
               &&  intent.hasExtra("devicePlatform")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    int deviceType = intent.getIntExtra("deviceType",0);
                    int devicePlatform = intent.getIntExtra("devicePlatform",0);
                    if (onInfoListener != null){
                        onInfoListener.deviceTypeAndPlatform(deviceType,devicePlatform);
                    }
                }
            }

            if(intent.hasExtra("deviceAttr") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    // This local mark shadows the controller's int field. It is only the string
                    // passed to the listener and plays no part in filtering.
                    String mark = intent.getStringExtra("deviceAttr");
                    if (onInfoListener != null){
                        onInfoListener.deviceAttr(mark);
                    }
                }
            }

            if(intent.hasExtra("deviceMarkTag") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    String mark = intent.getStringExtra("deviceMarkTag");
                    // deviceTypeFl is optional and reaches deviceInfo as 0 when it is absent.
                    int typeFl = intent.getIntExtra("deviceTypeFl",0);
                    if (onInfoListener != null){
                        onInfoListener.deviceInfo(mark,typeFl);
                    }
                }
            }

            // The path arrives as a string extra and is passed on unchanged.
            if(intent.hasExtra("screenshotFile") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    String file = intent.getStringExtra("screenshotFile");
                    if (onInfoListener != null){
                        onInfoListener.screenshotFile(file);
                    }
                }
            }
            // Handled like screenshotFile: the same hash check applies, and the recorded file path
            // is forwarded as received.
            if(intent.hasExtra("recordFile") && intent.hasExtra("reportHash")){
                int reportHash = intent.getIntExtra("reportHash",0);
                if (hsPlayerManager != null && hsPlayerManager.getCurrentPlayerHash() == reportHash){
                    String file = intent.getStringExtra("recordFile");
                    if (onInfoListener != null){
                        onInfoListener.recordFile(file);
                    }
                }
            }
        }
    }
}
