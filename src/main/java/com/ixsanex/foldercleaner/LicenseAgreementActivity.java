/*
 * Gates the first launch behind a license agreement. While the "DisplayAgreement" preference is
 * true (its default), it shows the agreement text and an agree checkbox; once the user ticks it
 * and presses the button, it stores false and moves on to MainPageActivity. Later launches see
 * false and forward straight to MainPageActivity without showing any layout.
 */
package com.ixsanex.foldercleaner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

public class LicenseAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sharedPreferences = getSharedPreferences("MemoryCleaner", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("DisplayAgreement", true)) {

            setContentView(R.layout.activity_license_agreement);

            final Button button = findViewById(R.id.button);
            final CheckBox agreeCheckBox = findViewById(R.id.checkBox);
            final String eula = getResources().getString(R.string.eula);
            WebView webView = findViewById(R.id.webView);
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            webView.setWebViewClient(new WebViewClient());
            String mimetype = "text/html";
            String encoding = "UTF-8";
            int fontSize = 16;
            String fontColor = "#2b2b2b";
            String head = "<html><head><style type=\"text/css\">body {font-size: " + fontSize + "px;"
                    + "text-align: justify;"
                    + "color: " + fontColor + ";"
                    + "line-height: 200%}</style></head><body>";
            // The eula string is inserted without escaping, so any markup in it is rendered, and
            // the whole text is wrapped in bold.
            String body = head + "<b>" + eula + "</b>";
            String text = body + "</body></html>";
            webView.loadDataWithBaseURL(null, text, mimetype, encoding, null);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pressing the button without the tick only shows a toast; the flag stays
                    // true, so the agreement appears again on the next launch.
                    if (agreeCheckBox.isChecked()) {
                        sharedPreferences.edit().putBoolean("DisplayAgreement", false).apply();
                        Intent intent = new Intent(LicenseAgreementActivity.this, MainPageActivity.class);
                        startActivity(intent);
                        // Finishing after starting the next screen removes this one from the back
                        // stack, so Back from the main page does not return here; the forwarding
                        // branch below does the same.
                        LicenseAgreementActivity.this.finish();
                    } else {
                        Toast.makeText(LicenseAgreementActivity.this, "Please agree our LICENSE AGREEMENT (EULA)", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            startActivity(new Intent(this, MainPageActivity.class));
            finish();
        }
    }
}
