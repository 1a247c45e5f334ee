/*
 * Lets a view be linked to the AddressText widget it acts on.
 */
package com.nh.tadu.pjsip;

import com.nh.tadu.widgets.AddressText;

public interface AddressAware {

	void setAddressWidget(AddressText addressWidget);

}
