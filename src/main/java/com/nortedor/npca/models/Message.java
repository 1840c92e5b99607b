/*
 * A serializable message entry holding ids, sender display data, read and bookmark flags, and a
 * list of attachments. posterName starts empty and assets starts as an empty list, while the other
 * strings start null, so only those two are safe to use without checks. Both flags start false.
 */
package com.nortedor.npca.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Message implements Serializable {
    private String messageId;
    private String senderId;
    private String posterName = "";
    private String profilePicUrl;
    private String subTitle;
    private String dateTime;
    private String groupName;
    private boolean read;
    private boolean bookmarked;
    /**
     * There is no setter. getAssets returns this live list, so attachments are added through it
     * and the change shows in the message.
     */
    private ArrayList<Asset> assets = new ArrayList<>();

    /**
     * An attached file: its type ("image" or "video") and its address.
     */
    public static class Asset implements Serializable {
        /**
         * Final fields with no setters, serializable so the attachments travel with their message.
         */
        public final String fileType;
        public final String filePath;

        public Asset(String fileType, String filePath) {
            this.fileType = fileType;
            this.filePath = filePath;
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public ArrayList<Asset> getAssets() {
        return assets;
    }
}
