/*
 * Shows a list of file paths passed in the "files" intent extra, under a title taken from the
 * "type" extra, through FileListAdapter. Leaving by either the back button or the toolbar's up
 * arrow returns RESULT_OK to the caller, with resultList as the "List" extra. Within this file,
 * resultList is only created empty and sent back. The lifecycle callbacks set
 * MainPageActivity.foregroundActivity while the activity is resumed and clear it on pause and
 * destroy.
 */
package com.ixsanex.foldercleaner.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.FileListAdapter;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;

import java.util.ArrayList;

public class ViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(ViewActivity.this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A default title, which stays in place if reading the extras below throws.
        toolbar.setTitle("Junk Items");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any exception while reading the extras or building the adapter is only printed, and the
        // list is left without an adapter.
        try {
            final ListView listView = (ListView) findViewById(R.id.view);
            ArrayList<String> items = (ArrayList<String>) getIntent().getSerializableExtra("files");
            String title = getIntent().getStringExtra("type");
            toolbar.setTitle(title);
            FileListAdapter adapter = new FileListAdapter(ViewActivity.this, items, title);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A public field, so other code holding this activity can fill it before it is returned to the
     * caller.
     */
    public ArrayList<String[]> resultList = new ArrayList<String[]>();

    @Override
    public void onBackPressed() {
        // This replaces the default back handling, so the caller receives RESULT_OK with
        // resultList instead of a cancelled result.
        Intent i = new Intent();

        i.putExtra("List", resultList);
        setResult(RESULT_OK, i);
        finish();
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
        // The up arrow returns the same result as the back button, so both exits look alike to the
        // caller.
        if (id == android.R.id.home) {
            Intent i = new Intent();

            i.putExtra("List", resultList);
            setResult(RESULT_OK, i);
            finish();
            return true;
        }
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
    public void onResume() {
        try {
            // Marks this activity as the foreground one until onPause clears the reference.
            MainPageActivity.foregroundActivity = this;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onResume();
    }


}
