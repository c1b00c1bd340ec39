/*
 * Holds one typing-status update as strings: the user and sender ids, the sender's name, the
 * status text and the socket id, plus an edited flag. The strings start empty and the flag false.
 */
package com.selveno.call_a_com.bean;

import java.io.Serializable;

/**
 * A typing status received from the socket.
 */
public class TypeStatusBean implements Serializable {

    private String userId = "";
    private String senderId = "";
    private String name = "";
    private String status = "";
    /**
     * socketId and edited have setters only in this class.
     */
    private String socketId = "";
    private boolean edited;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }
}
