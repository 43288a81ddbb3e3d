/*
 * Base class for the app's fragments that logs each lifecycle callback and tracks whether the
 * fragment is visible to the user. Visibility comes from two flags: isShowing, which onCreateView,
 * onShow and onHide set, and isRunPause, which onPause sets and onResume clears. isShowing() is
 * true only when the first is set and the second is not. setUserVisibleHint and onHiddenChanged
 * both drive onShow and onHide, and handleError checks isShowing() before it shows any error
 * toast. Permission checks flow from checkThePermisson through onRequestPermissionsResult into
 * doAction, which subclasses override, while dialogs, fragment switching and the event service are
 * handed to the host activity when it is a BaseActivity.
 */
package com.fenlenia.lsplat.bitdog.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.utils.JumpPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.MyPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.work.HandleErrorCode;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.sapi.log.KLog;
import com.longse.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

abstract public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    /**
     * Request codes for permission checks; the same value comes back through
     * onRequestPermissionsResult and is passed on to doAction, so each one also serves as the
     * action id.
     */
    public static final int VIDEO_PREW = 1;
    public static final int SCREEN_PREW = 2;
    public static final int IMAGE_PREW = 3;
    public static final int CAMERA_PREW = 4;
    public static final int VOICE_PREW = 5;
    /**
     * AI_FACE has no case in onRequestPermissionsResult, so a request made with it leads to no
     * doAction call from there.
     */
    public static final int AI_FACE = 6;


    /**
     * Holds the most recently built settings popup so that its button listeners can dismiss it.
     */
    private AppSettingPopup setPopup;
    /**
     * Fragment是否生命周期停顿
     * */
    private boolean isRunPause = false;

    /**
     * Fragment是否显示
     * */
    private boolean isShowing = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KLog.getInstance().d(getClass().getName() + "##onCreateView running").tag(TAG).print();
        // The fragment counts as showing as soon as its view is created, before onShow has run, so
        // a fragment that is never hidden is visible to isShowing() once it is resumed.
        isShowing = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public boolean isRunPause() {
        return isRunPause;
    }

    /**
     * EventBus subscriber run on the main thread; only the string event_refresh_language is acted
     * on and other string events are ignored. Delivery requires the fragment to be registered with
     * EventBus, and this class does not register itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("event_refresh_language".equals(event)) {
            this.languageChanged();
        }
    }

    /**
     * Called on the main thread when the language-refresh event arrives; each subclass supplies
     * its own response.
     */
    abstract public void languageChanged();

    /**
     * Returns null when the fragment is detached or its host is not a BaseActivity, so callers
     * must check the result.
     */
    public SystemEventService getSystemEventService() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && fragmentActivity instanceof BaseActivity) {
            return ((BaseActivity) fragmentActivity).getSystemEventService();
        }
        return null;
    }

    /**
     * 显示
     */
    public void onShow() {
        isShowing = true;
        KLog.getInstance().d(getClass().getName() + "##onShow running").tag(TAG).print();
    }

    /**
     * 隐藏
     */
    public void onHide() {
        isShowing = false;
        KLog.getInstance().d(getClass().getName() + "##onHide running").tag(TAG).print();
    }

    /**
     * Example: a shown fragment whose activity has gone through onPause returns false here until
     * onResume runs, even though it is still on screen.
     */
    public boolean isShowing() {
        return isShowing && !isRunPause;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onShow();
        } else {
            onHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        KLog.getInstance().d(getClass().getName() + "##onHiddenChanged running").tag(TAG).print();
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.getInstance().d(getClass().getName() + "##onActivityResult running").tag(TAG).print();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        KLog.getInstance().d(getClass().getName() + "##onAttach running").tag(TAG).print();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.getInstance().d(getClass().getName() + "##onCreate running").tag(TAG).print();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KLog.getInstance().d(getClass().getName() + "##onActivityCreated running").tag(TAG).print();
    }

    @Override
    public void onStart() {
        super.onStart();
        KLog.getInstance().d(getClass().getName() + "##onStart running").tag(TAG).print();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays onShow only when returning from a pause while still marked shown. The check must
        // come before isRunPause is cleared; on the first resume isRunPause is still false, so
        // onShow is not called here.
        if (isRunPause && isShowing) {
            onShow();
        }
        isRunPause = false;
        KLog.getInstance().d(getClass().getName() + "##onResume running").tag(TAG).print();

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.getInstance().d(getClass().getName() + "##onConfigurationChanged running").tag(TAG).print();

    }

    @Override
    public void onPause() {
        super.onPause();
        // While this is set, isShowing() returns false, which makes handleError drop its messages.
        isRunPause = true;
        KLog.getInstance().d(getClass().getName() + "##onPause running").tag(TAG).print();
    }

    @Override
    public void onStop() {
        super.onStop();
        KLog.getInstance().d(getClass().getName() + "##onStop running").tag(TAG).print();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KLog.getInstance().d(getClass().getName() + "##onDestroyView running").tag(TAG).print();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.getInstance().d(getClass().getName() + "##onDestroy running").tag(TAG).print();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        KLog.getInstance().d(getClass().getName() + "##onDetach running").tag(TAG).print();

    }

    public void showFragment(String tag) {
        // Empty or null tags are ignored; otherwise the switch is delegated to the host
        // BaseActivity, and nothing happens for any other host.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && fragmentActivity instanceof BaseActivity) {
            ((BaseActivity) fragmentActivity).showFragment(tag);
        }
    }

    /**
     * Both dialog helpers do nothing when the fragment is detached or hosted by an activity that
     * is not a BaseActivity.
     */
    public void showProgressDialog() {
        if (getActivity() == null || !(getActivity() instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) getActivity()).showProgressDialog();
    }

    public void dismissProgressDialog() {
        if (getActivity() == null || !(getActivity() instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) getActivity()).dismissProgressDialog();
    }

    public void handleError(final int errorCode, final int code, final Object data) {
        // Errors reported while the fragment is hidden or paused are dropped without any message.
        if (!isShowing()) {
            return;
        }
        // The visibility check above runs on the calling thread; the toast work is then handed to
        // BitdogInterface.post with the argument 3.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Maps the code pair to a string resource id, where 0 means there is no mapped
                // message.
                int error = HandleErrorCode.getInstance().error(errorCode, code);
                // Error code 15 ends the session: the progress dialog is closed, a login-timeout
                // toast is shown and the login screen is started with 0.
                if (errorCode == 15) {
                    dismissProgressDialog();
                    Toast.makeText(getContext(),getString(R.string.login_timeout),Toast.LENGTH_SHORT).show();
                    Action.startLoginActivity(getActivity(),0);
                } else {
                    // Example: a mapped message for code 401 is shown as the message followed by
                    // ",code:401"; with no mapping, a String data value is shown the same way, and
                    // any other data shows nothing.
                    if (error != 0) {
                        String errorString = getString(error);
                        Toast.makeText(getContext(), errorString + ",code:" + code, Toast.LENGTH_SHORT).show();
                    } else if (data != null && data instanceof String) {
                        Toast.makeText(getContext(), data + ",code:" + code, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 3);
    }

    /**
     * 检测多个权限
     *
     * @param context
     * @param permissionStr
     * @param what
     */
    public void checkThePermisson(final Context context, final String[] permissionStr, final int what, final String tips) {
        // If the permissions are already granted, doAction(what) runs. After an earlier denial a
        // toast is shown and the permissions are requested again with what as the request code,
        // and a denial marked "don't ask again" opens the settings popup with tips as its text.
        MyPermissionUtils.checkMorePermissions(context, permissionStr, new MyPermissionUtils.PermissionCheckCallBack() {

            @Override
            public void onHasPermission() {
                doAction(what);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                MyPermissionUtils.requestMorePermissions(context, permissionStr, what);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                showToAppSettingPop(context, tips);
            }
        });
        // After the check, each non-empty permission name is stored in StringCache with itself as
        // both key and value; a null array skips this.
        if (permissionStr != null) {
            for (String permission : permissionStr) {
                if (!TextUtils.isEmpty(permission)) {
                    StringCache.getInstance().addCache(permission, permission);
                }
            }
        }
    }

    private void showToAppSettingPop(final Context context, String string) {
        // A new popup is built on every call and replaces the field, so the listeners below
        // dismiss whichever popup is current when clicked.
        setPopup = (AppSettingPopup) new AppSettingPopup(context).createPopup();
        //设置确定按钮的监听器
        setPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpPermissionUtils.GoToSetting(getActivity());
                setPopup.dismiss();
            }
        });
        setPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPopup.dismiss();
            }
        });

        setPopup.setPermissText(string);
        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one. The show is delayed 100 ms and calls getActivity() at that moment, so the fragment
        // must still be attached then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setPopup.showAtLocation(getActivity().findViewById(android.R.id.content),
                        Gravity.CENTER, 0, 0);
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case runs the matching doAction only when MyPermissionUtils reports the grant
        // results as successful; any other request code does nothing.
        switch (requestCode) {
            //---------------授予权限----------------
            case VIDEO_PREW://视频预览
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(VIDEO_PREW);
                }
                break;
            case SCREEN_PREW://屏幕预览
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(SCREEN_PREW);
                }
                break;
            case IMAGE_PREW://图片预览
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(IMAGE_PREW);
                }
                break;
            case CAMERA_PREW://拍照预览
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(CAMERA_PREW);
                }

                break;
            case VOICE_PREW://录音预览
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(VOICE_PREW);
                }
                break;
        }
    }

    /**
     * Hook for subclasses, called with the action id once the needed permissions are available;
     * empty by default.
     */
    public void doAction(int action) {

    }

    /**
     * Empty hooks that subclasses may override; this class never calls them itself.
     */
    public void closeAll() {

    }


    public void onDrawerClosed() {
    }

}
