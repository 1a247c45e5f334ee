/*
 * Gson model of a DID entry with number, prefix, DID and name fields.
 */
package com.nh.tadu.entity;

import com.google.gson.annotations.SerializedName;

public class DID {
    @SerializedName("num")
    public String num;
    @SerializedName("prefix")
    public String prefix;
    @SerializedName("did")
    public String did;
    @SerializedName("name")
    public String name="Mặc định";
}
