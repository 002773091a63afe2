/*
 * Stand-in for the LocaleChanger library, which no registry serves here. It keeps the chosen
 * locale among the supported ones, persisted in the app's preferences (on first start the
 * system's language where it is supported, else the first), and gives base contexts whose
 * resources use it.
 */
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.List;
import java.util.Locale;

public class LocaleChanger {

    private static SharedPreferences preferences;
    private static List<Locale> supportedLocales;
    private static Locale locale;

    public static void initialize(Context context, List<Locale> locales) {
        preferences = context.getSharedPreferences("LocaleChanger", Context.MODE_PRIVATE);
        supportedLocales = locales;
        String saved = preferences.getString("locale", null);
        locale = supported(saved != null ? new Locale(saved) : Locale.getDefault(), locales.get(0));
        Locale.setDefault(locale);
    }

    public static void setLocale(Locale newLocale) {
        locale = supported(newLocale, locale);
        preferences.edit().putString("locale", locale.getLanguage()).apply();
        Locale.setDefault(locale);
    }

    public static Context configureBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    // The system may set its own default locale again when its configuration changes.
    public static void onConfigurationChanged() {
        Locale.setDefault(locale);
    }

    private static Locale supported(Locale wanted, Locale otherwise) {
        for (Locale supportedLocale : supportedLocales) {
            if (supportedLocale.getLanguage().equals(wanted.getLanguage())) {
                return supportedLocale;
            }
        }
        return otherwise;
    }
}
