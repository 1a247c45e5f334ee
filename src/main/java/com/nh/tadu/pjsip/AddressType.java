/*
 * Contract for an address field that holds a displayed name and text.
 */
package com.nh.tadu.pjsip;

public interface AddressType {

	String getDisplayedName();

	void setDisplayedName(String name);

	void setText(CharSequence text);

	CharSequence getText();

}
