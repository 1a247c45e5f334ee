package com.nh.tadu.chatbackground;

import android.content.Context;

import com.nh.tadu.utils.FileUtils;

import java.io.File;

/**
 * Files of one folder under the app folder: a cached copy of each url and its thumbnail. File
 * names come from the url's hash code, so the same url always maps to the same file.
 */
public class MyFileManager {
    private File cacheDir;

    /**
     * With create set, the folder is made now; otherwise it is made when a file is first asked
     * for.
     */
    public MyFileManager(Context context, String dir, boolean create) {
        cacheDir = new File(FileUtils.getTaldazoDir(context, false), dir);
        if (create && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        return new File(getDir(), String.valueOf(url.hashCode()));
    }

    public File getThumbFile(String url) {
        return new File(getDir(), "thumb_" + url.hashCode());
    }

    private File getDir() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }
}
