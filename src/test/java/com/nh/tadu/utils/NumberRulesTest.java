/*
 * Checks under Robolectric how TaldazoStringUtils standardises phone numbers and formats decimal
 * amounts.
 */
package com.nh.tadu.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A rule under the history, block list and contact matches: numbers are compared in one standard form. */
@RunWith(RobolectricTestRunner.class)
public class NumberRulesTest {

	@Test
	public void numbersAreStandardisedToTheInternationalForm() {
		Context app = RuntimeEnvironment.getApplication();
		// The SIM country is set to "vn" before any standardising, and the expected results carry
		// the 84 prefix.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("vn");
		assertEquals("84912345678", TaldazoStringUtils.StandardizeNumber("0912 345 678"));
		// The leading + and everything from @ onward are expected to drop out, giving the same
		// digits as the local form above.
		assertEquals("84912345678", TaldazoStringUtils.StandardizeNumber("+84912345678@pbx.local"));
		assertEquals("", TaldazoStringUtils.StandardizeNumber(""));
	}

	@Test
	public void amountsEndingInAPointAreFormattedAsWholeNumbers() {
		// The expected output puts a dot between thousands and a comma before two decimals.
		assertEquals("1.234,50", TaldazoStringUtils.formatFloatNumber("1234.5", 3, 3, "."));
		assertEquals("1.234", TaldazoStringUtils.formatFloatNumber("1234.", 3, 3, "."));
	}
}
