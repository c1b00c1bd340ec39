/*
 * Joins a group's own fields with three public parts filled in from outside: its last message in
 * groupChatBean, one member in membersBean and all members in membersBeanList. The other fields
 * are strings starting empty, apart from an unread count and an edited flag.
 */
package com.selveno.call_a_com.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of the group list: its details, its members and its last message.
 */
public class GroupInfoBean implements Serializable {

    /**
     * The three public parts are created with the object, so a fresh instance can be read without
     * null checks; since they are public, callers may still assign null over them.
     */
    public ChatBean groupChatBean = new ChatBean();
    public MembersBean membersBean = new MembersBean();
    public List<MembersBean> membersBeanList = new ArrayList<>();

    private String userIid = "";
    private String groupName = "";
    private String groupPhoto = "";
    private String name = "";
    private String type = "";
    private String adminId = "";
    private String isGroupFavourited = "";
    /**
     * unReadMessage starts at 0 and edited at false; edited has a setter but no getter here.
     */
    private int unReadMessage;
    private boolean edited;

    public String getUserIid() {
        return userIid;
    }

    public void setUserIid(String userIid) {
        this.userIid = userIid;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getIsGroupFavourited() {
        return isGroupFavourited;
    }

    public void setIsGroupFavourited(String isGroupFavourited) {
        this.isGroupFavourited = isGroupFavourited;
    }

    public int getUnReadMessage() {
        return unReadMessage;
    }

    public void setUnReadMessage(int unReadMessage) {
        this.unReadMessage = unReadMessage;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }
}
