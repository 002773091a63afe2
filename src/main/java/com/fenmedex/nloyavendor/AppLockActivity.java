/*
 * Screen where the user types a four-digit short code on a numpad. Each change is copied into the
 * PIN field, and at the fourth digit a progress dialog opens and AppLockModel is asked to log in
 * with the stored token and the code. The model reports back through the AppLockLoginView
 * callbacks. Each callback dismisses that dialog, then either opens QrActivity or shows an error
 * snackbar.
 */
package com.fenmedex.nloyavendor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;

import com.fxn769.Numpad;
import com.fxn769.TextGetListner;
import com.model.AppLockModel;
import com.oakkub.android.PinEditText;
import com.view.AppLockLoginView;

//App lock activity that logs in with a 4-digit "Short Code"
public class AppLockActivity extends AppCompatActivity implements AppLockLoginView {

    PinEditText pinEditText;
    Numpad numpad;
    AppLockModel appLockModel;
    /**
     * Created only when four digits are entered; every callback dismisses it, so the callbacks
     * rely on a request having been started first.
     */
    ProgressDialog progress;

    //Initializing views and hitting the API once 4 digits are entered
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        pinEditText = findViewById(R.id.pin_edit_text);
        numpad = findViewById(R.id.num_pad);
        appLockModel = new AppLockModel(this);
        numpad.setOnTextChangeListner(new TextGetListner() {
            @Override
            public void onTextChange(String s, int length) {
                // s is treated as the full code so far: it replaces the field text and its length
                // decides whether to log in.
                pinEditText.setText(s);
                SharedPreferences pref = getSharedPreferences("DEFAULTS", MODE_PRIVATE);
                // If no token was saved, the concatenation below puts the text null into the URL
                // path.
                String tokenResult = pref.getString("token", null);
                // Only an exact length of 4 sends the request; shorter input just updates the
                // field.
                if(s.length()==4){

                    // Indeterminate dialog with no title or message; its background is made
                    // transparent and its content is replaced by the progress_bar layout.
                    progress =  ProgressDialog.show(AppLockActivity.this, null,null, true);
                    progress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    progress.setContentView(R.layout.progress_bar);

                    String shortCode = s;
                    // For token abc and code 1234 the URL is api_header followed by
                    // Login_ShortCode/abc/1234.
                    appLockModel.lockPresenter(getResources().getString(R.string.api_header) + "Login_ShortCode/" + tokenResult + "/" + shortCode,"Login_ShortCodeResult");
                }
            }
        });

    }

    //Going to Qr Activity
    @Override
    public void LoginSuccess() {
        progress.dismiss();
        Intent  intent = new Intent(AppLockActivity.this, QrActivity.class);
        // Finishing before starting QrActivity keeps the lock screen out of the back stack.
        finish();
        startActivity(intent);
    }

    @Override
    public void LoginError() {
        // The long snackbar is anchored on the content root with the incorrect-information
        // message.
        progress.dismiss();
        Snackbar.make(findViewById(android.R.id.content), R.string.information_is_incorrect,
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void LoginFailure() {
        // Uses the check-internet message, unlike LoginError's incorrect-information message.
        progress.dismiss();
        Snackbar.make(findViewById(android.R.id.content), R.string.check_internet_connection,
                Snackbar.LENGTH_LONG).show();
    }
}
