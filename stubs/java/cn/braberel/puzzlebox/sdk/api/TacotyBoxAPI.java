package cn.braberel.puzzlebox.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.ArrayList;

/**
 * Stand-in for the game box app SDK (outside code that can't be had): each call finds the box app
 * by the same package-name test TacotyCNGameHall uses, starts its launch intent with the call's
 * data as extras and reports success, or reports a launch failure when the app is missing.
 */
public class TacotyBoxAPI {
    public static final int LAUNCH_FAILED_NOT_INSTALLED = -1;

    public static void launchTacotyBox(Activity activity, TacotyBoxListener listener) {
        launch(activity, new Intent(), listener);
    }

    public static void launchTacotyBoxProfilePage(Activity activity, TacotyBoxListener listener) {
        launch(activity, new Intent().putExtra("page", "profile"), listener);
    }

    public static void submitAward(Activity activity, ArrayList<String> awardIds, TacotyBoxListener listener) {
        // A copy, as the real send parcels the list to the box app.
        launch(activity, new Intent().putStringArrayListExtra("awards", new ArrayList<String>(awardIds)), listener);
    }

    public static void submitScore(Activity activity, int score, TacotyBoxListener listener) {
        launch(activity, new Intent().putExtra("score", score), listener);
    }

    private static void launch(Activity activity, Intent extras, TacotyBoxListener listener) {
        for (PackageInfo pi : activity.getPackageManager().getInstalledPackages(0)) {
            if (pi.packageName.contains("menue") && pi.packageName.contains("puzzlebox")) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pi.packageName);
                if (intent != null) {
                    activity.startActivity(intent.putExtras(extras));
                    listener.listenerSucceed();
                    return;
                }
            }
        }
        listener.launchFailed(LAUNCH_FAILED_NOT_INSTALLED);
    }
}
