/*
 * Declares one callback, onChange, taking no arguments and returning nothing.
 */
package com.nh.tadu.adapters;

public interface UpdatableAdapter {
   void onChange();
}
