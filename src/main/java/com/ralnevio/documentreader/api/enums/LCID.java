package com.ralnevio.documentreader.api.enums;

import android.content.Context;

import com.ralnevio.documentreader.api.R;

/**
 * Locale identifiers of text fields; 0 marks a language-neutral field.
 */
public final class LCID {
    public static final int NEUTRAL = 0;
    public static final int ENGLISH_US = 1033;
    public static final int RUSSIAN = 1049;

    /**
     * Holds constants only and is never instantiated.
     */
    private LCID() {
    }

    /**
     * The display name of the locale, or the number as text for a locale without one.
     */
    public static String getTranslation(Context context, int value) {
        switch (value) {
            case NEUTRAL:
                return context.getString(R.string.lcid_neutral);
            case ENGLISH_US:
                return context.getString(R.string.lcid_english_us);
            case RUSSIAN:
                return context.getString(R.string.lcid_russian);
            default:
                // Any other identifier falls back to its decimal text, so unknown locales still
                // display; 1036 gives "1036".
                return String.valueOf(value);
        }
    }
}
