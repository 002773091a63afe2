/*
 * Sends a free-text description for the current QR code to the buffer-transaction endpoint and
 * opens the QR screen on an ok reply. sendDescryption escapes the text and reads token, QR code
 * and language from the DEFAULTS preferences. It makes the GET request on a worker thread, then
 * returns to the UI thread to dismiss the progress dialog and navigate.
 */
package com.fenmedex.nloyavendor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nloya.api.Message;
import com.nloya.api.RequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitedUserActivity extends AppCompatActivity {

    /**
     * Base of the buffer-transaction endpoint; token, reshaped QR code, description and language
     * are appended as path segments.
     */
    String url = "http://203.0.113.10:8088/inloya_api/api.svc/create_buffer_transaction/";
    Message message = new Message();

    EditText descyption;
    ProgressDialog dialog;
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limited_user);

        descyption = findViewById(R.id.descryption);

        // Initial dialog; sendDescryption replaces it with the one ProgressDialog.show returns,
        // and that one is dismissed later.
        dialog = new ProgressDialog(this);
        builder = new AlertDialog.Builder(this);

        SharedPreferences preferences = getSharedPreferences("DEFAULTS", MODE_PRIVATE);
        String lang = preferences.getString("appLang", "az");
        Log.i("APPLANG", lang);
    }

    /**
     * Click handler for the send button.
     */
    public void sendDescryption(View view){


        // Slashes become "~" and plus signs "&" before percent-encoding; for example "a/b+c"
        // becomes "a~b&c" and then "a~b%26c".
        final String content = Uri.encode(descyption.getText().toString().replaceAll("/", "~").replaceAll("[+]", "&"));

        Log.i("CONTENT", content);


        // An empty field encodes to an empty string, which shows a toast instead of sending.
        if (!content.isEmpty()){

            dialog = ProgressDialog.show(this, getString(R.string.information) , getString(R.string.loading), true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RequestHandler handler = new RequestHandler();

                        SharedPreferences preferences = getSharedPreferences("DEFAULTS", MODE_PRIVATE);
                        String token = preferences.getString("token", null);
                        String lang = preferences.getString("appLang", "az");
                        String qrcode = preferences.getString("qrcode", null);


                        Log.i("QRCODE123", qrcode);
                        Log.i("APPLANG123", lang);
                        JSONObject jsonObject = handler.get(url + token + "/" + qrcode.replaceAll("http://", "").replaceAll("/","~") + "/" + content + "/" + lang);

                        JSONArray jsonArray = jsonObject.getJSONArray("create_buffer_transactionResult");

                        final JSONObject object = jsonArray.getJSONObject(0);

                        final String status = object.getString("result");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {


                                    // On ok the dialog closes and the QR screen opens, but this
                                    // screen is not finished, so back returns to it; any other
                                    // result only closes the dialog and shows no message.
                                    if (status.equals("ok")){
                                        dialog.dismiss();
                                        Intent intent = new Intent(LimitedUserActivity.this, QrActivity.class);
                                        startActivity(intent);

                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }catch (final Exception e1){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            e1.printStackTrace();
                                        }
                                    });
                                }
                            }
                        });

                    } catch (final JSONException e) {
                        // A JSON failure closes the dialog and shows the connection alert.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                dialog.dismiss();
                                message.alert(LimitedUserActivity.this, getString(R.string.check_internet_connection), getString(R.string.close));
                            }
                        });
                    }
                }
            }).start();

        }else {
            Toast.makeText(this, getString(R.string.add_description), Toast.LENGTH_SHORT).show();
        }
    }
}
