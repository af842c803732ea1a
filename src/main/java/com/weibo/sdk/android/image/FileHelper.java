/*
 * Small path-based checks and file operations that ImageCompressor uses around rewriting a
 * picture.
 */
package com.weibo.sdk.android.image;

import java.io.File;
import java.io.IOException;

/**
 * File checks used by ImageCompressor when it rewrites a picture in place.
 */
final class FileHelper {

    static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    static boolean createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Parent folders are made first; createNewFile returns false when the file already exists.
        return file.createNewFile();
    }
}
