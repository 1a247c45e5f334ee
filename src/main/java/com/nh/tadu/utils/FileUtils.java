/*
 * Picks and creates the app's storage folder and tests file paths by extension, existence and
 * deletion. The extension checks ignore case and only compare the name's ending, never the file's
 * contents. Each method stands alone and shares no state.
 */
package com.nh.tadu.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * When external storage is mounted, preferExternal picks the app-specific external folder and
     * false picks the shared storage root. Otherwise the internal files folder is used.
     */
    public static File getTaldazoDir(Context context, boolean preferExternal) {
        File dir;

        boolean useExternal = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (useExternal) {
            if (preferExternal)
                dir = new File(context.getExternalFilesDir(null), "nh");
            else
                dir = new File(Environment.getExternalStorageDirectory(), "nh");
        } else {
            dir = new File(context.getFilesDir(), "nh");
        }
        // Creates the folder and any missing parents. The folder is returned whether or not mkdirs
        // succeeds.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * A null or empty name is false. "Song.MP3" is true because the name is lowercased first.
     */
    public static boolean isAudioFile(String audio) {
        if (audio == null || audio.isEmpty()) return false;
        audio= audio.toLowerCase();
        return audio.endsWith(".mp3")||
                audio.endsWith(".wav")||
                audio.endsWith(".3gp")||
                audio.endsWith(".amr")||
                audio.endsWith(".3gpp")||
                audio.endsWith(".w4a")||
                audio.endsWith(".m4a")||
                audio.endsWith(".aac");
    }

    /**
     * An empty string fails every endsWith test, so it is false like null.
     */
    public static boolean isImageFile(String image) {
        if (image == null)
            return false;
        image = image.toLowerCase();
        return image.endsWith(".jpg") ||
                image.endsWith(".jpeg") ||
                image.endsWith(".png") ||
                image.endsWith(".bmp");
    }

    public static boolean isVideoFile(String video) {
        if (video == null)
            return false;
        video = video.toLowerCase();
        return video.endsWith(".mpg") ||
                video.endsWith(".mpeg") ||
                video.endsWith(".mpe") ||
                video.endsWith(".mp4") ||
                video.endsWith(".wmv");
    }

    /**
     * Null or empty paths are false without touching the file system.
     */
    public static boolean isExistFile(String path) {
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            return file.exists();
        } else return false;
    }

    /**
     * Returns false for a null or empty path, a failed delete, or an exception. A non-empty
     * directory is not removed.
     */
    public static boolean DeleteFile(String path) {
        if (path == null || path.isEmpty()) return false;
        try {
            File fileToDelete = new File(path);
            return fileToDelete.delete();
        } catch (Exception ex) {
            return false;
        }
    }
}
