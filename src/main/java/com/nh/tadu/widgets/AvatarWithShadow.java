/*
 * Wraps one ImageView, inflated from the avatar layout into this LinearLayout, and routes image
 * and click calls to it. The first picture comes from a styled attribute. setAvatar later replaces
 * it with a contact's photo from the Contacts provider, or with the default avatar when there is
 * no id or no photo.
 */
package com.nh.tadu.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nh.tadu.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AvatarWithShadow extends LinearLayout {

	private ImageView picture;

	public AvatarWithShadow(Context context, AttributeSet attrs) {
		super(context, attrs);

		int imageResId = 0;
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.AvatarWithShadow);
		// Index 0 is the first attribute of the AvatarWithShadow styleable; when it is absent the
		// id stays 0.
		imageResId = styledAttrs.getResourceId(0, 0);
		styledAttrs.recycle();

		LayoutInflater li = LayoutInflater.from(context);
		// Passing this as root attaches the inflated layout to this view, so v is this view
		// itself.
		View v = li.inflate(R.layout.avatar, this);

		picture = v.findViewById(R.id.picture);
		picture.setScaleType(ImageView.ScaleType.CENTER_CROP);

		picture.setImageResource(imageResId);
	}

	public ImageView getView() {
		return picture;
	}

	public void setAvatar(String contact_id, Activity mActivity) {
		if (contact_id == null) {
			picture.setImageResource(R.drawable.default_avatar);
		} else {

			Uri person = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact_id));
			// This returns null when the contact has no photo, which the branch below handles.
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mActivity.getContentResolver(), person);

			if (input == null) {
				picture.setImageResource(R.drawable.default_avatar);
			} else {
				BufferedInputStream buf = new BufferedInputStream(input);
				// A stream that cannot be decoded gives a null bitmap, which leaves the picture
				// empty rather than showing the default avatar.
				Bitmap my_btmp = BitmapFactory.decodeStream(buf);
				try {
					buf.close();
				} catch (IOException ignored) {
				}
				picture.setImageBitmap(my_btmp);
			}
		}
	}

	public void setImageBitmap(Bitmap bm) {
		picture.setImageBitmap(bm);
	}

	public void setImageResource(int res) {
		picture.setImageResource(res);
	}

	public void setImageURI(Uri uri) {
		picture.setImageURI(uri);
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		picture.setOnClickListener(onClickListener);
	}
}
