/*
 * Base for screens that make one API call at a time. send shows a new loading dialog and runs the
 * request with this activity as the listener. The answer comes back through onResponse or onError;
 * both move to the UI thread and dismiss the loader first. A statusCode of 0 means accepted; any
 * other code goes to onRefused, which subclasses may extend.
 */
package com.nortedor.npca.activities;

import android.support.v7.app.AppCompatActivity;

import com.nortedor.npca.R;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.network.ApiRequest;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that sends a request behind the loader; an accepted answer goes to onAccepted, a
 * refused one shows the server's message, a failure or an unreadable answer its alert.
 */
abstract class RequestActivity extends AppCompatActivity implements ApiResponseListener {
    /**
     * Replaced on every send, so the callbacks dismiss whichever dialog was shown last.
     */
    protected LoadingDialog loadingDialog;

    protected void send(Request request, String tag) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new ApiRequest().execute(request, this, tag);
    }

    protected abstract void onAccepted(JSONObject answer) throws JSONException;

    protected void onRefused(JSONObject answer) throws JSONException {
        new AlertMessageDialog(this, "Alert!", answer.optString("message")).show();
    }

    @Override
    public void onResponse(final String response, String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismissLoading();
                try {
                    JSONObject answer = new JSONObject(response);
                    // A missing or non-numeric statusCode throws here and ends in the same alert
                    // as malformed JSON. A JSONException thrown from onAccepted or onRefused ends
                    // there too.
                    if (answer.getInt("statusCode") == 0) {
                        onAccepted(answer);
                    } else {
                        onRefused(answer);
                    }
                } catch (JSONException e) {
                    new AlertMessageDialog(RequestActivity.this, getString(R.string.title404), getString(R.string.error_message404)).show();
                }
            }
        });
    }

    @Override
    public void onError(final String message, String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismissLoading();
                new AlertMessageDialog(RequestActivity.this, "Error!", message).show();
            }
        });
    }
}
