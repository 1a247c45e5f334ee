package com.nh.tadu.listeners;

/**
 * Define a class that never display on screen
 */
public interface BaseManagerInterface {
}
