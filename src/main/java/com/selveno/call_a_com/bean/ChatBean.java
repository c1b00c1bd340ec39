/*
 * Holds one chat message as an ActiveAndroid row in table ChatBean: each @Column field maps to a
 * column of the same name. All stored values, including coordinates, flags and createdAt, are
 * strings that default to "". Getters therefore return null only after a setter was given null.
 * The three boolean fields carry no @Column, so they live only in memory and are not written to
 * the table.
 */
package com.selveno.call_a_com.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * One message of a one-to-one or group chat (also the last message of a chat list row).
 */
@Table(name = "ChatBean")
public class ChatBean extends Model implements Serializable {

    @Column(name = "chatId")
    private String chatId = "";
    @Column(name = "userIid")
    private String userIid = "";
    @Column(name = "name")
    private String name = "";
    @Column(name = "senderId")
    private String senderId = "";
    @Column(name = "receiverId")
    private String receiverId = "";
    @Column(name = "message")
    private String message = "";
    /**
     * postType and type are separate free-text columns; no value is checked in this class.
     */
    @Column(name = "postType")
    private String postType = "";
    @Column(name = "photo")
    private String photo = "";
    /**
     * Latitude and longitude are kept as text, so numeric use needs parsing first.
     */
    @Column(name = "latitude")
    private String latitude = "";
    @Column(name = "longitude")
    private String longitude = "";
    @Column(name = "address")
    private String address = "";
    @Column(name = "type")
    private String type = "";
    /**
     * Stored as text, unlike the long milliseconds that the base classes' getDate takes.
     */
    @Column(name = "createdAt")
    private String createdAt = "";
    @Column(name = "timeAgo")
    private String timeAgo = "";
    /**
     * isDelivered, isSended, isBlockedUser and isThemeUpdated are string flags, so they must be
     * compared as text, not as booleans.
     */
    @Column(name = "isDelivered")
    private String isDelivered = "";
    @Column(name = "isSended")
    private String isSended = "";
    @Column(name = "isBlockedUser")
    private String isBlockedUser = "";
    @Column(name = "isThemeUpdated")
    private String isThemeUpdated = "";
    /**
     * In-memory UI state, not persisted and so not restored when a row is loaded from the table.
     */
    private boolean edited;
    private boolean selected;
    private boolean deleteSelected;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getUserIid() {
        return userIid;
    }

    public void setUserIid(String userIid) {
        this.userIid = userIid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * address has only a setter here, yet its column is still written whenever the row is saved.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getIsDelivered() {
        return isDelivered;
    }

    public void setIsDelivered(String isDelivered) {
        this.isDelivered = isDelivered;
    }

    public String getIsSended() {
        return isSended;
    }

    public String getIsBlockedUser() {
        return isBlockedUser;
    }

    public void setIsBlockedUser(String isBlockedUser) {
        this.isBlockedUser = isBlockedUser;
    }

    public String getIsThemeUpdated() {
        return isThemeUpdated;
    }

    public void setIsThemeUpdated(String isThemeUpdated) {
        this.isThemeUpdated = isThemeUpdated;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDeleteSelected(boolean deleteSelected) {
        this.deleteSelected = deleteSelected;
    }
}
