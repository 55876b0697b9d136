/*
 * Shows installed apps in a tabbed pager. On the first visit it fills the app data with an
 * AppSizeTask while a horizontal progress dialog counts the task's progress callbacks. onCreate
 * sets up the toolbar, installs a process-wide crash handler, builds the pager through initViews
 * and then loads a banner ad. On later visits AppSizeTask.apps is no longer empty, so the scan and
 * the dialog are skipped. onResume sets MainPageActivity.foregroundActivity to this screen, and
 * onPause and onDestroy clear it, so the field points here only while this screen is in front.
 */
package com.ixsanex.foldercleaner.functionalities;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.AppPagerAdapter;
import com.ixsanex.foldercleaner.registry.AppSizeTask;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;
import com.ixsanex.foldercleaner.utilities.LogManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AppManager extends AppCompatActivity {
    /**
     * Counter for the dialog's bar. It is reset to 0 before each scan and read and bumped only by
     * the progress callback.
     */
    int progress;

    private void initViews() {

        try {
            String logTag = "App Manager";
            LogManager logManager = LogManager.getInstance(this);
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The bar's maximum is the number of installed packages, and each progress callback
            // moves the bar one step toward it.
            dialog.setMax(getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS).size());

            final ViewPager viewPager = (ViewPager) findViewById(R.id.container);
            final AppPagerAdapter adapter = new AppPagerAdapter(getSupportFragmentManager());
            final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            logManager.writeLog(logTag + " is started");
            // The scan starts only when the static app list is empty and no AppSizeTask is
            // running, so coming back to this screen reuses earlier results and shows no dialog.
            if (AppSizeTask.apps.size() == 0 && !AppSizeTask.isRunning()) {
                progress = 0;
                dialog.setMessage("Analysing Applications...");
                // Together with setCanceledOnTouchOutside(false), this keeps the user from closing
                // the dialog. Only onFinished, or a failure to start the task, dismisses it.
                dialog.setCancelable(false);
                dialog.show();
                try {
                    final AppSizeTask task = new AppSizeTask(getApplicationContext());
                    task.setListener(new AppSizeTask.AppSizeCallback() {
                        @Override
                        public void onStarted() {

                        }

                        @Override
                        public void onFinished(Double result) {

                            try {
                                // Refreshing before dismissing lets the tabs pick up the new data.
                                // If the refresh throws, the catch still dismisses the dialog.
                                adapter.refresh();
                                dialog.dismiss();
                            } catch (Exception e) {
                                dialog.dismiss();
                            }


                        }

                        @Override
                        public void onProgress(Object[] value) {
                            try {
                                // The post-increment passes the old value, so the first callback
                                // sets the bar to 0 and the third sets it to 2.
                                dialog.setProgress(progress++);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    task.execute();



                } catch (Exception e) {
                    dialog.dismiss();
                    logManager.writeLog("In AppManager:" + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The handler is process-wide: it covers every thread that has no handler of its own, not
        // only this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
        initViews();


        try {
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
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
        // The home id comes from the up arrow enabled in onCreate. Other items return false
        // instead of going to super.
        if (id == android.R.id.home) {

            this.finish();
            return true;
        }
        return false;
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
    public void onResume() {
        try {
            MainPageActivity.foregroundActivity = this;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onResume();
    }


}
