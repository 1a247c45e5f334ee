package com.nh.tadu.contacts;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nh.tadu.compatibility.Compatibility;
import com.nh.tadu.entity.ContactPhoneAndKind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A device contact as ApiFivePlus reads it. The numbers and addresses are empty until refresh
 * reads them; the photo and its URI are not serialized.
 */
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String label;
	private String customRingtone;
	private transient Uri photoUri;
	private transient Bitmap photo;
	private String phonenumbersync = "";
	private List<ContactPhoneAndKind> numerosOrAddresses = new ArrayList<ContactPhoneAndKind>();

	public Contact(String id, String name, String label, String customRingtone) {
		this.id = id;
		this.name = name;
		this.label = label;
		this.customRingtone = customRingtone;
	}

	public Contact(String id, String name, String label, String customRingtone, Uri photoUri, Bitmap photo) {
		this(id, name, label, customRingtone);
		this.photoUri = photoUri;
		this.photo = photo;
	}

	public String getID() {
		return id;
	}

	public String getPhonenumbersync() {
		return phonenumbersync;
	}

	public void setPhonenumbersync(String phonenumbersync) {
		this.phonenumbersync = phonenumbersync;
	}

	public List<ContactPhoneAndKind> getNumerosOrAddresses() {
		return numerosOrAddresses;
	}

	/**
	 * Reloads the phone numbers and SIP addresses of this contact from the platform.
	 */
	public void refresh(ContentResolver resolver) {
		numerosOrAddresses = Compatibility.extractContactNumbersAndAddresses(id, resolver);
	}
}
