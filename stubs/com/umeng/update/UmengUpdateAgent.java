// Stand-in for the update service's agent: instead of asking the service, it compares the installed
// versionCode (from PackageManager) with the newest version code the run names in the Java
// system property "update.latest" (unset: the installed one, so "latest"). It reports
// status 0 (newer version, with an UpdateResponse) or 1 (latest, with null) to the listener on
// the main thread, after the call returns. For a newer version it then shows the service's own
// plain prompt, an AlertDialog naming both version codes with one button that closes it.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final String LATEST_PROPERTY = "update.latest";

    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener updateListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Checks for a newer version, unless checks are limited to Wi-Fi and the phone is not on it.
     */
    public static void update(Context context) {
        if (updateOnlyWifi) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                return;
            }
        }
        forceUpdate(context);
    }

    /**
     * Checks for a newer version on any network.
     */
    public static void forceUpdate(final Context context) {
        final int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        final int latest = Integer.parseInt(System.getProperty(LATEST_PROPERTY, String.valueOf(installed)));
        final int status = latest > installed ? 0 : 1;
        final UmengUpdateListener listener = updateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(status, status == 0 ? new UpdateResponse() : null);
                }
                if (status == 0) {
                    new AlertDialog.Builder(context)
                            .setTitle("Update available")
                            .setMessage("Version " + latest + " is available. This is version " + installed + ".")
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        });
    }
}
