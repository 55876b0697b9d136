/*
 * Lists the junk found for one category, named by the "which" intent extra, and lets the user
 * re-sort it by name or size from a menu. For the cache category, the rows come from
 * AppSizeTask.apps, keeping only apps with a nonzero cache or data size, and are shown through
 * JunkAdapter. For any other category, the rows are the file paths that
 * JunkScanTask.junkFilesByCategory holds under that name, shown through JunkChildAdapter. Each
 * sort builds a new adapter from this static data. The file-path lists are sorted in place, so the
 * new order stays in JunkScanTask's map for later readers.
 */
package com.ixsanex.foldercleaner.info;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.JunkAdapter;
import com.ixsanex.foldercleaner.adapter.JunkChildAdapter;
import com.ixsanex.foldercleaner.registry.AppSizeTask;
import com.ixsanex.foldercleaner.registry.JunkScanTask;
import com.ixsanex.foldercleaner.utilities.AppInfo;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;
import com.ixsanex.foldercleaner.utilities.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class JunkItemsDisplayActivity extends AppCompatActivity {

    ListView junkListView;
    /**
     * Holds the category name, which serves as the toolbar title, the map key and the test for the
     * cache branch.
     */
    String junkType;
    LogManager logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_items_display);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        logger = LogManager.getInstance(this);
        junkListView = (ListView) findViewById(R.id.junkdisplayListview);
        // The "which" extra is required: junkType is dereferenced by the equals check below and
        // again in the menu handler.
        junkType = getIntent().getStringExtra("which");
        logger.writeLog("Junk item "+junkType+" is viewed in JunkItemDisplay");
        getSupportActionBar().setTitle(junkType);

        // The category is matched against the string resource, so the map keys and the cache check
        // depend on the same text the title shows.
        if (!junkType.equals(getString(R.string.Junk_Cache))) {
            // The list passed to the adapter is the one held in the map; no copy is made here.
            JunkChildAdapter adapter = new JunkChildAdapter(JunkItemsDisplayActivity.this, JunkScanTask.junkFilesByCategory.get(junkType), junkType);
            junkListView.setAdapter(adapter);
        } else {
            // An app with cacheSize 0 and dataSize 0 is left out, while one with cacheSize 0 and
            // dataSize 4096 is kept.
            ArrayList<AppInfo> filteredApps = new ArrayList<AppInfo>();
            for (AppInfo appInfo : AppSizeTask.apps) {
                if (appInfo.cacheSize > 0 || appInfo.dataSize > 0) {
                    filteredApps.add(appInfo);
                }
            }
            JunkAdapter adapter = new JunkAdapter(JunkItemsDisplayActivity.this, filteredApps);
            junkListView.setAdapter(adapter);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sortingmenu, menu);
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

        if(id == android.R.id.home){
            finish(); return true;
        }
        if (id == R.id.action_byname) {
            if (!junkType.equals(getString(R.string.Junk_Cache))) {
                // Sorting this list reorders the shared list inside JunkScanTask's map, not a
                // private copy.
                ArrayList<String> junkFiles = JunkScanTask.junkFilesByCategory.get(junkType);
                Collections.sort(junkFiles, new Comparator<String>() {
                    @Override
                    public int compare(String firstFile, String secondFile) {
                        File secondFileLoc = new File(secondFile);
                        File firstFileloc = new File(firstFile);
                        // Only the file name is compared, ignoring directory and case, so
                        // "/b/alpha.tmp" sorts before "/a/Zeta.log".
                        return firstFileloc.getName().compareToIgnoreCase(secondFileLoc.getName());
                    }

                });
                JunkChildAdapter adapter = new JunkChildAdapter(JunkItemsDisplayActivity.this, junkFiles, junkType);
                junkListView.setAdapter(adapter);
            } else {
                // The filter is rebuilt from AppSizeTask.apps on every sort, so it reflects the
                // current app sizes each time.
                ArrayList<AppInfo> filteredApps = new ArrayList<AppInfo>();
                for (AppInfo appInfo : AppSizeTask.apps) {
                    if (appInfo.cacheSize > 0 || appInfo.dataSize > 0) {
                        filteredApps.add(appInfo);
                    }
                }
                Collections.sort(filteredApps, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo firstApp, AppInfo secondApp) {
                        // Apps are ordered by label, ignoring case.
                        return firstApp.label.compareToIgnoreCase(secondApp.label);
                    }

                });
                JunkAdapter adapter = new JunkAdapter(JunkItemsDisplayActivity.this, filteredApps);
                junkListView.setAdapter(adapter);
            }
        }
        if (id == R.id.action_bysize) {
            if (!junkType.equals(getString(R.string.Junk_Cache))) {
                ArrayList<String> junkFiles = JunkScanTask.junkFilesByCategory.get(junkType);
                Collections.sort(junkFiles, new Comparator<String>() {
                    @Override
                    public int compare(String firstFile, String secondFile) {
                        // Second against first puts larger files first: a 100-byte file against a
                        // 300-byte one gives a positive result, so the 300-byte file sorts ahead.
                        return Long.compare(new File(secondFile).length(), new File(firstFile).length());
                    }

                });
                JunkChildAdapter adapter = new JunkChildAdapter(JunkItemsDisplayActivity.this, junkFiles, junkType);
                junkListView.setAdapter(adapter);
            } else {
                ArrayList<AppInfo> filteredApps = new ArrayList<AppInfo>();
                for (AppInfo appInfo : AppSizeTask.apps) {
                    if (appInfo.cacheSize > 0 || appInfo.dataSize > 0) {
                        filteredApps.add(appInfo);
                    }
                }
                Collections.sort(filteredApps, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo firstApp, AppInfo secondApp) {
                        // This sorts by cache plus data size, largest first. With app A at 2000
                        // bytes and app B at 5000, compare(A, B) gives 3000, so B sorts ahead.
                        return (int) ((secondApp.cacheSize + secondApp.dataSize) - (firstApp.cacheSize + firstApp.dataSize));
                    }

                });
                JunkAdapter adapter = new JunkAdapter(JunkItemsDisplayActivity.this, filteredApps);

                junkListView.setAdapter(adapter);
            }
        }

        // The sort items are handled above but still fall through here, so the return value comes
        // from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Cleared on pause so the shared reference never names a paused activity. onResume
            // sets it again.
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
