/*
 * Replaces the user's mobile number. onCreate prefills the current number, and onClick sends the
 * new one as a header on an empty-body POST. onAccepted copies it into the application's session,
 * the current user and the drawer's listener, then closes the screen. mobileNo is stored by
 * onClick so that the accepted answer applies the number that was actually sent.
 */
package com.nortedor.npca.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nortedor.npca.R;
import com.nortedor.npca.fragment.FragmentDrawer;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AppController;
import com.nortedor.npca.utilities.Logger;
import com.nortedor.npca.utilities.ToolbarSetup;
import com.nortedor.npca.utilities.ToolbarStyler;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

/**
 * Saves a new mobile number on the server, in the session and in the current user.
 */
public class ChangeMobileNo extends RequestActivity implements View.OnClickListener {
    private EditText mobileInput;
    /**
     * Holds the trimmed number from the last tap, so onAccepted saves what was sent.
     */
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
        Request request = new Request.Builder()
                .url(AppConstants.changeMobileUrl)
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("mobileno", mobileNo)
                .post(RequestBody.create(null, new byte[0]))
                .build();
        send(request, "changeMobile");
    }

    @Override
    protected void onAccepted(JSONObject answer) {
        ((AppController) getApplicationContext()).setMobileNo(mobileNo);
        AppConstants.currentUser.setMobileNumber(mobileNo);
        // The drawer listener is static and may be unset, hence the null check.
        if (FragmentDrawer.mobileNumberListener != null) {
            FragmentDrawer.mobileNumberListener.updateMobileNumber(mobileNo);
        }
        Toast.makeText(this, answer.optString("message"), Toast.LENGTH_LONG).show();
        finish();
    }
}
