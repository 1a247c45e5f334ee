/*
 * BaseImageDownloader passes addresses whose scheme it does not handle itself to
 * getStreamFromOtherSource, which dispatches on the prefix. Phone numbers are first turned into
 * contact ids through the PhoneLookup provider, and contactPhoto then opens that contact's photo.
 * Avatars come as bytes from the table, and package icons are drawn into a bitmap and re-encoded
 * as PNG. Any other address goes to the base class.
 */
package com.nh.tadu.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.nh.tadu.databases.tables.TaldazoNumbersTable;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image loader downloader for the app's own addresses: "contactid://id[|number]" and
 * "contactnumber://number" give the device contact's photo, "myavatar://number" the profile photo
 * kept in TaldazoNumbersTable, and "apk://path" the icon of that package file. No photo means a
 * null stream, so the loader shows the fallback image.
 */
public class ContactImageDownloader extends BaseImageDownloader {

	public ContactImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		if (imageUri.startsWith("contactid://")) {
			String[] parts = imageUri.substring("contactid://".length()).split("\\|", 2);
			String id = parts[0];
			// The number is looked up only when the id is empty; a non-empty, non-numeric id
			// reaches contactPhoto and yields null.
			if (TextUtils.isEmpty(id) && parts.length > 1) {
				id = findContactId(parts[1]);
			}
			return contactPhoto(id);
		} else if (imageUri.startsWith("contactnumber://")) {
			return contactPhoto(findContactId(imageUri.substring("contactnumber://".length())));
		} else if (imageUri.startsWith("myavatar://")) {
			byte[] photo = TaldazoNumbersTable.getInstance().getPhoto(imageUri.substring("myavatar://".length()));
			// An empty stored photo is treated the same as none.
			return photo == null || photo.length == 0 ? null : new ByteArrayInputStream(photo);
		} else if (imageUri.startsWith("apk://")) {
			return apkIcon(imageUri.substring("apk://".length()));
		}
		return super.getStreamFromOtherSource(imageUri, extra);
	}

	private InputStream contactPhoto(String id) {
		// isDigitsOnly rejects ids that Long.parseLong could not read, such as a name left in the
		// address.
		if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
			return null;
		}
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
		// The platform returns null when the contact has no photo.
		return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
	}

	private String findContactId(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		// Uri.encode escapes characters such as "+" or "#", so the number stays a single path
		// segment.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
			// Only the first match is used; when several contacts share the number, the provider's
			// order decides which one.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private InputStream apkIcon(String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo applicationInfo = info.applicationInfo;
		// An archive read from a file has no source paths set; setting them lets loadIcon read the
		// icon from that file.
		applicationInfo.sourceDir = path;
		applicationInfo.publicSourceDir = path;
		Drawable icon = applicationInfo.loadIcon(context.getPackageManager());
		// Drawables without an intrinsic size report -1; the minimum of 1 px keeps createBitmap
		// from being asked for a zero or negative size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		icon.draw(new Canvas(bitmap));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG keeps the icon's transparency, and the quality argument has no effect for it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
