package com.weibo.sdk.android.image;

import android.graphics.BitmapFactory;

/**
 * Tells whether a file holds a picture the platform can decode.
 */
final class ImageChecker {

    static boolean check(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header; an undecodable file leaves both sizes non-positive, giving false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
