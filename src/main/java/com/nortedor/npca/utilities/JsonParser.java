/*
 * Turns the server's JSON replies into model objects, lists and flags. Every public method starts
 * from parse, and the list readers go through array, so a reply that cannot be read makes their
 * loops run zero times. Fields are read with opt getters, so a missing key gives "", 0 or false
 * instead of an error. parseUserRole builds on parseGroups and ranks each group's role by its
 * index in ROLES.
 */
package com.nortedor.npca.utilities;

import com.nortedor.npca.models.GroupInfo;
import com.nortedor.npca.models.Member;
import com.nortedor.npca.models.Message;
import com.nortedor.npca.models.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's answers. A malformed answer gives empty results rather than an exception.
 */
public class JsonParser {
    /**
     * Ordered from lowest to highest rank; parseUserRole compares indexes, so a new role must be
     * inserted at the index matching its rank.
     */
    private static final String[] ROLES = {"member", "incharge", "admin"};

    /**
     * Only JSONException is caught: invalid text, or text whose top level is not an object such as
     * "[1]", becomes an empty object, and every later opt lookup returns its default.
     */
    private JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * optJSONArray gives null both for an absent key and for a value that is not an array; either
     * way the caller gets a new empty array.
     */
    private JSONArray array(String response, String key) {
        JSONArray array = parse(response).optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /**
     * With no "user" object, the UserInfo is returned with no setter called. The server's
     * "profilePicUrl" is stored as the profile path.
     */
    public UserInfo parseUserInfo(String response) {
        JSONObject user = parse(response).optJSONObject("user");
        UserInfo userInfo = new UserInfo();
        if (user != null) {
            userInfo.setUserId(user.optString("userId"));
            userInfo.setName(user.optString("name"));
            userInfo.setMobileNumber(user.optString("mobileNumber"));
            userInfo.setProfilePath(user.optString("profilePicUrl"));
        }
        return userInfo;
    }

    public ArrayList<Message> parseMessages(String response) {
        ArrayList<Message> messages = new ArrayList<>();
        JSONArray array = array(response, "messages");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Message message = new Message();
            message.setMessageId(item.optString("messageId"));
            message.setSenderId(item.optString("senderId"));
            message.setPosterName(item.optString("posterName"));
            message.setProfilePicUrl(item.optString("profilePicUrl"));
            message.setSubTitle(item.optString("subTitle"));
            // The null fallback makes a missing dateTime null, while every other missing text
            // field in this loop becomes "".
            message.setDateTime(item.optString("dateTime", null));
            message.setGroupName(item.optString("groupName"));
            message.setRead(item.optBoolean("isRead"));
            message.setBookmarked(item.optBoolean("isBookmarked"));
            JSONArray assets = item.optJSONArray("assets");
            // The null test in the condition leaves a message without an "assets" key with no
            // assets; present assets are added in server order to the list from getAssets.
            for (int j = 0; assets != null && j < assets.length(); j++) {
                JSONObject asset = assets.optJSONObject(j);
                message.getAssets().add(new Message.Asset(asset.optString("fileType"), asset.optString("filePath")));
            }
            messages.add(message);
        }
        return messages;
    }

    /**
     * Each entry of "groups" becomes one GroupInfo in server order; missing counts read as 0, and
     * the role keeps the case it was sent in.
     */
    public ArrayList<GroupInfo> parseGroups(String response) {
        ArrayList<GroupInfo> groups = new ArrayList<>();
        JSONArray array = array(response, "groups");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            GroupInfo group = new GroupInfo();
            group.setId(item.optString("id"));
            group.setName(item.optString("name"));
            group.setDescription(item.optString("description"));
            group.setRole(item.optString("role"));
            group.setLogoUrl(item.optString("logoUrl"));
            group.setCreatedAt(item.optString("createdAt"));
            group.setCreatedBy(item.optString("createdBy"));
            group.setCompanyId(item.optString("companyId"));
            group.setMessageCount(item.optInt("messageCount"));
            group.setSubGroupCount(item.optInt("subGroupCount"));
            groups.add(group);
        }
        return groups;
    }

    /**
     * The user's highest role over the listed groups, lower case: "admin", "incharge" or "member".
     */
    public String parseUserRole(String response) {
        // Starts at 0, so no groups or only unknown roles give "member". The inner loop checks
        // only roles ranked above the current best. For roles "incharge", "Admin", "member": the
        // first group raises highest to 1, the second matches "admin" ignoring case and raises it
        // to 2, and the third group's loop starts at 3 and checks nothing. The result is "admin".
        int highest = 0;
        for (GroupInfo group : parseGroups(response)) {
            for (int i = highest + 1; i < ROLES.length; i++) {
                if (ROLES[i].equalsIgnoreCase(group.getRole())) highest = i;
            }
        }
        return ROLES[highest];
    }

    /**
     * False when the key is missing or the reply is not a JSON object, so sync is off by default.
     */
    public boolean isContactSyncRequired(String response) {
        return parse(response).optBoolean("contactSync");
    }

    public boolean canCreateGroup(String response) {
        return parse(response).optBoolean("canCreateGroup");
    }

    public ArrayList<Member> parseGroupMembers(String response) {
        ArrayList<Member> members = new ArrayList<>();
        JSONArray array = array(response, "members");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Member member = new Member();
            member.setUserId(item.optString("userId"));
            member.setName(item.optString("name"));
            member.setMobileNumber(item.optString("mobileNumber"));
            member.setRole(item.optString("role"));
            members.add(member);
        }
        return members;
    }
}
