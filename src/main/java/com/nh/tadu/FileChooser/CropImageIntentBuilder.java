package com.nh.tadu.FileChooser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent that starts CropImageActivity: the source image is cropped to outputX x
 * outputY and written to saveUri.
 */
public class CropImageIntentBuilder {
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_OUTLINE_COLOR = "outlineColor";

    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;
    private int outlineColor = 0xFF03A9F4;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    /**
     * Colour of the frame drawn around the preview of the cropped image.
     */
    public CropImageIntentBuilder setOutlineColor(int color) {
        this.outlineColor = color;
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    /**
     * The source goes in the intent's data, the target in MediaStore.EXTRA_OUTPUT.
     */
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(sourceImage);
        intent.putExtra(EXTRA_OUTPUT_X, outputX);
        intent.putExtra(EXTRA_OUTPUT_Y, outputY);
        intent.putExtra(EXTRA_OUTLINE_COLOR, outlineColor);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        return intent;
    }
}
