/*
 * Holds global settings and shared state. Each endpoint URL is baseUrl followed by a fixed path,
 * worked out once when the class loads. Two mutable statics hold the signed-in user and the loaded
 * contacts.
 */
package com.nortedor.npca.utilities;

import com.nortedor.npca.models.UserInfo;

import java.util.ArrayList;

public class AppConstants {
    /**
     * The API server's address, the one setting every URL derives from: this machine, unless the
     * system property npca.server names another.
     */
    public static final String baseUrl = System.getProperty("npca.server", "http://127.0.0.1:8080/");
    /**
     * Sent as the companyid header with group and sign-in requests.
     */
    public static final String companyId = "npca";

    public static final String sendOtpUrl = baseUrl + "sendOtp";
    public static final String signInUrl = baseUrl + "signIn";
    public static final String companyPreferenceUrl = baseUrl + "companyPreference";
    public static final String messageListUrl = baseUrl + "messageList";
    public static final String bookmarkMessagesUrl = baseUrl + "bookmarkMessages";
    public static final String updateBookmarkUrl = baseUrl + "updateBookmark";
    public static final String messageReadStatusUrl = baseUrl + "messageReadStatus";
    public static final String deleteMessageUrl = baseUrl + "deleteMessage";
    public static final String addMessageUrl = baseUrl + "addMessage";
    public static final String messageInfoUrl = baseUrl + "messageInfo";
    public static final String groupListUrl = baseUrl + "groupList";
    public static final String subGroupListUrl = baseUrl + "subGroupList";
    public static final String groupDetailsUrl = baseUrl + "groupDetails";
    public static final String createGroupUrl = baseUrl + "createGroup";
    public static final String editGroupUrl = baseUrl + "editGroup";
    public static final String deleteGroupUrl = baseUrl + "deleteGroup";
    public static final String groupMemberListUrl = baseUrl + "groupMemberList";
    public static final String joinMemberUrl = baseUrl + "joinMember";
    public static final String changeMobileUrl = baseUrl + "changeMobile";
    public static final String resourceCenterUrl = baseUrl + "resourceCenter";
    /**
     * Ends in a slash because FileDownloader appends a file name to it.
     */
    public static final String mediaUrl = baseUrl + "media/";

    /**
     * Null until it is assigned, and set back to null by AppController.clearSession.
     * GroupFormDialog and MessageInfoDialog call getUserId on it, so they need it set.
     */
    public static UserInfo currentUser;
    /**
     * The phone's contacts, loaded for managers by UserInfoLoader.
     */
    public static ArrayList<UserInfo> contactInfo = new ArrayList<>();
}
