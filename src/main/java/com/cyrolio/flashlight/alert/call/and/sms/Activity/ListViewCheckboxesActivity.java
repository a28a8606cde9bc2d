/*
 * Shows a checklist of launchable installed apps and stores which ones the user picks, through a
 * helper object created in onCreate. onCreate restores the select-all box from the "Fselect"
 * preference and, after a one-second delay, scans the package manager and fills the list.
 * onPostCreate separately asks for notification-listener access if it is missing. Ticking a row
 * builds a plain instance of this class carrying label, package, icon and selected flag, and hands
 * it to the helper's saveHabit. The select-all box clears the store, saves every app if it was
 * turned on, and rebuilds the list so each row's checkbox is read back from the store.
 */
package com.cyrolio.flashlight.alert.call.and.sms.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.cyrolio.flashlight.alert.call.and.sms.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewCheckboxesActivity extends Activity {
    /**
     * Created in onCreate; every store read and write (isPackageHit, saveHabit, deleteAllHabits)
     * goes through it, so loadInstalledApps and any save must not run before onCreate has set it.
     */
    HabitDatabaseHelper selectionManager;
    /**
     * Null until populateList first runs; applySelectionToAll checks for that before reading its
     * items, and each populateList call replaces it.
     */
    AppListAdapter appAdapter = null;
    
    private ProgressBar progressBar;
    private int retryCount = 0;
    private Handler handler = new Handler();
    /**
     * label, appPackage, icon and selected are filled only on the plain instances built as
     * selection records; the activity the system starts leaves them at these defaults.
     */
    String label=null;
    String appPackage=null;
    Drawable icon=null;
    boolean selected=false,unusedFlag=false;
    int unusedIndex=-1,unusedOffset=0;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AppCompatCheckBox selectAllBox;
    /**
     * selectAllState mirrors the "Fselect" preference: 1 means select-all is on, any other value
     * means off.
     */
    int selectAllState=0,unusedCount=0;
    /**
     * Builds a new adapter from a fresh package scan on each call, so rows are rebuilt from the
     * store's current selections; selectall calls it again after changing the store.
     */
    private void populateList() {
        appAdapter = new AppListAdapter(ListViewCheckboxesActivity.this, R.layout.package_get_list, loadInstalledApps());
        ListView listView1 = findViewById(R.id.listView1);
        listView1.setAdapter(appAdapter);
        listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only the start of a finger-driven scroll drops focus; fling and idle states
                // leave focus as it is.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
            }
        });
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap anywhere on a row clicks its checkbox. That fires the checkbox's click and
                // change listeners, so the selection is kept the same way as on a direct tap.
                CheckBox selectApp = view.findViewById(R.id.selectApp);
                selectApp.performClick();
            }
        });

    }
    /**
     * Cancel by back or outside touch is disabled, so the user must choose: NO closes this
     * activity, YES opens the system notification-listener settings with request code 1, which
     * onActivityResult handles by checking again.
     */
    public void showNotificationAccessDialog() {

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Give Notification Access!!");
        builder.setMessage("Give Notification access to the '" + getResources().getString(R.string.app_name)+"' first in order to enable flashes for other applications notification");
        builder.setCancelable(false);
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int select) {
                finish();

            }
        });
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int select) {
                try{
                    // If starting the settings screen throws, the exception is swallowed and the
                    // cancel call is skipped.
                    startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),1);
                    dialog.cancel();
                }catch(Exception e){}

            }
        });

        builder.show();
    }

    /**
     * Reads the secure setting that lists enabled listeners as colon-separated flattened component
     * names; for example "a.b/a.b.Svc:c.d/.Lsn" splits into two entries. Returns true as soon as
     * one entry's package equals this app's package; an empty or missing setting, or entries that
     * fail to parse, lead to false.
     */
    private boolean isNotificationAccessEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Binds each DefaultSmsInfo to a row holding an icon, a label and a checkbox; items is the
     * adapter's own list, read by position in getView and by applySelectionToAll.
     */
    private class AppListAdapter extends ArrayAdapter<DefaultSmsInfo> {
        private class ViewHolder {
            AppCompatCheckBox checkBox;
            TextView label;
            ImageView icon;
        }
        View lastView=null;
        private ArrayList<DefaultSmsInfo> items = loadInstalledApps();

        public AppListAdapter(Context context, int textViewResourceId,
                         ArrayList<DefaultSmsInfo> list) {
            super(context, textViewResourceId, list);
            // The constructor replaces the field's initial list with a copy of the passed list, so
            // getView reads positions from the same entries the adapter was given.
            items = new ArrayList<DefaultSmsInfo>();
            items.addAll(list);
        }
        @Override
        public int getViewTypeCount() {

            return 1;
        }
        @Override
        @SuppressLint("RestrictedApi")
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            ViewHolder holder = null;
            final DefaultSmsInfo smsInfo = items.get(position);
            try {
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new row is inflated on every call and convertView is never reused, so the tag and
            // listeners set below always sit on a fresh view.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.package_get_list, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.imageView);
            holder.checkBox = convertView.findViewById(R.id.selectApp);
            holder.label = convertView.findViewById(R.id.textView17);
            convertView.setTag(holder);
            lastView=convertView;
            convertView.setTag(holder);
            // Updates the bound entry's flag, found through the checkbox tag set below, so when a
            // scrolled-away row is rebuilt it comes back with the same checked state.
            holder.checkBox.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v ;
                    DefaultSmsInfo element = (DefaultSmsInfo) cb.getTag();
                    element.setNotificationAccess(cb.isChecked());
                }
            });
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            if(viewHolder!=null){
                viewHolder.icon.setImageDrawable(smsInfo.getIcon());
                viewHolder.checkBox.setText("");
                // The checked state is set before the change listener is attached, so binding a
                // row does not itself trigger a save; only later changes reach saveSelection.
                viewHolder.checkBox.setChecked(smsInfo.hasNotificationAccess());
                viewHolder.checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Uses the position captured when the row was bound; a new record carries
                        // the checked state together with that app's label, package and icon to
                        // the store.
                        DefaultSmsInfo element = items.get(position);
                        ListViewCheckboxesActivity selection= new ListViewCheckboxesActivity();
                        selection.setSelected(isChecked);
                        selection.setLabel(element.getLabel());
                        selection.setAppPackage(element.getPackageName());
                        selection.setIcon(element.getIcon());
                        saveSelection(selection);

                    }
                });
                // The click listener above reads this tag to find the entry behind the checkbox.
                viewHolder.checkBox.setTag(smsInfo);
                viewHolder.label.setText(smsInfo.getLabel());

            }
            return convertView;
        }
    }

    public String getLabel() {
        return (label);
    }

    public Drawable getIcon() {
        return (icon);
    }

    public String getTargetPackage() {
        return (appPackage);
    }

    public boolean isSelected() {
        return (selected);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Returns one entry per launcher activity whose app is also in the installed list and has a
     * launch intent. An entry starts checked when the helper holds its package as selected. This app
     * and entries with an empty package name are left out. An app with several launcher activities
     * is listed once per activity. The scan runs on the calling thread.
     */
    public  ArrayList<DefaultSmsInfo> loadInstalledApps() {

        final PackageManager packageManager = getPackageManager();
        // apps is the full installed list; each launcher activity below is matched against it by
        // package name, so the work grows with launchers times installed apps.
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_GIDS);
        Intent searchIntent = new Intent(Intent.ACTION_MAIN, null);
        searchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> applications = getPackageManager().queryIntentActivities(searchIntent, 0);
        ArrayList <DefaultSmsInfo> listApplications = new ArrayList<DefaultSmsInfo>();
        for (ResolveInfo app : applications) {
            // Icon and label come from the launcher activity's own application info and are reused
            // for every entry added for that package.
            final Drawable appIcon  = getBaseContext().getPackageManager().getApplicationIcon(app.activityInfo.applicationInfo);
            String pName = app.activityInfo.applicationInfo.packageName;
            String label = getBaseContext().getPackageManager().getApplicationLabel(app.activityInfo.applicationInfo).toString();
            // get application info from package name
            for (ApplicationInfo appInfo : apps) {
                if (appInfo.packageName.equals(pName) && packageManager.getLaunchIntentForPackage(appInfo.packageName) != null) {

                    if((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1){

                    }else{
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                            // system apps are listed only when they are known messaging or mail apps
                            boolean exist = selectionManager.isPackageHit(pName);
                            if(pName.equals("com.whatsapp")||pName.equals("com.facebook.orca")||pName.equals("com.facebook.katana")
                                    ||pName.equals("com.skype.raider")||pName.equals("com.google.android.gm")||pName.equals("com.google.android.apps.plus")
                                    ||pName.equals("com.viber.voip")||pName.equals("com.yahoo.mobile.client.android.mail")||pName.equals("com.yahoo.mobile.client.android.im")
                                    ||pName.equals("com.microsoft.skydrive")||pName.equals("com.dropbox.android")||pName.equals("com.google.android.apps.docs")
                                    ||pName.equals("com.google.android.apps.docs.editors.docs")||pName.equals("com.twitter.android")){
                                // A listed system app starts checked when the store already holds
                                // its package.
                                if (exist) {
                                    listApplications.add(new DefaultSmsInfo(appIcon,
                                            pName, label,true));
                                }else {
                                    listApplications.add(new DefaultSmsInfo(appIcon,
                                            pName, label, false));
                                }
                            }
                        }else{
                            // This app itself is never offered in the list.
                            if(pName.equals(getPackageName())){

                            }else{
                                // The stored selection decides whether the entry starts checked; a
                                // package with an empty name is not added at all.
                                boolean exist = selectionManager.isPackageHit(pName);
                                if(!pName.equals("")){
                                    if (exist ) {
                                        listApplications.add(new DefaultSmsInfo(appIcon,
                                                pName, label,true));
                                    }else {
                                        listApplications.add(new DefaultSmsInfo(appIcon,
                                                pName, label, false));
                                    }
                                }
                            }
                        }
                    }}}
        }
        return  listApplications;
    }


    /**
     * Both a row toggle and applySelectionToAll come through here to write one record through the
     * helper.
     */
    public void saveSelection(ListViewCheckboxesActivity selection){
        selectionManager.saveHabit(selection);
    }
    /**
     * Request code 1 marks the return from the notification-listener settings; if access is still
     * missing the dialog is shown again, so the user keeps being asked until access is granted or
     * NO closes the activity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if(!isNotificationAccessEnabled()){
                try{
                    showNotificationAccessDialog();
                }catch(Exception e){}
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // hide status bar
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_list_view_checkboxes);
        selectionManager = new HabitDatabaseHelper(this);
        selectAllBox=findViewById(R.id.checkAll);
        // An "Fselect" of 1 restores a ticked select-all box; any other stored value, or none
        // (default 0), leaves it unticked.
        prefs=getSharedPreferences("Settings", Context.MODE_PRIVATE);
        selectAllState=prefs.getInt("Fselect", 0);
        if(1==selectAllState){
            selectAllBox.setChecked(true);
        }else{
            selectAllBox.setChecked(false);
        }
        progressBar = findViewById(R.id.progressBar);
        // Tints the spinner white; it stays visible until the delayed fill below hides it.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        // Fills the list one second later on the main thread, so the window shows first; the
        // package scan inside populateList still runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                populateList();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }
    protected void onPostCreate(Bundle savedInstanceState) {
        // Checks access once per creation and shows the dialog a second later; any exception from
        // showing it is swallowed.
        if(!isNotificationAccessEnabled()){
            new Handler().postDelayed(new Runnable() {
                public void run(){
                    try{
                        showNotificationAccessDialog();
                    }catch(Exception e){
                    }
                }
            }, 1000);
        }
        super.onPostCreate(savedInstanceState);
    }
    /**
     * Deletes every stored selection, then saves every listed app as selected when result is true.
     * When result is false the store is left empty. Before populateList has run there is no
     * adapter yet, and the installed apps are scanned here instead.
     */
    public void applySelectionToAll(boolean result){
        // Clearing first means a false result leaves no selections stored, and a true result does
        // not depend on what was stored before.
        selectionManager.deleteAllHabits();
        ArrayList<DefaultSmsInfo> list=appAdapter != null ? appAdapter.items : loadInstalledApps();
        for(int i=0;i<list.size();i++){
            DefaultSmsInfo element = list.get(i);

            // A record is built for every entry, but it is saved only when result is true.
            ListViewCheckboxesActivity selection= new ListViewCheckboxesActivity();
            selection.setSelected(result);
            selection.setLabel(element.getLabel());
            selection.setAppPackage(element.getPackageName());
            selection.setIcon(element.getIcon());
            if (result) {
                saveSelection(selection);
            }
        }
    }
    /**
     * Toggles "Fselect" between 0 and 1, and commit writes it synchronously before the store is
     * changed. For example, a stored 0 becomes 1, every listed app is saved as selected and the
     * box is ticked; a stored 1 becomes 0, the store is emptied and the box unticked.
     */
    public void selectall(View v){
       prefs=getSharedPreferences("Settings", Context.MODE_PRIVATE);
       selectAllState=prefs.getInt("Fselect", 0);
        if(0==selectAllState){
            prefsEditor=prefs.edit();
            prefsEditor.putInt("Fselect", 1);
            prefsEditor.commit();
            try {
                applySelectionToAll(true);
            }catch (Exception e){
                e.printStackTrace();
            }
            selectAllBox.setChecked(true);
        }else{
            prefsEditor=prefs.edit();
            prefsEditor.putInt("Fselect", 0);
            prefsEditor.commit();
            selectAllBox.setChecked(false);
            try {
                applySelectionToAll(false);
            }catch (Exception e){
                e.printStackTrace();
            }
         }
        // After 700 ms the list is rebuilt, so each row's checkbox is read back from the store
        // that applySelectionToAll just changed.
        progressBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run(){
                populateList();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }, 700);

    }

}
