/*
 * Holds one chat theme's id, image, colour code, theme type and selection flag, all as strings,
 * with a getter and setter for each.
 */
package com.selveno.call_a_com.Chat.bean;

public class ChatThemeBean {

    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until its
     * setter is called.
     */
    private String chatThemeId = "";
    private String chatThemeImage = "";
    private String colorCode = "";
    private String themeType = "";
    /**
     * The selection state is kept as text rather than a boolean, so its meaning depends on the
     * string that callers store.
     */
    private String isSelected = "";

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getChatThemeId() {
        return chatThemeId;
    }

    public void setChatThemeId(String chatThemeId) {
        this.chatThemeId = chatThemeId;
    }

    public String getChatThemeImage() {
        return chatThemeImage;
    }

    public void setChatThemeImage(String chatThemeImage) {
        this.chatThemeImage = chatThemeImage;
    }
}
