/*
 * Pairs a country code with its display name and an optional numeric id. The id stays null until
 * setId is called, because the constructor sets only the code and the name.
 */
package com.nh.tadu.entity;

public class Country {
    /**
     * Boxed, so an unset id reads as null rather than 0.
     */
    private Long id;
    private String countryId;
    private String countryName;

    public Country(String countryId, String countryName) {
        this.countryId = countryId;
        this.countryName = countryName;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public Long getId() {
        return id;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
