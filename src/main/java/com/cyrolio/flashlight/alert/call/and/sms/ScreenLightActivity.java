/*
 * Turns the window into a light source: a titleless full-screen activity shows a plain white view
 * and overrides the window's brightness to maximum while this window is shown.
 */
package com.cyrolio.flashlight.alert.call.and.sms;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The screen as a light: a full-screen white view at full window brightness. Back closes it.
 */
public class ScreenLightActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View light = new View(this);
        light.setBackgroundColor(Color.WHITE);
        setContentView(light);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(params);
    }
}
