package com.fenlenia.lsplat.lsbtvapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.Locale;

/**
 * Guesses the user's country as an upper-case ISO 3166 two-letter code: from the SIM card, else
 * from the mobile network, else from the system locale; "" when none gives one. The result is
 * delivered to the listener on the main thread.
 */
public class GuessCountry {

    private GuessCountryListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface GuessCountryListener {
        void onGuessCountry(String countryCode);
    }

    public void setListener(GuessCountryListener listener) {
        this.listener = listener;
    }

    public void guess() {
        final String countryCode = guessCountryCode(AppCoreIml.getInstance().getCtx());
        handler.post(new Runnable() {
            @Override
            public void run() {
                GuessCountryListener l = listener;
                if (l != null) {
                    l.onGuessCountry(countryCode);
                }
            }
        });
    }

    static String guessCountryCode(Context context) {
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String code = toCountryCode(telephonyManager.getSimCountryIso());
                if (TextUtils.isEmpty(code)) {
                    code = toCountryCode(telephonyManager.getNetworkCountryIso());
                }
                if (!TextUtils.isEmpty(code)) {
                    return code;
                }
            }
        }
        return toCountryCode(Locale.getDefault().getCountry());
    }

    /**
     * Only two letters make a code; anything else gives "".
     */
    private static String toCountryCode(String value) {
        if (value == null) {
            return "";
        }
        String code = value.trim();
        if (code.length() != 2 || !Character.isLetter(code.charAt(0)) || !Character.isLetter(code.charAt(1))) {
            return "";
        }
        return code.toUpperCase(Locale.US);
    }
}
