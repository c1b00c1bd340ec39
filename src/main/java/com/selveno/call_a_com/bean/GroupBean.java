/*
 * Carries a created group or broadcast's fields as plain strings, each starting as the empty
 * string, so a field never set reads as empty rather than null. Only setters are declared, and
 * being Serializable it can be put into an intent or bundle.
 */
package com.selveno.call_a_com.bean;

import java.io.Serializable;

/**
 * A group or broadcast as the server returns it after creating it.
 */
public class GroupBean implements Serializable {

    private String userIid = "";
    private String groupName = "";
    private String groupPhoto = "";
    private String adminId = "";
    /**
     * type is kept as the server's raw string; nothing here checks or maps its value.
     */
    private String type = "";
    private String createdAt = "";
    private String updatedAt = "";

    public void setUserIid(String userIid) {
        this.userIid = userIid;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPhoto(String groupPhoto) {
        this.groupPhoto = groupPhoto;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
