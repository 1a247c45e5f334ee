/*
 * Stands in for pjsip's pjsua2 native library (not served here): the native window a video is drawn in.
 */
package org.pjsip.pjsua2;

public class WindowHandle {
    private Object window;

    public void setWindow(Object value) {
        window = value;
    }
}
