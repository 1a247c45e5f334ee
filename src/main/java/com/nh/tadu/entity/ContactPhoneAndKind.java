/*
 * Holds one phone number of a contact with its kind label and a flag for whether it is a SIP
 * address. Equality, hashing and ordering use only the number, compared case-insensitively. Sets
 * and sorted collections therefore treat two entries that differ only in kind or SIP flag as the
 * same entry.
 */
package com.nh.tadu.entity;

import java.io.Serializable;
import java.util.Locale;

public class ContactPhoneAndKind implements Serializable, Comparable{
    private String phonenumber;
    private boolean sip = false;
    private String kind;

    public ContactPhoneAndKind(String phonenumber, String kind, boolean sip) {
        this.phonenumber = phonenumber;
        this.kind = kind;
        this.sip = sip;
    }

    @Override
    public int compareTo(Object o) {
        if(o instanceof ContactPhoneAndKind){
            // Orders by number ignoring case, so it gives 0 exactly when equals is true.
            return phonenumber.compareToIgnoreCase(((ContactPhoneAndKind)o).getPhonenumber());
        }
        // Any object that is not a ContactPhoneAndKind sorts after this one.
        return -1;
    }
    @Override
    public boolean equals(Object o) {
        if(o!=null&&o instanceof ContactPhoneAndKind) {
            try {
                return ((ContactPhoneAndKind) o).getPhonenumber().equalsIgnoreCase(getPhonenumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For other types, or when the number lookup throws, this falls back to identity
        // comparison.
        return super.equals(o);
    }
    @Override
    public int hashCode() {
        // Follows equals: numbers that differ only in case hash alike.
        return phonenumber == null ? 0 : phonenumber.toLowerCase(Locale.ROOT).hashCode();
    }
    public String getKind() {
        return kind;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public boolean isSip() {
        return sip;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setPhonenumber(String phonenumber) {
        // Keeps at most the first 15 characters, so a 17-character number loses its last two.
        // Values passed to the constructor are not cut.
        this.phonenumber = phonenumber.length()>15?phonenumber.substring(0,15):phonenumber;
    }

    public void setSip(boolean sip) {
        this.sip = sip;
    }

    @Override
    public String toString() {
        // Renders as kind, a colon, then the number; for example kind "mobile" and number "0901"
        // give "mobile:0901".
        return kind+":"+phonenumber;
    }
}
