/*
 * Holds one gallery album: a numeric id, a display name, a cover image fixed at construction, and
 * a growing list of images appended through addPhoto in call order.
 */
package com.nh.tadu.FileChooser;

import com.nh.tadu.entity.ImageEntry;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumEntry implements Serializable {
	public final int id;
	public final String name;
	public final ImageEntry coverImage;
	public final ArrayList<ImageEntry> imageList = new ArrayList<ImageEntry>();

	public AlbumEntry(int id, String name, ImageEntry coverPhoto) {
		this.id = id;
		this.name = name;
		this.coverImage = coverPhoto;
	}

	public void addPhoto(ImageEntry photoEntry) {
		imageList.add(photoEntry);
	}

}
