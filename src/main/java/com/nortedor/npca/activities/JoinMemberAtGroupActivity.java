/*
 * Shows a group's member list and adds members by mobile number. onCreate indexes the loaded
 * contacts by "name number" for the autocomplete; picking one fills in the number and remembers
 * the name. onCreate also hosts JoinedMemberListFragment for the group. onClick posts the join. On
 * success the field and the remembered name are cleared and the list reloads. A refusal that
 * carries a userId marks that member in the list before the usual alert.
 */
package com.nortedor.npca.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.npca.R;
import com.nortedor.npca.fragment.JoinedMemberListFragment;
import com.nortedor.npca.models.UserInfo;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.Logger;
import com.nortedor.npca.utilities.ToolbarSetup;
import com.nortedor.npca.utilities.ToolbarStyler;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A group's members (JoinedMemberListFragment) and joining one by mobile number, typed or picked
 * from the loaded contacts.
 */
public class JoinMemberAtGroupActivity extends RequestActivity implements View.OnClickListener {
    /**
     * Keyed by the name, a space and the number, which is the same text the dropdown shows, so a
     * picked suggestion maps back to its contact. Two contacts with identical name and number
     * collapse into one entry.
     */
    private final HashMap<String, UserInfo> contacts = new HashMap<>();
    private AutoCompleteTextView mobileInput;
    private JoinedMemberListFragment memberListFragment;
    /**
     * contactName stays empty unless a suggestion was picked, in which case it names the new
     * member instead of the number.
     */
    private String groupId, contactName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_member);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarStyler.style(toolbar);
        new ToolbarSetup().setup(this, toolbar, Logger.getLogger(JoinMemberAtGroupActivity.class));
        groupId = getIntent().getStringExtra("groupId");
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("groupName"));

        for (UserInfo contact : AppConstants.contactInfo) {
            contacts.put(contact.getName() + " " + contact.getMobileNumber(), contact);
        }
        mobileInput = (AutoCompleteTextView) findViewById(R.id.actvMobileNo);
        // The suggestions come from a HashMap key set, so they do not follow the order of the
        // contacts.
        mobileInput.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, contacts.keySet().toArray(new String[0])));
        mobileInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo contact = contacts.get((String) parent.getItemAtPosition(position));
                contactName = contact.getName();
                // Only the number goes into the field; the name is kept separately for the request
                // body.
                mobileInput.setText(contact.getMobileNumber());
            }
        });
        findViewById(R.id.btnJoin).setOnClickListener(this);

        memberListFragment = new JoinedMemberListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("groupId", groupId);
        arguments.putString("groupName", getIntent().getStringExtra("groupName"));
        memberListFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.flMemberList, memberListFragment).commit();
    }

    @Override
    public void onClick(View v) {
        String mobileNo = mobileInput.getText().toString().trim();
        if (mobileNo.isEmpty()) {
            mobileInput.setError(getString(R.string.enterMobileNumber));
            return;
        }
        Request request = new Request.Builder()
                .url(AppConstants.joinMemberUrl)
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("groupid", groupId)
                .addHeader("mobileno", mobileNo)
                .post(new FormEncodingBuilder().add("name", contactName.isEmpty() ? mobileNo : contactName).build())
                .build();
        send(request, "joinMember");
    }

    @Override
    protected void onAccepted(JSONObject answer) {
        Toast.makeText(this, answer.optString("message"), Toast.LENGTH_LONG).show();
        mobileInput.setText("");
        // Without this, the next number typed by hand would be sent with the previous contact's
        // name.
        contactName = "";
        // Reloads the list through the fragment's static callback.
        JoinedMemberListFragment.activeCallback.onRetry();
    }

    @Override
    protected void onRefused(JSONObject answer) throws JSONException {
        // A number that is already a member is marked in the list.
        if (answer.has("userId")) {
            // The refusal carries the existing member's id, which the fragment's callback uses to
            // mark that row.
            memberListFragment.getCallback().onMemberAdapterUpdate(answer.getString("userId"));
        }
        super.onRefused(answer);
    }
}
