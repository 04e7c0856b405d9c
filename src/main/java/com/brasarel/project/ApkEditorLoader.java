package com.brasarel.project;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkEditorLoader {

    public static void load(Context context, String username) {

    }

    public static void load(Context context) {
        load(context, "123456789");

    }

    /**
     * True only when the package manager finds packageName; null, empty or any lookup failure,
     * including a thrown exception, gives false.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
