package com.nortedor.npca.models;

/**
 * A user as a member of a group, with the role there.
 */
public class Member extends UserInfo {
    private String role;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
