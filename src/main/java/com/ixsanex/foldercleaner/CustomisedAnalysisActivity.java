/*
 * Shows a grid of selectable junk categories built from JunkList and keeps their on/off choices in
 * the "MemoryCleaner" preferences. On the first visit it seeds every category to true before the
 * grid is attached. Later changes come from the grid adapter and from the call-log permission
 * result, which sets the "Call Logs" choice and redraws the grid. The Up button closes the screen.
 */
package com.ixsanex.foldercleaner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import com.ixsanex.foldercleaner.adapter.AnalysisGridAdapter;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;
import com.ixsanex.foldercleaner.utilities.JunkList;
import com.ixsanex.foldercleaner.utilities.LogManager;

public class CustomisedAnalysisActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read again by onRequestPermissionsResult.
     */
    SharedPreferences sharedPreferences;
    AnalysisGridAdapter choiceAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_customised_analysis);
            LogManager.getInstance(this).writeLog("Analysis Customisation started");
            // The handler is installed process-wide, for every thread without its own handler, not
            // only for this screen.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
        /* Build app view */
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            sharedPreferences = getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);

            GridView choices = findViewById(R.id.choices);
            choiceAdapter = new AnalysisGridAdapter(this, new JunkList().buildJunkItems());

            // FirstTime is cleared before seeding. Each category key is the resolved label string,
            // so a different label text gives a different key and loses the stored choice.
            boolean isFirst = sharedPreferences.getBoolean("FirstTime", true);
            if (isFirst) {
                sharedPreferences.edit().putBoolean("FirstTime", false).apply();
                for (JunkList.JunkItem junkItem : new JunkList().buildJunkItems()) {
                    sharedPreferences.edit().putBoolean(getString(junkItem.labelRes), true).apply();
                }
            }

            // The adapter is attached only after the first-run defaults are written.
            choices.setAdapter(choiceAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. Success needs the first two results both granted.
        if (requestCode == 1) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    sharedPreferences.edit().putBoolean("Call Logs", true).apply();
                    choiceAdapter.notifyDataSetChanged();
                } else {
                    // The rationale check is false once the user has denied with "don't ask
                    // again", and then the app details settings screen is opened so the user can
                    // enable access manually. If both checks are true, nothing happens.
                    boolean showWriteRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALL_LOG);
                    boolean showReadRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG);
                    if (!showWriteRationale || !showReadRationale) {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", this.getPackageName(), null));
                        startActivityForResult(i, 2813);
                        Toast.makeText(getApplicationContext(), "Go to permissions and turn on it.", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
