// Stand-in for the ad library com.lw.internalmarkiting, which no registry serves: it shows no ad,
// so each callback runs at once and the screen behind the ad opens.
package com.lw.internalmarkiting.ads;

import com.lw.internalmarkiting.ActionCallback;

public class AdsManager {

    public static void showAd(ActionCallback callback) {
        callback.onAction();
    }

    public static void showAdThen(ActionCallback callback) {
        callback.onAction();
    }

    public static void prepareAd() {
    }

    public static void preloadAd() {
    }
}
