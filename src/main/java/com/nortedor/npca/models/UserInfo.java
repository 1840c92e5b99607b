/*
 * A serializable user record whose four strings start empty rather than null. Member extends it
 * with a role.
 */
package com.nortedor.npca.models;

import java.io.Serializable;

/**
 * The signed-in user, or a phone contact loaded by UserInfoLoader.
 */
public class UserInfo implements Serializable {
    /**
     * For AppConstants.currentUser, this value goes into the userid header that GroupFormDialog
     * and MessageInfoDialog send.
     */
    private String userId = "";
    private String name = "";
    private String mobileNumber = "";
    private String profilePath = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }
}
