/*
 * Mutable holder for the user's own profile: phone and cloud call numbers, email, name parts,
 * display name, postal address fields and a photo as raw bytes. Every field starts null, and the
 * setters store values with no checks or conversion. Callers therefore have to handle null for
 * anything not yet set.
 */
package com.nh.tadu.entity;

public class MyProfile {
    private String phonenumber;
    private String cloudcallnumber;
    private String email;
    private String firstname;
    private String lastname;
    private String displayname;
    private String country;
    private String city;
    private String street;
    private String postal_code;
    private String state;
    /**
     * setPhoto keeps the given array and getPhoto returns that same array. Changes made to the
     * array by either side show up in the profile.
     */
    private byte[] photo;

    public String getCity() {
        return city;
    }

    public String getCloudcallnumber() {
        return cloudcallnumber;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCloudcallnumber(String cloudcallnumber) {
        this.cloudcallnumber = cloudcallnumber;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
