package com.cyrolio.flashlight.alert.call.and.sms.Reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrolio.flashlight.alert.call.and.sms.services.MessageService;

/**
 * Starts MessageService with "flash" for every incoming SMS while "on_off" is "ON". MessageService
 * itself applies the Fsms, Flock/Fscreen and ringer-mode rules.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "on_off" counts as "ON", so SMS flashes until the master switch is first
        // turned off.
        if (!context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("on_off", "ON").equals("ON")) {
            return;
        }
        context.startService(new Intent(context, MessageService.class).putExtra("flash", true));
    }
}
