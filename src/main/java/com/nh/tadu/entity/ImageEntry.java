/*
 * Describes an image by its path, a description and a selection flag. Entries are equal when their
 * paths match ignoring case, and sorting puts the most recently modified file first.
 */
package com.nh.tadu.entity;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class ImageEntry implements Serializable,Comparable<ImageEntry> {
    private static final long serialVersionUID = 100100L;
    private String url;
    private String description;
    /**
     * False after construction; it changes only through setisSelected.
     */
    private boolean selected;
    public ImageEntry(String url, String description) {
        this.url = url;
        this.description = description;
        this.selected = false;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ImageEntry){
            ImageEntry n = (ImageEntry) o;
            return this.url.equalsIgnoreCase(n.getUrl());
        }else return false;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
    public boolean isSelected() {
        return selected;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setisSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(ImageEntry another) {
        if(this.url.equalsIgnoreCase(another.getUrl())) return 0;
        // Reads modification times from the file system on every comparison. File.lastModified
        // gives 0 for a missing file, so such entries sort last.
        Date date_this = new Date(new File(this.url).lastModified());
        Date date_other = new Date(new File(another.getUrl()).lastModified());
        // The arguments are swapped to get descending order. If this file changed at 2000 ms and
        // the other at 1000 ms, the result is negative and this entry comes first.
        return date_other.compareTo(date_this);
    }
}
