/*
 * Screen callback that receives an event object of any type.
 */
package com.nh.tadu.listeners;

public interface EventsListener extends BaseUIListener {
    void onEvent(Object object);
}
