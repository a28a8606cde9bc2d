package com.cyrolio.flashlight.alert.call.and.sms.Activity;

/**
 * A callback that expects nothing back
 */
public interface TaskCallback {
    void onAction();
}
