/*
 * Lists installed applications for the notification blocker in a tabbed pager, split into user
 * apps and system apps. onCreate logs the start, installs a process-wide crash handler, sets up
 * the toolbar, calls loadApplications and then loads a banner ad. loadApplications shows an
 * indeterminate dialog. Shortly after, on the main thread, it builds the pager, starts
 * NotificationsListenerService and launches a background thread that reads, splits and sorts the
 * installed apps. The sorted lists are copied into userApps and systemApps back on the UI thread,
 * where the dialog is closed and the adapter refreshed. MainPageActivity.foregroundActivity is set
 * in onResume and cleared in onPause and onDestroy.
 */
package com.ixsanex.foldercleaner.functionalities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.JunkPagerAdapter;
import com.ixsanex.foldercleaner.services.NotificationsListenerService;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;
import com.ixsanex.foldercleaner.utilities.ItemInfo;
import com.ixsanex.foldercleaner.utilities.LogManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationBlocker extends AppCompatActivity {
    /**
     * Apps without the FLAG_SYSTEM bit, sorted by label ignoring case. This list is written only
     * on the UI thread, once the background scan is done.
     */
    public List<ItemInfo> userApps=new ArrayList<ItemInfo>();
    /**
     * Apps with the FLAG_SYSTEM bit, sorted and filled the same way as userApps.
     */
    public List<ItemInfo> systemApps=new ArrayList<ItemInfo>();

    private void loadApplications() {
        try {

            final ProgressDialog dialog=new ProgressDialog(this);
            dialog.setMessage("Getting application details...");
            dialog.setCancelable(false);
            // Indeterminate and not cancelable, so the dialog stays up until the scan's UI
            // callback dismisses it.
            dialog.setIndeterminate(true);
            dialog.show();
            Handler handler=new Handler();
            // The Handler is made on the UI thread, so posting to it with a 20 ms delay runs the
            // pager setup on that thread. It runs only after onCreate has returned and the
            // dialog's show() has been called.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        final ViewPager viewPager = (ViewPager) findViewById(R.id.container);

                        final JunkPagerAdapter adapter = new JunkPagerAdapter(getSupportFragmentManager());
                        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                        viewPager.setAdapter(adapter);
                        tabLayout.setupWithViewPager(viewPager);
                        final PackageManager packageManager=getPackageManager();
                        Intent intent=new Intent(NotificationBlocker.this,NotificationsListenerService.class);
                        // The listener service is started each time the list loads. Starting a
                        // service that is already running only delivers a new start command to it.
                        startService(intent);
                        // The scan runs only while both lists are empty, so this path does not
                        // fill them twice.
                        if(userApps.isEmpty()&&systemApps.isEmpty()){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // Filled off the UI thread and handed to the shown lists
                                        // on it, just before the refresh.
                                        final List<ItemInfo> users=new ArrayList<ItemInfo>();
                                        final List<ItemInfo> systems=new ArrayList<ItemInfo>();
                                        // GET_META_DATA also asks for each app's meta-data bundle,
                                        // but the loop uses only the flags, package name, label
                                        // and icon.
                                        List<ApplicationInfo> apps=packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                                        for(ApplicationInfo app:apps){
                                            // If loading one app's label or icon fails, only that
                                            // app is skipped and the scan goes on.
                                            try {
                                                // A zero FLAG_SYSTEM bit marks a user-installed app.
                                                // Any app with the bit set goes to the system list.
                                                if((app.flags&ApplicationInfo.FLAG_SYSTEM)==0){
                                                    users.add(new ItemInfo(app.loadLabel(packageManager).toString(),app.packageName,app.loadIcon(packageManager)));
                                                }
                                                else{
                                                    systems.add(new ItemInfo(app.loadLabel(packageManager).toString(),app.packageName,app.loadIcon(packageManager)));
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        // Case-insensitive order puts "alpha" before "Beta". Plain
                                        // compareTo would put "Beta" first, because uppercase
                                        // letters come before lowercase ones.
                                        Collections.sort(users, new Comparator<ItemInfo>() {
                                            @Override
                                            public int compare(ItemInfo lhs, ItemInfo rhs) {
                                                return lhs.name.compareToIgnoreCase(rhs.name);
                                            }
                                        });
                                        Collections.sort(systems, new Comparator<ItemInfo>() {
                                            @Override
                                            public int compare(ItemInfo lhs, ItemInfo rhs) {
                                                return lhs.name.compareToIgnoreCase(rhs.name);
                                            }
                                        });

                                        // This is the only place where the dialog is closed, just
                                        // before the adapter refresh.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                userApps.addAll(users);
                                                systemApps.addAll(systems);
                                                dialog.dismiss();
                                                adapter.refresh();
                                            }
                                        });



                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }).start();





                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            },20);



        }catch (Exception e){
            e.printStackTrace();
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_blocker);
        LogManager.getInstance(this).writeLog("Notification Blocker started");
        // The crash handler applies to the whole process, for every thread that has no handler of
        // its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before the ad request. The app list loads asynchronously, so the ad setup does not
        // wait for it.
        loadApplications();


        try {
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        try {
            MainPageActivity.foregroundActivity = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            this.finish();
            return true;
        }

        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            MainPageActivity.foregroundActivity = null;
            super.onPause();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume(){
        try{
            MainPageActivity.foregroundActivity=this;

        }catch(Throwable e){
            e.printStackTrace();
        }
        super.onResume();
    }




}
