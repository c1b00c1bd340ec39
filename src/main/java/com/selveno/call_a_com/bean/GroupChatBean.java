/*
 * Holds one broadcast chat message as strings: who sent it, its text and post kind, an optional
 * photo and location, and its delivery flags. Every field starts as the empty string, so a message
 * built without some setters still reads back non-null values. Some fields have only a setter in
 * this class, so their values can be written here but not read back through it.
 */
package com.selveno.call_a_com.bean;

import java.io.Serializable;

/**
 * One message of a broadcast chat.
 */
public class GroupChatBean implements Serializable {

    private String chatId = "";
    private String chatType = "";
    private String userIid = "";
    private String name = "";
    private String senderId = "";
    private String message = "";
    private String postType = "";
    private String photo = "";
    /**
     * Coordinates are kept as text, not numbers, so they pass through unchanged; a message without
     * a location leaves both empty.
     */
    private String latitude = "";
    private String longitude = "";
    private String address = "";
    private String createdAt = "";
    /**
     * timeAgo is stored as ready-made text and has no getter here.
     */
    private String timeAgo = "";
    /**
     * Delivery and send states are strings, not booleans, so they hold whatever text the source
     * gave; empty means never set.
     */
    private String isDelivered = "";
    private String isSended = "";

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setUserIid(String userIid) {
        this.userIid = userIid;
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

    /**
     * getLatitudee and setLatitudee are the accessors of the latitude field.
     */
    public String getLatitudee() {
        return latitude;
    }

    public void setLatitudee(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The address has a setter only; setAddresss stores it in the address field.
     */
    public void setAddresss(String address) {
        this.address = address;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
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
}
