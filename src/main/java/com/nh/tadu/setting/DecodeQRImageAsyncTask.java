/*
 * Loads an image from a Uri, decodes a barcode in it with ZXing, and on success fills the public
 * bundle with a JPEG copy of the image and a scale factor. Loading first tries the MediaStore
 * bitmap helper and falls back to querying the image's file path and decoding that file. A null
 * Result means the image could not be loaded or held no readable code. A progress dialog is shown
 * before the work and dismissed after it.
 */
package com.nh.tadu.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nh.LogManager;
import com.nh.tadu.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Declared abstract, so it is used through a subclass; a subclass that overrides onPostExecute
 * should call super so the progress dialog is dismissed.
 */
public abstract class DecodeQRImageAsyncTask extends AsyncTask<Uri, Void, Result>
{
    private final Context context;
    ProgressDialog progressDialog;
    /**
     * Stays null unless a decode succeeds; then it holds "BARCODE_BITMAP" (JPEG bytes) and
     * "BARCODE_SCALED_FACTOR" (a float).
     */
    public Bundle bundle;

    public DecodeQRImageAsyncTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected void onPreExecute()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    protected Result doInBackground(Uri... imageUri)
    {
        // Only the first Uri passed to execute is used.
        Uri uri = imageUri[0];
        Bitmap bitmap = null;

        try
        {
            // An IOException leaves bitmap null, which sends control to the file-path fallback
            // below.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (bitmap == null)
        {
            // Fall back to resolving the file path of the image and decoding it directly
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            // Without the path column or a row there is no path; the decode below then fails.
            String picturePath = null;
            try
            {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            cursor.close();
            LogManager.d(this, picturePath);

            // ARGB_8888 gives 32-bit pixels, matching the int-per-pixel array read out below.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(picturePath, options);
        }

        // Both loading attempts failed, so there is nothing to decode and bundle stays null.
        if (bitmap == null)
        {
            return null;
        }

        // One int per pixel: a 1000 by 800 image needs 800,000 ints, about 3.2 MB.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

        // The stride equals the width, so rows are packed end to end in the array.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);

        // HybridBinarizer turns luminance into black and white, and MultiFormatReader tries every
        // format it supports.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader multiFormatReader = new MultiFormatReader();

        // Decode barcode here
        try
        {

            // ZXing throws when no code is found; that lands in the catch below and the task
            // returns null.
            Result result = multiFormatReader.decode(binaryBitmap);
            LogManager.w(this, result.toString());

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Compressed at JPEG quality 50 to keep the bundled copy small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            bundle = new Bundle();
            bundle.putByteArray("BARCODE_BITMAP", stream.toByteArray());
            // The luminance source was built at the bitmap's own size, so this factor is 1.0f, for
            // example 1000 / 1000.
            bundle.putFloat("BARCODE_SCALED_FACTOR", (float) bitmap.getWidth() / source.getWidth());

            bitmap.recycle();
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Result result)
    {
        // Guards the case where no dialog was ever created.
        if (this.progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
}
