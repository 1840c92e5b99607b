/*
 * Wraps one shared OkHttp client. execute enqueues any prepared request, and sendSignInRequest
 * builds a GET with the sign-in headers and sends it through execute.
 */
package com.nortedor.npca.network;

import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.utilities.AppConstants;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends a request and hands the answer's body (whatever its HTTP status) or the failure to the
 * listener, on OkHttp's thread, with the caller's tag.
 */
public class ApiRequest {
    /**
     * Shared by every ApiRequest instance, so all calls use one client.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public void execute(Request request, final ApiResponseListener listener, final String tag) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Some IOExceptions carry no message, so their toString is sent instead of null.
                listener.onError(e.getMessage() != null ? e.getMessage() : e.toString(), tag);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body into one string and closes the body.
                listener.onResponse(response.body().string(), tag);
            }
        });
    }

    public void sendSignInRequest(String url, String mobileNo, String token, ApiResponseListener listener, String tag) {
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "OkHttp Headers.java")
                .addHeader("mobileno", mobileNo)
                .addHeader("token", token)
                .addHeader("companyid", AppConstants.companyId)
                .get()
                .build();
        // Goes through the same callback path, so the listener sees the tag given here.
        execute(request, listener, tag);
    }
}
