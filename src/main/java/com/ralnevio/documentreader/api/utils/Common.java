package com.ralnevio.documentreader.api.utils;

import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.common.utils.RegulaLog;

import java.io.File;

import org.json.JSONObject;

public final class Common {

    private Common() {
    }

    /**
     * Puts the value under the key; a failure is logged and reported as false.
     */
    public static boolean safePutKeyValue(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
            return true;
        } catch (Exception e) {
            RegulaLog.d(e);
            return false;
        }
    }

    /**
     * True when the file is gone afterwards, so a file that was never there counts as deleted.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // File.delete removes a directory only when it is empty, so a non-empty directory gives
        // false.
        return !file.exists() || file.delete();
    }

    /**
     * Moves srcDir/fileName into dstDir, creating dstDir when it is missing.
     */
    public static boolean moveFile(String srcDir, String fileName, String dstDir) {
        File target = new File(dstDir);
        // An existing directory is used as is. mkdirs also creates missing parents.
        if (!target.isDirectory() && !target.mkdirs()) {
            return false;
        }
        // renameTo does not copy. A move it cannot do, such as across file systems, returns false
        // and leaves the source in place.
        return new File(srcDir, fileName).renameTo(new File(target, fileName));
    }

    public static boolean deleteDirectory(String path) {
        return FileUtil.deleteDirectory(path);
    }
}
