/*
 * Holds one app's icon, package name, label and notification-access flag, as MainActivity's
 * getDefaultSmsInfo fills it for the default SMS app; the no-argument constructor leaves fields
 * null or false.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import android.graphics.drawable.Drawable;

 public class DefaultSmsInfo {

        Drawable icon = null;
        String packageName = null;
        String label = null;
        /**
         * The fields are package-private, so getDefaultSmsInfo assigns them directly; only the
         * notification flag also has a setter.
         */
        boolean notificationAccess = false;

        public DefaultSmsInfo() {
        }

        public DefaultSmsInfo(Drawable icon, String packageName, String label, boolean notificationAccess) {
            this.icon = icon;
            this.packageName = packageName;
            this.label = label;
            this.notificationAccess = notificationAccess;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public Drawable getIcon() {
            return this.icon;
        }

        public String getLabel() {
            return this.label;
        }

        public boolean hasNotificationAccess() {
            return notificationAccess;
        }

        public void setNotificationAccess(boolean notificationAccess) {
            this.notificationAccess = notificationAccess;
        }
    }
