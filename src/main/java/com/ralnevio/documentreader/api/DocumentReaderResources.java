package com.ralnevio.documentreader.api;

import android.content.Context;

import java.io.File;

class DocumentReaderResources {

    /**
     * Makes sure the folder that holds the database and the other resource files exists.
     */
    static void initResources(Context context, String rootFilePath) {
        // The mkdirs result is ignored and an existing folder is fine. The context is not used.
        new File(rootFilePath).mkdirs();
    }
}
