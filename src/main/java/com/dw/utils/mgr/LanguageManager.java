/*
 * Resolves the app's display language into a Lang value, either from a stored language code or
 * from the device locale, and exposes it as an asset file name suffix. getInstance keeps the first
 * Context it receives for all later calls. The last chosen code is saved in the private
 * preferences file "lang" under "lastUseLanguage". A missing entry reads as "AUTO", which
 * setLanguage resolves through the device locale.
 */
package com.dw.utils.mgr;

import android.content.Context;
import android.content.SharedPreferences;

import com.gis.protocol.freegis2.Lang;

import java.util.Locale;

public class LanguageManager {
    private static LanguageManager instance;
    /**
     * Stays KOR until setLanguage runs.
     */
    private Lang language = Lang.KOR;

    private Context context = null;

    public LanguageManager(Context context) {
        this.context = context;

    }

    public static LanguageManager getInstance(Context context) {
        if(instance == null) {
            instance = new LanguageManager(context);
        }
        return instance;
    }

    public Lang getDeviceLang() {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Chinese maps to CHINAB only for country TW; CN, any other country or no country gives
        // CHINAG, e.g. zh_HK gives CHINAG. Unlisted languages such as fr fall back to KOR.
        if("zh".equalsIgnoreCase( language)) {
            if("TW".equalsIgnoreCase(country)) {
                return Lang.CHINAB;
            } else if("CN".equalsIgnoreCase(country)) {
                return Lang.CHINAG;
            } else {
                return Lang.CHINAG;
            }
        } else if("ja".equalsIgnoreCase(language)) {
            return Lang.JAN;
        } else if("en".equalsIgnoreCase(language)) {
            return Lang.ENG;
        } else if("ko".equalsIgnoreCase(language)) {
            return Lang.KOR;
        } else {
            return Lang.KOR;
        }
    }

    public void setLanguage(String language, LanguageChangeListener listener) {
        setLanguage(language);
        // The listener is called synchronously with the resolved value, so AUTO arrives as a
        // concrete language; a null listener throws only after the language has been set.
        listener.onChange(this.language);
    }

    public void setLanguage(String language) {
        LanguageManager languageManager = new LanguageManager(context);
        // Codes match case-insensitively; null or any unknown code gives KOR, and AUTO reads the
        // locale through a fresh manager on the same context.
        if("AUTO".equalsIgnoreCase(language)) {
            this.language = languageManager.getDeviceLang();
        } else if("KOR".equalsIgnoreCase(language)) {
            this.language = Lang.KOR;
        } else if("ENG".equalsIgnoreCase(language)) {
            this.language = Lang.ENG;
        } else if("JAN".equalsIgnoreCase(language)) {
            this.language = Lang.JAN;
        } else if("CHINAG".equalsIgnoreCase(language)) {
            this.language = Lang.CHINAG;
        } else if("CHINAB".equalsIgnoreCase(language)) {
            this.language = Lang.CHINAB;
        } else {
            this.language = Lang.KOR;
        }

    }


    public Lang getLanguage() {
        return language;
    }

    /**
     * 다국어 에셋 파일 경로에 지정할 postpix를 반환합니다.
     * KOR로 설정된 경우. 빈 문자열이 반환됩니다.
     */
    public String getFileLang() {
        if (language.equals(Lang.KOR)) {
            return "";
        } else {
            return "_" + language.value();
        }
    }

    public String getLastUseLanguage() {
        SharedPreferences prefs = context.getSharedPreferences("lang", Context.MODE_PRIVATE);
        String lastUseLanguage = prefs.getString("lastUseLanguage", "AUTO");

        return lastUseLanguage;
    }

    public void setLastUseLanguage(String lastUseLanguage) {
        SharedPreferences prefs = context.getSharedPreferences("lang", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored by the time this returns.
        prefs.edit().putString("lastUseLanguage", lastUseLanguage).commit();
    }

    public interface LanguageChangeListener{
        public void onChange(Lang language);
    }
}
