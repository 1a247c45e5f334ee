/*
 * Saved-state base that chains a parent view's state. EMPTY_STATE marks the case with no parent
 * state. Subclasses pass the parent state in when saving or read it back from a Parcel, and
 * writeToParcel writes only that parent state.
 */
package com.nh.tadu.widgets;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ClassLoaderSavedState implements Parcelable {
	public static final ClassLoaderSavedState EMPTY_STATE = new ClassLoaderSavedState() {
	};

	public static final Creator<ClassLoaderSavedState> CREATOR = new Creator<ClassLoaderSavedState>() {
		@Override
		public ClassLoaderSavedState createFromParcel(Parcel in) {
			Parcelable superState = in.readParcelable(null);
			if(superState != null) {
				// A non-null parent state cannot be rebuilt here, since this creator only ever
				// returns EMPTY_STATE.
				throw new IllegalStateException("superState must be null");
			}
			return EMPTY_STATE;
		}

		@Override
		public ClassLoaderSavedState[] newArray(int size) {
			return new ClassLoaderSavedState[size];
		}
	};

	private Parcelable superState = EMPTY_STATE;
	private ClassLoader classLoader;

	public final Parcelable getSuperState() {
		return superState;
	}

	/**
	 * Used when making the base state
	 */
	private ClassLoaderSavedState() {
		this.superState = null;
		this.classLoader = null;
	}

	/**
	 * Used when consuming a saved superState from another constructor
	 * @param superState
	 */
	protected ClassLoaderSavedState(Parcelable superState, ClassLoader parentClassLoader) {
		this.classLoader = parentClassLoader;
		if(superState == null) {
			throw new IllegalArgumentException("superState must not be null");
		}
		// EMPTY_STATE is stored as null, so writing it out records no parent state.
		this.superState = superState != EMPTY_STATE ? superState : null;
	}

	protected ClassLoaderSavedState(Parcel in) {
		Parcelable superState = in.readParcelable(getClass().getClassLoader());
		// The reverse mapping: a null read back becomes EMPTY_STATE.
		this.superState = superState != null ? superState : EMPTY_STATE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(superState, flags);
	}
}
