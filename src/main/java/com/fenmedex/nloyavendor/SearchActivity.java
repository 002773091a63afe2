/*
 * Looks up a promo code or, in phone mode, a phone number against the same endpoint the QR scanner
 * uses, then routes to the campaign, card or limited-user screen. The mode depends on whether the
 * launching intent carries extras: with extras, the hint, header and numeric keyboard switch to
 * phone search and the phone extra prefixes the query. The lookup runs on a worker thread and
 * hands reply fields to the next screen through DEFAULTS, under the same keys QrActivity writes.
 */
package com.fenmedex.nloyavendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.franmontiel.localechanger.LocaleChanger;
import com.nloya.api.Message;
import com.nloya.api.RequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private Button searchButton;
    private EditText searchText;
    private Spinner prefix_spinner;
    private ProgressDialog progress;
    /**
     * Base of the lookup endpoint, shared with QrActivity's scanner path.
     */
    private String url = "http://203.0.113.10:8088/vendor_api/api.svc/qrcode/";
    private Message message = new Message();
    private TextView header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchButton = findViewById(R.id.search_button);
        searchText = findViewById(R.id.search_text);
        prefix_spinner = findViewById(R.id.search_spinner);
        header = findViewById(R.id.header);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setCustomView(R.layout.title);
            // This local header is the custom title text; the header field is a separate view in
            // this layout that names the search mode.
            TextView header = findViewById(R.id.text);
            header.setText(R.string.searc);
        }

        // Any extras mean phone mode; QrActivity's phone item passes phone=phonenumber~, while its
        // code item passes none.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {

            header.setText(getResources().getString(R.string.search_phone));
            searchText.setHint("XXX XX XX");
            searchText.setInputType(InputType.TYPE_CLASS_NUMBER);

        } else {

            searchText.setHint(R.string.promocode);
            header.setText(getResources().getString(R.string.search_code));
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty input is refused with an alert and no request is made; input of only
                // spaces still passes this check.
                if(searchText.getText().toString().equals("")){

                    message.alert(SearchActivity.this, getString(R.string.write_something), getString(R.string.close));
                } else {

                    searchResult();
                }
            }
        });

    }

    /**
     * Builds url + token + "/" + prefix + encoded input + "/" + language; e.g. phone mode with
     * 5551234 and no stored appLang ends in phonenumber~5551234/az. The progress dialog is shown
     * first and is dismissed on the UI thread on both paths.
     */
    private void searchResult() {

        progress = ProgressDialog.show(  this, getString(R.string.information), getString(R.string.loading), true );
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    RequestHandler requestHandler = new RequestHandler();
                    SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
                    final String token = sharedPreferences.getString("token", null);
                    final String appLang = sharedPreferences.getString("appLang","az");
                    final String authtype = sharedPreferences.getString("authtype", null);
                    // Extras are read again inside the thread to get the prefix, which stays empty
                    // in code mode.
                    Bundle extras = getIntent().getExtras();
                    String prefix = "";
                    if(extras != null)
                        prefix = extras.getString("phone");

                    Log.i("APPLANG",appLang);

                    // The prefix is appended as is, while the user's text goes through Uri.encode.
                    JSONObject result = requestHandler.get(url + token +"/"+ prefix + Uri.encode(searchText.getText().toString()) + "/" + appLang);

                    JSONArray resultData = result.getJSONArray("qrcodeResult");

                    final JSONObject data = resultData.getJSONObject(0);

                    final String status = data.getString("result");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                progress.dismiss();

                                // Same routing as the scanner path: FULL goes by reply type, LIMIT
                                // goes to LimitedUserActivity.
                                if (status.equals("ok")) {

                                    if (authtype.equals("FULL")) {

                                        setData("message", data.getString("message"));
                                        // The stored qrcode is the encoded input without the phone
                                        // prefix.
                                        setData("qrcode", Uri.encode(searchText.getText().toString()));

                                        if (data.getString("type").equals("campaign")) {

                                            Intent intent = new Intent(SearchActivity.this, CampaignActivity.class);
                                            startActivity(intent);
                                        }

                                        if (data.getString("type").equals("card")) {

                                            setData("cardbalance", data.getString("card_balance"));
                                            setData("inc", data.getString("inc"));
                                            setData("dec", data.getString("dec"));
                                            setData("loyality_type", data.getString("loyality_type"));

                                            Intent intent = new Intent(SearchActivity.this, CardActivity.class);
                                            startActivity(intent);
                                        }

                                    } else if (authtype.equals("LIMIT")) {

                                        setData("qrcode", Uri.encode(searchText.getText().toString()));
                                        setData("appLang", appLang);
                                        Intent intent = new Intent(SearchActivity.this, LimitedUserActivity.class);
                                        startActivity(intent);
                                    }

                                } else {

                                    // Unlike the scanner path, a non-ok status shows a fixed
                                    // not-found message instead of the server's message.
                                    message.alert(SearchActivity.this, getString(R.string.cant_find), getString(R.string.close));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } catch (JSONException e) {

                    // Any JSONException during the fetch or the parse is shown as a connection
                    // problem.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progress.dismiss();
                            message.alert(SearchActivity.this, getString(R.string.check_internet_connection), getString(R.string.close));
                        }
                    });
                }

            }

        });

        thread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // Home closes this screen and returns to the caller.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes one string to DEFAULTS asynchronously via apply.
     */
    private void setData(String variable, String data) {

        SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(variable, data);
        editor.apply();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    /**
     * Groups characters in threes from the right by inserting spaces. It walks right to left so
     * earlier insert positions stay valid. For 1234567, at i=5 a space goes in at index 4, giving
     * 1234 567, and at i=2 one goes in at index 1, giving 1 234 567. A length that is a multiple
     * of three also gets a leading space, so 123 becomes " 123".
     */
    private String Spacer(String number) {
        // Append to a StringBuilder.
        StringBuilder result = new StringBuilder();
        result.append(number);
        int length = number.length();
        int count = 0;
        for (int i = length; i > 0; i--) {
            // Every 3 chars add a space.
            count++;
            if (count == 3) {
                result.insert(i - 1, " ");
                count = 0;
            }
        }
        return result.toString();
    }
}
