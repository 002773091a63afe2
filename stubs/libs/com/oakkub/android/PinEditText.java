/*
 * Stand-in for the PinEditText library view, which no registry serves here: an EditText.
 */
package com.oakkub.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinEditText extends EditText {

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
