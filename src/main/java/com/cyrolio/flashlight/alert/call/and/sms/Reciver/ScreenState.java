/*
 * Records whether the screen was last turned off or on by writing 0 or 1 under Fscreen in the
 * "Settings" preferences, which PhoneStateReceiver reads in lock-screen mode.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Stack;

public class ScreenState extends BroadcastReceiver {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean screenFlag=false;
    static Stack<Integer> offStack=new Stack<Integer>();
    static Stack<Integer> onStack=new Stack<Integer>();

    static int offCount=0;
    static int onCount=0;
    static int ringCount=0;
    // 0 = screen off, 1 = screen on, 2 = not yet known
    private int screenState = 2;
    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            screenState = 0;

        } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            screenState = 1;
        }

        // Writes on every broadcast. Any action other than screen off or on stores the current
        // screenState, which is 2 on an instance that has seen neither.
        prefsEditor=prefs.edit();
        prefsEditor.putInt("Fscreen", screenState);
        prefsEditor.commit();
    }
}
