/*
 * Returns the default locale's language code, falling back to "ko" if reading the default locale
 * throws.
 */
package com.jalranex.dingdongjejuadmin.util;

import java.util.Locale;

public class LocaleUtil {
    public static String getLanguageCode() {
        String local = "ko";
        try {
            local = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
            local = "ko";
        }
        return local;
    }
}
