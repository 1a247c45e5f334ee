package com.nh.tadu.contacts.contactLoader;

import java.io.Serializable;

/**
 * One email address. type is the display label of its kind, e.g. "Home".
 */
public class ContactEmail implements Serializable
{
    public String address;
    public String type;

    public ContactEmail(String address, String type) {
        this.address = address;
        this.type = type;
    }
}
