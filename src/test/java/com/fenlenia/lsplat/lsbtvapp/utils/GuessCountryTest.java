/*
 * Checks the order in which GuessCountry picks a country code: SIM country first, then network
 * country, then the default locale. guess() runs one guess and idles the main looper so the
 * listener call is delivered. It returns the code the listener got, or null if none came. The test
 * empties one source at a time and restores the default locale in finally.
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.RuntimeEnvironment;

/**
 * The country is taken from the SIM card, else the network, else the system locale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuessCountryTest {

    private String guess() {
        // A one-element array lets the anonymous listener store a value while the local stays
        // effectively final.
        final String[] result = new String[1];
        GuessCountry guessCountry = new GuessCountry();
        guessCountry.setListener(new GuessCountry.GuessCountryListener() {
            @Override
            public void onGuessCountry(String countryCode) {
                result[0] = countryCode;
            }
        });
        guessCountry.guess();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void simThenNetworkThenLocale() {
        Application app = RuntimeEnvironment.getApplication();
        AppCoreIml.getInstance().init(app, "");
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        Locale locale = Locale.getDefault();
        try {
            // With the locale set to Japan, the last case must fall through to JP. Lower-case ISO
            // input such as "de" comes back upper-cased as DE.
            Locale.setDefault(Locale.JAPAN);
            telephony.setSimCountryIso("de");
            telephony.setNetworkCountryIso("fr");
            assertEquals("DE", guess());

            telephony.setSimCountryIso("");
            assertEquals("FR", guess());

            telephony.setNetworkCountryIso("");
            assertEquals("JP", guess());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
