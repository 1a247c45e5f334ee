package com.nh.tadu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one PBX queue member, holding a name and the number read from the JSON key num. It
 * also implements Parcelable so it can be written to and read from Android parcels.
 */
public class PbxMember implements Parcelable {
    @SerializedName("name")
    public String name;

    @SerializedName("num")
    public String number;

    /**
     * Reads in the same order writeToParcel writes, name then number. Changing either order alone
     * would swap the two fields.
     */
    protected PbxMember(Parcel in) {
        name = in.readString();
        number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are set.
        return 0;
    }

    public static final Creator<PbxMember> CREATOR = new Creator<PbxMember>() {
        @Override
        public PbxMember createFromParcel(Parcel in) {
            return new PbxMember(in);
        }

        @Override
        public PbxMember[] newArray(int size) {
            return new PbxMember[size];
        }
    };


}
