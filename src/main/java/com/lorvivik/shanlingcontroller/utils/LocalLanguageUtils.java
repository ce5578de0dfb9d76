package com.lorvivik.shanlingcontroller.utils;

import java.util.Locale;

public class LocalLanguageUtils {
    /** The language of the phone's first locale, such as "zh" or "en". */
    public static String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
