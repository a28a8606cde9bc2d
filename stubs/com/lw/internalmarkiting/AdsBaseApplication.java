// Stand-in for the ad library com.lw.internalmarkiting, which no registry serves: its base
// Application, here a plain one.
package com.lw.internalmarkiting;

import android.app.Application;

public class AdsBaseApplication extends Application {
}
