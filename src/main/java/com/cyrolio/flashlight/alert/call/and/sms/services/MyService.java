/*
 * Keeps flags in the Settings preferences in step with the battery level and charger state, and
 * posts notifications about them. onStartCommand registers batteryReceiver for a custom action and
 * starts a Timer that broadcasts that action every 15 seconds. Each delivery calls checkBattery,
 * which gets the percent from getBatteryPercent and the plug state from isCharging. checkBattery
 * writes flags such as on_off, alert, low and charger_connect, and uses static counters so each
 * notification is posted once per change of state. onCreate also registers a screen on/off
 * receiver, and onDestroy cancels the timer and unregisters both receivers.
 */
package com.cyrolio.flashlight.alert.call.and.sms.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.cyrolio.flashlight.alert.call.and.sms.R;
import com.cyrolio.flashlight.alert.call.and.sms.Reciver.ScreenState;
import com.cyrolio.flashlight.alert.call.and.sms.SettingActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {
	
	 /**
	  * Reassigned to the same Settings file before most reads. The editor is recreated before each
	  * batch of writes and committed synchronously.
	  */
	 SharedPreferences settings;
	    SharedPreferences.Editor settingsEditor;
	      
	    /**
	     * checks whether the charger (AC or USB) is plugged in
	     */
	    public static boolean isCharging(Context context){
	        // Stays false when the sticky intent is missing or any exception is thrown.
	        boolean chargerStatus = false;
	        try{
	            // Passing a null receiver returns the last sticky battery broadcast without
	            // registering anything.
	            Intent intent = context.registerReceiver(null, new 
	                    IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	            if(intent !=null){
	                // EXTRA_PLUGGED is compared only with AC and USB, so other plug types count as
	                // not charging, and the -1 default also gives false.
	                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	                chargerStatus = (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB);
	        }
	        }catch(Exception e){

	        }
	        
	    
	    return chargerStatus;
	    }

	    //receiver to get battery precentage
	    static int batteryLevel;
	    /**
	     * Returns the charge level as a decimal string, or "0" when nothing could be read.
	     */
	    public String getBatteryPercent() {

	        int sdkVersion = Build.VERSION.SDK_INT;
	        
	        String percent="0";

	         // Before Lollipop the level comes from a one-shot receiver. Its onReceive runs later
	         // on the main thread, so percent takes batteryLevel as stored by an earlier delivery;
	         // before the first delivery it is 0.
	         if(sdkVersion < Build.VERSION_CODES.LOLLIPOP) {

	            try{
	                BroadcastReceiver batteryLevelReceiver  = new BroadcastReceiver() {
	                    public void onReceive(Context context, Intent intent) {
	                    int level    = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,    -1);
	                         int scale    = intent.getIntExtra(BatteryManager.EXTRA_SCALE,    -1);
	                         
	                         if(level >= 0 && scale > 0){
	                          // Example: a level of 180 on a scale of 200 gives 18000 / 200 = 90.
	                          // A negative level or a zero scale leaves the previous value in
	                          // place.
	                          batteryLevel = (level * 100) / scale;
	                         }
	                         // The receiver removes itself after one delivery, so each call
	                         // registers a fresh one.
	                         MyService.this.unregisterReceiver(this);
	                     
	                }
	            };
	            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	            MyService.this.registerReceiver(batteryLevelReceiver, batteryLevelFilter);

	            percent = String.valueOf(batteryLevel);
	            }catch(Exception e){

	            }
	        }else if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
	            BatteryManager batteryManager = (BatteryManager)getSystemService(BATTERY_SERVICE);

	            if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
	            // BATTERY_PROPERTY_CAPACITY already gives a whole percent, so no scaling is
	            // needed.
	            int chargeLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
	                percent = String.valueOf(chargeLevel);
	            }
	    }
	        return percent;

	    }

	    /**
	     * Created anew by each onStartCommand and cancelled in onDestroy; its task only sends the
	     * battery broadcast.
	     */
	    private Timer broadcastTimer;
	    BroadcastReceiver screenReceiver;
	    static int chargerStatus = 0;
	    /**
	     * Set to 0 by a low check and to 100 by a check between the limit and 98 percent. While it
	     * is below 1, the next check of that second kind restores on_off and clears alert.
	     */
	    static int batteryStatus = 0;

	    /**
	     * Custom action sent by the timer; batteryReceiver is registered for this action only.
	     */
	    final String batteryAction = "ACTION_BATTERY"; 
	    
	    BroadcastReceiver batteryReceiver = new BroadcastReceiver() { 
	        
	        public void onReceive(Context context, Intent intent) { 
	        	
	        	try {
	                // Any exception from checkBattery is swallowed, so one failed check does not
	                // stop later ticks.
	                checkBattery();
	                
	                } catch (Exception e) {
	                }
	    } 
	    }; 

	    /**

	     * method to compare battery precentage and charging condition

	     */
	    static int lowBatteryFlag = 100;
	    static int chargerFlag=100;
	    static int chargerAlertCount = 1000;

	    /**
	     * Copy of the saved firstNot flag; 0 means the installed notification has not been shown
	     * yet.
	     */
	    static int firstNot = 0; 
	    String batteryPercent;
	    void checkBattery(){
	        
	        int percent = 0;
	        
	        try{
	            batteryPercent = getBatteryPercent();
	        }catch(Exception e){ }
	        
	        // batteryPercent keeps its previous value if getBatteryPercent throws.
	        percent=Integer.parseInt(batteryPercent);

	        // A reading of 0 or less is treated as 100, so an unknown level never counts as low.
	        if(percent<=0){
	            percent=100;
	        }

	        /**
	         * setting shared pref
	         */
	        settings = getSharedPreferences("Settings", MODE_PRIVATE);
	        boolean charger = isCharging(this);              //charger checking boolcond.


	        /**
	         * check whether user installed the application first time.if yes
	         * show notification
	         */


	        settings = getSharedPreferences("Settings", MODE_PRIVATE);
	        firstNot = settings.getInt("firstNot", 0);
	               // Shows the installed notification on the first check only; committing 1 stops
	               // later checks from showing it again.
	               if(firstNot==0){
	                    showInstalledNotification("Application installed successfully","Tap to configure the settings"); 
	                settingsEditor = settings.edit();
	                settingsEditor.putInt("firstNot", 1);
	                settingsEditor.commit();
	                }

	                /**
	                 * getting setting from user
	                 */       
	                settings = getSharedPreferences("Settings", MODE_PRIVATE);
	        //battery level at or below the configured limit
	            if(percent <= settings.getInt("battery_interval", 5)){

	                // Example with the default limit of 5: 4 percent enters this branch and 6
	                // percent goes to the outer else. Setting batteryStatus to 0 lets the next
	                // check above the limit restore on_off.
	                batteryStatus = 0;

	                if(charger){                        //condn for charger connected and check whether user wants to use App 

	                    // While charging at a low level, the low warning is cleared, BatteryLow is
	                    // recorded, and on_off then follows user_wants below.
	                    settingsEditor = settings.edit();
	                    settingsEditor.putInt("charger_connect", 1);	                    
	                    settingsEditor.putString("low", "OFF");
	                    settingsEditor.putString("changestatus", "OFF");
	                    settingsEditor.putInt("BatteryLow", 1);
	                    settingsEditor.commit();
	                        lowBatteryFlag=0;
	                    	chargerFlag=0;
	                    //check if user wants to use the set In app
	                     settings = getSharedPreferences("Settings", MODE_PRIVATE);
	                     int userWants = settings.getInt("user_wants", 1);
	                    if(userWants == 0){           //This is where user don't want
	                        
	                            // Shown only on the first charger check after a
	                            // low-without-charger check or a below-99-percent check above the
	                            // limit. Both of those set the count to 0, and this branch sets it
	                            // to 100.
	                            if(chargerAlertCount<1){
	                            showChargerNotification("Charger connected","You can start flash services"); 
	                            	
	                            }
	                        
	                        settingsEditor = settings.edit();
	                        // The editor is committed only after alert is added below, so on_off
	                        // and alert are written together.
	                        settingsEditor.putString("on_off", "OFF");
	                    }else{ //This is where user wants to use flash
	                    		chargerAlertCount = 100;
	                        settingsEditor = settings.edit();
	                        settingsEditor.putString("on_off", "ON");
	                    }
	                    settingsEditor.putString("alert", "OFF");
	                    settingsEditor.commit();

	                    chargerAlertCount = 100;
	                    chargerStatus = 100;



	                    }else{        //battery is low and no charger


	                // Setting this to zero lets the charger notification show on the next check
	                // that finds a charger.
	                chargerAlertCount=0;
	                    settingsEditor = settings.edit();
	                    settingsEditor.putString("low", "ON");
	                    settingsEditor.putInt("charger_connect", 0);
	                    settingsEditor.commit();
	                     // on_off defaults to ON when it has never been saved.
	                     String onOff = settings.getString("on_off", "ON");

	                        if(onOff.equals("ON")){
	                                // lowBatteryFlag is set to 100 at the end of this branch, and
	                                // back to 0 by the charger branch and the below-99-percent
	                                // branch above the limit, so the warning appears at most once
	                                // per low spell. It starts at 100, so a low level on the first
	                                // check after the process starts shows no warning.
	                                if(lowBatteryFlag<1){
	                                    showBatteryLowNotification("Battery low  "," Application stopped due to low battery.");
	                                }       
	                        settingsEditor = settings.edit();
	                        // Turning on_off to OFF sends later low checks to the else branch,
	                        // which only keeps alert on and writes count5.
	                        settingsEditor.putString("on_off", "OFF");
	                        settingsEditor.putString("alert", "ON");
	                        settingsEditor.commit();
	                        if(percent<=7){
	                            chargerFlag=100;
	                        }

	                        }else{
	                        settingsEditor = settings.edit();
	                        settingsEditor.putString("alert", "ON");
	                        settingsEditor.putInt("count5", 100);
	                        settingsEditor.commit();
	                    }
	                        lowBatteryFlag = 100;
	                }

	                }else{
	                // charger_connect 2 marks a level above the limit, beside 1 for charging while
	                // low and 0 for low without a charger.
	                settingsEditor = settings.edit();
	                    settingsEditor.putInt("charger_connect", 2);	                    
	                    settingsEditor.commit();
	                // At 99 or 100 percent only charger_connect is written, and every flag below
	                // keeps its value.
	                if(percent<99){

	                    settingsEditor = settings.edit();

	                    settingsEditor.putString("low", "OFF");
	                    settingsEditor.putString("changestatus", "OFF");
	                    settingsEditor.commit();
	                     chargerFlag=0;
	                        chargerAlertCount=0;
	                        lowBatteryFlag=0;
	                    // Runs once per recovery, because batteryStatus is 0 after a low check or
	                    // at process start and is set to 100 below. Example with a limit of 5:
	                    // checks at 4, 6 and 8 percent restore on_off only at 6.
	                    if(batteryStatus < 1){    
	                            int userWants = settings.getInt("user_wants", 1);
	                        // user_wants defaults to 1, which turns on_off back to ON; the value
	                        // is written back unchanged.
	                        if(userWants == 1){

	                                settingsEditor = settings.edit();
	                                settingsEditor.putString("on_off", "ON");
	                                settingsEditor.putInt("user_wants", 1);

	                            }else{
	                            settingsEditor = settings.edit();
	                                    settingsEditor.putString("on_off", "OFF");
	                                    settingsEditor.putInt("user_wants", 0);
	                            }

	                        settingsEditor.putString("alert", "OFF");
	                        settingsEditor.commit();
	                    }

	                    chargerAlertCount=0;
	                    chargerFlag=0;
	                    lowBatteryFlag=0;
	                    chargerStatus = 0;
	                    batteryStatus = 100;

	                }           



	            }

	    }

	    //notification fields
	    NotificationManager nm;
	      NotificationCompat.Builder mBuilder;
	     
	     TaskStackBuilder stackBuilder;
	     PendingIntent resultPendingIntent;
	     Intent settingsIntent;


	      /**
	       * Posts only when the Fnot flag is 0 or unset. Below Android M it builds the
	       * notification with NotificationCompat, otherwise with the framework builder. Both use
	       * id 0, so the notification replaces any earlier one from this service.
	       */
	      @SuppressWarnings("deprecation")
	    protected void showChargerNotification(String title,String content) {
	          settings = getSharedPreferences("Settings", MODE_PRIVATE);
	            int fnot=settings.getInt("Fnot", 0);
	            if(fnot==0){
	            	
	            	
	             if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
	             {
	            

	                mBuilder = new NotificationCompat.Builder(this);
	                mBuilder.setContentTitle(title);
	                mBuilder.setContentText(content);
	                mBuilder.setTicker("Charger connected!!");
	                mBuilder.setSmallIcon(R.drawable.icons);
	                mBuilder.setAutoCancel(true);

	                stackBuilder = TaskStackBuilder.create(this);
	                stackBuilder.addParentStack(SettingActivity.class);

	                settingsIntent = new Intent(MyService.this, SettingActivity.class);

	                stackBuilder.addNextIntent(settingsIntent);

	                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	                // Tapping the notification opens SettingActivity on top of its declared parent
	                // stack, and FLAG_ONE_SHOT lets this PendingIntent be sent only once.
	                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


	                mBuilder.setContentIntent(resultPendingIntent);

	                nm = (NotificationManager) MyService.this.getSystemService(NOTIFICATION_SERVICE);
	                nm.notify(0, mBuilder.build());
	             }
	            else
	             {
	            	
	            	 // From M on, the framework Notification.Builder is used with the same title,
	            	 // text, icon and tap action.
	            	 Notification.Builder newBuilder = new Notification.Builder(this);
	            	           	
	            	
	                newBuilder.setContentTitle(title);

	                newBuilder.setContentText(content);
	                newBuilder.setTicker("Charger connected!!");
	                newBuilder.setSmallIcon(R.drawable.icons);
	                newBuilder.setAutoCancel(true);

	                stackBuilder = TaskStackBuilder.create(this);
	                stackBuilder.addParentStack(SettingActivity.class);

	                settingsIntent = new Intent(MyService.this, SettingActivity.class);

	                stackBuilder.addNextIntent(settingsIntent);

	                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


	                newBuilder.setContentIntent(resultPendingIntent);

	                nm = (NotificationManager) MyService.this.getSystemService(NOTIFICATION_SERVICE);
	                nm.notify(0, newBuilder.build());
	             }
	            }
	    }

	      /**
	       * Same checks and layout as the charger notification, with the battery alert ticker. It
	       * also uses id 0, so it replaces a charger or installed notification that is still
	       * showing.
	       */
	      @SuppressWarnings("deprecation")
	    protected void showBatteryLowNotification(String title,String content) {
	          settings = getSharedPreferences("Settings", MODE_PRIVATE);
	          int fnot=settings.getInt("Fnot", 0);
	          if(fnot==0){

	             if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
	             {

	          mBuilder = new NotificationCompat.Builder(MyService.this);
	          mBuilder.setContentTitle(title);
	          mBuilder.setContentText(content);
	          mBuilder.setTicker("Battery alert!!");
	          mBuilder.setSmallIcon(R.drawable.icons);
	          mBuilder.setAutoCancel(true);




	          stackBuilder = TaskStackBuilder.create(MyService.this);

	          stackBuilder.addParentStack(SettingActivity.class);

	          settingsIntent = new Intent(MyService.this, SettingActivity.class);

	          stackBuilder.addNextIntent(settingsIntent);

	          resultPendingIntent =
	             stackBuilder.getPendingIntent(
	                0,
	                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
	             );
	          mBuilder.setContentIntent(resultPendingIntent);
	          nm = (NotificationManager) MyService.this.getSystemService(NOTIFICATION_SERVICE);
	          nm.notify(0, mBuilder.build());

	             }
	             else
                {
                	
                	Notification.Builder newBuilder = new Notification.Builder(this);
                		newBuilder.setContentTitle(title);

	                newBuilder.setContentText(content);
	                newBuilder.setTicker("Battery alert!!");
	                newBuilder.setSmallIcon(R.drawable.icons);
	                newBuilder.setAutoCancel(true);

	                stackBuilder = TaskStackBuilder.create(this);
	                stackBuilder.addParentStack(SettingActivity.class);

	                settingsIntent = new Intent(MyService.this, SettingActivity.class);

	                stackBuilder.addNextIntent(settingsIntent);

	                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


	                newBuilder.setContentIntent(resultPendingIntent);

	                nm = (NotificationManager) MyService.this.getSystemService(NOTIFICATION_SERVICE);
	                nm.notify(0, newBuilder.build());
                }

	    }
	       }

	     /**
	      * Called only from the first checkBattery, while firstNot is still 0. Fnot can still
	      * suppress it, and firstNot is set to 1 either way.
	      */
	     @SuppressWarnings("deprecation")
	    protected void showInstalledNotification(String title,String content) {
	          settings = getSharedPreferences("Settings", MODE_PRIVATE);
	          int fnot=settings.getInt("Fnot", 0);
	          if(fnot==0){

	             if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
	             {


	          mBuilder = new NotificationCompat.Builder(MyService.this);
	          mBuilder.setContentTitle(title);
	          mBuilder.setContentText(content);
	          mBuilder.setTicker("Application installed");
	          mBuilder.setSmallIcon(R.drawable.icons);
	          mBuilder.setAutoCancel(true);

	          stackBuilder = TaskStackBuilder.create(MyService.this);
	          stackBuilder.addParentStack(SettingActivity.class);
	          settingsIntent = new Intent(MyService.this, SettingActivity.class);
	          stackBuilder.addNextIntent(settingsIntent);
	          resultPendingIntent =stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
	          resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

	          mBuilder.setContentIntent(resultPendingIntent);
	          nm = (NotificationManager) MyService.this.getSystemService(NOTIFICATION_SERVICE);
	          nm.notify(0, mBuilder.build());

	             }
	             else
                {
                	Notification.Builder newBuilder = new Notification.Builder(this);
                		newBuilder.setContentTitle(title);

	                newBuilder.setContentText(content);
	                newBuilder.setTicker("Application installed");
	                newBuilder.setSmallIcon(R.drawable.icons);
	                newBuilder.setAutoCancel(true);

	                stackBuilder = TaskStackBuilder.create(this);
	                stackBuilder.addParentStack(SettingActivity.class);

	                settingsIntent = new Intent(MyService.this, SettingActivity.class);

	                stackBuilder.addNextIntent(settingsIntent);

	                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


	                newBuilder.setContentIntent(resultPendingIntent);

	                nm = (NotificationManager) MyService.this.getSystemService(NOTIFICATION_SERVICE);
	                nm.notify(0, newBuilder.build());

                }
	            }

	    }
	   

	@Override
	public IBinder onBind(Intent intent) {
		// Binding throws, so the service is only started.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		try{
		            // Reading the percent here registers the pre-Lollipop level receiver early, so
		            // batteryLevel may already hold a value by the first check.
		            batteryPercent = getBatteryPercent();
		        }catch(Exception e){ }
		 
		try{
		         IntentFilter intentFilter = new IntentFilter();
		      // Screen on and off broadcasts reach only receivers registered at runtime, so
		      // ScreenState is registered here for the lifetime of the service.
		      intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		      intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

		      screenReceiver = new ScreenState();
		      registerReceiver(screenReceiver, intentFilter);
		}catch(Exception e){}
		}
		
	    @Override
	    public void onDestroy() {
	            // Cancelling stops the periodic broadcasts. The unregister calls are wrapped
	            // because unregisterReceiver throws IllegalArgumentException for a receiver that
	            // is not registered.
	            if (broadcastTimer != null)
	            {

	                broadcastTimer.cancel();
	            }
	            try{
	                unregisterReceiver(batteryReceiver);
	            }catch(Exception e){}
	            try{
	                unregisterReceiver(screenReceiver);
	            }catch(Exception e){}
	        super.onDestroy();
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {

	            // The timer runs its task on its own background thread. The broadcast it sends
	            // reaches batteryReceiver on the main thread, where checkBattery runs.
	            broadcastTimer = new Timer();

	            IntentFilter mIntentFilter = new IntentFilter();

	            mIntentFilter.addAction(batteryAction);

	            try {

	                registerReceiver(batteryReceiver, mIntentFilter);

	            } catch (Exception e) {

	            }

	            // re-check the battery every 15 seconds
	            broadcastTimer.scheduleAtFixedRate(new TimerTask() {



	                @Override
	                public void run() {

	                    try {

	                        // With a zero delay before the 15000 ms period, the first check is
	                        // sent at once.
	                        Intent intent = new Intent(batteryAction);
	                        sendBroadcast(intent);

	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }

	                }
	            }, 0, 15000);
	        // START_STICKY asks the system to restart the service after it is killed. The intent
	        // argument is not read, so a restart with a null intent takes the same path.
	        return Service.START_STICKY;

	    }
	
	
}
