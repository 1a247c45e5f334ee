/*
 * Serializable record of one call-log entry: call id, status, direction, number, SIP URI, time,
 * duration, cost, rate, missed and video flags, and recording references. String fields start
 * empty rather than null, except recordedFile and tag. The number and URI setters rewrite fixed
 * service values to a hotline form before storing them.
 */
package com.nh.tadu.entity;

import java.io.Serializable;

public class History implements Serializable {
    /**
     * Explicit serialization id; changing it makes previously serialized entries fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1020L;
    private String callid = "";
    private String status = "";
    private String contactNumber = "";
    private String direction = "";
    private long date;
    private long callDuration;
    private double rate = 0;
    private String sipUri = "";
    private boolean ismissed;
    private String cost = "";
    private int id;
    /**
     * recordedFile defaults to null while recordFiles defaults to an empty string, so callers must
     * check each field differently.
     */
    private String recordedFile;
    private String recordFiles = "";
    private String displayName = "";
    private boolean video;

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Declared after its setter; stays null until setTag is called.
     */
    private String tag;

    public long getCallDuration() {
        return callDuration;
    }

    public String getCallid() {
        return callid;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getCost() {
        return cost;
    }

    public long getDate() {
        return date;
    }

    public String getDirection() {
        return direction;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return id;
    }

    public boolean getIsmissed() {
        return ismissed;
    }

    public double getRate() {
        return rate;
    }

    public String getRecordFiles() {
        return recordFiles;
    }

    public String getRecordedFile() {
        return recordedFile;
    }

    public String getSipUri() {
        return sipUri;
    }

    public String getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public boolean isVideo() {
        return video;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    public void setCallid(String callId) {
        this.callid = callId;
    }

    public void setContactNumber(String contactNumber) {
        // Requires a non-null argument, since equals is called on it. An exact match on this one
        // number is stored as the word hotline, and any other value is kept unchanged.
        if (contactNumber.equals("4113"))
            this.contactNumber = "hotline";
        else this.contactNumber = contactNumber;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsmissed(boolean ismissed) {
        this.ismissed = ismissed;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setRecordFiles(String recordFiles) {
        this.recordFiles = recordFiles;
    }

    public void setRecordedFile(String recordedFile) {
        this.recordedFile = recordedFile;
    }

    public void setSipUri(String sipUri) {
        // Either of these two URIs, compared ignoring case, is replaced by the hotline URI, and
        // anything else is stored as given. A null argument throws.
        if (sipUri.equalsIgnoreCase("sip:999@sip.provider.example") || sipUri.equalsIgnoreCase("sip:000@sip.provider.example"))
            this.sipUri = "sip:hotline@sip.provider.example";
        else this.sipUri = sipUri;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
