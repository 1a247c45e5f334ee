/*
 * Stands in for pjsip's pjsua2 native library (not served here): the handle of a video window.
 */
package org.pjsip.pjsua2;

public class VideoWindowHandle {
    private final WindowHandle handle = new WindowHandle();

    public WindowHandle getHandle() {
        return handle;
    }
}
