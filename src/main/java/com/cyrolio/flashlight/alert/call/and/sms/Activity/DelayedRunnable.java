/*
 * Posts itself to a Handler after delay milliseconds and, when run, calls the TaskCallback unless
 * cancelled, posting itself again when repeat is set.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import android.os.Handler;

public class DelayedRunnable implements Runnable {

    private TaskCallback callback;
    private boolean repeat = false;
    private boolean cancelled = false;
    private int delay;
    private Handler handler;

    public DelayedRunnable(Handler handler, TaskCallback callback, int delay) {
        this.callback = callback;
        this.delay = delay;
        this.repeat = false;
        // A null handler is replaced by a Handler on the constructing thread's Looper, so that
        // thread must have one.
        this.handler = handler == null ? new Handler() : handler;
    }

    public void schedule() {
        if (this.handler != null) {
            handler.postDelayed(this, delay);
        }
    }

    @Override
    public void run() {
        if (!cancelled) {
            if (callback != null) {
                callback.onAction();
            }

            if (repeat) {
                schedule();
            }
        }
    }

}
