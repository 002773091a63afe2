/*
 * Lets a vendor change a scanned card's balance or record a service on it. The screen shows the
 * card balance and code saved in the shared DEFAULTS preferences and offers only the actions those
 * preferences allow. onCreate wires the action radio group, which switches between the amount
 * inputs and a service list that showServices fills from the server on a worker thread. useRequest
 * checks input through fieldsComplete and calls the card-increment endpoint on another thread. It
 * then stores status, message and the new balance through setData, opens the next screen and
 * finishes. The action, selectedId and the name/value lists are fields shared by the UI thread and
 * those worker threads.
 */
package com.fenmedex.nloyavendor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.franmontiel.localechanger.LocaleChanger;
import com.nloya.api.Message;
import com.nloya.api.RequestHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardActivity extends AppCompatActivity {

    /**
     * Base of the card-change endpoint; useRequest appends seven slash-separated segments to it:
     * token, QR code, amount, card number, action, comment and language.
     */
    String cardincrementURL= "http://203.0.113.10:8088/inloya_api/api.svc/cardincrement/";
    /**
     * Base of the service-list endpoint; showServices appends token, QR code and language as path
     * segments.
     */
    String getvendorservicesURL = "http://203.0.113.10:8088/inloya_api/api.svc/get_vendor_services/";
    Message message = new Message();

    TextView text;
    EditText amount,comment,cnum;
    RadioGroup select;
    ProgressDialog progress;
    /**
     * Action sent to the server: "inc", "dec" or "service", set by the radio-group listener; it
     * starts as "inc", so a send before any radio change is treated as an increment.
     */
    String action = "inc";
    Boolean status = false;
    RadioGroup services;
    ScrollView service;
    /**
     * Id of the checked service button, which is the service's numeric value from the server;
     * useRequest sends it after "service~", and it stays 0 until a service is picked.
     */
    int selectedId;


    /**
     * Parallel lists: entry i of name is the label and entry i of value is the numeric id of the
     * same service, filled on showServices' worker thread and read on the UI thread.
     */
    final ArrayList<String> name = new ArrayList<>();
    final ArrayList<String> value = new ArrayList<>();
    /**
     * Number of services in the last response; it bounds the loop that builds the buttons.
     */
    int serviceCount;

    /**
     * Wraps the base context with the locale chosen through LocaleChanger, so this screen's
     * resources load in the app language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);




        services = findViewById(R.id.services);
        service = findViewById(R.id.service);
        // The service list starts hidden; only the visit radio choice shows it.
        service.setVisibility(View.GONE);


        // Replaces the title with a custom view labelled with the back string and enables the up
        // arrow, which onOptionsItemSelected handles.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setCustomView(R.layout.title);

            TextView textView = findViewById(R.id.text);
            textView.setText(R.string.back);
        }

        text = findViewById(R.id.textView2);
        amount = findViewById(R.id.editText3);
        comment = findViewById(R.id.editText4);
        cnum = findViewById(R.id.editText5);
        select = findViewById(R.id.radioGroup);


        // Each choice sets the action string and toggles which inputs are shown.
        select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                switch (checkedId){
                    case R.id.rbInc:

                            action = "inc";
                            comment.setVisibility(View.VISIBLE);
                            amount.setVisibility(View.VISIBLE);
                            cnum.setVisibility(View.VISIBLE);
                            service.setVisibility(View.GONE);
                        break;

                    case R.id.rbDec:

                            action="dec";
                            comment.setVisibility(View.VISIBLE);
                            amount.setVisibility(View.VISIBLE);
                            cnum.setVisibility(View.VISIBLE);
                            service.setVisibility(View.GONE);
                        break;

                    // Service mode hides the amount, comment and card-number inputs with
                    // INVISIBLE, so they keep their layout space, and it reloads the service list
                    // every time this choice is made.
                    case R.id.visit:
                        action = "service";

                            showServices();
                            comment.setVisibility(View.INVISIBLE);
                            amount.setVisibility(View.INVISIBLE);
                            cnum.setVisibility(View.INVISIBLE);

                            service.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    /**
     * Runs on every return to the screen, so the balance text and allowed actions follow the
     * latest saved preferences, including the balance that useRequest stores after a successful
     * change.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Activity.MODE_PRIVATE);
        String message = sharedPreferences.getString("message", null);
        String cardbalance = sharedPreferences.getString("cardbalance",null);

        // A missing balance or code prints as "null", because String.format renders a null
        // argument that way.
        text.setText(String.format("%s%s\n%s%s", getString(R.string.card_balance), cardbalance, getString(R.string.card_code), message));

        // Any stored value other than the exact string "false" counts as allowed; a missing key
        // defaults to "false" and hides the increment button.
        String incString = sharedPreferences.getString("inc", "false");
        Boolean inc = !incString.equals("false");
        RadioButton rbInc = findViewById(R.id.rbInc);
        rbInc.setVisibility(inc?View.VISIBLE:View.GONE);

        String decString = sharedPreferences.getString("dec", "false");
        Boolean dec = !decString.equals("false");
        RadioButton rbDec = findViewById(R.id.rbDec);
        rbDec.setVisibility(dec?View.VISIBLE:View.GONE);

        // The visit button shows only when loyality_type is exactly "7"; a missing key falls back
        // to "false", which never matches.
        String loyality = sharedPreferences.getString("loyality_type", "false");
        Boolean visit = loyality.equals("7");
        RadioButton visitBtn = findViewById(R.id.visit);
        visitBtn.setVisibility(visit?View.VISIBLE:View.GONE);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow in the action bar behaves like the back key.
        if (id == android.R.id.home){
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the cached lists, then fetches the vendor's services on a new thread and rebuilds the
     * services radio group on the UI thread, one button per entry.
     */
    public void showServices(){

        // Both lists are emptied before the fetch, so choosing visit again does not append
        // duplicates.
        name.removeAll(name);
        value.removeAll(value);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestHandler requestHandler = new RequestHandler();
                    SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Activity.MODE_PRIVATE);
                    String token = sharedPreferences.getString("token", null);
                    String lang = sharedPreferences.getString("appLang", "az");
                    String qr = sharedPreferences.getString("qrcode", null);

                    Log.i("APPLAAAANGG", lang);

                    // Path is base + token + "/" + QR code + "/" + language; for example token
                    // abc, code Q1 and language az give .../get_vendor_services/abc/Q1/az.
                    JSONObject jsonObject = requestHandler.get(getvendorservicesURL + token + "/" + qr +"/"+lang);

                    // The response must hold an array under get_vendor_servicesResult whose items
                    // have string fields name and value; a missing key throws and ends in the
                    // catch below.
                    JSONArray jsonArray = jsonObject.getJSONArray("get_vendor_servicesResult");

                    serviceCount = jsonArray.length();

                    // Skips refilling when the lists already match the response size, for example
                    // 3 cached entries and 3 returned services.
                    if (name.size()!=serviceCount) {
                        for (int i = 0; i < serviceCount; i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            String name_ = object.getString("name");
                            String value_ = object.getString("value");

                            Log.i("Name", name_);
                            Log.i("Value", value_);


                            name.add(name_);
                            value.add(value_);

                        }
                    }

                    // Views can be changed only on the UI thread, so the buttons are built there.
                    runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void run() {
                            // Old buttons are removed first, so each load shows only the current
                            // response.
                            services.removeAllViews();
                            for(int i=0; i<serviceCount; i++){

                                RadioButton radioButton = new RadioButton(CardActivity.this);
                                // The service value becomes the button's view id, so it must parse
                                // as an int or parseInt throws NumberFormatException; for example
                                // value "12" gives id 12, which later becomes selectedId.
                                radioButton.setId(Integer.parseInt(value.get(i)));
                                radioButton.setText(name.get(i));
                                radioButton.setTextColor(Color.WHITE);
                                // setButtonTintList needs API 21, hence the RequiresApi annotation
                                // on this run method.
                                radioButton.setButtonTintList(ColorStateList.valueOf(Color.WHITE));

                                services.addView(radioButton);
                            }
                        }
                    });

                    // getCheckedRadioButtonId returns the id set above, that is, the service's
                    // numeric value.
                    services.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            selectedId = services.getCheckedRadioButtonId();

                            Log.i("ID", String.valueOf(selectedId));
                        }
                    });

                }catch (Exception e){
                    // A network or JSON failure is only logged, and the radio group is left as it
                    // was.
                    Log.e("ERROR", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Service mode needs no typed input; other actions need a non-empty amount, while comment and
     * card number may be blank and are then sent as "~".
     */
    public boolean fieldsComplete(String action){
        Log.i("Amount",amount.getText().toString());
        Log.i("Cnum", cnum.getText().toString());
        Log.i("Actionnn", action);


        if (action.equals("service")){
            return true;
        }else {
            return !amount.getText().toString().isEmpty();
        }
    }
    /**
     * Button handler: checks input, shows an indeterminate progress dialog, sends the request on a
     * worker thread and picks the next screen from the result field.
     */
    public void useRequest(View view){

        if(fieldsComplete(action)) {


            progress = ProgressDialog.show(this, getString(R.string.information), getString(R.string.loading), true);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        RequestHandler requestHandler = new RequestHandler();

                        SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Activity.MODE_PRIVATE);
                        String token = sharedPreferences.getString("token", null);
                        String lang = sharedPreferences.getString("appLang", "az");
                        String qrcode = sharedPreferences.getString("qrcode", null);

                        Log.i("QRCODEE", qrcode);

                        JSONObject jsonObject;

                        // Service requests put 0 in the amount, card-number and comment segments
                        // and carry the service id in the action segment; for example selectedId
                        // 12 gives .../Q1/0/0/service~12/0/az.
                        if (action.equals("service")){

                            // the selected service id is sent together with the action
                            String serviceAction = action + "~" + selectedId;

                            jsonObject = requestHandler.get(cardincrementURL + token + "/" + qrcode + "/" + 0 + "/" + 0 + "/" + serviceAction + "/" + 0 + "/" + lang);
                        }else {

                            // A blank comment or card number becomes "~" so that no path segment
                            // is empty; typed text is percent-encoded with Uri.encode, so slashes
                            // and spaces cannot split the path.
                            String comment_ = comment.getText().toString();
                            String cnum_ = cnum.getText().toString();

                            comment_ = comment_.equals("") ? "~" : Uri.encode(comment_);
                            cnum_ = cnum_.equals("") ? "~" : Uri.encode(cnum_);

                            jsonObject = requestHandler.get(cardincrementURL + token + "/" + qrcode + "/" + amount.getText().toString() + "/" + cnum_ + "/" + action + "/" + comment_ + "/" + lang);
                        }

                        // Only the first element of cardincrementResult is read, and its result
                        // field decides the outcome.
                        JSONArray jsonArray = jsonObject.getJSONArray("cardincrementResult");
                        final JSONObject object = jsonArray.getJSONObject(0);

                        final String status = object.getString("result");

                        // Dismissing the dialog and starting activities happen on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                if (status.equals("ok")) {

                                    try {

                                        // Saved before navigating, so the next screen and this
                                        // screen's onResume can read the result, message and new
                                        // balance.
                                        setData("status", object.getString("result"));
                                        setData("result", object.getString("message"));
                                        setData("cardbalance", object.getString("current_balance"));

                                        // A successful service use shows a toast and returns to
                                        // the QR screen, while a balance change opens the result
                                        // screen; finish removes this screen from the back stack
                                        // in both cases.
                                        if (action.equals("service")){
                                            Toast.makeText(CardActivity.this, "SUCCESSFUL" , Toast.LENGTH_SHORT).show();

                                           Intent qr = new Intent(CardActivity.this, QrActivity.class);
                                            startActivity(qr);
                                            finish();
                                        }else {
                                            Intent intent = new Intent(CardActivity.this, ResultActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    // A failure reply still carries a message, which is stored for
                                    // the result screen; the saved card balance is left unchanged.
                                    try {
                                        setData("status", object.getString("result"));
                                        setData("result", object.getString("message"));

                                        Intent intent = new Intent(CardActivity.this, ResultActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // A JSON parsing failure closes the dialog and is reported to the user as
                        // a connection problem.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                message.alert(CardActivity.this, getString(R.string.check_internet_connection), getString(R.string.close));
                            }
                        });
                    }

                }
            }).start();
        }else {
            // A missing amount stops the request before any dialog or thread starts.
            message.alert(this, getString(R.string.complete_all_fields), getString(R.string.close));
        }

    }

    /**
     * Writes one string into the DEFAULTS preferences that onResume and the worker threads read;
     * apply saves in the background without blocking the caller.
     */
    private void setData(String key, String value){

        SharedPreferences sharedPref = getSharedPreferences("DEFAULTS", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
