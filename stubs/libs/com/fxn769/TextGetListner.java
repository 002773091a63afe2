/*
 * Stand-in for the Numpad library's listener, which no registry serves here: hears the text typed
 * so far and its length.
 */
package com.fxn769;

public interface TextGetListner {

    void onTextChange(String text, int length);
}
