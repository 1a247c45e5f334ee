/*
 * Holds one contact: its name, section label, unsigned name and that name's number form, plus
 * lists of phones and emails. ContactFetcher uses the id-and-name constructor. The other two wrap
 * a single phone or a PBX member with one number and leave id unset.
 */
package com.nh.tadu.contacts.contactLoader;

import com.nh.tadu.entity.PbxMember;
import com.nh.tadu.utils.TaldazoStringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactLoad implements Serializable
{
    public String id;

    public String name;

    public String company;
    public String address;
    public String label;
    public String unsignName;
    public String numberName;

    public ArrayList<ContactPhone> numbers;
    public ArrayList<ContactEmail> emails;

    public ContactLoad(String id, String name){
        this.id = id;
        // A null name becomes the text 'null', so with this constructor name is never null.
        this.name = (name == null) ? "null" : name;
        this.numbers = new ArrayList<>();
    }

    /**
     * emails is created lazily and stays null until the first email is added, so readers must
     * check for null.
     */
    public void addEmail(String email, String type) {
        if (emails == null)
            emails = new ArrayList<>();
        emails.add(new ContactEmail(email, type));
    }

    public void addNumber(String number, String type, String unsignLabel, int typeInt) {
        numbers.add(new ContactPhone(number, type, unsignLabel, typeInt));
    }

    /**
     * Shows only the first number and the first email, for example 'Anna (123 - Mobile)'.
     */
    public String toString(){
        String text = this.name;
        if (numbers.size() > 0)
            text+=" (" + numbers.get(0).number + " - " + numbers.get(0).typeStr + ")";
        if (emails != null && !emails.isEmpty())
            text+=" [" + emails.get(0).address + " - " + emails.get(0).type + "]";
        return text;
    }

    public ContactLoad(ContactPhone contactPhone)
    {
        this.name = contactPhone.typeStr;
        this.unsignName = contactPhone.unsignLabel;
        numbers = new ArrayList<>();
        numbers.add(contactPhone);
    }

    public ContactLoad(PbxMember pbxMember)
    {
        this.name = pbxMember.name;
        this.unsignName = TaldazoStringUtils.ConvertToUnsign(this.name);
        numbers = new ArrayList<>();
        // The member name doubles as the phone's label, and the type is -1.
        numbers.add(new ContactPhone(pbxMember.number, this.name, unsignName, -1));
    }

}
