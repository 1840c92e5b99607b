package com.nortedor.npca.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.nortedor.npca.R;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AppController;
import com.nortedor.npca.utilities.NetworkChecker;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the mobile number, asks the server to send an OTP and opens MobileVerification with it.
 */
public class Login extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {
    private EditText mobileInput;
    private LoadingDialog loadingDialog;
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
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            Request request = new Request.Builder()
                    .url(AppConstants.sendOtpUrl)
                    .header("User-Agent", "OkHttp Headers.java")
                    .addHeader("mobileno", mobileNo)
                    .addHeader("appname", getString(R.string.app_name))
                    .build();
            new ApiRequest().execute(request, this, "sentSMS");
        }
    }

    @Override
    public void onResponse(final String response, String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismissLoading();
                try {
                    JSONObject answer = new JSONObject(response);
                    if (answer.getInt("statusCode") == 0) {
                        Intent intent = new Intent(Login.this, MobileVerification.class);
                        intent.putExtra("mobileNo", mobileNo);
                        intent.putExtra("otp", answer.getString("otp"));
                        intent.putExtra("FCMToken", ((AppController) getApplicationContext()).getAuthToken());
                        startActivity(intent);
                        finish();
                    } else {
                        new AlertMessageDialog(Login.this, "Alert!", answer.optString("message")).show();
                    }
                } catch (JSONException e) {
                    new AlertMessageDialog(Login.this, getString(R.string.title404), getString(R.string.error_message404)).show();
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
                new AlertMessageDialog(Login.this, "Error!", message).show();
            }
        });
    }
}
