/*
 * Signs the user out of Google Sign-In away from the caller's thread and reports the outcome
 * through an optional ILogoutCallback. signout builds a client with the same options the sign-in
 * activity uses, then blocks until the sign-out task finishes. Success goes to onLogoutSuccess,
 * and a failed task or any exception goes to onLogoutError. Both of those post to MainHandler
 * before invoking the callback.
 */
package com.fenlenia.lsplat.googlelogin;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.fenlenia.lsplat.baselogin.CommonAppIdDataManager;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;
import com.fenlenia.lsplat.baselogin.util.MainHandler;
import com.fenlenia.lsplat.baselogin.util.ThreadWrapper;

public class GoogleSignoutManager {

    /**
     * 退出谷歌账号
     */
    public static void signout(Context context, ILogoutCallback callback) {
        // The work is handed to ThreadWrapper.IO_Thread because Tasks.await below blocks, and the
        // Tasks API rejects await calls made on the main thread.
        ThreadWrapper.IO_Thread.run(new Runnable() {
            @Override
            public void run() {
                GoogleSignInClient googleSignInClient = null;
                try {
                    GoogleSignInOptions signInOptions = new GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(CommonAppIdDataManager.getInstance().getGoogleClientId())
                            .requestEmail()
                            .build();
                    googleSignInClient = GoogleSignIn.getClient(context, signInOptions);
                    Task<Void> task = googleSignInClient.signOut();
                    // Tasks.await throws an ExecutionException when the task fails, so a failed
                    // sign-out normally reaches the catch block rather than the isSuccessful
                    // check.
                    Tasks.await(task);
                    // 仅在任务已结束且失败时回调失败
                    if (task.isComplete() && !task.isSuccessful()) {
                        onLogoutError(callback, task.getException().getMessage());
                    } else {
                        // The task has finished by this point, so this branch means signOut
                        // completed successfully.
                        onLogoutSuccess(callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The message passed here is the exception's own, which for a failed await is
                    // the wrapping ExecutionException's message.
                    onLogoutError(callback, e.getMessage());
                }
            }
        });
    }

    /**
     * 退出谷歌账号
     */
    public static void signout(Context context) {
        // Passes a null callback, so the outcome is posted but nothing is notified.
        signout(context, null);
    }

    /**
     * logout 成功
     */
    private static void onLogoutSuccess(ILogoutCallback callback) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the posted runnable, which lets the single-argument
                // signout share this path; 0 is passed as the first argument in both callbacks.
                if (callback != null) {
                    callback.onThirdLogoutSuccess(0);
                }
            }
        });
    }

    /**
     * logout 失败
     */
    private static void onLogoutError(ILogoutCallback callback, String msg) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onThirdLogoutError(0, msg);
                }
            }
        });
    }

}
