/*
 * Carries one group search result as strings: its id, name, photo, two type fields and a
 * membership flag. Each field starts empty so an unset one reads back as the empty string, not
 * null.
 */
package com.selveno.call_a_com.bean;

import java.io.Serializable;

/**
 * A group found by the group search.
 */
public class SeachGroupBean implements Serializable {

    private String userId = "";
    private String groupName = "";
    private String groupPhoto = "";
    private String groupType = "";
    /**
     * groupType and type are separate fields; only groupType has a getter in this class.
     */
    private String type = "";
    /**
     * isMember is a string flag, so it is compared by its text rather than as a boolean.
     */
    private String isMember = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPhoto() {
        return groupPhoto;
    }

    public void setGroupPhoto(String groupPhoto) {
        this.groupPhoto = groupPhoto;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsMember() {
        return isMember;
    }

    public void setIsMember(String isMember) {
        this.isMember = isMember;
    }
}
