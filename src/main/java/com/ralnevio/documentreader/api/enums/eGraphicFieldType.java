package com.ralnevio.documentreader.api.enums;

import android.content.Context;

import com.ralnevio.documentreader.api.R;

/**
 * Graphic field types.
 */
public final class eGraphicFieldType {
    /**
     * The type a graphic field gets when the result names none.
     */
    public static final int GF_DEFAULT = 201;
    /**
     * The whole document page.
     */
    public static final int GF_DOCUMENT_IMAGE = 207;

    /**
     * Holds constants only and is never instantiated.
     */
    private eGraphicFieldType() {
    }

    /**
     * The display name of the type, or the number as text for a type without one.
     */
    public static String getTranslation(Context context, int value) {
        switch (value) {
            case GF_DEFAULT:
                return context.getString(R.string.gf_default);
            case GF_DOCUMENT_IMAGE:
                return context.getString(R.string.gf_document_image);
            default:
                // Unlisted types fall back to their decimal text, so every type still displays;
                // 215 gives "215".
                return String.valueOf(value);
        }
    }
}
