/*
 * Opens as an AlertMessageDialog with a waiting text and, in its constructor, asks the server for
 * the message's read status, so every new instance sends its own request. When the answer comes on
 * OkHttp's thread, the text view is replaced on the UI thread. It shows either the server's
 * message or two lines naming who read the message and who did not. An answer that cannot be
 * parsed shows a fixed error string, and a network failure shows its own message.
 */
package com.nortedor.npca.dialogs;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.nortedor.npca.R;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.models.Message;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.utilities.AppConstants;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shows which members of the message's group have read it and which have not, as the server tells.
 */
public class MessageInfoDialog extends AlertMessageDialog implements ApiResponseListener {
    /**
     * Needed for runOnUiThread and string lookups, because the callbacks arrive off the UI thread.
     */
    private final Activity activity;

    public MessageInfoDialog(Activity activity, Message message) {
        super(activity, activity.getString(R.string.messageInfo), activity.getString(R.string.pleaseWait));
        this.activity = activity;
        Request request = new Request.Builder()
                .url(AppConstants.messageInfoUrl)
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("messageid", message.getMessageId())
                .build();
        // The request starts as soon as the dialog is built, whether or not it is ever shown.
        new ApiRequest().execute(request, this, "getMessageInfo");
    }

    /**
     * Joins the string entries of the key's array with commas. A missing key, a value that is not
     * an array, or an empty array gives "-". For example, ["A","B"] gives "A, B".
     */
    private static String names(JSONObject answer, String key) {
        JSONArray array = answer.optJSONArray(key);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) names.add(array.optString(i));
        return names.isEmpty() ? "-" : TextUtils.join(", ", names);
    }

    private void showText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.tvMessage)).setText(text);
            }
        });
    }

    @Override
    public void onResponse(String response, String tag) {
        try {
            JSONObject answer = new JSONObject(response);
            // A nonzero statusCode shows the server's message as it is. Zero builds the two lists,
            // separated by a blank line.
            showText(answer.getInt("statusCode") != 0 ? answer.optString("message")
                    : activity.getString(R.string.readBy) + " " + names(answer, "readBy") + "\n\n"
                    + activity.getString(R.string.notReadBy) + " " + names(answer, "notReadBy"));
        } catch (Exception e) {
            // Catches every exception, including a missing statusCode or a body that is not JSON.
            showText(activity.getString(R.string.error_message404));
        }
    }

    @Override
    public void onError(String message, String tag) {
        showText(message);
    }
}
