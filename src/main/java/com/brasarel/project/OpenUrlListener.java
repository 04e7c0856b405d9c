package com.brasarel.project;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button handler that opens url as a URI in a viewing activity, then closes the
 * dialog.
 */
final class OpenUrlListener implements DialogInterface.OnClickListener {
    final Context context;

    final String url;

    OpenUrlListener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("" + url)));
        dialog.dismiss();
    }
}
