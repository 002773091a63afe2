/*
 * Registers the supported app languages, az, ru and en, with LocaleChanger at startup and forwards
 * configuration changes to it, so activities that wrap their base context through LocaleChanger
 * get the chosen locale.
 */
package com.fenmedex.nloyavendor;

import android.app.Application;
import android.content.res.Configuration;

import com.franmontiel.localechanger.LocaleChanger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        List<Locale> locales = Arrays.asList(
                new Locale("az"),
                new Locale("ru"),
                new Locale("en"));
        LocaleChanger.initialize(getApplicationContext(), locales);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        LocaleChanger.onConfigurationChanged();
    }
}
