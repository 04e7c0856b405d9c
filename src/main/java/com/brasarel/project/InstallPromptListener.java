package com.brasarel.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The click opens a second, non-cancelable prompt instead of acting directly; only that prompt's
 * positive button opens url as a URI.
 */
final class InstallPromptListener implements
        DialogInterface.OnClickListener {
    final Context context;

    final String url;

    InstallPromptListener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        new AlertDialog.Builder(context).setTitle("提示").setCancelable(false).setMessage("安装推荐的应用并重新打开本应用，即可不再显示本提示窗口")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("安装并试用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("" + url)));
                        dialog.dismiss();
                    }
                })
                .create().show();
        // The first dialog is closed after the second is shown, so only the new prompt stays on
        // screen.
        dialog.dismiss();
    }
}
