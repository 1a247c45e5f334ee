/*
 * Holds one phone number with its label text, numeric type and an optional unsigned label, which
 * ContactFetcher leaves null for non-PBX numbers.
 */
package com.nh.tadu.contacts.contactLoader;

import java.io.Serializable;

public class ContactPhone implements Serializable
{
    public String number;
    public String typeStr="";
    public int  typeInt;
    public String unsignLabel;

    public ContactPhone(String number, String type, String unsignLabel, int typeInt) {
        this.number = number;
        this.typeStr = type;
        this.typeInt = typeInt;
        this.unsignLabel = unsignLabel;
    }
}
