/*
 * Picks and drives a camera torch implementation. create reads the hasFlash flag in the "Settings"
 * preferences: on Android N or later, or M and later on Samsung, a true or missing flag gives
 * Camera2Torch, which uses CameraManager torch mode. Every other case gives CameraTorch, which
 * uses the legacy Camera API in torch flash mode. Callers open, then turnOn and turnOff, then
 * release. Camera2Torch stores hasFlash false when a camera call fails, so later create calls fall
 * back to CameraTorch.
 */
package com.cyrolio.flashlight.alert.call.and.sms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public abstract class TorchController {

    SharedPreferences prefs;

    /**
     * Shared by all instances. Camera2Torch sets it from prefs (default 0) and CameraTorch sets it
     * to 0, so the most recently constructed controller decides the index for all.
     */
    private static int cameraIndex;
    /**
     * Keys in the "Settings" preferences: the camera index that Camera2Torch reads, and the flag
     * that selects Camera2Torch.
     */
    public static String cameraOptionKey = "CameraOption", hasFlashKey = "hasFlash";

    public static TorchController create(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Build.BRAND is matched case-sensitively, so only a lowercase "samsung" counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.BRAND.contains("samsung")) {
            boolean hasFlash = prefs.getBoolean(hasFlashKey, true);
            return hasFlash ? new Camera2Torch(context) : new CameraTorch();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return prefs.getBoolean(hasFlashKey, true) ? new Camera2Torch(context) : new CameraTorch();
        return new CameraTorch();
    }

    /**
     * Returns the controller itself so calls can be chained.
     */
    public abstract TorchController open();

    public abstract void release();

    public abstract void turnOn();

    public abstract void turnOff();

    public abstract boolean hasFlashlight();


    static class Camera2Torch extends TorchController {

        private CameraManager cameraManager;

        public Camera2Torch(Context context) {
            prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            this.cameraManager = (CameraManager) context.getSystemService(
                    Context.CAMERA_SERVICE);
            cameraIndex = prefs.getInt(cameraOptionKey, 0);
        }


        public boolean hasFlashlight() {
            boolean hasFlash = false;
            try {
                // Checks the camera id at position 1 of the list. A missing entry, or any other
                // failure, lands in the catch, which stores hasFlash false.
                String cameraId = this.cameraManager.getCameraIdList()[1];
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                // A null value fails on unboxing and also ends in the catch. The stored result
                // lets create choose the implementation next time.
                hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(hasFlashKey, hasFlash);
                editor.apply();

            } catch (Throwable t) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(hasFlashKey, false);
                editor.apply();
                return false;
            }
            return hasFlash;
        }


        @SuppressLint("MissingPermission")
        @Override
        public TorchController open() {
            try {
                // Only queries the id list. Torch mode needs no opened camera, so open holds
                // nothing for release to free.
                this.cameraManager.getCameraIdList();
            } catch (Exception e) {
                e.printStackTrace();
                return this;
            }

            return this;
        }

        /**
         * Same effect as turnOff: torch mode off on the cameraIndex entry, and an access failure
         * stores hasFlash false.
         */
        public void release() {
            try {
                if (this.cameraManager != null) {
                    String cameraId = this.cameraManager.getCameraIdList()[cameraIndex];
                    this.cameraManager.setTorchMode(cameraId, false);
                }
            } catch (CameraAccessException e) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(hasFlashKey, false);
                editor.apply();
            }
        }

        public void turnOn() {
            try {
                if (this.cameraManager != null) {
                    // A cameraIndex past the end of the list throws
                    // ArrayIndexOutOfBoundsException, which this catch does not handle.
                    String cameraId = this.cameraManager.getCameraIdList()[cameraIndex];
                    this.cameraManager.setTorchMode(cameraId, true);
                }
            } catch (CameraAccessException e) {
                // An access failure is printed and hasFlash is set false, so later create calls
                // pick CameraTorch.
                e.printStackTrace();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(hasFlashKey, false);
                editor.apply();
            }
        }

        public void turnOff() {
            try {
                if (this.cameraManager != null) {
                    String cameraId = this.cameraManager.getCameraIdList()[cameraIndex];
                    this.cameraManager.setTorchMode(cameraId, false);
                }
            } catch (CameraAccessException e) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(hasFlashKey, false);
                editor.apply();
            }
        }
    }

    static class CameraTorch extends TorchController {

        private Camera camera;
        private Camera.Parameters parameters;

        /**
         * Private, so only create builds it. It resets the shared cameraIndex to 0 for every
         * controller.
         */
        private CameraTorch() {

            cameraIndex = 0;
        }


        public boolean hasFlashlight() {
            return false;
        }


        public TorchController open() {
            // Camera.open throws when the camera cannot be opened; TorchActivity's SOS opener
            // catches that and shows a toast.
            this.camera = Camera.open(cameraIndex);
            this.parameters = this.camera.getParameters();
            // The preview runs until release, and parameters are read again on each turnOn and
            // turnOff.
            this.camera.startPreview();
            return this;
        }

        public void release() {
            // Nulling camera makes later calls no-ops and a repeated release harmless.
            if (this.camera != null) {
                this.camera.release();
                this.camera = null;
            }
        }

        public void turnOn() {
            // Without open, camera is null and turnOn does nothing.
            if (this.camera != null) {
                this.parameters = this.camera.getParameters();
                this.parameters.setFlashMode("torch");
                this.camera.setParameters(this.parameters);
            }
        }

        public void turnOff() {
            if (this.camera != null) {
                this.parameters = this.camera.getParameters();
                // Off is written only when the current mode is torch, so no parameters are set
                // when the flash is already off.
                if (this.parameters.getFlashMode().equals("torch")) {
                    this.parameters.setFlashMode("off");
                    this.camera.setParameters(this.parameters);

                }
            }
        }
    }
}
