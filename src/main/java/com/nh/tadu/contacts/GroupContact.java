/*
 * Holds one group's fields as read from the contacts provider. The constructor sets the id, title,
 * system id and account fields, and the remaining fields are filled one by one through setters.
 * Title is the only field with a getter.
 */
package com.nh.tadu.contacts;

import java.io.Serializable;

/**
 * A contact group of the platform's contacts provider, as ApiFivePlus reads it.
 */
public class GroupContact implements Serializable {
	/**
	 * A fixed value, so serialized groups stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String systemId;
	private String accountName;
	private String accountType;
	private String unsignTitle;
	private String label;
	/**
	 * These flags start false and the count starts at zero until their setters are called.
	 */
	private boolean visible;
	private boolean deleted;
	private boolean readonly;
	private String photoUri;
	private String notes;
	private int count;

	public GroupContact(long id, String title, String systemId, String accountName, String accountType) {
		this.id = id;
		this.title = title;
		this.systemId = systemId;
		this.accountName = accountName;
		this.accountType = accountType;
	}

	public String getTitle() {
		return title;
	}

	public void setUnsignTitle(String unsignTitle) {
		this.unsignTitle = unsignTitle;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
