/*
 * Shows the demo-request web page in an in-app WebView and picks the page by the stored appLang,
 * e.g. en loads requestdemo_en.aspx.
 */
package com.fenmedex.nloyavendor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RegistrationPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_page);

        SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS",MODE_PRIVATE);
        String lang = sharedPreferences.getString("appLang", null);

        WebView webView = findViewById(R.id.inloya_register);

        webView.getSettings().setJavaScriptEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl("https://vendor.example/requestdemo_"+lang+".aspx");
    }
}
