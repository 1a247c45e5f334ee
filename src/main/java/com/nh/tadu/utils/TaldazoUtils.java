/*
 * Gathers independent helpers for contacts, connectivity, views, images, unit conversion and
 * streams. generateLetterIcon builds on getLetter to make a colored one-letter avatar.
 * setImagePictureFromUri calls downloadBitmap on a worker thread and posts the result back to the
 * view. expandH and collapseH are a pair that animates a view's width in and out and shows or
 * hides the keyboard for an EditText first child. Methods that touch views must run on the UI
 * thread, and the class shares no state between calls.
 */
package com.nh.tadu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.nh.LogManager;
import com.nh.tadu.R;
import com.nh.tadu.contacts.Contact;
import com.nh.tadu.entity.ContactPhoneAndKind;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public final class TaldazoUtils {
    // Disabled utility class constructor.
    private TaldazoUtils() {
    }

    /**
     * Prefers the first SIP entry, then the first number with the fixed prefix, and strips "sip:"
     * from the result. Any exception, such as a null contact or a null phone number inside the
     * second predicate, gives an empty string.
     */
    public static String TrygetTaldazoNumberFromListPhone(Contact contact) {
        try {
            ContactPhoneAndKind contactPhoneAndKind = CollectionUtils.find(contact.getNumerosOrAddresses(), new Predicate<ContactPhoneAndKind>() {
                @Override
                public boolean evaluate(ContactPhoneAndKind object) {
                    return object.isSip();
                }
            });
            if (contactPhoneAndKind == null) {
                contactPhoneAndKind = CollectionUtils.find(contact.getNumerosOrAddresses(), new Predicate<ContactPhoneAndKind>() {
                    @Override
                    public boolean evaluate(ContactPhoneAndKind object) {
                        return object.getPhonenumber().startsWith("1000000");
                    }
                });
            }
            // "sip:100" becomes "100"; no match at all gives "".
            if (contactPhoneAndKind != null) {
                return contactPhoneAndKind.getPhonenumber().replace("sip:", "");
            } else {
                return "";
            }

        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Check for an active network connection
     *
     * @param context application context
     * @return true if link up exist
     */

    public static boolean checkConnectInternet(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing active network, or one that is not both connected and available, counts as
        // offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Kiem tra connect
        if (networkInfo == null) return false;
        else if (!networkInfo.isConnected()) return false;
        else if (!networkInfo.isAvailable()) return false;
        else return true;
    }

    /**
     * SetVisibility
     *
     * @param main  view to change
     * @param value true => View.VISIBLE ... false => View.GONE
     */


    public static void setVisibility(View main, boolean value) {
        // false uses GONE rather than INVISIBLE, so the view also gives up its layout space.
        main.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(View parent, int viewIds, boolean value) {
        // Throws if no view with that id exists under parent.
        parent.findViewById(viewIds).setVisibility(value ? View.VISIBLE : View.GONE);
    }
    /**
     * Animation
     */


    // Sliding, horizontally
    public static void expandH(final View view) {
        // Measuring with the parent's exact width makes the target width the parent's current
        // width.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targetWidth = view.getMeasuredWidth();

        // Starting at 1 pixel lets the view become visible without a full-width flash before the
        // first frame.
        view.getLayoutParams().width = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At 0.5 with a 400-pixel target the width is 200. The final frame switches to
                // MATCH_PARENT so the view follows later parent resizes.
                view.getLayoutParams().width = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.MATCH_PARENT
                        : (int) (targetWidth * interpolatedTime);
                view.setAlpha(interpolatedTime);
                if (interpolatedTime == 1) {
                    // The view must be a ViewGroup or this cast throws on the last frame.
                    ViewGroup group = (ViewGroup) view;
                    if (group.getChildAt(0) instanceof EditText) {
                        EditText mEdit = (EditText) group.getChildAt(0);
                        mEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager)
                                mEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.showSoftInput(mEdit, 0);
                    }
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 150 ms, matching collapseH.
        animation.setDuration(150);
        view.startAnimation(animation);
    }

    public static void collapseH(final View view) {
        // Uses the last measured width, so the view must already have been laid out or this is 0.
        final int initialWidth = view.getMeasuredWidth();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden rather than shrunk to 0, and the keyboard
                // is closed for an EditText first child. The view must be a ViewGroup for the cast
                // below.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(0);
                    ViewGroup group = (ViewGroup) view;
                    if (group.getChildAt(0) instanceof EditText) {
                        EditText mEdit = (EditText) group.getChildAt(0);
                        mEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager)
                                mEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                    }
                } else {
                    // With an initial width of 300, 0.25 gives 300 - 75 = 225.
                    view.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime);
                    view.setAlpha(1 - interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(150);
        view.startAnimation(animation);
    }


    /**
     * Display an alert not cancelable
     *
     * @param text         message
     * @param mainActivity context of app
     */

    public static void displayErrorAlert(String text, Context mainActivity) {
        // Does nothing if either argument is null. The OK button has no listener, so it only
        // dismisses the dialog.
        if (mainActivity != null && text != null)
            new AlertDialog.Builder(mainActivity)
                    .setMessage(text)
                    .setCancelable(false)
                    .setNeutralButton(mainActivity.getString(R.string.alert_dialog_ok), null)
                    .show();
    }


    /**
     * Send the user to the home screen
     *
     * @param activity context of app
     * @return true
     */

    public static boolean onKeyBackGoHome(Activity activity) {
        // Opens the launcher home screen instead of finishing the activity.
        Intent startMain = new Intent()
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(startMain);
        // Always true, so it can be returned directly as a "back key handled" result.
        return true;
    }


    /**
     * Empty or null bytes, or data that fails to decode, show default_image and return null.
     * Otherwise the decoded bitmap is both shown and returned.
     */
    public static Bitmap setImage(ImageView imgView, byte[] imageBytes, int default_image) {
        Bitmap bmp = null;
        if (imageBytes != null && imageBytes.length > 0)
            try {
                bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes));
            } catch (Exception e) {/*ignored*/}
        if (bmp != null) {
            imgView.setImageBitmap(bmp);
        } else {
            imgView.setImageResource(default_image);
        }
        return bmp;
    }

    public static void setImagePictureFromUri(Context context, ImageView imageView, Uri pictureUri, int defaultResource) {
        // A null or empty URI shows the default resource at once.
        if (pictureUri == null || pictureUri.toString().length() == 0)
            imageView.setImageResource(defaultResource);
        else {
            // Any scheme starting with "http" is downloaded on a worker thread, since Android
            // rejects network access on the main thread; the result is posted to the view.
            if (pictureUri.getScheme() != null && pictureUri.getScheme().startsWith("http")) {
                //Perform the download
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Network work runs off the UI thread, and only the final view update is
                        // posted back.
                        final Bitmap bitmap = TaldazoUtils.downloadBitmap(pictureUri);
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null)
                                    imageView.setImageBitmap(bitmap);
                                else
                                    imageView.setImageResource(defaultResource);
                            }
                        });
                    }
                }).start();
                return;
            } else {
                // Non-http URIs, such as content or file URIs, are loaded synchronously on the
                // caller's thread by ImageView itself.
                imageView.setImageURI(pictureUri);
            }

        }
    }

    /**
     * Synchronous method that will load the bitmap for the given url
     */
    static public Bitmap downloadBitmap(Uri url) {
        /* Open a new URL and get the InputStream to load data from it. */
        InputStream aInput = null;
        // Blocks while downloading. A malformed URL or I/O error logs and returns null, and data
        // that does not decode as an image also gives null.
        try {
            URL aURL = new URL(url.toString());
            aInput = aURL.openStream();
            /* Decode url-data to a bitmap. */
            return BitmapFactory.decodeStream(aInput);
        } catch (MalformedURLException e) {
            LogManager.e(e, e.getMessage());
            return null;
        } catch (IOException e) {
            LogManager.e(e, e.getMessage());
            return null;
        } finally {
            // The stream is closed on every path, and close errors are ignored.
            try {
                if (aInput != null)
                    aInput.close();
            } catch (IOException ignored) {

            }
        }
    }


    /**
     * @param r   resources
     * @param dpi dpi
     * @return pixels
     */

    public static float dpiToPixel(Resources r, float dpi) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Density 160 is the baseline, so 10 at 320 dpi gives 20. Unlike dpToPixels the result
        // keeps its fraction.
        return dpi * (metrics.densityDpi / 160F);
    }

    public static int dpToPixels(Resources r, int dp) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Returns whole pixels, truncated. Example: 10 at 480 dpi gives 30.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Get the contact id for a phone number
     *
     * @param mActivity context
     * @param PhoneNum  phone number to look up
     * @return contact id, or null if not found
     */

    public static String getContactIdByNumber(Activity mActivity, String PhoneNum) {
        String info = null;
        ContentResolver resolver;
        Cursor cursor = null;
        try {
            Uri uri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
            // The number is URI-encoded so characters such as '+' or '#' survive inside the lookup
            // path.
            uri = Uri.withAppendedPath(uri, Uri.encode(PhoneNum));
            resolver = mActivity.getContentResolver();
            cursor = resolver.query(uri, new String[]{BaseColumns._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,}, null, null, null);
            // Only the first matching contact's id is used when several share the number.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                info = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            } else //we haven't got such number in databases
                info = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return info;
    }

    public static String getLetter(@NonNull String value, String fallback) {
        // A non-empty fallback replaces value completely, and value is not consulted at all.
        if (!TextUtils.isEmpty(fallback)) value = fallback;
        String letter = null;
        // Returns the first alphabetic character, uppercased: "  42 bob" gives "B". Null is
        // returned when there is none, such as for "123".
        for (int index = 0; index < value.length(); ++index) {
            if (Character.isAlphabetic(value.charAt(index))) {
                letter = value.substring(index, index + 1).toUpperCase();
                break;
            }
        }
        return letter;
    }

    static public void recursiveFileRemoval(File file) {
        // File.delete fails on a non-empty directory, which is why the children are removed
        // before the directory is deleted again.
        if (!file.delete() && file.isDirectory()) {
            // listFiles returns null if the directory cannot be read, and then only the final
            // delete is attempted.
            File[] files = file.listFiles();
            if (files != null)
                for (File child : files) {
                    recursiveFileRemoval(child);
                }
            file.delete();
        }
    }

    /**
     * The letter may come from fallback, but the color always comes from value's hash. The same
     * value therefore always gets the same color, and null is returned when there is no letter.
     */
    static public Bitmap generateLetterIcon(@NonNull String value, String fallback, int size) {
        final String letter = getLetter(value, fallback);
        if (letter != null) {
            // A hash of -725 gives abs 725, and 725 % 360 = 5, so the hue is 5 degrees.
            return generateLetterIcon(letter, Math.abs(value.hashCode()) % 360f, size);
        }
        return null;
    }


    public static Bitmap generateLetterIcon(final String letter, float hash, int size) {
        // Full saturation and brightness, so only the hue varies between icons.
        int primaryColor = Color.HSVToColor(new float[]{hash, 1f, 1f});
        double luminance = ColorUtils.calculateLuminance(primaryColor);
        // Dark backgrounds get white text and light ones black, keeping the letter readable.
        int textColor = luminance < 0.50 ? Color.WHITE : Color.BLACK;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(primaryColor);

        Paint paint = new Paint();
        paint.setColor(textColor);
        float center = size / 2f;
        // The text size is half the side: a 100-pixel icon uses 50-pixel text centered at (50,
        // 50).
        paint.setTextSize(center);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Center the letter both horizontally and vertically
        float textBottom = center - (paint.descent() + paint.ascent()) / 2f;
        // ascent is negative, so subtracting the average of descent and ascent moves the baseline
        // down until the glyph's middle sits on center.
        canvas.drawText(letter, center - paint.measureText(letter) / 2f, textBottom, paint);

        return bitmap;
    }

    /**
     * Reads to the end of the stream but does not close it; the caller keeps ownership.
     */
    public static byte[] getBytes(final InputStream inputStream) throws IOException {
        if (inputStream instanceof ByteArrayInputStream) {
            // For a ByteArrayInputStream, available() equals the exact remaining byte count, so
            // one read fills the buffer.
            final int size = inputStream.available();
            final byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, size);
            return buffer;
        }
        final ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();
        final int bufferSize = 1024;
        final byte[] buffer = new byte[bufferSize];
        int len;
        // Any other stream is copied in 1 KB chunks until read returns -1.
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuff.write(buffer, 0, len);
        }
        return byteBuff.toByteArray();
    }

    /**
     * Detaches view trees so drawables no longer hold references to their views. A null view is
     * ignored.
     */
    public static void unbindDrawables(View view) {
        if (view == null) return;
        if (view.getBackground() != null) {
            // Clearing the callback stops the background drawable from referring back to the view.
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        // Children are unbound before the group is emptied.
        if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

}
