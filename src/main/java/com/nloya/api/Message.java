package com.nloya.api;

import android.app.AlertDialog;
import android.content.Context;

public class Message {

    //Shows the message in a dialog whose one button closes it, and returns the dialog
    public AlertDialog alert(Context context, String message, String buttonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(buttonText, null);
        return builder.show();
    }
}
