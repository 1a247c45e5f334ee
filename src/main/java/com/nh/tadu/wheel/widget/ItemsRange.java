package com.nh.tadu.wheel.widget;

/**
 * A run of wheel item indexes: count items starting at first.
 */
public class ItemsRange {
	private int first;
	private int count;

	public ItemsRange(int first, int count) {
		this.first = first;
		this.count = count;
	}

	/**
	 * With first 3 and count 2, only 3 and 4 are contained.
	 */
	public boolean contains(int index) {
		return index >= first && index < first + count;
	}
}
