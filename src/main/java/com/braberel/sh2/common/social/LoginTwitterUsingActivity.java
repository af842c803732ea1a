package com.braberel.sh2.common.social;

import android.app.Activity;
import android.os.Bundle;

import com.braberel.beautycamera.R;

/**
 * Hands the photo in the "file_path" extra to the installed Twitter app, or says in a toast that
 * it is missing. Finishes at once.
 */
public class LoginTwitterUsingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same flow as Facebook; only the package and the missing-app message differ.
        LoginFaceBookUsingActivity.sendToApp(this, "com.twitter.android", R.string.twitter_not_installed);
    }
}
