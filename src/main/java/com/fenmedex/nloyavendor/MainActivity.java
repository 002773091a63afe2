/*
 * Vendor login screen: it asks for camera permission and lets the user switch the app language
 * through a spinner. It sends the username, password and language as path segments to the
 * vendor-login endpoint on a worker thread. Any parsed reply stores the auth type. A successful
 * reply also stores the token, multi-voucher flag, language and short-code flag in the DEFAULTS
 * preferences, then opens either the app-lock screen or the QR screen and finishes. The spinner
 * listener relies on the userIsInteracting flag, so the selection made during onCreate does not
 * recreate the activity again and again.
 */
package com.fenmedex.nloyavendor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.franmontiel.localechanger.LocaleChanger;
import com.franmontiel.localechanger.utils.ActivityRecreationHelper;
import com.nloya.api.Message;
import com.nloya.api.RequestHandler;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {

    String url = "http://203.0.113.10:8088/inloya_api/api.svc/vendorlogin/";
    EditText username,password;
    Message message = new Message();
    ProgressDialog progress;

    /**
     * Language code sent at login and saved as appLang; onCreate overwrites it with the locale
     * string resource.
     */
    String appLang = "ru";
    Spinner spinnerLang;

    /**
     * The first onItemSelected call follows the initial selection made in onCreate, so that call
     * only sets this flag, and later calls are treated as user choices.
     */
    private boolean userIsInteracting = false;


    /**
     * Applies the LocaleChanger locale to the base context so resources match the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Camera access is requested at startup, before login, with request code 1.
        askForPermission(Manifest.permission.CAMERA, 1);


        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }



        username = findViewById(R.id.editText2);
        password = findViewById(R.id.editText);

        spinnerLang = findViewById(R.id.spinnerLang);
        spinnerLang.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // The string resource named locale resolves for the current locale; "ru" selects spinner
        // item 0 and any other value selects item 1.
        appLang = getString(R.string.locale);

        if (appLang.equals("ru")){
            spinnerLang.setSelection(0);
        }else {
            spinnerLang.setSelection(1);
        }

        findViewById(R.id.link_to_registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToInloya();
            }
        });

        // Each selection restyles the shown spinner text white at size 20; after the first call,
        // the item label is lower-cased into a language code, set through LocaleChanger and the
        // activity is recreated, so a label "RU" would give "ru".
        spinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // getChildAt(0) is the view showing the selection and can be null before layout.
                if (parent.getChildAt(0) != null){
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                    ((TextView) parent.getChildAt(0)).setTextSize(20);
                }
                if (userIsInteracting){
                   String item = spinnerLang.getSelectedItem().toString();
                   appLang = item.toLowerCase();

                    LocaleChanger.setLocale(new Locale(appLang));
                    ActivityRecreationHelper.recreate(MainActivity.this, true);
                }
                userIsInteracting = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                String item = spinnerLang.getSelectedItem().toString();
                appLang = item.toLowerCase();
            }
        });
        // The resource-based language is saved on every creation, so appLang in preferences
        // follows the active locale even before login.
        Log.i("Language", appLang);
        setAppLang(appLang);
    }

    /**
     * Both fields must be non-empty; otherwise an alert appears and no request is sent.
     */
    public void loginRequest(View view){

        if ((!username.getText().toString().isEmpty() && !password.getText().toString().isEmpty())){
            progress = ProgressDialog.show(this, getString(R.string.information),getString(R.string.loading), true);
            new Thread(new Runnable() {
                @Override
                public void run() {


                    try {
                        RequestHandler requestHandler = new RequestHandler();
                        // Username and password are percent-encoded, so characters such as "/" or
                        // spaces stay inside their own path segments.
                        JSONObject jsonObject = requestHandler.get(url + Uri.encode(username.getText().toString()) + "/" + Uri.encode(password.getText().toString()) + "/" + appLang );

                        // The first element of vendorloginResult carries result, authtype and
                        // shortcode; getBoolean throws JSONException if shortcode is missing or is
                        // neither a boolean nor "true"/"false", and that leads to the connection
                        // alert.
                        JSONArray jsonArray = jsonObject.getJSONArray("vendorloginResult");

                        final JSONObject object = jsonArray.getJSONObject(0);

                        final String status = object.getString("result");
                        final String authtype = object.getString("authtype");
                        // The flag is turned into "true" or "false" text because it is stored and
                        // compared as a string.
                        final String shortCode = String.valueOf(object.getBoolean("shortcode"));

                        Log.i("bunedi", shortCode);

                        // Stored before the status check, so authtype is written even for a
                        // rejected login.
                        setAuthType(authtype);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                // On ok, the token and settings are saved before the next screen
                                // starts; CardActivity and LimitedUserActivity read token and
                                // appLang from these preferences.
                                if (status.equals("ok")) {
                                    try {
                                        setToken(object.getString("token"));
                                        setMultivaucher(object.getBoolean("multi_vaucher"));
                                        setAppLang(appLang);
                                        Log.i("Language", appLang);
                                        setShortCode(shortCode);

                                        // A true short-code flag routes to the app-lock screen and
                                        // any other value to the QR screen; finish removes the
                                        // login screen from the back stack.
                                        if (shortCode.equals("true")) {
                                            Intent intent = new Intent(MainActivity.this, AppLockActivity.class);
                                            finish();
                                            startActivity(intent);
                                        }else {
                                            Intent intent = new Intent(MainActivity.this, QrActivity.class);
                                            finish();
                                            startActivity(intent);
                                        }

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    // A non-ok result shows the incorrect-information alert and
                                    // keeps the user on this screen.
                                    message.alert(MainActivity.this, getString(R.string.information_is_incorrect), getString(R.string.close));
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // Parse failures, including a missing field, close the dialog and show the
                        // connection alert.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                message.alert(MainActivity.this,getString(R.string.check_internet_connection),getString(R.string.close));
                            }
                        });

                    }
                }
            }).start();
        }else {
            message.alert(this, getString(R.string.complete_all_fields), getString(R.string.close));
        }
    }


    /**
     * Each setter writes one key to the shared DEFAULTS preferences with apply, which saves
     * asynchronously.
     */
    private void setToken(String token){

        SharedPreferences sharedPref = getSharedPreferences("DEFAULTS", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("token", token);
        editor.apply();
    }
    private void setAuthType(String authtype){
        SharedPreferences preferences = getSharedPreferences("DEFAULTS", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("authtype", authtype);
        editor.apply();
    }
    private void setAppLang( String lang){
        SharedPreferences preferences = getSharedPreferences("DEFAULTS", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appLang", lang);
        editor.apply();
    }

    private void setShortCode(String shortcode){
        SharedPreferences preferences = getSharedPreferences("DEFAULTS", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shortcode", shortcode);
        editor.apply();
    }

    /**
     * multivaucher is the one value stored as a boolean, so readers must use getBoolean for it.
     */
    private void setMultivaucher(Boolean multivaucher){

        SharedPreferences sharedPref = getSharedPreferences("DEFAULTS", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("multivaucher", multivaucher);
        editor.apply();
    }

    /**
     * Opens the registration screen on top of the login screen.
     */
    public void goToInloya(){
        Intent intent = new Intent(this, RegistrationPage.class);
        startActivity(intent);
    }

    /**
     * Requests the permission only when it is not already granted; both branches below make the
     * same request, so the rationale check does not change the outcome.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {


            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission)) {

                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);
            }
        }
    }
}
