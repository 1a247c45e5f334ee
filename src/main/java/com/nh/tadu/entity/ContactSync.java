/*
 * Carries a contact's name, phone number, kind, server id and server version during contact
 * synchronisation. Two entries are equal when their phone numbers match exactly, and hashCode uses
 * the same field. The setters clean their input, but the two-argument constructor stores name and
 * phone unchanged.
 */
package com.nh.tadu.entity;

import com.nh.tadu.utils.TaldazoStringUtils;

public class ContactSync{
    private String name;
    private String phoneNumber;
    private long serverID;
    private String kind;
    private int serverVersion;
    public ContactSync() {
    }

    public ContactSync(String name,String phone) {
        this.name = name;
        this.phoneNumber = phone;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ContactSync){
            ContactSync contactSync = (ContactSync) o;
            // This is an exact, case-sensitive match, so two numbers match only when written
            // identically. setPhoneNumber standardizes numbers before they are stored.
            return this.phoneNumber.equals(contactSync.getPhoneNumber());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return phoneNumber == null ? 0 : phoneNumber.hashCode();
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getServerID() {
        return serverID;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        // Trims surrounding whitespace; null is kept as null.
        this.name = name!=null?name.trim():name;
    }

    public void setPhoneNumber(String phoneNumber) {
        // Trims first, then passes the result, null included, to
        // TaldazoStringUtils.StandardizeNumber.
        this.phoneNumber = TaldazoStringUtils.StandardizeNumber(phoneNumber!=null?phoneNumber.trim():phoneNumber);
    }

    public void setServerID(long serverID) {
        this.serverID = serverID;
    }

    public void setServerVersion(int serverVersion) {
        this.serverVersion = serverVersion;
    }

    @Override
    public String toString() {
        // Pipe-separated server id, kind and number.
        return serverID+"|"+kind+"|"+ phoneNumber;
    }
}
