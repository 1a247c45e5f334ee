/*
 * Holds only a public logging tag string and defines no operations.
 */
package com.nh.tadu.contacts;

public class ContactOperations {
	
	public static String TAG = "ContactOperations";
}
