/*
 * Shows a full-screen splash, applies the stored language again, and after 1000 ms picks the first
 * real screen from saved preferences. With no token the user goes to MainActivity; with a token, a
 * missing or "false" shortcode leads to QrActivity and any other shortcode to AppLockActivity.
 * Each branch finishes the splash before starting the next screen, so back never returns to it.
 */
package com.fenmedex.nloyavendor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before routing.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so these calls run ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        splash();

        // Runs synchronously, long before the delayed route fires, so the next screen starts with
        // the locale already applied.
        loadLocale();
    }

    private void splash(){

        handler.postDelayed(new Runnable(){

            @Override
            public void run() {

                SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
                final String token = sharedPreferences.getString("token", null);
                final String shortcode = sharedPreferences.getString("shortcode", null);

                if(token == null) {

                    Intent mainIntent = new Intent(SplashScreenActivity.this,MainActivity.class);
                    SplashScreenActivity.this.finish();
                    SplashScreenActivity.this.startActivity(mainIntent);

                } else if (shortcode == null) {
                    Intent qrIntent = new Intent(SplashScreenActivity.this, QrActivity.class);
                    SplashScreenActivity.this.finish();
                    SplashScreenActivity.this.startActivity(qrIntent);
                } else {

                    if(shortcode.equals("false")) {

                        Intent qrIntent = new Intent(SplashScreenActivity.this, QrActivity.class);
                        SplashScreenActivity.this.finish();
                        SplashScreenActivity.this.startActivity(qrIntent);

                    } else {

                        Intent appLockIntent = new Intent(SplashScreenActivity.this, AppLockActivity.class);
                        SplashScreenActivity.this.finish();
                        SplashScreenActivity.this.startActivity(appLockIntent);
                    }
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending route, so leaving the splash early does not launch another screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Applies appLang as stored, falling back to an empty code that setLocale then writes back.
     */
    public void loadLocale(){

        SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
        final String lang = sharedPreferences.getString("appLang", "");

        setLocale(lang);
    }

    private void setLocale(String lang)
    {
        // Same steps as QrActivity.setLocale: the default locale, the resource configuration, then
        // saving appLang.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appLang", lang);
        editor.apply();
    }
}
