/*
 * Displays an outcome that another screen saved in DEFAULTS: status picks a success or an error
 * icon, and result supplies the text shown with it.
 */
package com.fenmedex.nloyavendor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.franmontiel.localechanger.LocaleChanger;

public class ResultActivity extends AppCompatActivity {

    TextView text;
    ImageView image;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleChanger so this screen's resources use the locale that
        // library is configured with.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setCustomView(R.layout.title);
            // Found in the custom title view set just above.
            TextView header = findViewById(R.id.text);
            header.setText(R.string.back);
        }

        text = findViewById(R.id.textView3);
        image = findViewById(R.id.imageView);

        SharedPreferences sharedPreferences = getSharedPreferences("DEFAULTS", Context.MODE_PRIVATE);
        String errorCode = sharedPreferences.getString("status", null);
        String result = sharedPreferences.getString("result", null);

        // Only the exact status ok counts as success; both branches show the same result string
        // and differ only in the icon.
        if(errorCode.equals("ok")){

            image.setImageResource(R.drawable.correct);
            text.setText(result);
        } else {

            image.setImageResource(R.drawable.error);
            text.setText(result);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // Home acts as back.
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }
}
