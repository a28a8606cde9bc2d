// Stand-in for the ad library com.lw.internalmarkiting, which no registry serves: links to the
// app's store page.
package com.lw.internalmarkiting.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StoreUtils {

    private static String storeLink(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity))));
    }

    public static void shareApp(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text + " " + storeLink(context));
        context.startActivity(Intent.createChooser(send, null));
    }
}
