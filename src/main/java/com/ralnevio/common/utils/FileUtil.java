package com.ralnevio.common.utils;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Removes the folder with everything under it. A null path or a folder that is not there
     * counts as removed.
     */
    public static boolean deleteDirectory(String path) {
        return path == null || deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's failure is not reported by itself; it shows only as this folder
                // failing to go.
                deleteRecursively(child);
            }
        }
        // A file that is already gone counts as deleted.
        return file.delete() || !file.exists();
    }
}
