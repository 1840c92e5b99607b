/*
 * First step of sign-in. onClick checks that a number was entered and that there is a connection,
 * then asks the server to send an OTP. onAccepted opens MobileVerification with the number, the
 * OTP from the answer and the application's stored auth token, and closes this screen. mobileNo is
 * kept from the tap for that hand-off.
 */
package com.nortedor.npca.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nortedor.npca.R;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AppController;
import com.nortedor.npca.utilities.NetworkChecker;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the mobile number, asks the server to send an OTP and opens MobileVerification with it.
 */
public class Login extends RequestActivity implements View.OnClickListener {
    private EditText mobileInput;
    private String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobileInput = (EditText) findViewById(R.id.edtMobileNo);
        findViewById(R.id.btnNext).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mobileNo = mobileInput.getText().toString().trim();
        if (mobileNo.isEmpty()) {
            new AlertMessageDialog(this, "Alert!", getString(R.string.enterMobileNumber)).show();
        } else if (!new NetworkChecker(this).isConnected()) {
            new AlertMessageDialog(this, "Alert!", getString(R.string.noInternetConnectionMessage)).show();
        } else {
            // No body is set, so the builder sends a GET; the number and app name travel as
            // headers.
            Request request = new Request.Builder()
                    .url(AppConstants.sendOtpUrl)
                    .header("User-Agent", "OkHttp Headers.java")
                    .addHeader("mobileno", mobileNo)
                    .addHeader("appname", getString(R.string.app_name))
                    .build();
            send(request, "sentSMS");
            // This is set after send, because send creates the dialog; the loader then cannot be
            // dismissed with Back while the OTP request runs.
            loadingDialog.setCancelable(false);
        }
    }

    @Override
    protected void onAccepted(JSONObject answer) throws JSONException {
        Intent intent = new Intent(this, MobileVerification.class);
        intent.putExtra("mobileNo", mobileNo);
        // getString throws when otp is missing, and RequestActivity then shows its alert for an
        // unreadable answer.
        intent.putExtra("otp", answer.getString("otp"));
        intent.putExtra("FCMToken", ((AppController) getApplicationContext()).getAuthToken());
        startActivity(intent);
        finish();
    }
}
