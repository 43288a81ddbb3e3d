/*
 * Keeps the app language as a position in a fixed locale table, where position 0 means follow the
 * system locale. setLanguage and getCurrentLanguage write that position and publish it through
 * languageLiveData. setLanguage also reports through languageChangedLiveData whether the position
 * moved. getCountryArray picks a country list asset from the app or system language, and
 * sortSupportEnglish records whether the English fallback was used.
 */
package com.fenlenia.lsplat.live.settings;

import android.text.TextUtils;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class AppLanguageViewModel extends BaseViewModel {

    /**
     * Position 0 is null and is handled by setAutoSystemLanguage, so lookups into this table start
     * at 1; these indices are the values setLanguage accepts and languageLiveData carries.
     */
    private static final Locale[] SUPPORTS_LANGUAGE = new Locale[] { null, Locale.CHINA, Locale.TAIWAN, Locale.US,
            new Locale("hu", "HU"), new Locale("vi", "VN"), Locale.ITALY, new Locale("ru", "RU"), Locale.FRANCE,
            new Locale("pt", "PT"), Locale.GERMANY, new Locale("lt", "LT"), new Locale("pl", "PL"),
            new Locale("es", "ES"), Locale.KOREA, new Locale("iw", "IL"), new Locale("ar", "AE"),
            new Locale("cs", "CZ"), new Locale("nl", "NL"), new Locale("uk", "UA"), new Locale("sv", "SE"),
            new Locale("el"), new Locale("ja")};

    private int currentLanguagePosition = 0;

    /**
     * Becomes true when country data falls back to English, either through an unmapped language or
     * a missing localized asset; getCountryArray resets it first.
     */
    private boolean sortSupportEnglish = false;

    private BaseLiveData<Integer> languageLiveData =
            new BaseLiveData<Integer>() {
                @Override
                public boolean needTurnOnBroadcastReceiverIml() {
                    return false;
                }
            };

    private BaseLiveData<Boolean> languageChangedLiveData =
            new BaseLiveData<Boolean>() {
                @Override public boolean needTurnOnBroadcastReceiverIml() {
                    return false;
                }
            };

    public BaseLiveData<Integer> getLanguageLiveData() {
        return languageLiveData;
    }

    public BaseLiveData<Boolean> getLanguageChangedLiveData() {
        return languageChangedLiveData;
    }

    public boolean isSortSupportEnglish() {
        return sortSupportEnglish;
    }

    /**
     * The changed flag is read before the position is reset to 0; otherwise it would always be
     * false.
     */
    private void setAutoSystemLanguage() {
        Locale l = LanguageManager.getSystemLocale();
        LanguageManager.setLanguage(l.getLanguage(), l.getCountry());
        LanguageManager.resetAutoSystemLanguage();
        boolean changed = this.currentLanguagePosition != 0;
        this.currentLanguagePosition = 0;
        languageLiveData.setValue(0);
        languageChangedLiveData.setValue(changed);
    }

    /**
     * Index 0 takes the automatic path, and 1 to length-1 apply that table locale, e.g. 3 applies
     * en_US. Any other index publishes nothing but still logs the unchanged position. setValue
     * requires the main thread.
     */
    public void setLanguage(int index) {
        if (index == 0) {
            setAutoSystemLanguage();
        } else if (index > 0 && index < SUPPORTS_LANGUAGE.length) {
            Locale currentLocale = SUPPORTS_LANGUAGE[index];
            LanguageManager.setLanguage(currentLocale.getLanguage(), currentLocale.getCountry());
            boolean changed = this.currentLanguagePosition != index;
            this.currentLanguagePosition = index ;
            languageLiveData.setValue(index);
            languageChangedLiveData.setValue(changed);
        }
        KLog.d("debug language changed currentLanguagePosition = " + this.currentLanguagePosition);
    }

    /**
     * postValue delivers the result on the main thread whatever thread runs the posted task.
     * Unlike setLanguage, this never touches languageChangedLiveData.
     */
    public void getCurrentLanguage() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override public void run() {
                Locale lan = LanguageManager.getAppLocal();
                // 从 1 开始，不用取自动设置的值
                int index = 1;
                while (index < SUPPORTS_LANGUAGE.length) {
                    // Locale equality needs language and country to match, so zh_TW gives position
                    // 2, while plain zh without a country matches nothing and ends at 0.
                    if (SUPPORTS_LANGUAGE[index].equals(lan)) {
                        AppLanguageViewModel.this.currentLanguagePosition = index;
                        break;
                    }
                    index++;
                }
                /*
                 * 如果没有找到，就默认返回自动设置
                 * */
                if (index >= SUPPORTS_LANGUAGE.length)
                    AppLanguageViewModel.this.currentLanguagePosition = 0;
                AppLanguageViewModel.this.languageLiveData.postValue(currentLanguagePosition);
            }
        }, 1);
    }

    /**
     * Uses its own numbering from 1 to 8 rather than table positions. Chinese gives 1, or 2 with
     * the Taiwan country, and English gives 2. German, French, Japanese, Korean, Spanish and
     * Russian give 3 to 8, and any other language gives 2.
     */
    public int getCurrentLanguageForChangeCountry() {
        Locale lan = LanguageManager.getAppLocal();

        if (Locale.CHINA.getLanguage().equals(lan.getLanguage())) {
            if (Locale.TAIWAN.getCountry().equals(lan.getCountry()))
                return 2;
            else
                return 1;
        } else if (Locale.ENGLISH.getLanguage().equals(lan.getLanguage())) {
            return 2;
        } else if (Locale.GERMANY.getLanguage().equals(lan.getLanguage())) {
            return 3;
        } else if (Locale.FRANCE.getLanguage().equals(lan.getLanguage())) {
            return 4;
        } else if (Locale.JAPAN.getLanguage().equals(lan.getLanguage())) {
            return 5;
        } else if (Locale.KOREA.getLanguage().equals(lan.getLanguage())) {
            return 6;
        } else if ("es".equals(lan.getLanguage())) {
            return 7;
        } else if ("ru".equals(lan.getLanguage())) {
            return 8;
        }

        return 2;
    }

    /**
     * For an app locale of de_DE this reads sdk_fw_countries/de-de.json; if that yields no text,
     * country_list.json is read and sortSupportEnglish becomes true. Unparseable text returns
     * null.
     */
    public JSONArray getCountryArray() {
        sortSupportEnglish = false;
        String data = loadCountryJSONFromAsset("sdk_fw_countries/" + getLanguageCode() + ".json");
        if (TextUtils.isEmpty(data)) {
            data = loadCountryJSONFromAsset("country_list.json");
            sortSupportEnglish = true;
        }
        try {
            return new JSONArray(data);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Reads the asset as UTF-8 sized by available(). An IOException, such as a missing file,
     * leaves the result null, and the stream is closed in finally.
     */
    private String loadCountryJSONFromAsset(String fileName) {
        String json = null;
        InputStream is = null;
        try {
            is = AppCoreIml.getInstance().getCtx().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return json;
    }

    /**
     * The system locale is tried only when the app locale is null or has an empty language, since
     * any other unmapped language already returns en-us.
     */
    private String getLanguageCode() {
        String code = getSupportLanguageCode(LanguageManager.getAppLocal());
        if (TextUtils.isEmpty(code)) {
            code = getSupportLanguageCode(LanguageManager.getSystemLocale());
        }
        if (TextUtils.isEmpty(code))
            code = "en-us";
        return code;
    }

    /**
     * Only the language is matched, lowercased with a fixed locale so folding doesn't depend on
     * the device; zh_TW still maps to zh-cn. Unmapped languages such as sv give en-us and set
     * sortSupportEnglish as a side effect.
     */
    private String getSupportLanguageCode(Locale locale) {
        if (locale == null) {
            return "";
        }
        String code = locale.getLanguage();
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        String loCode = code.toLowerCase(Locale.US);
        if (TextUtils.equals("hi", loCode))
            code = "hi-in";
        else if (TextUtils.equals("ru", loCode))
            code = "ru-ru";
        else if (TextUtils.equals("ko", loCode))
            code = "ko-kr";
        else if (TextUtils.equals("zh", loCode))
            code = "zh-cn";
        else if (TextUtils.equals("ja", loCode))
            code = "ja-jp";
        else if (TextUtils.equals("fr", loCode))
            code = "fr-fr";
        else if (TextUtils.equals("pl", loCode))
            code =  "pl-pl";
        else if (TextUtils.equals("de", loCode))
            code = "de-de";
        else if (TextUtils.equals("pt", loCode))
            code = "pt-pt";
        else if (TextUtils.equals("nl", loCode))
            code = "nl-nl";
        else if (TextUtils.equals("es", loCode))
            code = "es-es";
        else if (TextUtils.equals("it", loCode))
            code =  "it-it";
        else if (TextUtils.equals("uk", loCode))
            code = "uk-uk";
        else {
            code = "en-us";
            sortSupportEnglish = true;
        }
        return code;
    }
}
