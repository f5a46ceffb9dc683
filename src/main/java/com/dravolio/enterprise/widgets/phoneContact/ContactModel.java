package com.dravolio.enterprise.widgets.phoneContact;

/**
 * One phone entry of the address book: name, number and the letter it is listed under (A-Z or #).
 */
public class ContactModel {

    private String contactName;
    private String phoneNumber;
    /**
     * getSortLetters must be non-null and non-empty before sorting or binding, as PinyinComparator
     * and ContactAdapter read it without checks.
     */
    private String sortLetters;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
