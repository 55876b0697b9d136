/*
 * Displays a fixed privacy notice as inline HTML in a WebView under a toolbar with an Up arrow.
 * The text is built in code, so it renders without loading any page URL.
 */
package com.ixsanex.foldercleaner.info;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;

/**
 * Static screen with the app's privacy policy in the layout of AppInfoActivity; the Up button just
 * closes it.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // Installed right after the layout is set, so a crash while this screen is open goes to
        // CrashReportHandler. This replaces the process-wide default handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(PrivacyPolicyActivity.this));
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.app_title)).setText("Privacy Policy");
        String text = "<html><body style=\"font-size: 16px; color: #363636; line-height: 150%\">"
                + "<p>This app works only on your device: it looks at storage, apps, running "
                + "processes and notifications there to show and clean them.</p>"
                + "<p>It collects no personal data and sends nothing to us on its own.</p>"
                + "<p>Its crash log reaches us only when you choose to mail it, from the crash "
                + "report or Contact Us.</p>"
                + "<p>The app shows ads.</p>"
                + "</body></html>";
        WebView webView = (WebView) findViewById(R.id.webView);
        // Unlike loadData, loadDataWithBaseURL takes the string as it is, without
        // percent-encoding. The "#" colour and the "150%" line height in the style therefore reach
        // the renderer intact.
        webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow arrives as android.R.id.home. Finishing returns to whichever screen opened
        // this one, not to a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
