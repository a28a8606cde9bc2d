package com.cyrolio.flashlight.alert.call.and.sms.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.cyrolio.flashlight.alert.call.and.sms.TorchController;

/**
 * Flashes during an incoming call. PhoneStateReceiver starts it on RINGING and stops it on IDLE or
 * OFFHOOK. Until then it blinks the torch in bursts of smsFlashes blinks, smsInterval ms apart.
 */
public class BlinkFlashServices extends Service {

    /**
     * Static and read on every tick; onCreate loads them from "Settings".
     */
    public static int smsFlashes, smsInterval;

    private Handler handler = new Handler();
    private TorchController torch;
    private boolean flashOn;
    private int blinkCounter = 0;

    private Runnable blink = new Runnable() {
        @Override
        public void run() {
            try {
                // Only a turn-off counts as a blink. With 3 flashes and 50 ms, the torch goes on
                // and off three times 50 ms apart, then waits 250 ms. At 0 flashes or fewer, every
                // toggle waits 200 + smsInterval.
                if (flashOn) {
                    torch.turnOff();
                    blinkCounter++;
                } else {
                    torch.turnOn();
                }
                flashOn = !flashOn;
            } catch (Throwable t) {
                // The camera went away, so the blinking ends here.
                t.printStackTrace();
                return;
            }
            if (blinkCounter < smsFlashes) {
                handler.postDelayed(this, smsInterval);
            } else {
                // As on the torch screen's SOS, a longer pause parts one burst from the next.
                blinkCounter = 0;
                handler.postDelayed(this, 200 + smsInterval);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        smsFlashes = prefs.getInt("sms_flashes", 3);
        smsInterval = prefs.getInt("sms_interval", 50);
        // The controller follows the camera option the user chose.
        torch = TorchController.create(this);
        try {
            torch.open();
            // Blinking only starts if the camera opened.
            handler.post(blink);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Drop the pending tick first, so it cannot switch the torch back on after it is released.
        handler.removeCallbacks(blink);
        try {
            // If open failed, these may throw too; the catch keeps onDestroy going.
            torch.turnOff();
            torch.release();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onDestroy();
    }
}
