/*
 * Crash screen that logs the text passed in the "Exception" extra and then asks whether to send a
 * report. Okay starts a LogEmailTask with this activity as its context. Cancel or Back closes
 * every activity in the task's affinity on API 16 and up, or only this activity on older devices.
 */
package com.ixsanex.foldercleaner.functionalities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.registry.LogEmailTask;
import com.ixsanex.foldercleaner.utilities.LogManager;

public class FeedBackActivity extends AppCompatActivity {
    public void sendReport() {
        new LogEmailTask(FeedBackActivity.this).execute();
    }

    @Override
    public void onBackPressed() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // finishAffinity exists only from API 16, hence the version check. super.onBackPressed
            // runs after either branch.
            this.finishAffinity();
        } else {
            this.finish();
        }
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.crashreport);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        LogManager logManager = LogManager.getInstance(this);
        // The text is logged before the dialog is shown, so the record exists even if the user
        // cancels.
        logManager.writeLog(getIntent().getStringExtra("Exception"));

        new AlertDialog.Builder(this).setTitle(Html.fromHtml("<font color='#3f64b5'>Memory Cleaner is not Responding</font>")).
                setMessage("Do you want to sent Crash report and Feedback ?").setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendReport();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismissing first closes the dialog window before the activities are finished.
                dialogInterface.dismiss();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    FeedBackActivity.this.finishAffinity();
                } else {
                    FeedBackActivity.this.finish();
                }
            }
        }).setIcon(R.drawable.alerticon).show();
    }


}
