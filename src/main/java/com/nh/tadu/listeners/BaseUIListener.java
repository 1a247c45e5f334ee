package com.nh.tadu.listeners;

/**
 * Define a class that can be in screen
 */
public interface BaseUIListener {
}
