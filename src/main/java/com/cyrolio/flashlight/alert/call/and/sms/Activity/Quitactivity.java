package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cyrolio.flashlight.alert.call.and.sms.R;

/**
 * Asks whether to leave the app: yes closes the app's screens, no returns to the one before.
 */
public class Quitactivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);
        findViewById(R.id.yes).setOnClickListener(this);
        findViewById(R.id.no).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.yes) {
            // finishAffinity closes this screen and every screen below it in the task that shares
            // its affinity, so "yes" leaves the app rather than one screen.
            finishAffinity();
        } else {
            // Any other click, which here can only be "no", closes just this screen and shows the
            // one under it.
            finish();
        }
    }
}
