package com.nh.tadu.FileChooser;

/**
 * One row of the file browser: a folder, a file or the ".." entry. data is the second text line
 * (the folder label or the file size). Sorting puts folders before files, then orders by name
 * ignoring case.
 */
public class Option implements Comparable<Option> {
    private String name;
    private String data;
    private String path;
    private boolean folder;
    private boolean parent;

    public Option(String name, String data, String path, boolean folder, boolean parent) {
        this.name = name;
        this.data = data;
        this.path = path;
        this.folder = folder;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isParent() {
        return parent;
    }

    @Override
    public int compareTo(Option other) {
        if (folder != other.folder) {
            return folder ? -1 : 1;
        }
        return name.toLowerCase().compareTo(other.name.toLowerCase());
    }
}
