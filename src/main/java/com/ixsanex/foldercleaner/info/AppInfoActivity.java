/*
 * Shows the app's information screen: a toolbar whose up arrow closes the activity, the app name
 * with a fixed suffix in a TextView, and a block of inline HTML rendered in a WebView. Before
 * building the views it raises a static flag on MainPageActivity and installs a crash handler for
 * uncaught exceptions.
 */
package com.ixsanex.foldercleaner.info;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixsanex.foldercleaner.MainPageActivity;
import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.utilities.CrashReportHandler;

public class AppInfoActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // The flag is a static field, so it stays set for MainPageActivity after this activity
        // finishes.
        MainPageActivity.showAdOnResume = true;
        // The default uncaught-exception handler is process-wide, so this replaces whatever
        // handler another activity installed earlier.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(AppInfoActivity.this));
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // getSupportActionBar returns this toolbar only because setSupportActionBar ran on the
        // line before, so the order of these two steps matters.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView appTitle=(TextView)findViewById(R.id.app_title);
        String title= getResources().getString(R.string.app_name);
        // The shown title is the string resource with the suffix appended, so an app name of
        // "Cleaner" would read "Cleaner 5-4.1".
        appTitle.setText(title+" 5-4.1");
        String text = "<html><head>"
                + "<style type=\"text/css\">body {font-size: 16px;"
                + "text-align: justify;"
                + "color: #363636;"
                + "background-color: #FFFFFF;"

                + "line-height: 200%}"
                + "</style></head>"
                + "<body>"
                + "<b>Dear User," +
                "<p style=\"text-indent: 2em;\">Thank you so much for downloading and using this App!</p>" +
                "<u><b><i>Features:</i></b></u>\n" +
                "                <p style=\"text-indent: 2em;\">Using this app, You can clean unwanted junk files and temporary files which makes your system fast.</p>\n" +
                "                <p style=\"text-indent: 2em;\">We have provided Ram Booster to speed up your mobile device efficiently</p>\n" +
                "                <p style=\"text-indent: 2em;\"> - For more information about device, We have given Storage Analyzer, System Info and App Manager. These features will let you to clean some more data and to get more info.</p>\n" +
                "                <p style=\"text-indent: 2em;\"> - One more feature which will be very useful is, Notification Blocker. You can customize which app notifications should be displayed on Status Bar.</p>\n" +
                "        <p style=\"text-indent: 2em;\">For any queries, issues or improvements related to this App, please contact us through  contact@mail.example</p>" +
                "        <p style=\"text-indent: 2em;\">Please support us by providing 5 STAR Rating</p>" +
                "</b></body></html>";

        WebView webView = (WebView) findViewById(R.id.webView);
        // With a plain WebViewClient, link navigation stays inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());


        // A null base URL makes relative references resolve against about:blank, and the page is
        // decoded as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8",null);




}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This is the up arrow enabled in onCreate, and finishing returns to the previous activity
        // on the back stack.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }}
