/*
 * Static native methods that initialise with a source size and render, each given an int callback.
 */
package com.nh.tadu;

public class OpenGLESDisplay {
    public native static void init(int callback, int srcWidth, int srcHeight);

    public native static void render(int callback);
}
