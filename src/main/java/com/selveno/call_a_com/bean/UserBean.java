/*
 * Describes a user with profile, contact and status fields, plus favourite, blocked and group
 * flags, all as strings that ActiveAndroid stores in the table UserBean. The unread count, the
 * edited and selected booleans and the attached last-message ChatBean carry no @Column, so
 * ActiveAndroid does not store them and they live only on the object. Every string field starts
 * empty, so a freshly built or partly filled user never returns null from a getter unless a setter
 * was given null.
 */
package com.selveno.call_a_com.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A user as the chat, contact, favourite and group-member screens show it, with the last
 * message of the one-to-one chat in {@link #singleChatBean}. Stored by ActiveAndroid and passed in
 * intents.
 */
@Table(name = "UserBean")
public class UserBean extends Model implements Serializable {

    /**
     * Not a column, so the last message is lost when a user is loaded back from the table; it is
     * created with the object so it is never null on a new instance.
     */
    public ChatBean singleChatBean = new ChatBean();

    /**
     * Column names match field names one for one.
     */
    @Column(name = "userIid")
    private String userIid = "";
    @Column(name = "name")
    private String name = "";
    @Column(name = "email")
    private String email = "";
    @Column(name = "mobile")
    private String mobile = "";
    @Column(name = "countryCode")
    private String countryCode = "";
    @Column(name = "profile")
    private String profile = "";
    @Column(name = "profileUrl")
    private String profileUrl = "";
    @Column(name = "status")
    private String status = "";
    @Column(name = "type")
    private String type = "";
    /**
     * isOnline and the flags below are strings, not booleans, so checks must match the exact text
     * stored; empty means never set.
     */
    @Column(name = "isOnline")
    private String isOnline = "";
    @Column(name = "updatedAt")
    private String updatedAt = "";
    @Column(name = "clearChatId")
    private String clearChatId = "";
    @Column(name = "isFavoriteUser")
    private String isFavoriteUser = "";
    @Column(name = "isBlockedUser")
    private String isBlockedUser = "";
    @Column(name = "isAddedinGroup")
    private String isAddedinGroup = "";
    /**
     * isSelectedInGroup is a stored string, separate from the in-memory boolean selected below;
     * setting one does not change the other.
     */
    @Column(name = "isSelectedInGroup")
    private String isSelectedInGroup = "";
    /**
     * unReadMessage starts at 0 and edited and selected at false; none of them is saved in the
     * table.
     */
    private int unReadMessage;
    private boolean edited;
    private boolean selected;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setClearChatId(String clearChatId) {
        this.clearChatId = clearChatId;
    }

    public String getIsFavoriteUser() {
        return isFavoriteUser;
    }

    public void setIsFavoriteUser(String isFavoriteUser) {
        this.isFavoriteUser = isFavoriteUser;
    }

    public String getIsBlockedUser() {
        return isBlockedUser;
    }

    public void setIsBlockedUser(String isBlockedUser) {
        this.isBlockedUser = isBlockedUser;
    }

    public String getIsAddedinGroup() {
        return isAddedinGroup;
    }

    public void setIsAddedinGroup(String isAddedinGroup) {
        this.isAddedinGroup = isAddedinGroup;
    }

    public String getIsSelectedInGroup() {
        return isSelectedInGroup;
    }

    public void setIsSelectedInGroup(String isSelectedInGroup) {
        this.isSelectedInGroup = isSelectedInGroup;
    }

    public int getUnReadMessage() {
        return unReadMessage;
    }

    public void setUnReadMessage(int unReadMessage) {
        this.unReadMessage = unReadMessage;
    }

    public boolean isEdited() {
        return edited;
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
}
