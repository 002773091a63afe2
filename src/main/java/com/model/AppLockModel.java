/*
 * Runs a short code check on a background thread and reports the outcome to an AppLockLoginView on
 * the main thread. The request goes through RequestHandler.get, which turns a missing answer into
 * JSONException, so a failed connection and an answer without the expected array or field both end
 * in LoginFailure. Only a parsed result chooses between LoginSuccess and LoginError. The view is
 * given once, at construction, and every callback reaches it through the main-looper Handler, so
 * the view may touch its widgets.
 */
package com.model;

import android.os.Handler;
import android.os.Looper;

import com.nloya.api.RequestHandler;
import com.view.AppLockLoginView;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLockModel {

    private AppLockLoginView appLockLoginView;
    /**
     * Bound to the main looper when the model is built, so a Runnable posted here runs on the UI
     * thread, whatever thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AppLockModel(AppLockLoginView appLockLoginView) {
        this.appLockLoginView = appLockLoginView;
    }

    //Requests url off the main thread and tells the view, on the main thread, whether the result
    //of the first object under resultKey is "ok", another value, or whether no answer came
    public void lockPresenter(final String url, final String resultKey) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Set in whichever branch runs and posted once below, so each call that ends in
                // one of these branches gives the view exactly one callback.
                Runnable callback;
                try {
                    JSONObject jsonObject = new RequestHandler().get(url);
                    // Expects an answer such as {resultKey: [{"result": "ok"}]}; only the first
                    // entry of the array is read.
                    final String result = jsonObject.getJSONArray(resultKey).getJSONObject(0).getString("result");

                    callback = new Runnable() {
                        @Override
                        public void run() {
                            if (result.equals("ok")) {
                                appLockLoginView.LoginSuccess();
                            } else {
                                appLockLoginView.LoginError();
                            }
                        }
                    };
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback = new Runnable() {
                        @Override
                        public void run() {
                            appLockLoginView.LoginFailure();
                        }
                    };
                }
                handler.post(callback);
            }
        }).start();
    }
}
