/*
 * Runs the Google sign-in flow as an activity and reports its outcome to
 * ThirdLoginCallbackManager. onCreate checks that Play services is usable, then runs googleLogin
 * through ThreadWrapper.IO_Thread to try a silent sign-in. A result that is already available is
 * reported at once; otherwise a completion listener either reports it or, on SIGN_IN_REQUIRED,
 * launches the interactive sign-in intent. onActivityResult parses that intent's result with
 * getSignedInAccountFromIntent and reports it the same way. Every path that reports ends with
 * finish(), except SIGN_IN_REQUIRED, which keeps the activity open to receive the result.
 */
package com.fenlenia.lsplat.googlelogin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenlenia.lsplat.baselogin.CommonAppIdDataManager;
import com.fenlenia.lsplat.baselogin.ThirdLoginCallbackManager;
import com.fenlenia.lsplat.baselogin.util.ThreadWrapper;
import com.fenlenia.lsplat.googlelogin.R;

/**
 * Google 登录页面
 */
public class GoogleSigninActivity extends Activity {

    private static final String TAG = "GoogleSigninActivity";
    /**
     * Ties the startActivityForResult call in googleLogin to the requestCode check in
     * onActivityResult; changing one without the other drops the interactive result.
     */
    private static final int REQUEST_CODE_SIGN_IN = 654;
    /**
     * Status codes that the error handlers remap: this one becomes -100003 and CANCLE_CODE becomes
     * -100007, while any other status is passed through unchanged as the error code.
     */
    private static final int NETWORK_ERROR_CODE = 7;
    private static final int CANCLE_CODE = 12501;

    /**
     * Request code for the Play services error dialog; onActivityResult only acts on
     * REQUEST_CODE_SIGN_IN, so results for this code are ignored.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GoogleSigninActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context such as the
        // application context, which Android otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_login);
        // When Play services is unusable, no sign-in is attempted: the error -100006 with the
        // not_support_google text is reported and the activity finishes.
        if (checkPlayServices()) {
            ThreadWrapper.IO_Thread.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        googleLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The error report and finish() are moved onto the UI thread; any
                        // exception thrown by googleLogin is reported as -100006.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ThirdLoginCallbackManager.getInstance().onThirdLoginError(0, -100006, "谷歌登录异常");
                                finish();
                            }
                        });
                    }
                }
            });
        } else {
            onThridLoginError(-100006, getString(R.string.not_support_google));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Each start forces the window fully opaque; any failure here is printed and ignored.
            layoutParams.alpha = 1.0f;
            window.setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 检查GooglePlay是否可以用
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false; a user-resolvable error additionally shows
        // the Play services error dialog first.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * login 成功
     */
    private void onThirdLoginSuccess(final GoogleSignInAccount googleSignInAccount) {
        // Reports the account's ID token and display name; callers check the account for null
        // before calling.
        ThirdLoginCallbackManager.getInstance().onThirdLoginSuccess(0, googleSignInAccount.getIdToken(), googleSignInAccount.getDisplayName());
    }

    private void onThridLoginError(final int errorCode, final String msg) {
        ThirdLoginCallbackManager.getInstance().onThirdLoginError(0, errorCode, msg);
    }

    /**
     * 谷歌登录
     */
    private void googleLogin() throws Exception {
        final String googleClientId = CommonAppIdDataManager.getInstance().getGoogleClientId();
        log("googleClientId = " + googleClientId);
        // Requests an ID token for the configured client id plus email, with the same builder
        // settings as GoogleSignoutManager, so both work with an identically configured client.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleClientId)
                .requestEmail()
                .build();
        final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        Task<GoogleSignInAccount> task = googleSignInClient.silentSignIn();
        // silentSignIn can hand back an already-completed task; when it succeeded, the cached
        // account is reported immediately on this thread without waiting for a listener.
        if (task.isSuccessful()) {
            GoogleSignInAccount signInAccount = task.getResult();
            if (signInAccount != null) {
                onThirdLoginSuccess(signInAccount);
            } else {
                onThridLoginError(-100005, "task successful signInAccount is null");
            }
            finish();
        } else {
            // The listener is added without an executor, so the Tasks API runs it on the main
            // thread, where startActivityForResult below is then called.
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        // getResult(ApiException.class) rethrows a failure as an ApiException,
                        // whose status code drives the branches in the catch block.
                        GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                        if (signInAccount != null) {
                            onThirdLoginSuccess(signInAccount);
                        } else {
                            onThridLoginError(-100005, "task not successful signInAccount is null");
                        }
                        finish();
                    } catch (ApiException e) {
                        e.printStackTrace();
                        // No finish() on this branch: the activity must stay alive for
                        // onActivityResult to receive the interactive sign-in result.
                        if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                            // 需要startActivityForResult，然后根据结果处理
                            startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
                        } else {
                            // For example, a status equal to CANCLE_CODE is reported as code
                            // -100007 with the message "-100007 - " followed by the status string,
                            // while an unmapped status such as 8 is reported as 8 with the message
                            // "8 - " followed by its string.
                            if (e.getStatusCode() == CANCLE_CODE) {
                                onThridLoginError(-100007, "-100007 - " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                            } else if (e.getStatusCode() == NETWORK_ERROR_CODE) {
                                onThridLoginError(-100003, "-100003 - " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                            } else {
                                onThridLoginError(e.getStatusCode(), e.getStatusCode() + " - " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                            }
                            finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All result handling, including finish(), is handed to ThreadWrapper.IO_Thread rather
        // than done in this callback.
        ThreadWrapper.IO_Thread.run(new Runnable() {
            @Override
            public void run() {
                // Results for any other request code are ignored, and the activity is left open.
                if (requestCode == REQUEST_CODE_SIGN_IN) {
                    if (data == null) {
                        onThridLoginError(-100005, "result data is null");
                        finish();
                        return;
                    }
                    log(data.toString());
                    // getSignedInAccountFromIntent extracts either the signed-in account or the
                    // failure status carried by the returned intent.
                    Task<GoogleSignInAccount> resultTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (resultTask == null) {
                        onThridLoginError(-100005, "result data task is null");
                        finish();
                        return;
                    }
                    if (resultTask.isSuccessful()) {
                        GoogleSignInAccount signInAccount = resultTask.getResult();
                        if (signInAccount != null) {
                            onThirdLoginSuccess(signInAccount);
                        } else {
                            onThridLoginError(-100005, "result task successful signInAccount is null");
                        }
                        finish();
                    } else {
                        // Uses the same status-to-error mapping as googleLogin, but without the
                        // SIGN_IN_REQUIRED case; finish() after the try/catch runs for every
                        // outcome.
                        resultTask.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task) {
                                try {
                                    final GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                                    if (signInAccount != null) {
                                        // The success report is queued on ThreadWrapper.IO_Thread,
                                        // so the finish() call below does not wait for it.
                                        ThreadWrapper.IO_Thread.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                onThirdLoginSuccess(signInAccount);
                                            }
                                        });
                                    } else {
                                        onThridLoginError(-100005, "result task not successful signInAccount is null");
                                    }
                                } catch (ApiException e) {
                                    e.printStackTrace();
                                    if (e.getStatusCode() == CANCLE_CODE) {
                                        onThridLoginError(-100007, "-100007 - " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                                    } else if (e.getStatusCode() == NETWORK_ERROR_CODE) {
                                        onThridLoginError(-100003, "-100003 - " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                                    } else {
                                        onThridLoginError(e.getStatusCode(), e.getStatusCode() + " - " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                                    }
                                }
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * log
     */
    private void log(String msg) {
    }

}
