/*
 * Runs a campaign redemption screen that sends a session token, QR code, language and voucher
 * count to a remote campaign service and reacts to its reply. Each button handler shows a blocking
 * progress dialog and calls RequestHandler.get on a new background thread. It reads the first
 * element of a result array from the JSON reply, then returns to the UI thread with runOnUiThread
 * to close the dialog and change views. Every request reads token, qrcode and appLang from the
 * private DEFAULTS preferences, and setData writes outcomes back there before ResultActivity
 * starts. The fields giftCount and type carry state from useRequest into congratsNow, so a
 * congrats reply to useRequest decides what congratsNow later sends.
 */
package com.fenmedex.nloyavendor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.franmontiel.localechanger.LocaleChanger;
import com.nloya.api.Message;
import com.nloya.api.RequestHandler;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignActivity extends AppCompatActivity {
    /**
     * Base URL of the increment endpoint. Callers append token, qrCode, lang, count and a mode as
     * path segments, e.g. token T, code Q, lang az, count 3 and mode no give
     * .../campaignincrement/T/Q/az/3/no.
     */
    String campaignincrementURL = "http://203.0.113.10:8088/inloya_api/api.svc/campaignincrement/";
    /**
     * Base URL of the congrats endpoint. Callers append token, qrCode and lang, and then a last
     * segment of either now or after.
     */
    String campaignpromocodescongratsURL = "http://203.0.113.10:8088/inloya_api/api.svc/campaign_promocodes_congrats/";
    /**
     * One dialog reference is shared by every handler. Each new request overwrites it, and
     * background callbacks dismiss whatever dialog it holds at the moment they run.
     */
    ProgressDialog progress;
    Message message = new Message();
    /**
     * Optional voucher count input. It is shown only when the stored multivaucher flag is true,
     * and an empty field is sent as a count of 1.
     */
    EditText multivaucher;
    Button btnUseIt, btnCongratsNow, btnCongratsAfter, resend;
    // "~" means no gift count has been received yet
    String giftCount = "~";
    /**
     * Last path segment of the congratsNow increment request. useRequest sets it to gift on an ok
     * reply and to giftcong on a congrats reply.
     */
    String type = "gift";
    TextView messageTextView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);
        if (getSupportActionBar() != null) {
            // Shows only the custom action bar view, with no shadow and an up arrow that
            // onOptionsItemSelected treats as back.
            getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        btnUseIt = findViewById(R.id.btnUseIt);
        btnCongratsNow = findViewById(R.id.btnCongratsNow);
        btnCongratsAfter = findViewById(R.id.btnCongratsAfter);
        btnCongratsNow.setVisibility(View.VISIBLE);
        btnCongratsAfter.setVisibility(View.GONE);
        multivaucher = findViewById(R.id.multivaucher);
        messageTextView = findViewById(R.id.messageTextView);
        SharedPreferences sp = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);

        // Shows the text saved under the message key; when that key is absent the view shows no
        // text.
        messageTextView.setText(sp.getString("message", null));

        String lang=sp.getString("appLang", null);

        // Hands the stored language code to LocaleChanger as a Locale.
        LocaleChanger.setLocale(new Locale(lang));

        // INVISIBLE rather than GONE keeps the input's layout space whether or not it is shown.
        if (sp.getBoolean("multivaucher", false))
            multivaucher.setVisibility(View.VISIBLE);
        else
            multivaucher.setVisibility(View.INVISIBLE);

        // The resend button starts hidden and its listener does nothing.
        resend = findViewById(R.id.btnResend);
        resend.setVisibility(View.INVISIBLE);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
        } else if (id == R.id.action_settings) {
            progress = ProgressDialog.show(this, getString(R.string.information), getString(R.string.loading), true);

            new Thread(new Runnable() {
                public void run() {
                    try {
                        RequestHandler rh = new RequestHandler();
                        // Preferences are read on the worker thread when the request runs, so
                        // values saved after onCreate are the ones used.
                        SharedPreferences sp = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
                        String token = sp.getString("token", null);
                        String lang = sp.getString("appLang", "az");
                        String qrCode = sp.getString("qrcode", null);
                        // E.g. token T, qrcode Q and lang az give
                        // .../campaign_promocodes_congrats/T/Q/az/after.
                        JSONObject response = rh.get(campaignpromocodescongratsURL + token + "/" + qrCode + "/" + lang + "/after");
                        // Only the first element of the result array is read. A missing key, an
                        // empty array or a missing result field throws JSONException and ends in
                        // the connection alert.
                        JSONArray results = response.getJSONArray("campaign_promocodes_congratsResult");
                        JSONObject data = results.getJSONObject(0);
                        final String resultText = data.getString("result");
                        CampaignActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.dismiss();
                                // Any result other than ok leaves the screen unchanged once the
                                // dialog is closed.
                                if (resultText.equals("ok")) {
                                    System.out.println("finished");
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CampaignActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.dismiss();
                                message.alert(CampaignActivity.this, getString(R.string.check_internet_connection), getString(R.string.close));
                            }
                        });
                    }
                }
            }).start();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler that redeems vouchers with mode no. It sends the entered count, then reacts to
     * the result: ok saves status and result and opens ResultActivity, congrats switches the
     * screen to the congrats choice, and error shows the server's message.
     */
    public void useRequest(View v) {
        progress = ProgressDialog.show(this, getString(R.string.information), getString(R.string.loading), true);

        new Thread(new Runnable() {
            public void run() {
                try {
                    RequestHandler rh = new RequestHandler();
                    SharedPreferences sp = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
                    String token = sp.getString("token", null);
                    String lang = sp.getString("appLang", "az");
                    String qrCode = sp.getString("qrcode", null);
                    // Reads the EditText from the worker thread. A blank field becomes 1, and any
                    // other text is sent as typed, e.g. typing 3 gives .../3/no.
                    String multivaucherCount = TextUtils.isEmpty(multivaucher.getText()) ? "1" :
                            multivaucher.getText().toString();
                    JSONObject response = rh.get(campaignincrementURL + token + "/" + qrCode + "/" + lang + "/" + multivaucherCount + "/no");
                    JSONArray results = response.getJSONArray("campaignincrementResult");
                    final JSONObject data = results.getJSONObject(0);
                    final String resultText = data.getString("result");
                    // Stored before any UI update so that a later congratsNow sends the server's
                    // gift count instead of the typed one. If gift_count is absent, the
                    // JSONException skips the UI callback and shows the connection alert.
                    giftCount = data.getString("gift_count");

                    CampaignActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.dismiss();
                            try {
                                // Results other than error, ok or congrats only close the dialog.
                                if (resultText.equals("error")) {
                                    progress.dismiss();
                                    message.alert(CampaignActivity.this, data.getString("message"), getResources().getString(R.string.error));
                                } else if (resultText.equals("ok")) {
                                    // After saving, ok finishes this screen, so pressing back in
                                    // ResultActivity does not return here.
                                    type = "gift";
                                    multivaucher.setVisibility(View.INVISIBLE);
                                    // status holds the literal result value, ok on this branch,
                                    // and result holds the server message, both in DEFAULTS.
                                    setData("status", data.getString("result"));
                                    setData("result", data.getString("message"));
                                    Intent i = new Intent(CampaignActivity.this, ResultActivity.class);
                                    startActivity(i);
                                    CampaignActivity.this.finish();
                                } else if (resultText.equals("congrats")) {
                                    // giftcong becomes the mode segment of the next congratsNow
                                    // request, and the two congrats buttons replace Use It.
                                    type = "giftcong";

                                    multivaucher.setVisibility(View.INVISIBLE);
                                    messageTextView.setText(data.getString("message"));
                                    btnUseIt.setVisibility(View.GONE);
                                    btnCongratsNow.setVisibility(View.VISIBLE);
                                    btnCongratsAfter.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                CampaignActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        progress.dismiss();
                                    }
                                });
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    CampaignActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.dismiss();
                            message.alert(CampaignActivity.this, getString(R.string.check_internet_connection), getString(R.string.close));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the increment request using type as the mode. On ok or congrats it chains a second
     * request to the congrats endpoint ending in now. The screen finishes only when that second
     * reply is ok or congrats. The progress dialog stays open across both requests and is closed
     * by the second reply's callback.
     */
    public void congratsNow(View v) {
        progress = ProgressDialog.show(this, getString(R.string.information), getString(R.string.loading), true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    RequestHandler rh = new RequestHandler();
                    SharedPreferences sp = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
                    String token = sp.getString("token", null);
                    String lang = sp.getString("appLang", "az");
                    String qrCode = sp.getString("qrcode", null);
                    String multivaucherCount = TextUtils.isEmpty(multivaucher.getText()) ? "1" : multivaucher.getText().toString();
                    // The server's gift count wins whenever useRequest has stored one. E.g. typed
                    // 2 with giftCount 5 sends 5, and a blank field with no stored count sends 1.
                    multivaucherCount = giftCount.equals("~") ? multivaucherCount : giftCount;
                    // After a congrats reply to useRequest, type is giftcong, so the path ends
                    // .../5/giftcong.
                    JSONObject response = rh.get(campaignincrementURL + token + "/" + qrCode + "/" + lang + "/" + multivaucherCount + "/" + type);
                    JSONArray results = response.getJSONArray("campaignincrementResult");
                    final JSONObject data = results.getJSONObject(0);
                    final String resultText = data.getString("result");
                    CampaignActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (resultText.equals("error")) {
                                    progress.dismiss();
                                    // Error is the only branch here that closes the dialog before
                                    // the second request.
                                    message.alert(CampaignActivity.this, data.getString("message"), "OK");
                                } else if (resultText.equals("ok")) {
                                    multivaucher.setVisibility(View.INVISIBLE);
                                    setData("status", data.getString("result"));
                                    setData("result", data.getString("message"));
                                    // The second request gets its own thread, keeping the blocking
                                    // call off the UI thread this callback runs on.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                RequestHandler rh = new RequestHandler();
                                                SharedPreferences sp = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
                                                String token = sp.getString("token", null);
                                                String lang = sp.getString("appLang", "az");
                                                String qrCode = sp.getString("qrcode", null);
                                                // Same path pattern as congratsAfter, but ending in
                                                // now.
                                                JSONObject response = rh.get(campaignpromocodescongratsURL + token + "/" + qrCode + "/" + lang + "/now");
                                                JSONArray results = response.getJSONArray("campaign_promocodes_congratsResult");
                                                JSONObject congratsData = results.getJSONObject(0);
                                                final String resultText = congratsData.getString("result");
                                                CampaignActivity.this.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progress.dismiss();
                                                        // Both ok and congrats finish the screen. Any other
                                                        // result only closes the dialog and keeps the user
                                                        // here.
                                                        if (resultText.equals("ok")) {
                                                            CampaignActivity.this.finish();
                                                        } else if (resultText.equals("congrats")) {
                                                            CampaignActivity.this.finish();
                                                        }
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                                CampaignActivity.this.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progress.dismiss();
                                                        message.alert(CampaignActivity.this, getString(R.string.check_internet_connection), getString(R.string.close));
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                } else if (resultText.equals("congrats")) {
                                    // Shows the congrats message and buttons, then sends the same
                                    // now request as the ok branch. Unlike ok, this branch does
                                    // not save status or result.
                                    multivaucher.setVisibility(View.INVISIBLE);
                                    messageTextView.setText(data.getString("message"));
                                    btnUseIt.setVisibility(View.GONE);
                                    btnCongratsNow.setVisibility(View.VISIBLE);
                                    btnCongratsAfter.setVisibility(View.VISIBLE);
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                RequestHandler rh = new RequestHandler();
                                                SharedPreferences sp = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
                                                String token = sp.getString("token", null);
                                                String lang = sp.getString("appLang", "az");
                                                String qrCode = sp.getString("qrcode", null);
                                                JSONObject response = rh.get(campaignpromocodescongratsURL + token + "/" + qrCode + "/" + lang + "/now");
                                                JSONArray results = response.getJSONArray("campaign_promocodes_congratsResult");
                                                JSONObject congratsData = results.getJSONObject(0);
                                                final String resultText = congratsData.getString("result");
                                                CampaignActivity.this.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progress.dismiss();
                                                        if (resultText.equals("ok")) {
                                                            CampaignActivity.this.finish();
                                                        } else if (resultText.equals("congrats")) {
                                                            CampaignActivity.this.finish();
                                                        }
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                                CampaignActivity.this.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progress.dismiss();
                                                        message.alert(CampaignActivity.this, getString(R.string.check_internet_connection), getString(R.string.close));
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            } catch (JSONException e) {
                                // A missing field in the first reply closes the dialog with no
                                // alert.
                                CampaignActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        progress.dismiss();
                                    }
                                });
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();

                    CampaignActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.dismiss();
                            message.alert(CampaignActivity.this, getString(R.string.check_internet_connection), getString(R.string.close));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the congrats request with the after segment. It finishes only on an ok reply;
     * otherwise the dialog closes and the screen stays.
     */
    public void congratsAfter(View v) {
        progress = ProgressDialog.show(this, getString(R.string.information), getString(R.string.loading), true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    RequestHandler rh = new RequestHandler();
                    SharedPreferences sp = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
                    String token = sp.getString("token", null);
                    String lang = sp.getString("appLang", "az");
                    String qrCode = sp.getString("qrcode", null);
                    JSONObject response = rh.get(campaignpromocodescongratsURL + token + "/" + qrCode + "/" + lang + "/after");
                    JSONArray results = response.getJSONArray("campaign_promocodes_congratsResult");
                    JSONObject data = results.getJSONObject(0);
                    final String resultText = data.getString("result");

                    CampaignActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.dismiss();
                            if (resultText.equals("ok")) {
                                CampaignActivity.this.finish();

                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();

                    CampaignActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.dismiss();
                            message.alert(CampaignActivity.this, getString(R.string.check_internet_connection), getString(R.string.close));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Writes one string into DEFAULTS. apply writes to disk in the background, but the in-memory
     * value is readable at once, so an activity started right after sees it.
     */
    private void setData(String key,String value){
        SharedPreferences sp = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,value);
        editor.apply();
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_camp, menu);
        return super.onCreateOptionsMenu(menu);
    }


}
