/*
 * Looks up a phone number in ContactFetcher.listContactSearch off the main thread and hands the
 * matched name and photo, or the given defaults, to onResult. doInBackground finds the first
 * matching entry and decodes that contact's picture. onPostExecute fills in any missing value and
 * calls onResult on the main thread.
 */
package com.nh.tadu.contacts.contactLoader;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nh.tadu.compatibility.Compatibility;
import com.nh.tadu.utils.TaldazoStringUtils;

import java.io.InputStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public abstract class GetNameAndAvatarContact extends AsyncTask<String, String, String>
{
    private String contactName;
    private Bitmap avatar;
    private Bitmap defaultAvatar;
    private String defaultName;

    private ContentResolver resolver;

    public GetNameAndAvatarContact(final ContentResolver resolver, final String defaultName, final Bitmap defaultAvatar)
    {
        super();
        this.defaultAvatar = defaultAvatar;
        this.defaultName = defaultName;
        this.resolver = resolver;
    }

    @Override
    protected String doInBackground(final String... strings)
    {
        // Only the first execute argument is read, as the number to look up.
        final String number = strings[0];

        try {
            final ContactSearch result = CollectionUtils.find(ContactFetcher.listContactSearch, new Predicate<ContactSearch>() {
                @Override
                public boolean evaluate(final ContactSearch contactSearch) {

                    // Matches when the stored number equals the query, when its removeNoneNumber
                    // form equals the raw query, or when both sides match in removeNoneNumber
                    // form; the first match in list order wins.
                    return contactSearch.number.equalsIgnoreCase(number) || TaldazoStringUtils.removeNoneNumber(contactSearch.number, true).equalsIgnoreCase(number) || TaldazoStringUtils.removeNoneNumber(contactSearch.number, true).equalsIgnoreCase(TaldazoStringUtils.removeNoneNumber(number, true));
                }
            });

            if(result != null)
            {
                contactName = result.name;

                try {
                    // A failure while reading the photo leaves avatar null, so the default is used
                    // while the found name is kept.
                    InputStream stream = Compatibility.getContactPictureInputStream(resolver, result.contactId);
                    avatar = BitmapFactory.decodeStream(stream);
                    if (stream != null)
                        stream.close();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        }catch (Exception e)
        {
            // An error during the search is printed and leaves both fields unset, so onResult gets
            // the defaults.
            e.printStackTrace();
        }

        return null;

    }

    @Override
    protected void onPostExecute(final String s) {
        super.onPostExecute(s);
        if(TextUtils.isEmpty(contactName))
            contactName = defaultName;
        // When a photo was decoded, defaultAvatar is recycled and the caller must not draw it
        // again; otherwise it is passed through unchanged.
        if(avatar == null)
        {
            avatar = defaultAvatar;
        }else
            defaultAvatar.recycle();

        onResult(contactName, avatar);
    }

    /**
     * Receives the found name or defaultName, and the decoded photo or defaultAvatar.
     */
    protected abstract void onResult(String contactName, Bitmap avatar);

}
