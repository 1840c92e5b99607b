/*
 * Shows a form with a group's name, description and optional logo, filled in from the given
 * GroupInfo, and posts it as form fields to the create or edit endpoint, chosen by isEdit. Picking
 * a logo goes through ListenerHolder.pickPicture. The picked address comes back through
 * handleResult, which stores it until save reads the file and Base64-encodes it. The server's JSON
 * answer arrives on OkHttp's thread and is moved to the UI thread. A statusCode of 0 copies the
 * entered text into the GroupInfo, closes the form and asks the CallbackProvider to reload.
 */
package com.nortedor.npca.dialogs;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.npca.R;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.listeners.CallbackProvider;
import com.nortedor.npca.models.ActivityResult;
import com.nortedor.npca.models.GroupInfo;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.utilities.AppConstants;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates a group under parentId, or edits the given group; a saved group reloads the caller's list.
 */
public class GroupFormDialog extends ListenerHolder implements ApiResponseListener {
    private final CallbackProvider listener;
    private final boolean isEdit;
    private final GroupInfo group;
    private final EditText nameInput, descriptionInput;
    private final ImageView logoView;
    /**
     * Address of the picked logo. It stays null until a picture is picked, and while it is null
     * save sends no logo field.
     */
    private Uri logo;

    /**
     * group must not be null even when creating, because its name and description fill the inputs.
     * parentId is sent only when isEdit is false.
     */
    public GroupFormDialog(Activity activity, CallbackProvider listener, boolean isEdit, GroupInfo group, final String parentId) {
        super(activity, R.layout.dialog_group_form);
        this.listener = listener;
        this.isEdit = isEdit;
        this.group = group;
        nameInput = (EditText) findViewById(R.id.edtGroupName);
        descriptionInput = (EditText) findViewById(R.id.edtGroupDescription);
        logoView = (ImageView) findViewById(R.id.ivGroupLogo);
        ((TextView) findViewById(R.id.tvFormTitle)).setText(isEdit ? R.string.editGroup : R.string.addGroup);
        nameInput.setText(group.getName());
        descriptionInput.setText(group.getDescription());
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(parentId);
            }
        });
    }

    private void save(String parentId) {
        // The name is trimmed before the check, so a name of only spaces counts as empty and no
        // request is sent.
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            nameInput.setError(getContext().getString(R.string.enterGroupName));
            return;
        }
        FormEncodingBuilder body = new FormEncodingBuilder()
                .add("name", name)
                .add("description", descriptionInput.getText().toString().trim());
        if (logo != null) {
            // openInputStream can return null. Reading from null then throws NullPointerException,
            // which the catch treats like an unreadable file.
            try (InputStream in = activity.getContentResolver().openInputStream(logo)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the whole file into memory in 8192-byte chunks. read returns -1 at the
                // end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                // NO_WRAP keeps the encoded logo free of line breaks inside the form value.
                body.add("logo", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            } catch (IOException | NullPointerException e) {
                Toast.makeText(activity, R.string.logoUnreadable, Toast.LENGTH_LONG).show();
                // When the logo cannot be read, nothing is sent and the form stays open with its
                // inputs as they were.
                return;
            }
        }
        Request.Builder request = new Request.Builder()
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("companyid", AppConstants.companyId);
        // Editing identifies the group by the groupid header, while creating names the parent
        // instead. The tag passed with the request matches the endpoint, but onResponse does not
        // look at it.
        if (isEdit) {
            request.url(AppConstants.editGroupUrl).addHeader("groupid", group.getId());
        } else {
            request.url(AppConstants.createGroupUrl).addHeader("parentid", parentId);
        }
        new ApiRequest().execute(request.post(body.build()).build(), this, isEdit ? "editGroup" : "createGroup");
    }

    @Override
    public void handleResult(ActivityResult result) {
        // Clearing the static handler means a later picker result is not routed to this dialog.
        resultHandler = null;
        // A cancelled pick has a null path and keeps any logo picked earlier.
        if (result.getPath() != null) {
            logo = Uri.parse(result.getPath());
            logoView.setImageURI(logo);
        }
    }

    @Override
    public void onResponse(final String response, String tag) {
        // ApiRequest calls back on OkHttp's thread, so views and dialogs are touched only inside
        // runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject(response);
                    if (answer.getInt("statusCode") == 0) {
                        // The GroupInfo is updated from the inputs, not from the answer, so the
                        // caller's object shows what was sent.
                        group.setName(nameInput.getText().toString().trim());
                        group.setDescription(descriptionInput.getText().toString().trim());
                        dismiss();
                        Toast.makeText(activity, answer.optString("message"), Toast.LENGTH_LONG).show();
                        listener.reloadData();
                    } else {
                        // A nonzero statusCode shows the server's message and leaves the form open
                        // for another try.
                        new AlertMessageDialog(activity, "Alert!", answer.optString("message")).show();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or has no integer statusCode.
                    new AlertMessageDialog(activity, "Error!", e.getMessage()).show();
                }
            }
        });
    }

    @Override
    public void onError(final String message, String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertMessageDialog(activity, "Error!", message).show();
            }
        });
    }
}
