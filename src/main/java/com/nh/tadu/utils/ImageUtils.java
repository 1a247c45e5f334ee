package com.nh.tadu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nh.LogManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap helpers of the chat background image loader. Every decode returns null instead of
 * throwing when the file is missing or not an image.
 */
public class ImageUtils {
    /**
     * Longest side of the thumbnails made by CreateThumbBitmap.
     */
    public static final int THUMB_SIZE = 150;

    /**
     * Decodes f scaled down by powers of two while both sides stay at least requiredSize. For
     * example, a 1000 x 800 image with requiredSize 85 is decoded at 1/8, as 125 x 100.
     */
    public static Bitmap decodeFile(File f, int requiredSize) {
        if (f == null || !f.exists())
            return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
                return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, requiredSize);
            return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            LogManager.e("ImageUtils", "decodeFile: out of memory for " + f);
            return null;
        }
    }

    private static int sampleSize(int width, int height, int requiredSize) {
        int scale = 1;
        while (requiredSize > 0 && width / (scale * 2) >= requiredSize && height / (scale * 2) >= requiredSize) {
            scale *= 2;
        }
        return scale;
    }

    /**
     * Makes a thumbnail of the image at path, at most THUMB_SIZE on its longest side, and writes
     * it as JPEG to thumbPath. The thumbnail is returned even when it cannot be written; null
     * when path is not an image.
     */
    public static Bitmap CreateThumbBitmap(String path, String thumbPath) {
        Bitmap source = decodeFile(new File(path), THUMB_SIZE);
        if (source == null)
            return null;
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(source.getWidth(), source.getHeight()));
        Bitmap thumb = source;
        if (scale < 1f) {
            thumb = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
        }
        FileOutputStream out = null;
        try {
            File thumbFile = new File(thumbPath);
            if (thumbFile.getParentFile() != null)
                thumbFile.getParentFile().mkdirs();
            out = new FileOutputStream(thumbFile);
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogManager.e("ImageUtils", "Thumb not written to " + thumbPath);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        return thumb;
    }

    /**
     * Cuts the largest centred square out of bitmap. A square bitmap is returned as it is.
     */
    public static Bitmap CropImageSquare(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == height)
            return bitmap;
        int side = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
    }

    /**
     * Copy of bitmap with its corners rounded by roundPx pixels; outside the corners is
     * transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
        if (bitmap == null)
            return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Decodes f near size, then crops it square and rounds its corners.
     */
    public static Bitmap CropSquareAndRounder(File f, int size, int roundPx) {
        Bitmap bitmap = decodeFile(f, size);
        if (bitmap == null)
            return null;
        return getRoundedCornerBitmap(CropImageSquare(bitmap), roundPx);
    }
}
