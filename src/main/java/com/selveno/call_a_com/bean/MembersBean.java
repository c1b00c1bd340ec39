/*
 * Stores a group member as an ActiveAndroid row in the table MembersBean, one column per annotated
 * field, and being Serializable it can also travel in an intent. Every field is a string that
 * starts empty.
 */
package com.selveno.call_a_com.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A member of a group or broadcast.
 */
@Table(name = "MembersBean")
public class MembersBean extends Model implements Serializable {

    /**
     * Each column name matches its field name, so the table uses the same names as this class.
     */
    @Column(name = "userIid")
    private String userIid = "";
    @Column(name = "name")
    private String name = "";
    @Column(name = "profile")
    private String profile = "";
    @Column(name = "profileUrl")
    private String profileUrl = "";
    /**
     * isAdmin is stored as text, so any check must compare against the exact string that
     * setIsAdmin was given.
     */
    @Column(name = "isAdmin")
    private String isAdmin = "";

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

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }
}
