/*
 * A process-wide singleton that keeps the login state as one int bit mask. Each of the web, Al and
 * SDK channels has an OK bit and an ERR bit, and SETTING_COUNTRY marks that a country is set.
 * updateStatus changes the mask under a lock and then pushes the whole mask to the registered
 * listeners. exited resets the mask and calls LoginBusiness.logout. countryStatus also sends the
 * country to IoTSmart. The class also stores the aliCode and aliCountry strings.
 */
package com.fenlenia.lsplat.work.action;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.longse.lsapc.lsacore.sapi.log.KLog;

import java.util.ArrayList;
import java.util.List;

public class LoginHandle {
    /**
     * The flags are distinct powers of two, so they combine with OR; for example WEB_LOGIN_OK |
     * SDK_LOGIN_OK = 17.
     */
    public static final int WEB_LOGIN_OK = 1;
    public static final int WEB_LOGIN_ERR = 2;
    public static final int AL_LOGIN_OK = 4;
    public static final int AL_LOGIN_ERR = 8;
    public static final int SDK_LOGIN_OK = 16;
    public static final int SDK_LOGIN_ERR = 32;
    public static final int SETTING_COUNTRY = 64;


    /**
     * Guards updateStatus and changes to the listener list. The getters, exited and the country
     * methods read or write currentStatus without it.
     */
    private final static Object lock = new Object();
    private final static LoginHandle ourInstance = new LoginHandle();
    private       String            aliCode;
    private       String            aliCountry;
    private int currentStatus = 0;
    private List<LoginStatusChangeListener> loginStatusChangeListeners = new ArrayList<LoginStatusChangeListener>();

    private LoginHandle() {
    }

    public static LoginHandle getInstance() {
        return ourInstance;
    }

    /**
     * Keeps only SDK_LOGIN_OK if it is set. For example, 1|4|16|64 = 85 becomes 16, and 1|64 = 65
     * becomes 0. Listeners are not notified, and the logout callbacks ignore the result.
     */
    public void exited() {
        if ((currentStatus & SDK_LOGIN_OK) != 0) {
            currentStatus = SDK_LOGIN_OK;
        } else {
            currentStatus = 0;
        }

        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {

            }

            @Override
            public void onLogoutFailed(int i, String s) {

            }
        });
    }

    public String getAliCode() {
        return aliCode;
    }

    public void setAliCode(String aliCode) {
        this.aliCode = aliCode;
    }

    public String getAliCountry() {
        return aliCountry;
    }

    public void setAliCountry(String aliCountry) {
        this.aliCountry = aliCountry;
    }

    public void updateStatus(int status) {
        synchronized (lock) {
            // the opposite status bit is cleared before the new one is set
            int clean = 0;
            if (status == WEB_LOGIN_OK) {
                clean = WEB_LOGIN_ERR;
            } else {
                if (status == WEB_LOGIN_ERR) {
                    clean = WEB_LOGIN_OK;
                } else if (status == AL_LOGIN_OK) {
                    clean = AL_LOGIN_ERR;
                } else if (status == AL_LOGIN_ERR) {
                    clean = AL_LOGIN_OK;
                }else if (status == SDK_LOGIN_ERR) {
                    clean = SDK_LOGIN_OK;
                } else if (status == SDK_LOGIN_OK) {
                    clean = SDK_LOGIN_ERR;
                }
            }
            // Expects a single flag. For example, with currentStatus 65 (1|64) and status
            // WEB_LOGIN_ERR, clean is 1: the mask becomes 64, then the country bit is cleared to
            // 0, then it is set to 2. SETTING_COUNTRY or a combined value leaves clean at 0, so it
            // is only ORed in.
            if (clean > 0 && (currentStatus & clean) != 0) {
                currentStatus = currentStatus & ~clean;
                //del country
                if(clean == WEB_LOGIN_OK) {
                    currentStatus = currentStatus & ~SETTING_COUNTRY;
                }
            }
            currentStatus = currentStatus | status;
            // Listeners are called while the lock is held.
            notifyStatus();
        }
    }

    public boolean isWebLogin() {
        return (currentStatus & WEB_LOGIN_OK) != 0;
    }

    public boolean isAliLogin() {
        return (currentStatus & AL_LOGIN_OK) != 0;
    }

    /**
     * Sets or clears only the bit, with no IoTSmart call. A null or empty country clears it.
     */
    public void countryStatusOnly(String country) {
        if(!TextUtils.isEmpty(country)) {
            currentStatus = currentStatus | SETTING_COUNTRY;
        }else {
            currentStatus = currentStatus & ~SETTING_COUNTRY;
        }
    }

    /**
     * set country
     *
     * @param country
     */
    public void countryStatus(final String country) {
        if (!TextUtils.isEmpty(country)) {
            currentStatus = currentStatus | SETTING_COUNTRY;
            // The bit is already set before this call, whatever result the callback reports; the
            // callback only logs it.
            IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
                @Override
                public void onCountrySet(boolean b) {
                    KLog.getInstance().d("countryStatus setCountry country code = %s , ret = %s", country, String.valueOf(b)).print();
                }
            });
        } else {
            currentStatus = currentStatus & ~SETTING_COUNTRY;
        }
    }

    /**
     * True only when web login succeeded and no country is set. For example, 1 gives true and 65
     * gives false.
     */
    public boolean isNeedToChooseCountry(){
        int status = currentStatus;
        return (status & WEB_LOGIN_OK) != 0 && (status & SETTING_COUNTRY) == 0;
    }

    /**
     * Takes no lock itself. It runs under the lock when called from updateStatus, but not when
     * called from queryStatus.
     */
    private void notifyStatus() {
        for (LoginStatusChangeListener loginStatusChangeListener : loginStatusChangeListeners) {
            loginStatusChangeListener.loginStatus(currentStatus);
        }
    }

    public void addLoginStatusListener(LoginStatusChangeListener loginStatusChangeListener) {
        if (loginStatusChangeListener != null) {
            synchronized (lock) {
                loginStatusChangeListeners.add(loginStatusChangeListener);
            }
        }
    }

    public void rmLoginStatusListener(LoginStatusChangeListener loginStatusChangeListener) {
        if (loginStatusChangeListener != null) {
            synchronized (lock) {
                loginStatusChangeListeners.remove(loginStatusChangeListener);
            }
        }
    }

    /**
     * Re-sends the current mask to every listener without changing it.
     */
    public void queryStatus() {
        notifyStatus();
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public interface LoginStatusChangeListener {
        /**
         * login status
         *
         * @param status
         */
        void loginStatus(int status);
    }
}
