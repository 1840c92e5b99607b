package com.nortedor.npca.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nortedor.npca.R;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.fragment.FragmentDrawer;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AppController;
import com.nortedor.npca.utilities.Logger;
import com.nortedor.npca.utilities.ToolbarSetup;
import com.nortedor.npca.utilities.ToolbarStyler;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a new mobile number on the server, in the session and in the current user.
 */
public class ChangeMobileNo extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {
    private EditText mobileInput;
    private LoadingDialog loadingDialog;
    private String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarStyler.style(toolbar);
        new ToolbarSetup().setup(this, toolbar, Logger.getLogger(ChangeMobileNo.class));
        mobileInput = (EditText) findViewById(R.id.edtMobileNo);
        mobileInput.setText(AppConstants.currentUser.getMobileNumber());
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mobileNo = mobileInput.getText().toString().trim();
        if (mobileNo.isEmpty()) {
            mobileInput.setError(getString(R.string.enterMobileNumber));
            return;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        Request request = new Request.Builder()
                .url(AppConstants.changeMobileUrl)
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("mobileno", mobileNo)
                .post(RequestBody.create(null, new byte[0]))
                .build();
        new ApiRequest().execute(request, this, "changeMobile");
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
                        ((AppController) getApplicationContext()).setMobileNo(mobileNo);
                        AppConstants.currentUser.setMobileNumber(mobileNo);
                        if (FragmentDrawer.mobileNumberListener != null) {
                            FragmentDrawer.mobileNumberListener.updateMobileNumber(mobileNo);
                        }
                        Toast.makeText(ChangeMobileNo.this, answer.optString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        new AlertMessageDialog(ChangeMobileNo.this, "Alert!", answer.optString("message")).show();
                    }
                } catch (JSONException e) {
                    new AlertMessageDialog(ChangeMobileNo.this, getString(R.string.title404), getString(R.string.error_message404)).show();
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
                new AlertMessageDialog(ChangeMobileNo.this, "Error!", message).show();
            }
        });
    }
}
