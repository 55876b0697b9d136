/*
 * Shows the running processes found by ProcessAnalyzer and lets the user tick rows to kill, with a
 * live RAM-percentage readout above them. initViews binds BoosterAdapter to the static
 * ProcessAnalyzer.results list and starts the analyzer; its callbacks fill the list, show
 * ProcessAnalyzer.totalMemory, and only then enable row clicks. Each click toggles a row in the
 * static selectedProcesses map and adjusts ProcessAnalyzer.totalMemory. The clean button runs
 * ProcessKillerTask below Android O, then fades out and clears the list. A self-reposting Runnable
 * refreshes the used/free percentages every three seconds; onResume starts it, and onPause, back
 * and the home button remove it.
 */
package com.ixsanex.foldercleaner.functionalities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.BoosterAdapter;
import com.ixsanex.foldercleaner.registry.ProcessAnalyzer;
import com.ixsanex.foldercleaner.registry.ProcessKillerTask;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;
import com.ixsanex.foldercleaner.utilities.LogManager;
import com.ixsanex.foldercleaner.utilities.SizeFormatter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RamBooster extends AppCompatActivity {
    /**
     * Keyed by the process name read from a row's textView12, valued "added" or "not added";
     * rebuilt empty in every onCreate, and the clean button only proceeds when some value is
     * "added".
     */
    public static HashMap<String, String> selectedProcesses;
    TextView memoryValueView;
    TextView memoryUnitView;
    LogManager eventLogger;
    /**
     * Built by createRefreshTask; the same handler both schedules and removes refreshTask, so
     * removeCallbacks only works because both use this one instance.
     */
    Handler refreshHandler;
    Runnable refreshTask;
    BoosterAdapter processAdapter;

    /**
     * Only builds the handler and Runnable without starting them; onResume makes the first run.
     * new Handler() binds to the calling thread's Looper, which is the main thread when called
     * from onCreate, so the view updates run on the UI thread.
     */
    private void createRefreshTask() {
        try {
            refreshHandler = new Handler();
            refreshTask = new Runnable() {

                @Override
                public void run() {
                    try {
                        // The views are looked up on every tick rather than cached, so each run
                        // reads whatever is in the current layout.
                        TextView usedTextView = ((TextView) findViewById(R.id.used));
                        TextView freeTextView = ((TextView) findViewById(R.id.free));
                        DecimalFormat form = new DecimalFormat("0.0");
                        double totalMemory = 0;
                        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                        ActivityManager activityManager = (ActivityManager) RamBooster.this.getSystemService(ACTIVITY_SERVICE);
                        // Returning here skips the repost below, so the periodic refresh stops
                        // until the next onResume.
                        if (activityManager == null)
                            return;
                        activityManager.getMemoryInfo(mi);
                        // MemoryInfo.totalMem exists only from API 16; older devices fall back to
                        // parsing /proc/meminfo.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            totalMemory = mi.totalMem;
                        else
                            totalMemory = readTotalMemory();
                        double availableBytes = mi.availMem;
                        // For example, a total of 4,000,000,000 bytes with 1,000,000,000
                        // available gives 75.0 used and 25.0 free. If readTotalMemory returned 0,
                        // the double division gives an infinite or NaN value instead of throwing.
                        double percentUsed = (totalMemory - availableBytes) / totalMemory * 100;
                        usedTextView.setText(String.format("Used : %s %%", form.format(percentUsed)));
                        freeTextView.setText(String.format("Free : %s %%", form.format(100 - percentUsed)));

                        // Reposting itself keeps the refresh going every 3000 ms; an exception
                        // thrown before this line also ends the chain, because the catch does not
                        // reschedule.
                        refreshHandler.postDelayed(this, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, since every view here is found by id; the listeners capture
     * these local views as finals.
     */
    private void initViews() {
        try {
            memoryValueView = (TextView) findViewById(R.id.textView15);
            memoryUnitView = (TextView) findViewById(R.id.textView16);
            final ListView listView = (ListView) findViewById(R.id.ramboosterlistview);
            final Button cleanButton = (Button) findViewById(R.id.button7);
            final RelativeLayout defaultLayout = (RelativeLayout) findViewById(R.id.defaultlayout);
            final ImageView defaultScreen = (ImageView) findViewById(R.id.defaultscreen);
            final TextView lastClean = (TextView) findViewById(R.id.last_clean);
            // The adapter holds the same static list the analyzer fills, which is why onResult
            // only needs notifyDataSetChanged to show the new rows.
            processAdapter = new BoosterAdapter(this, ProcessAnalyzer.results);
            listView.setAdapter(processAdapter);
            final LinearLayout resultLayout = (LinearLayout) findViewById(R.id.resultlayout);
            final ProgressBar resultProgress = (ProgressBar) findViewById(R.id.resultprogress);
            final ImageView resultImage = (ImageView) findViewById(R.id.resultimage);
            final TextView resultText = (TextView) findViewById(R.id.resulttext);
            // The loading panel is shown and the default panel hidden until the analyzer reports a
            // result.
            resultProgress.setIndeterminate(true);
            resultLayout.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
            ProcessAnalyzer processAnalyzer = new ProcessAnalyzer(getApplicationContext());
            processAnalyzer.setListener(new ProcessAnalyzer.Listener() {
                @Override
                public void onStart() {
                    resultText.setText("Getting process...");
                }

                @Override
                public void onResult(String result) {
                    resultLayout.setVisibility(View.GONE);
                    processAdapter.notifyDataSetChanged();
                    showMemoryUsage(ProcessAnalyzer.totalMemory);
                    // Installed only once results exist, so taps during the scan do nothing.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String pname = ((TextView) view.findViewById(R.id.textView12)).getText().toString();
                            String pSize = ((TextView) view.findViewById(R.id.size)).getText().toString();
                            // A missing entry counts as unselected. For example, tapping a row
                            // twice first stores "added" and adds its parsed size, then stores
                            // "not added" and subtracts the same amount, leaving the total where
                            // it started.
                            if (RamBooster.selectedProcesses.get(pname) == null || RamBooster.selectedProcesses.get(pname).equals("not added")) {
                                RamBooster.selectedProcesses.put(pname, "added");
                                ProcessAnalyzer.totalMemory += SizeFormatter.parseSize(pSize);
                            } else {
                                RamBooster.selectedProcesses.put(pname, "not added");
                                ProcessAnalyzer.totalMemory -= SizeFormatter.parseSize(pSize);
                            }
                            showMemoryUsage(ProcessAnalyzer.totalMemory);
                            processAdapter.notifyDataSetChanged();
                        }
                    });
                    // With nothing to list, the "already optimized" panel fades in from
                    // transparent over 2000 ms instead of leaving an empty list.
                    if (ProcessAnalyzer.results.isEmpty()){
                        lastClean.setText("Ram Usage is already optimized by system");
                            defaultScreen.setImageResource(R.drawable.defaultimage);
                            defaultLayout.setVisibility(View.VISIBLE);
                        defaultLayout.setAlpha(0.0f);
                        defaultLayout.animate().alpha(1.0f).setDuration(2000).setListener(null);
                    }
                }

                @Override
                public void onProgress(Object progress) {
                    // Each progress value must be an ApplicationInfo; any other type makes this
                    // cast throw.
                    ApplicationInfo applicationInfo = (ApplicationInfo) progress;
                    Drawable icon = applicationInfo.loadIcon(getPackageManager());
                    resultImage.setImageDrawable(icon);
                    resultText.setText(String.format("Getting %s", applicationInfo.packageName));
                }
            });
            processAnalyzer.execute();
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Killing is attempted only below Android O; on O and later the button just
                    // shows a toast.
                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                        // With no "added" value the click ends here, silently when the list is
                        // empty and with a prompt otherwise.
                        if (!selectedProcesses.containsValue("added")) {
                            if (ProcessAnalyzer.results.isEmpty())
                                return;
                            Toast.makeText(getApplicationContext(), "Select processes to clean", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Created here but shown only when the task reports its start, and
                        // dismissed in onComplete.
                        final ProgressDialog mProgress = new ProgressDialog(RamBooster.this);
                        ProcessKillerTask processKillerTask = new ProcessKillerTask(getApplicationContext());
                        processKillerTask.setListener(new ProcessKillerTask.ProcessKillerListener() {
                            @Override
                            public void onStart() {
                                mProgress.setMessage("Cleaning...");
                                mProgress.setCanceledOnTouchOutside(false);
                                mProgress.show();
                            }

                            @Override
                            public void onProgress(String progress) {
                            }

                            @Override
                            public void onComplete(String result) {
                                mProgress.dismiss();
                                try {
                                    // Fades every adapter row over 200 ms; rows outside the
                                    // visible range come back as fresh views from getListItemView,
                                    // so only on-screen rows visibly fade.
                                    for (int i = 0; i < processAdapter.items.size(); i++) {
                                        View view = getListItemView(i, listView);
                                        view.animate().alphaBy(-1.0f).setDuration(200);
                                    }
                                    Handler handler = new Handler();
                                    // The 200 ms delay matches the fade duration, so the list is
                                    // cleared only after the rows have faded.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            processAdapter.clearItems();
                                            // After the clear the displayed total drops to zero,
                                            // formatted through the same path as any other value.
                                            showMemoryUsage(0.0d);
                                            lastClean.setText("Done Successfully");
                                            defaultScreen.setImageResource(R.drawable.defaultimage_afterclean);
                                            defaultLayout.setVisibility(View.VISIBLE);
                                            defaultLayout.setAlpha(0.0f);
                                            defaultLayout.animate().alpha(1.0f).setDuration(2000).setListener(null);
                                        }
                                    }, 200);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        processKillerTask.execute();
                        // Written right after execute is called, so the log entry does not wait
                        // for the task to finish.
                        eventLogger.writeLog("Ram Booster cleaned some processes");
                    }
                    else
                        Toast.makeText(getApplicationContext(), "Ram Usage is already optimized by system", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback total for devices before API 16. It reads only the first line of /proc/meminfo,
     * takes the last run of digits on it and multiplies by 1024 to turn kB into bytes. For
     * example, "MemTotal: 2048000 kB" gives 2048000 × 1024 = 2,097,152,000. Any failure, including
     * an unreadable file or a line with no digits, returns 0.
     */
    private double readTotalMemory() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // The loop keeps overwriting value, so the last digit run on the line is the one used.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            // parseDouble throws on the empty string left when no digits matched, which routes to
            // the catch and a result of 0.
            return Double.parseDouble(value) * 1024;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the on-screen child for visible positions and otherwise asks the adapter for a new
     * view. For example, with first visible position 5 and 4 children, the last visible is 8;
     * index 7 maps to child 2, and index 10 gets adapter.getView with no convertView, a view not
     * attached to the list. Returns null if anything throws.
     */
    public View getListItemView(int index, ListView listView) {
        try {
            int lastItemVisble = listView.getFirstVisiblePosition() + listView.getChildCount() - 1;
            if (index < listView.getFirstVisiblePosition() || index > lastItemVisble) {
                return listView.getAdapter().getView(index, null, listView);
            } else {
                final int childIndex = index - listView.getFirstVisiblePosition();
                return listView.getChildAt(childIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits the formatted size into number and unit by testing the first four entries of
     * SizeFormatter.units. The loop does not break, so if several units occur in the string the
     * last match wins; if none match, both views keep their previous text.
     */
    void showMemoryUsage(double totalMemory) {
        try {
            String size = SizeFormatter.formatSize(totalMemory, 0);
            for (int i = 0; i < 4; i++)
                if (size.contains(SizeFormatter.units[i])) {
                    memoryValueView.setText(size.replace(SizeFormatter.units[i], ""));
                    memoryUnitView.setText(SizeFormatter.units[i]);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the periodic refresh before the activity goes away, as the home button and onPause
        // also do.
        refreshHandler.removeCallbacks(refreshTask);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ram_booster);
            // Replaces the process-wide default handler each time this activity is created, so
            // uncaught exceptions on any thread go to CrashReportHandler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
            eventLogger = LogManager.getInstance(this);
            // A fresh map per creation means selections never carry over from an earlier instance
            // of this screen.
            selectedProcesses = new HashMap<>();
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The views and analyzer are set up before the refresh task exists; refreshTask must
            // be built here because onResume, which always follows onCreate, runs it directly.
            initViews();
            createRefreshTask();
            // Ad loading has its own try so a failure there does not reach the outer catch after
            // the screen is already set up.
            try{
                AdView mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);}catch (Exception e) {
                e.printStackTrace();
            }
            }
        catch (Exception e){e.printStackTrace();}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rambooster, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            // Clears the static foreground reference that onResume sets.
            MainPageActivity.foregroundActivity = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Removes the pending refresh before finishing and consumes the event by returning
                // true.
                refreshHandler.removeCallbacks(refreshTask);
                finish();
                return true;
            // After showing the dialog this case has no return or break, so it leaves the switch
            // and returns the superclass result.
            case R.id.action_info:
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(Html.fromHtml("<h3><font color='#3f64b5'>What Ram Booster will do?</font></h3>"))
                        .setMessage(Html.fromHtml(" " +
                                "<p>✔ Since all the running processes may share some common memory (Shared Memory) in android system,  Ram Booster displays memory size for each process <b>included with shared memory</b>.</p> " +
                                "<p>✔ Rambooster cleans only the cached processes of the package that are safe to kill and that <b>will not impact the user experience</b> and also Shared Memory of processes.</p> " +
                                "<p>✔ You can boost RAM when the RAM is flooded with lots of cached processes.</p>" +
                                "✔ You can <i><u>turn on notification</u></i> in Memory cleaner (click Settings icon in Home Page) to notify when high percentage of RAM is used."))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        }).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Pausing clears the foreground reference and cancels the pending refresh, so a later
            // onResume does not double-schedule it.
            MainPageActivity.foregroundActivity = null;
            refreshHandler.removeCallbacks(refreshTask);
            super.onPause();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            MainPageActivity.foregroundActivity = this;
            // Runs the refresh at once rather than after a delay, so the percentages show
            // immediately; from here it reposts itself every three seconds.
            refreshTask.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}
