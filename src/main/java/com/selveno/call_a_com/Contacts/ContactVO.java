package com.selveno.call_a_com.Contacts;

import com.google.gson.annotations.SerializedName;

/**
 * A phone contact as MainFragment reads it from the address book. Gson writes it under the keys
 * of {@link com.selveno.call_a_com.Utils.Constants} (ContactName, ContactNumber, ContactPhoto), the
 * form syncContactList reads.
 */
public class ContactVO {

    @SerializedName("ContactName")
    private String contactName = "";
    @SerializedName("ContactNumber")
    private String contactNumber = "";
    @SerializedName("ContactPhoto")
    private String contactPhoto = "";
    @SerializedName("ContactEmail")
    private String contactEmail = "";

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setContactPhoto(String contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }
}
