/*
 * A serializable group record whose string fields start as empty strings rather than null, so
 * callers such as GroupFormDialog can put them into views without null checks. The two counts
 * start at zero. The setters do accept null, which would bring back the need for checks.
 */
package com.nortedor.npca.models;

import java.io.Serializable;

/**
 * A group or sub-group, with the signed-in user's role in it ("Admin", "Incharge" or "Member").
 */
public class GroupInfo implements Serializable {
    /**
     * Sent as the groupid header when GroupFormDialog edits the group.
     */
    private String id = "";
    private String name = "";
    private String description = "";
    private String role = "";
    private String logoUrl = "";
    private String createdAt = "";
    private String createdBy = "";
    private String companyId = "";
    /**
     * Plain counts with no range checks; they stay zero unless set.
     */
    private int messageCount;
    private int subGroupCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * GroupFormDialog sets the name and description from its inputs after a successful save, so a
     * caller holding the same instance sees the new values without reloading.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getSubGroupCount() {
        return subGroupCount;
    }

    public void setSubGroupCount(int subGroupCount) {
        this.subGroupCount = subGroupCount;
    }
}
