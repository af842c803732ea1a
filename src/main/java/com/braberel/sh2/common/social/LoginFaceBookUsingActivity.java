package com.braberel.sh2.common.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.braberel.beautycamera.R;

import java.io.File;

/**
 * Hands the photo in the "file_path" extra to the installed Facebook app, which does the sign-in
 * and posting itself; says so in a toast when the app is missing. Finishes at once.
 */
public class LoginFaceBookUsingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendToApp(this, "com.facebook.katana", R.string.facebook_not_installed);
    }

    static void sendToApp(Activity activity, String packageName, int notInstalledRes) {
        String path = activity.getIntent().getStringExtra("file_path");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.setPackage(packageName);
        try {
            // Throws NameNotFoundException when the app is absent, skipping the share for the
            // toast. ActivityNotFoundException, when the app takes no image share, gets the same
            // toast.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            activity.startActivity(intent);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            Toast.makeText(activity.getApplicationContext(), notInstalledRes, Toast.LENGTH_SHORT).show();
        }
        // Finishing in every case means this activity never shows a screen of its own.
        activity.finish();
    }
}
