/*
 * Flashes the camera torch when a message arrives, but only if the saved settings and the current
 * ringer mode allow it. onStart reads the ringer mode and three on/off preferences, then passes
 * qualifying intents to handleIntent. handleIntent reads the count, interval and mode, and decides
 * whether to queue a blink run. Each run opens the camera if needed and calls toggleTorch twice
 * per flash, sleeping after each toggle. It releases the camera at the end or on any exception.
 * The runs, onDestroy and the torch helpers all work on the shared camera, cameraParams and
 * torchOn fields.
 */
package com.cyrolio.flashlight.alert.call.and.sms.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.IBinder;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started once per incoming message when SMS flashing is enabled. Each qualifying start queues a
 * blink run that opens the camera, blinks the torch and releases the camera again. All runs share
 * the camera and torchOn fields below, so they run one after another on blinkRuns.
 */
public class MessageService extends Service{
	
	/**
	 * Set in onStart only for a non-null intent, before handleIntent is called, so that
	 * handleIntent can read the count, interval and mode from it.
	 */
	SharedPreferences prefs;
	
	String smsMode;
	/**
	 * Milliseconds, since it is passed straight to Thread.sleep after each toggle. The default of
	 * 50 gives a 100 ms on/off cycle per flash.
	 */
	int flashInterval;
		/**
		 * Number of on/off flashes per run; the loop toggles twice this many times.
		 */
		int flashCount;
		
		/**
		 * Read again on every start from AudioManager, so the mode checks in handleIntent use the
		 * ringer mode at the moment the message arrived.
		 */
		int ringerMode;
		AudioManager audioManager;
		
		/**
		 * Non-null only while a blink run holds the camera; every run sets it back to null after
		 * releasing it. turnTorchOn and turnTorchOff leave the hardware alone while it is null.
		 */
		Camera camera;
		Camera.Parameters cameraParams;
		
		/**
		 * Records whether the torch was last switched on, and toggleTorch uses it to choose the
		 * next action. Starting from false, an even number of toggles leaves it false.
		 */
		boolean torchOn=false;
		
