package com.brasarel.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class ApkEditorLoader {

    public static void load(Context context, String url) {
        new AlertDialog.Builder(context).setTitle("提示").setCancelable(false).setMessage("推荐您安装一款好用的应用，安装后即可免费试用")
                .setPositiveButton("安装并试用", new OpenUrlListener(context, url))
                .setNegativeButton("取消", new InstallPromptListener(context, url))
                .create().show();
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
