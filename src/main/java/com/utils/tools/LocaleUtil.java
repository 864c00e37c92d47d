/*
 * Converts the game's short language codes either to a display name or to a locale identifier; any
 * code that doesn't match falls back to a default.
 */
package com.utils.tools;

import com.pelmenix.gloryofthrones.AppActivity;
import com.pelmenix.gloryofthrones.R;

public class LocaleUtil {
    /**
     * Only "zh" (in any letter case) is replaced, using the app's R.string.language text; every
     * other code is returned as given.
     */
    static public String localizeLanguage(String language) {
        if (language.compareToIgnoreCase("zh") == 0) {
            return AppActivity.instance.getString(R.string.language);
        } else return language;
    }
    static public String toLocaleCode(String language)
    {
        // Matching is case-sensitive, and any unmatched code, including "en" and "CN", returns
        // "en". For example, "cn" gives "zh_Hans" and "zh" gives "zh_Hant".
        String localeCode = "en";
        if (language.equals("cn")) {
            localeCode = "zh_Hans";
        }
        else if (language.equals("zh")) {
            localeCode = "zh_Hant";
        }
        else if (language.equals("jp")) {
            localeCode = "ja";
        }
        else if (language.equals("ger")) {
            localeCode = "de";
        }
        else if (language.equals("fr")) {
            localeCode = "fr";
        }
        else if (language.equals("kr")) {
            localeCode = "ko";
        }
        else if (language.equals("it")) {
            localeCode = "it";
        }
        else if (language.equals("po")) {
            localeCode = "pt";
        }
        else if (language.equals("sp")) {
            localeCode = "es";
        }
        else if (language.equals("ru")) {
            localeCode = "ru";
        }
        return localeCode;
    }
}
