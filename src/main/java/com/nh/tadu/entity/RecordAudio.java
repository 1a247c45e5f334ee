/*
 * Gson model of one call recording entry: source, destination, billed seconds and user field as
 * strings, and the creation time as a long.
 */
package com.nh.tadu.entity;

import com.google.gson.annotations.SerializedName;

public class RecordAudio {
    @SerializedName("src")
    public String src;

    @SerializedName("dst")
    public String dst;

    @SerializedName("billsec")
    public String billsec;

    @SerializedName("userfield")
    public String userfield;

    @SerializedName("createdate")
    public long createDate;
}
