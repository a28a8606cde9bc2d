// Stand-in for the ad library com.lw.internalmarkiting, which no registry serves: the callback that
// runs once an ad is done.
package com.lw.internalmarkiting;

public interface ActionCallback {
    void onAction();
}
