/*
 * Torch screen with a steady-torch button, an SOS blink mode and a link to the screen light. SOS
 * and the steady torch each use their own TorchController, and each disables the other's button
 * while active. SOS runs on the main-thread Handler: startSos posts a FlashBlinker, which opens
 * the torch and schedules a runnable that toggles the flash every blinkDelay ms, with a longer
 * pause after each burst. Setting sosIdle stops the loop, and stopSos removes the pending runnable
 * and releases the torch.
 */
package com.cyrolio.flashlight.alert.call.and.sms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lw.internalmarkiting.ads.AdsManager;

public class TorchActivity extends AppCompatActivity implements View.OnClickListener {



    private Button sosButton;
    private Button torchButton;

    TorchController sosTorch, torchButtonTorch;

    /**
     * Delay in ms and off steps per burst; being public static, a change applies to every
     * instance. With 200 and 6, the sixth off step is followed by a tick that waits 200 + 200 ms
     * without toggling, so the torch stays dark about 600 ms between bursts.
     */
    public static int blinkDelay = 200, blinkCount = 6;

    /**
     * flashOn tracks the state toggleFlash last set. The idle flags are true while their mode is
     * not running, and onClick flips them.
     */
    private boolean flashOn, sosIdle = true, torchIdle = true;
    boolean busy = false;
    int blinkCounter = 0;
    private Handler handler = new Handler();
    /**
     * Runnable that stopSos removes from the handler; being static, it is shared by every instance
     * of this activity.
     */
    private static Runnable pendingBlink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torch);
        AdsManager.preloadAd();

        sosTorch = TorchController.create(this);
        torchButton = findViewById(R.id.torch);
        sosButton = findViewById(R.id.sos);
        findViewById(R.id.screen).setOnClickListener(this);
        torchButton.setOnClickListener(this);
        sosButton.setOnClickListener(this);
    }

    /**
     * Opening runnable for one SOS session; it runs once and hands over to the blink loop it
     * schedules.
     */
    class FlashBlinker implements Runnable {
        public FlashBlinker() {
        }

        public void run() {


            Log.i("TAG", "flash thread");
            // The count restarts for each session.
            blinkCounter = 0;
            try {


                sosTorch.open();
                sosTorch.turnOn();

                // toggleFlash follows flashOn rather than the turnOn just made. On a first run it
                // lights again and sets flashOn, but after stopSos has left flashOn true, it turns
                // the torch off and counts one off step.
                toggleFlash();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (blinkCounter < blinkCount) {
                            if (!sosIdle) {
                                // While SOS runs, the loop reposts itself before toggling, so a
                                // toggle failure below can still remove it.
                                handler.postDelayed(this, blinkDelay);

                                pendingBlink = this;
                            } else {
                                // Once idle, stopSos turns off and releases the torch, and this
                                // branch posts nothing further.
                                stopSos();


                                pendingBlink = this;
                                handler.removeCallbacks(this);
                            }


                            try {
                                toggleFlash();
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.removeCallbacks(this);
                            }
                        } else {
                            // Burst complete: this tick does not toggle, and the next one comes
                            // after 200 + blinkDelay ms.
                            pendingBlink = this;
                            if (!sosIdle) {
                                handler.postDelayed(this, 200 + blinkDelay);
                            } else {
                                stopSos();
                                handler.removeCallbacks(this);
                            }

                            // Resetting starts the next burst of blinkCount off steps.
                            blinkCounter = 0;
                        }
                    }
                }, blinkDelay); // wait before the first blink of the sequence

            } catch (Throwable e) {

                try {
                    e.printStackTrace();
                    // A failure while opening or lighting the torch ends the session with a toast,
                    // and the blink loop is never scheduled.
                    Toast.makeText(TorchActivity.this,"Flash on Call and SMS did not work because camera is being used by other app.", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    private void toggleFlash() {
        // Flips the torch against flashOn; only on-to-off steps increment blinkCounter. Torch
        // errors are printed and the flag still flips.
        if (flashOn) {
            try {
                sosTorch.turnOff();

            } catch (Throwable t) {
                t.printStackTrace();
            }
            blinkCounter++;
            flashOn = false;
        } else {
            try {
                sosTorch.turnOn();

            } catch (Throwable t) {
                t.printStackTrace();
            }
            flashOn = true;
        }
    }

    public void startSos() {

        // Each start posts a new opener first, since stopSos released the torch that the last
        // one opened. It opens the torch and starts the blink loop.
        pendingBlink = new FlashBlinker();
        handler.post(pendingBlink);
    }

    public void stopSos() {
        // Removes whichever runnable was stored last, either the opener or the blink loop.
        handler.removeCallbacks(pendingBlink);
        // Leaving flashOn true makes the next session's first toggle turn the torch off.
        flashOn = true;
        try {
            sosTorch.turnOff();

            sosTorch.release();
            Log.i("TAG", "camera release");

        } catch (Throwable t) {
            t.printStackTrace();

        }
    }

    private void releaseTorchButton() {
        // torchButtonTorch is null until the torch button is first pressed; the resulting
        // exception is caught and printed, so onDestroy can call this anyway.
        try {
            torchButtonTorch.turnOff();

            torchButtonTorch.release();


        } catch (Throwable t) {
            t.printStackTrace();

        }
    }

    private void startTorch() {
        try {


            // Errors opening or lighting the torch are only printed; the button still shows the on
            // state.
            torchButtonTorch.open();
            torchButtonTorch.turnOn();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.torch:
                if (torchIdle) {
                    torchIdle = false;
                    torchButton.setBackground(getResources().getDrawable(R.drawable.button_on));
                    torchButton.setTextColor(Color.WHITE);
                    sosButton.setEnabled(false);
                    // A new controller is made on each press that turns the torch on, and the next
                    // press releases it.
                    torchButtonTorch = TorchController.create(this);
                    startTorch();

                } else {
                    torchIdle = true;
                    torchButton.setBackground(getResources().getDrawable(R.drawable.button));
                    torchButton.setTextColor(Color.WHITE);
                    sosButton.setEnabled(true);
                    releaseTorchButton();
                }
                break;
            case R.id.screen:
                startActivity(new Intent(TorchActivity.this, ScreenLightActivity.class));
                break;
            case R.id.sos:
                if (sosIdle) {
                    sosIdle = false;

                    sosButton.setBackground(getResources().getDrawable(R.drawable.button_on));
                    sosButton.setTextColor(Color.WHITE);


                    Log.i("TAG", "sos on");
                    torchButton.setEnabled(false);
                    startSos();
                } else {
                    sosIdle = true;
                    sosButton.setBackground(getResources().getDrawable(R.drawable.button));
                    sosButton.setTextColor(Color.WHITE);

                    Log.i("TAG", "sos off");
                    torchButton.setEnabled(true);
                    stopSos();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases both modes whichever one is active; each helper already catches its
        // own errors.
        try {
            flashOn = true;
            stopSos();

            releaseTorchButton();


        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
