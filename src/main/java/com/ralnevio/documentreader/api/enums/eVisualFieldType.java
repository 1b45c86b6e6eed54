package com.ralnevio.documentreader.api.enums;

import android.content.Context;

/**
 * Text field types. None has a display name.
 */
public final class eVisualFieldType {

    private eVisualFieldType() {
    }

    /**
     * The number as text.
     */
    public static String getTranslation(Context context, int value) {
        // context is not read; the signature matches the other getTranslation methods.
        return String.valueOf(value);
    }
}
