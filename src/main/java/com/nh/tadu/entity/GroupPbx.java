/*
 * Gson model of a PBX queue: its code, its display name and the PbxMember list parsed from the
 * members array.
 */
package com.nh.tadu.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupPbx {
    @SerializedName("queue")
    public String queue;

    @SerializedName("queuename")
    public String queuename;

    @SerializedName("members")
    public List<PbxMember> members;
}
