/*
 * Presents a settings screen whose switches show whether storage permission, usage access and
 * notification-listener access are granted, and opens the matching system request or settings
 * screen for any that are off. It also turns junk and RAM notifications on or off, and asks for
 * one of four fixed values for each through a dialog. All choices are kept in the private
 * "MemoryCleaner" SharedPreferences, which onCreate must open before initViews reads them.
 * Permission switches are set from the live system state, not from preferences, and are re-checked
 * in onActivityResult and onRequestPermissionsResult after the user returns from a system screen.
 */
package com.ixsanex.foldercleaner;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.ixsanex.foldercleaner.receivers.JunkAlarm;
import com.ixsanex.foldercleaner.receivers.RamAlarm;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;
import com.ixsanex.foldercleaner.utilities.LogManager;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before initViews, and the switch listeners and dialogs use it
     * afterwards, so any path that skips that assignment leaves every preference access failing.
     */
    SharedPreferences prefs;
    Switch usageSwitch, storageSwitch, notificationSwitch, notifyJunkSwitch, notifyRamSwitch;
    /**
     * Helpers used to schedule and cancel the notification alarms: the RAM one from its switch
     * listener, and the junk one only for cancelling.
     */
    RamAlarm ramAlarm = new RamAlarm();
    JunkAlarm junkAlarm = new JunkAlarm();
    /**
     * Hides rows the device cannot use, wires the two notification switches to preferences, then
     * sets all switches from stored or live state; one try wraps the whole body, so an exception
     * part-way leaves the later switches unwired.
     */
    private void initViews() {
        try {
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
                findViewById(R.id.usagelayout).setVisibility(View.GONE);
            }
            // The notification-access row is hidden before JELLY_BEAN_MR2, and also on O or later
            // when the device reports itself as low-RAM.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
                findViewById(R.id.notificationlayout).setVisibility(View.GONE);
            }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice()){
                findViewById(R.id.notificationlayout).setVisibility(View.GONE);
            }
            LogManager.getInstance(this).writeLog("Settings option started");
            // Replaces the default uncaught-exception handler for every thread of the process, not
            // just this screen.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            storageSwitch = (Switch) findViewById(R.id.storage);
            usageSwitch = (Switch) findViewById(R.id.appusage);
            notificationSwitch = (Switch) findViewById(R.id.notification);
            notifyJunkSwitch= (Switch) findViewById(R.id.switch1);
            // The listener is attached before the initial setChecked below, so if restoring the
            // stored value changes the switch state, the listener runs and writes that same value
            // back.
            notifyJunkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Turning the junk switch on only stores the flag; nothing in this class
                        // schedules the junk alarm, while turning it off also cancels it.
                        if (isChecked)
                            prefs.edit().putBoolean("Notify_Junk", true).apply();
                        else {
                            prefs.edit().putBoolean("Notify_Junk", false).apply();
                            junkAlarm.cancelAlarm(getApplicationContext());
                        }
                    }catch(Exception e){
                        Log.d("exception","notify not working");
                    }
                }
            });
            notifyJunkSwitch.setChecked(prefs.getBoolean("Notify_Junk",false));

            notifyRamSwitch= (Switch) findViewById(R.id.switch2);
            notifyRamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // RAMALARMSET records that the RAM alarm is already scheduled, so
                        // switching on again does not schedule a second time.
                        if (isChecked) {
                            prefs.edit().putBoolean("Notify_RAM", true).apply();
                            // The alarm is scheduled only while RAMALARMSET is false or absent,
                            // i.e. not set already.
                            if (!prefs.getBoolean("RAMALARMSET", false))
                                ramAlarm.scheduleAlarm(getApplicationContext(),AlarmManager.INTERVAL_FIFTEEN_MINUTES);
                            else return;
                            // Written only after scheduling succeeds; if scheduleAlarm throws, the
                            // catch below runs and the flag stays false, so the next enable tries
                            // again.
                            prefs.edit().putBoolean("RAMALARMSET",true).apply();
                        } else {
                            prefs.edit().putBoolean("Notify_RAM", false).apply();
                            ramAlarm.cancelAlarm(getApplicationContext());
                            // Cleared together with the cancel so that the next switch-on reaches
                            // the scheduling branch.
                            prefs.edit().putBoolean("RAMALARMSET",false).apply();
                        }
                    }catch(Exception e){
                        Log.d("exception","notify not working");
                    }
                }
            });
            notifyRamSwitch.setChecked(prefs.getBoolean("Notify_RAM",false));

            // Permission switches reflect what the system currently grants, so a permission
            // revoked in system settings shows as off here.
            storageSwitch.setChecked(hasStoragePermission());
            notificationSwitch.setChecked(isNotificationAccessEnabled());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                usageSwitch.setChecked(isUsageAccessGranted());
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reads the secure setting listing enabled notification listeners and reports access if this
     * package name appears in it; a null setting, meaning none is enabled, gives false.
     */
    private boolean isNotificationAccessEnabled(){
        final String enabledListeners = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        String pkgName = getPackageName();
        if (enabledListeners != null) {
            return enabledListeners.contains(pkgName);
        }
        return false;

    }

    /**
     * Asks AppOpsManager for the GET_USAGE_STATS mode of this app's uid and package; only
     * MODE_ALLOWED counts as granted, and failing to look up the app's own info returns false.
     */
    private boolean isUsageAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Both read and write storage must be granted for the storage switch to count as on.
     */
    private boolean hasStoragePermission(){
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                &&
                (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests both storage permissions under request code 1; the answer arrives in
     * onRequestPermissionsResult.
     */
    public void setStoragePermission(View v){
        if(!storageSwitch.isChecked())
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        else Toast.makeText(getApplicationContext(),"Permission is already granted",Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the system usage-access screen under request code 3; onActivityResult re-checks the
     * grant on return rather than trusting the result code.
     */
    public void setUsageAccess(View v){
        if(!usageSwitch.isChecked()){
            Intent intent = new Intent (Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivityForResult(intent,3);
            Toast.makeText(getApplicationContext(),"Turn on Usage Access for \"Memory Cleaner\"",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getApplicationContext(),"Permission is already granted",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Opens the notification-listener settings under request code 4, handled the same way in
     * onActivityResult.
     */
    public void setNotificationAccess(View v){
        if(!notificationSwitch.isChecked()){
            Intent intent=new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivityForResult(intent,4);
            Toast.makeText(getApplicationContext(),"Turn on Notification Access for \"Memory Cleaner\"",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getApplicationContext(),"Permission is already granted",Toast.LENGTH_SHORT).show();

        }
    }

    public void Customisation(View v){
        startActivity(new Intent(this,CustomisedAnalysisActivity.class));
    }

    /**
     * The switch is flipped first, which runs its listener (storing the flag or cancelling the
     * alarm); the interval dialog appears only when the switch has just become on.
     */
    public void NotifyJunk(View v){

        notifyJunkSwitch.setChecked(!notifyJunkSwitch.isChecked());
        if(notifyJunkSwitch.isChecked()){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);

            final View dialogView = getLayoutInflater().inflate(R.layout.choose_junktime_dialog, null);

            // Falls back to 43200000 when nothing is stored, so the first radio button is
            // preselected; a stored value outside the four known ones leaves no button checked.
            long value =prefs.getLong("JunkAlarm",43200000L);
            if(value==43200000L)
                ((RadioButton)dialogView.findViewById(R.id.one)).setChecked(true);
            else if(value==86400000L)
                ((RadioButton)dialogView.findViewById(R.id.two)).setChecked(true);
            else if(value==259200000L)
                ((RadioButton)dialogView.findViewById(R.id.three)).setChecked(true);
            else if(value==432000000L)
                ((RadioButton)dialogView.findViewById(R.id.four)).setChecked(true);


            builder.setView(dialogView);
            // The real click handler is set in onShow so the dialog is closed only after saving.
            builder.setTitle("When to Notify")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){

                        }
                    });
            final AlertDialog dialog=builder.create();
            // The listener is set in onShow because getButton returns the positive button only
            // once the dialog has been shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {

                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If no radio button is checked, getCheckedRadioButtonId returns -1,
                            // no case matches, and the old value is kept while the dialog still
                            // closes.
                            switch(((RadioGroup)dialogView.findViewById(R.id.choose)).getCheckedRadioButtonId()){
                                case R.id.one:
                                    prefs.edit().putLong("JunkAlarm",43200000L).apply();
                                    break;
                                case R.id.two:
                                    prefs.edit().putLong("JunkAlarm",86400000L).apply();
                                    break;
                                case R.id.three:
                                    prefs.edit().putLong("JunkAlarm",259200000L).apply();
                                    break;
                                case R.id.four:
                                    prefs.edit().putLong("JunkAlarm",432000000L).apply();
                                    break;
                            }
                            prefs.edit().apply();
                            // Closing the dialog by back or outside touch instead of the button
                            // saves nothing but leaves the switch on.
                            dialog.cancel();
                        }
                    });
                }
            });

            dialog.show();
        }

    }

    /**
     * Same flow as NotifyJunk, but for the RAM switch and the "RamAlarm" value; that value is only
     * read here to preselect a button.
     */
    public void NotifyRam(View v){

        notifyRamSwitch.setChecked(!notifyRamSwitch.isChecked());
        if(notifyRamSwitch.isChecked()){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);

            final View dialogView = getLayoutInflater().inflate(R.layout.choose_ramsize_dialog, null);

            // Defaults to 85, which preselects the second button when nothing has been stored yet.
            long value=prefs.getLong("RamAlarm",85L);
            if(value== 80L)
                ((RadioButton)dialogView.findViewById(R.id.one)).setChecked(true);
            else if(value== 85L)
                ((RadioButton)dialogView.findViewById(R.id.two)).setChecked(true);
            else if(value== 90L)
                ((RadioButton)dialogView.findViewById(R.id.three)).setChecked(true);
            else if(value== 95L)
                ((RadioButton)dialogView.findViewById(R.id.four)).setChecked(true);

            builder.setView(dialogView);
            builder.setTitle("When to Notify")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){

                        }
                    });

            final AlertDialog dialog=builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch(((RadioGroup)dialogView.findViewById(R.id.choose)).getCheckedRadioButtonId()){
                                case R.id.one:
                                    prefs.edit().putLong("RamAlarm",80L).apply();
                                    break;
                                case R.id.two:
                                    prefs.edit().putLong("RamAlarm",85L).apply();
                                    break;
                                case R.id.three:
                                    prefs.edit().putLong("RamAlarm",90L).apply();
                                    break;
                                case R.id.four:
                                    prefs.edit().putLong("RamAlarm",95L).apply();
                                    break;
                            }
                            prefs.edit().apply();
                            dialog.cancel();
                        }
                    });
                }
            });

            dialog.show();
        }

    }


    /**
     * The home item is the toolbar up arrow enabled in initViews; it simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default :
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles returns from system screens by request code: 1 from the app-details screen opened
     * after a storage denial, 3 from usage access, 4 from notification access; each only turns its
     * switch on when the re-check passes and never turns one off.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent intent) {
        switch(requestCode) {

            case 1:
                if (!hasStoragePermission())
                    return;
                storageSwitch.setChecked(true);
                break;
            case 3:
                // Usage access is never checked below O, matching the row hidden in initViews.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    return;
                if (!isUsageAccessGranted())
                    return;
                usageSwitch.setChecked(true);
                break;
            case 4:
                if (!isNotificationAccessEnabled()) {
                    return;
                }
                notificationSwitch.setChecked(true);
                break;
        }
    }


    /**
     * grantResults follow the order requested in setStoragePermission, read first and then write,
     * and both must be granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED){
                    storageSwitch.setChecked(true);
                }else{
                    boolean showWriteRationale=shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean showReadRationale=shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                    // When the system will not show a rationale for one of the permissions, as
                    // after the user chose not to be asked again, the user is sent to the app's
                    // details screen instead.
                    if(!showWriteRationale||!showReadRationale) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Reuses request code 1 so that on return onActivityResult re-checks
                            // storage and turns the switch on if it is now granted.
                            startActivityForResult(intent, 1);
                            Toast.makeText(getApplicationContext(),"Go to permissions and turn on it.",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }




    /**
     * The layout must be set before initViews looks up views, and prefs must be opened before it
     * because the listeners and initial switch states read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_app_settings);
            prefs=getSharedPreferences("MemoryCleaner",MODE_PRIVATE);
            initViews();
        }catch(Exception e){
            e.printStackTrace();
            // Failures while creating the screen are also written to the app's own log file
            // through LogManager, in addition to the stack trace.
            LogManager.getInstance(this).writeLog("Error in Settings :"+e.getMessage());
        }
    }
}
