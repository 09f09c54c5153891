package com.fg.fglaboralapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class UserConnectivity {

    /**
     * The app's versionName from the manifest, or null when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
