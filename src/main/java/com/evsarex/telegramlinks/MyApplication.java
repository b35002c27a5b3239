/*
 * The process-wide entry point. onCreate stores the instance, builds the shared UserManager and
 * HostManager, and starts the host manager. The static helpers go through instance, so they must
 * not be called before onCreate.
 */
package com.evsarex.telegramlinks;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

public class MyApplication extends Application {
    public static HostManager hostMan;
    public static UserManager userMan;
    static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userMan = new UserManager(this);
        hostMan = new HostManager(this);
        hostMan.start();
    }

    public static String getAppVersion() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure gives an empty version instead of an exception.
            return "";
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system display density; for example, 8 dp at density 2.0 gives 16 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void openLinkOnTelegram(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK is required because the application context, not an activity, starts the
        // intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }
}
