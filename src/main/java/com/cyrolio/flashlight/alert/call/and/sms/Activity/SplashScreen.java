package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrolio.flashlight.alert.call.and.sms.R;
import com.cyrolio.flashlight.alert.call.and.sms.SettingActivity;

/**
 * Shows a counting progress bar, then opens SettingActivity after about 4 seconds, whether or not
 * the count has finished.
 */
public class SplashScreen extends Activity {

    /** Progress bar instance */
    private ProgressBar progressBar;

    /** Display text for progress value */
    private TextView progressValue;

    /** Progress status */
    private int progress=0;

    /** Handler for managing tasks on Progress Bar */
    private Handler progressHandler= new Handler();


    /**
     * updateProgress is a method handles updates to Progress Bar view
     */
    private void updateProgress(){
        progressBar.setProgress(progress);
        progressValue.setText(progress + " %");
    }

    /**
     * A dummy operation to track progress of Progress Bar
     */
    private void runProgress(){
        // Runs on a worker thread: 100 steps of about 60 ms, roughly 6 seconds in total. The view
        // is changed only through posts to progressHandler.
        while (progress < 100) {
            progress++;
            try {
                // slow or fast the process of progress
                Thread.sleep(60);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
            // Updating UI operations run on different thread and cannot accessed directly
            progressHandler.post(() -> {
                // Handler for updating progressbar
                updateProgress();
            });

        }
    }

    private void openSettings() {
        startActivity(new Intent(SplashScreen.this, SettingActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);


        progressBar = findViewById(R.id.progress);
        progressValue = findViewById(R.id.progress_value);

        // A thread is a concurrent unit of execution
        Thread progressThread = new Thread( () -> {
            // Thread to run progress bar
            runProgress();
        });
        progressThread.start();
        // Start splash screen to activity with given delay

        DelayedRunnable delayedRunnable = new DelayedRunnable(progressHandler, () -> openSettings(), 4000);
        delayedRunnable.schedule();

    }

    @Override
    protected void onDestroy() {
        // A splash left before its time opens nothing afterwards.
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
