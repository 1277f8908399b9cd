package com.almero.inputmethod.skyime.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Locale helpers. */
public class LocaleUtils {
    /** "ko_KR" -> Locale("ko", "KR"); language, country and variant split on '_'. */
    public static Locale constructLocaleFromString(String localeStr) {
        if (localeStr == null) return null;
        final String[] parts = localeStr.split("_", 3);
        if (parts.length == 1) return new Locale(parts[0]);
        if (parts.length == 2) return new Locale(parts[0], parts[1]);
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * Makes res read its values in newLocale and returns the locale it had, to be passed back
     * later to restore it. A null newLocale changes nothing.
     */
    public static Locale setSystemLocale(Resources res, Locale newLocale) {
        final Configuration conf = res.getConfiguration();
        final Locale oldLocale = conf.locale;
        if (newLocale != null && !newLocale.equals(oldLocale)) {
            conf.locale = newLocale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
        return oldLocale;
    }
}