		/** Blink runs share the camera fields, so they run one after another on this one thread. */
		private static final ExecutorService blinkRuns = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so this service is only started, and each start goes through
		// onStart.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	public void onCreate() {
	
		
	}
	
	/**
	 * Stops and releases a camera left open when the service is destroyed. If no run holds the
	 * camera, camera is null, and the exception from stopPreview is caught and printed so
	 * destruction carries on.
	 */
	@Override
	public void onDestroy() {
		try{
			this.camera.stopPreview();
		this.camera.release();
		this.camera = null;
		
		}catch(Exception e){
		e.printStackTrace();
		}
		stopSelf();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
		
		ringerMode=audioManager.getRingerMode();
		
		
				
		// A null intent carries no extras, so nothing is read or queued for it.
		if (intent!=null){
			// Each of the three flags read here defaults to 1 when it has not been saved yet.
			prefs=getSharedPreferences("Settings", MODE_PRIVATE);
			int sms=prefs.getInt("Fsms", 1);
			int lock=prefs.getInt("Flock", 1);
			int screen=prefs.getInt("Fscreen", 1);

						// With the lock flag at 1, a message flashes only while the screen flag is
						// 0; with any other lock value, the sms flag alone decides. Example with
						// every flag at its default of 1: lock is 1 and screen is 1, so
						// handleIntent is not called.
						if(lock==1){
					            if(screen==0 && sms==1){
					            	handleIntent(intent);
					            }

					        }else if(sms==1){
					        	handleIntent(intent);

					        }



				} // if intent!=null

	}
	
	/**
	 * Compares the saved mode string with the ringer mode captured in onStart. N matches normal, V
	 * vibrate and S silent, and the combined strings accept any of their letters. The seven mode
	 * strings are distinct, so at most one branch queues a run per call. Every branch also
	 * requires the device to report a camera flash.
	 */
	void handleIntent(Intent intent){
		// Without a true flash extra the intent is ignored.
		boolean flash = intent.getBooleanExtra("flash", false);
				
				
		// flash requested for an incoming message
	if(flash){
		// With the defaults of 3 flashes at 50 ms, a run makes 6 toggles and sleeps about 300 ms
		// in total.
		flashCount = prefs.getInt("sms_flashes", 3);
		flashInterval = prefs.getInt("sms_interval", 50);	

		// Defaults to NVS, which accepts all three ringer modes.
		smsMode = prefs.getString("sms_mode", "NVS");

		if(smsMode.equals("null")){
			
		}else{
			
		
			// lets check for all modes
			if(smsMode.equals("N") & ringerMode == AudioManager.RINGER_MODE_NORMAL){
				
				if(getApplicationContext().getPackageManager().hasSystemFeature(
	                    PackageManager.FEATURE_CAMERA_FLASH)){
					 // The Thread is never started itself; it only serves as the Runnable handed
					 // to blinkRuns, whose single worker calls run.
					 Thread thread = new Thread() {

		                    @Override
		                    public void run() {
		                            try {
		                                    // The camera is opened only if no earlier run left it
		                                    // open. A second message arriving during a blink waits
		                                    // for this run to end.
		                                    if (camera == null) {
		                                            if (camera == null) {
		                                                    // Camera.open throws a RuntimeException when it
		                                                    // cannot connect to the camera, and that ends up in
		                                                    // the outer catch.
		                                                    camera = Camera.open();
		                                                    try {
		                                                            // The preview runs with no display surface; an
		                                                            // IOException from setting it is only printed, and
		                                                            // the preview is started anyway.
		                                                            camera.setPreviewDisplay(null);
		                                                    } catch (IOException e) {
		                                                            e.printStackTrace();
		                                                    }
		                                                    camera.startPreview();
		                                            }
		                                    }

		                                // each flash is one "on" and one "off" toggle
		                                for (int i = 0; i < flashCount * 2; i++) {
		                                        {
		                                                toggleTorch();
		                                                // Sleeping after each toggle holds each on state and
		                                                // each off state for flashInterval milliseconds.
		                                                Thread.sleep(flashInterval);
		                                        }
		                                }
		                                // Releasing the camera here frees it for other apps and
		                                // for the next message. The field is cleared so the next
		                                // run opens it again.
		                                if (camera != null) {

		                                        camera.stopPreview();
		                                        camera.release();
		                                        camera = null;
		                                }

		                        } catch (Exception e) {
		                            // Any failure, such as the camera being in use elsewhere or an
		                            // interrupted sleep, ends this blink run silently. A camera
		                            // still open is released here.
		                            e.printStackTrace();
		                            if (camera != null) {
		                                    camera.release();
		                                    camera = null;
		                            }
		                        }
		                    }
		                };
		                // execute returns at once, so onStart finishes without waiting for the
		                // blinks.
		                blinkRuns.execute(thread);

					}
			}
			
			// Same run as the N branch, accepted only when the ringer is on vibrate.
			if(smsMode.equals("V") & ringerMode==AudioManager.RINGER_MODE_VIBRATE){
			
				if(getApplicationContext().getPackageManager().hasSystemFeature(
			                    PackageManager.FEATURE_CAMERA_FLASH)){
					
					 Thread thread = new Thread() {

		                    @Override
		                    public void run() {
		                            try {
		                                    if (camera == null) {
		                                            if (camera == null) {
		                                                    camera = Camera.open();
		                                                    try {
		                                                            camera.setPreviewDisplay(null);
		                                                    } catch (IOException e) {
		                                                            e.printStackTrace();
		                                                    }
		                                                    camera.startPreview();
		                                            }
		                                    }

		                                for (int i = 0; i < flashCount * 2; i++) {
		                                        {
		                                                toggleTorch();
		                                                Thread.sleep(flashInterval);
		                                        }
		                                }
		                                if (camera != null) {

		                                        camera.stopPreview();
		                                        camera.release();
		                                        camera = null;
		                                }

		                        } catch (Exception e) {
		                            e.printStackTrace();
		                            if (camera != null) {
		                                    camera.release();
		                                    camera = null;
		                            }
		                        }
		                    }
		                };
		                blinkRuns.execute(thread);
					}
			}
			
			// Same run again, accepted only in silent mode.
			if(smsMode.equals("S") & ringerMode==AudioManager.RINGER_MODE_SILENT){
				
					if(getApplicationContext().getPackageManager().hasSystemFeature(
	                        PackageManager.FEATURE_CAMERA_FLASH)){
						 Thread thread = new Thread() {

		                        @Override
		                        public void run() {
		                                try {
		                                        if (camera == null) {
		                                                if (camera == null) {
		                                                        camera = Camera.open();
		                                                        try {
		                                                                camera.setPreviewDisplay(null);
		                                                        } catch (IOException e) {
		                                                                e.printStackTrace();
		                                                        }
		                                                        camera.startPreview();
		                                                }
		                                        }

		                                    for (int i = 0; i < flashCount * 2; i++) {
		                                            {
		                                                    toggleTorch();
		                                                    Thread.sleep(flashInterval);
		                                            }
		                                    }
		                                    if (camera != null) {

		                                            camera.stopPreview();
		                                            camera.release();
		                                            camera = null;
		                                    }

		                            } catch (Exception e) {
		                                e.printStackTrace();
		                                if (camera != null) {
		                                        camera.release();
		                                        camera = null;
		                                }
		                            }
		                        }
		                    };
		                    blinkRuns.execute(thread);

						}
				}
			
				// NV accepts normal or vibrate, and | acts as a plain boolean or here. Example:
				// with NV and the phone on silent, nothing is queued.
				if(smsMode.equals("NV")){
					if(ringerMode==AudioManager.RINGER_MODE_VIBRATE | ringerMode==AudioManager.RINGER_MODE_NORMAL ){
			
							if(getApplicationContext().getPackageManager().hasSystemFeature(
				                    PackageManager.FEATURE_CAMERA_FLASH)){
								
								 Thread thread = new Thread() {

					                    @Override
					                    public void run() {
					                            try {
					                                    if (camera == null) {
					                                            if (camera == null) {
					                                                    camera = Camera.open();
					                                                    try {
					                                                            camera.setPreviewDisplay(null);
					                                                    } catch (IOException e) {
					                                                            e.printStackTrace();
					                                                    }
					                                                    camera.startPreview();
					                                            }
					                                    }

					                                for (int i = 0; i < flashCount * 2; i++) {
					                                        {
					                                                toggleTorch();
					                                                Thread.sleep(flashInterval);
					                                        }
					                                }
					                                if (camera != null) {

					                                        camera.stopPreview();
					                                        camera.release();
					                                        camera = null;
					                                }

					                        } catch (Exception e) {
					                            e.printStackTrace();
					                            if (camera != null) {
					                                    camera.release();
					                                    camera = null;
					                            }
					                        }
					                    }
					                };
					                blinkRuns.execute(thread);
									
							}
					}
					
				}
				
				// NS accepts silent or normal, so a phone on vibrate gets no flashes.
				if(smsMode.equals("NS")){
					if(ringerMode==AudioManager.RINGER_MODE_SILENT | ringerMode==AudioManager.RINGER_MODE_NORMAL ){
							if(getApplicationContext().getPackageManager().hasSystemFeature(
				                    PackageManager.FEATURE_CAMERA_FLASH)){
								
								 Thread thread = new Thread() {

					                    @Override
					                    public void run() {
					                            try {
					                                    if (camera == null) {
					                                            if (camera == null) {
					                                                    camera = Camera.open();
					                                                    try {
					                                                            camera.setPreviewDisplay(null);
					                                                    } catch (IOException e) {
					                                                            e.printStackTrace();
					                                                    }
					                                                    camera.startPreview();
					                                            }
					                                    }

					                                for (int i = 0; i < flashCount * 2; i++) {
					                                        {
					                                                toggleTorch();
					                                                Thread.sleep(flashInterval);
					                                        }
					                                }
					                                if (camera != null) {

					                                        camera.stopPreview();
					                                        camera.release();
					                                        camera = null;
					                                }

					                        } catch (Exception e) {
					                            e.printStackTrace();
					                            if (camera != null) {
					                                    camera.release();
					                                    camera = null;
					                            }
					                        }
					                    }
					                };
					                blinkRuns.execute(thread);
									
								}
					}
				}
				
				
				
				// VS accepts silent or vibrate, leaving normal mode without flashes.
				if(smsMode.equals("VS")){
					if(ringerMode==AudioManager.RINGER_MODE_SILENT | ringerMode==AudioManager.RINGER_MODE_VIBRATE ){
							if(getApplicationContext().getPackageManager().hasSystemFeature(
				                    PackageManager.FEATURE_CAMERA_FLASH)){
								
								 Thread thread = new Thread() {

					                    @Override
					                    public void run() {
					                            try {
					                                    if (camera == null) {
					                                            if (camera == null) {
					                                                    camera = Camera.open();
					                                                    try {
					                                                            camera.setPreviewDisplay(null);
					                                                    } catch (IOException e) {
					                                                            e.printStackTrace();
					                                                    }
					                                                    camera.startPreview();
					                                            }
					                                    }

					                                for (int i = 0; i < flashCount * 2; i++) {
					                                        {
					                                                toggleTorch();
					                                                Thread.sleep(flashInterval);
					                                        }
					                                }
					                                if (camera != null) {

					                                        camera.stopPreview();
					                                        camera.release();
					                                        camera = null;
					                                }

					                        } catch (Exception e) {
					                            e.printStackTrace();
					                            if (camera != null) {
					                                    camera.release();
					                                    camera = null;
					                            }
					                        }
					                    }
					                };
					                blinkRuns.execute(thread);
									
								}
					}
				
				}
				
				// NVS accepts all three ringer modes. With this default mode, only the onStart
				// flags, the flash extra and the flash feature decide whether a run is queued.
				if(smsMode.equals("NVS")){
					if(ringerMode==AudioManager.RINGER_MODE_SILENT | ringerMode==AudioManager.RINGER_MODE_VIBRATE | ringerMode==AudioManager.RINGER_MODE_NORMAL ){
							if(getApplicationContext().getPackageManager().hasSystemFeature(
				                    PackageManager.FEATURE_CAMERA_FLASH)){
								 Thread thread = new Thread() {

					                    @Override
					                    public void run() {
					                            try {
					                                    if (camera == null) {
					                                            if (camera == null) {
					                                                    camera = Camera.open();
					                                                    try {
					                                                            camera.setPreviewDisplay(null);
					                                                    } catch (IOException e) {
					                                                            e.printStackTrace();
					                                                    }
					                                                    camera.startPreview();
					                                            }
					                                    }

					                                for (int i = 0; i < flashCount * 2; i++) {
					                                        {
					                                                toggleTorch();
					                                                Thread.sleep(flashInterval);
					                                        }
					                                }
					                                if (camera != null) {

					                                        camera.stopPreview();
					                                        camera.release();
					                                        camera = null;
					                                }

					                        } catch (Exception e) {
					                            e.printStackTrace();
					                            if (camera != null) {
					                                    camera.release();
					                                    camera = null;
					                            }
					                        }
					                    }
					                };
					                blinkRuns.execute(thread);
									
								}
					}
				
				}
		}
	}
		
		
		
	}
	
	/**
	 * Switches the torch to the opposite state on each call, deciding only from torchOn rather
	 * than from the camera's reported flash mode.
	 */
	public void toggleTorch() {
	    if (torchOn == false) {
	        turnTorchOn();
	    } else {
	        turnTorchOff();
	    }
	}
	/**
	 * Reads fresh parameters and writes them back only when the flash mode is torch, so no
	 * setParameters call is made otherwise. torchOn is cleared even when no camera is open.
	 */
	public void turnTorchOff() {
	    if (camera != null) {
	        cameraParams = camera.getParameters();
	        String flashMode = cameraParams.getFlashMode();
	        if(flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)){
	            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	            camera.setParameters(cameraParams);
	        }
	    }
	    torchOn = false;
	}

	/**
	 * Changes nothing, including torchOn, while no camera is open, so in that case toggleTorch
	 * keeps choosing turnTorchOn.
	 */
	public void turnTorchOn() {
	    if (camera != null ) {
	        cameraParams = camera.getParameters();
	        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	        camera.setParameters(cameraParams);
	        torchOn = true;
	    }
	}

	
}
