package com.nh.tadu.FileChooser;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file behind an image Uri: the path of a file:// Uri, or the MediaStore DATA column of a
 * content:// Uri.
 */
public class ImageManager {
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    public static ImageList makeImageList(ContentResolver resolver, Uri uri, int sort) {
        return new ImageList(resolver, uri, sort);
    }

    public static class ImageList {
        private final ContentResolver resolver;
        private final Uri baseUri;
        private final int sort;

        ImageList(ContentResolver resolver, Uri baseUri, int sort) {
            this.resolver = resolver;
            this.baseUri = baseUri;
            this.sort = sort;
        }

        /**
         * Returns null when uri is not in this list, i.e. is not the Uri the list was made from.
         */
        public Image getImageForUri(Uri uri) {
            if (uri == null || !uri.equals(baseUri))
                return null;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
                return new Image(uri.getPath());
            }
            String order = MediaStore.MediaColumns._ID + (sort == SORT_DESCENDING ? " DESC" : " ASC");
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, order);
                if (cursor != null && cursor.moveToFirst()) {
                    return new Image(cursor.getString(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return new Image(null);
        }
    }

    public static class Image {
        private final String dataPath;

        Image(String dataPath) {
            this.dataPath = dataPath;
        }

        /**
         * File path of the image, or null when the provider has none.
         */
        public String getDataPath() {
            return dataPath;
        }
    }
}
