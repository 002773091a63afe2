/*
 * Scans QR codes with the back camera, sends each decoded code to the vendor API with the stored
 * token and language, and routes to a campaign, card or limited-user screen based on the reply and
 * the stored auth type. The decode listener is armed in onResume and disarmed in onPause and again
 * on every decode, so one scan yields one request. It is armed again when an error dialog closes.
 * Reply fields and the code reach the next screen through the shared DEFAULTS preferences, not
 * intent extras. A right-hand drawer offers phone search, code search, the lock screen and logout,
 * and its language buttons switch the app locale.
 */
package com.fenmedex.nloyavendor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nloya.api.Message;
import com.nloya.api.RequestHandler;
import com.qingmei2.library.view.QRCodeScannerView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrActivity extends AppCompatActivity {

    /**
     * Language buttons found inside the drawer's language item action view; chLang wires their
     * clicks and changeBackground highlights the active one.
     */
    TextView ru;
    TextView en;
    DrawerLayout drawerLayout;
    /**
     * Base of the lookup endpoint; requestQRCodeResult appends the token, the encoded code and the
     * language as path segments.
     */
    String url = "http://203.0.113.10:8088/vendor_api/api.svc/qrcode/";
    Message message = new Message();
    /**
     * Request code passed to requestPermissions for the camera prompt.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 100;
    /**
     * Shown on the UI thread before the worker starts, and dismissed from runOnUiThread on both
     * the success and the failure path.
     */
    ProgressDialog progress;
    private QRCodeScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        drawerLayout = findViewById(R.id.drawerlayout);
        // navigationView is declared further down the class; it must be assigned here before the
        // menu lookup and the listener below use it.
        navigationView = findViewById(R.id.nav_view);

        Menu menu = navigationView.getMenu();
        MenuItem language= menu.findItem(R.id.language);
        // The ru and en buttons live in the language item's action view, so they are looked up
        // through it rather than through the activity layout.
        View item=language.getActionView();
        ru = item.findViewById(R.id.ru);
        en = item.findViewById(R.id.en);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setCustomView(R.layout.title);
            // The header TextView belongs to the custom title layout set just above, so this
            // lookup only works after setCustomView.
            TextView header = findViewById(R.id.text);
            header.setText(R.string.scan_qr_code);
        }

        // Both calls need ru and en bound above; changeBackground reads appLang from preferences
        // to mark the active button.
        changeLanguge();
        changeBackground();

        mScannerView = findViewById(R.id.scanner);
        // Autofocus repeats every 2000 ms.
        mScannerView.setAutofocusInterval(2000L);
        mScannerView.setQRDecodingEnabled(true);
        mScannerView.setBackCamera();
        mScannerView.setOnCheckCameraPermissionListener(new QRCodeScannerView.OnCheckCameraPermissionListener() {
            @Override
            public boolean onCheckCameraPermission() {
                // Returns true only when the camera permission is already granted; otherwise it
                // starts the system prompt and reports false for this check.
                boolean granted = false;
                if (ContextCompat.checkSelfPermission(QrActivity.this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    ActivityCompat.requestPermissions(QrActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSION_REQUEST_CAMERA);
                }
                return granted;
            }
        });



        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId())
                {
                    case R.id.search_phone:

                        Intent i = new Intent(QrActivity.this, SearchActivity.class);
                        // The phone extra both switches SearchActivity into phone mode and becomes
                        // its query prefix, e.g. a typed 5551234 is sent as phonenumber~5551234.
                        i.putExtra("phone","phonenumber~");
                        startActivity(i);
                        drawerLayout.closeDrawer(Gravity.END);

                        return true;
                    case R.id.search_code:

                        // No extras, so SearchActivity treats the input as a promo code with an
                        // empty prefix.
                        Intent intent = new Intent(QrActivity.this, SearchActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.END);
                        return true;
                    case R.id.search_password:

                        Intent intent1 = new Intent(QrActivity.this, AppLockActivity.class);
                        startActivity(intent1);
                        drawerLayout.closeDrawer(Gravity.END);
                        return true;
                    case R.id.exit:

                        // Only opens the confirmation; the token is cleared only if the user
                        // confirms in alertDialogue.
                        drawerLayout.closeDrawer(Gravity.END);
                        alertDialogue();
                        return true;

                }
                // Items not handled above fall through to default handling.
                return false;

            }
        });

    }

    /**
     * Arms the decode callback. Each decode disarms it first, so the scanner cannot fire a second
     * request while one is running.
     */
    public void startQRCodeReader() {
        Log.i("MainAct", "startQRCodeReader");
        mScannerView.setOnQRCodeReadListener(new QRCodeScannerView.OnQRCodeScannerListener() {
            @Override
            public void onDecodeFinish(String result, PointF[] points) {
                Log.d("tag","result ： "+ result);
                stopQRCodeReader();
                requestQRCodeResult(result);
            }
        });
    }

    public void stopQRCodeReader() {
        Log.i("MainAct", "stopQRCodeReader");
        mScannerView.setOnQRCodeReadListener(null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the reader whenever the screen comes back, e.g. after returning from
        // CampaignActivity or CardActivity.
        startQRCodeReader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopQRCodeReader();
    }

    public void requestQRCodeResult(final String qrcode) {

        progress = ProgressDialog.show(  this, getString(R.string.information), getString(R.string.loading), true );

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    RequestHandler requestHandler = new RequestHandler();
                    // Reads values that other screens store in DEFAULTS; appLang falls back to az
                    // when unset.
                    SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
                    final String token = sharedPreferences.getString("token", null);
                    final String appLang = sharedPreferences.getString("appLang", "az");
                    final String authtype = sharedPreferences.getString("authtype", null);

                    JSONObject result = requestHandler.get(url + token + "/" + Uri.encode(qrcode.replace("http://", "").replace("/","~"))+ "/" +  appLang);

                    // Only the first element of qrcodeResult is used, and its result field decides
                    // between routing and the error dialog.
                    JSONArray resultData = result.getJSONArray("qrcodeResult");

                    final JSONObject data = resultData.getJSONObject(0);

                    final String status = data.getString("result");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                progress.dismiss();

                                // An ok status routes by auth type: FULL goes to the campaign or
                                // card screen, LIMIT to the limited-user screen.
                                if (status.equals("ok")) {

                                    if (authtype.equals("FULL")) {

                                        // Stored in preferences so the started activity reads them
                                        // from DEFAULTS. apply updates the in-memory values at
                                        // once, before the disk write.
                                        setData("message", data.getString("message"));
                                        setData("qrcode", Uri.encode(qrcode.replace("http://", "").replace("/", "~")));

                                        // The two type checks are independent; a type matching
                                        // neither stores the message and code but starts no
                                        // screen.
                                        if (data.getString("type").equals("campaign")) {

                                            Intent intent = new Intent(QrActivity.this, CampaignActivity.class);
                                            startActivity(intent);
                                        }

                                        if (data.getString("type").equals("card")) {

                                            // Card replies also carry the balance, inc, dec and
                                            // loyalty type that CardActivity needs.
                                            setData("cardbalance", data.getString("card_balance"));
                                            setData("inc", data.getString("inc"));
                                            setData("dec", data.getString("dec"));
                                            setData("loyality_type", data.getString("loyality_type"));

                                            Intent intent = new Intent(QrActivity.this, CardActivity.class);
                                            startActivity(intent);
                                        }

                                    } else if (authtype.equals("LIMIT")) {

                                        // LIMIT users get only the encoded code and the language;
                                        // the message and card fields are not stored on this path.
                                        setData("qrcode", Uri.encode(qrcode.replace("http://", "").replace("/", "~")));
                                        setData("appLang", appLang);
                                        Intent intent = new Intent(QrActivity.this, LimitedUserActivity.class);
                                        startActivity(intent);
                                    }

                                } else {

                                    // Any other status shows the server's message. Closing it
                                    // re-arms the scanner, which otherwise stays off after the
                                    // decode.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(QrActivity.this);
                                    builder.setMessage(data.getString("message"));
                                    builder.setCancelable(true);

                                    builder.setPositiveButton(
                                            getString(R.string.close),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    startQRCodeReader();
                                                }
                                            });

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } catch (final JSONException e) {

                    // Any JSONException during the fetch or the parse lands here and is reported
                    // as a connection problem; dismissing that alert re-arms the scanner.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progress.dismiss();
                            message.alert(QrActivity.this, getString(R.string.check_internet_connection), getString(R.string.close))
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialog) {
                                            startQRCodeReader();
                                        }
                                    });
                        }
                    });
                }

            }

        });

        thread.start();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes an open drawer first; only when the drawer is closed does it act as back.
        if (item.getItemId() == android.R.id.home) {

            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                super.onBackPressed();
            }
        }
        // The drawer menu item opens the right-hand (END) drawer.
        if (item.getItemId() == R.id.drawer)
            drawerLayout.openDrawer(Gravity.END);

        return super.onOptionsItemSelected(item);

    }
    /**
     * Writes one string into DEFAULTS; apply returns before the disk write finishes.
     */
    private void setData(String variable, String data) {

        SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(variable, data);
        editor.apply();
    }

    /**
     * Assigned in onCreate even though it is declared after the methods that use it.
     */
    NavigationView navigationView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.nav_item, menu);
        return true;
    }

    /**
     * putString with null removes the key, and commit writes synchronously, so the token is gone
     * before MainActivity starts; SplashScreenActivity then routes to MainActivity on later
     * launches.
     */
    private void setToken(String token) {

        SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.commit();
    }
    /**
     * Logout prompt: yes clears the token and replaces this screen with MainActivity, no just
     * closes the dialog.
     */
    private void alertDialogue() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.really_go);
        builder.setTitle("Alert");
        builder.setCancelable(true);

        builder.setPositiveButton(
                R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        setToken(null);

                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // Finishing first keeps this screen off the back stack; the intent still
                        // launches afterwards.
                        finish();
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton(
                R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    private void changeLanguge() {

        chLang(en, "en");
        chLang(ru, "ru");

    }

    /**
     * Sets the process default locale, updates the base context's resource configuration, and
     * saves the code as appLang so SplashScreenActivity applies it again on the restart that
     * chLang triggers.
     */
    private void setLocale(String lang) {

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

    /**
     * Each button applies its language and restarts at SplashScreenActivity, while finishAffinity
     * closes every activity in this task, so all screens are rebuilt with the new locale's
     * strings.
     */
    private void chLang(TextView button, final String lang) {

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setLocale(lang);

                passIntent(SplashScreenActivity.class);

                finishAffinity();
            }
        });
    }

    /**
     * Highlights the button matching the stored appLang with a background, the accent colour and,
     * on API 26 and later, bold text; any other code such as az highlights neither button.
     */
    private void changeBackground() {

        SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
        final String lang = sharedPreferences.getString("appLang", null);

        Log.d("dev", lang);

        if (lang.equals("ru")) {

            ru.setBackground(getResources().getDrawable(R.drawable.bg_for_language));
            ru.setTextColor(getResources().getColor(R.color.colorAccent));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ru.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        } else if (lang.equals("en")) {
            en.setBackground(getResources().getDrawable(R.drawable.bg_for_language));
            en.setTextColor(getResources().getColor(R.color.colorAccent));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                en.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }

    /**
     * Starts the given activity class with no extras.
     */
    private void passIntent (Class activity) {

        Intent intent = new Intent(this,activity);
        startActivity(intent);
    }
}
