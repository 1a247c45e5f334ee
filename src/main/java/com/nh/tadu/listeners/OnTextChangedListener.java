package com.nh.tadu.listeners;

import android.widget.EditText;

/**
 * Interface definition for a callback to be invoked
 * when a view's text is changed
 */
public interface OnTextChangedListener {

    /**
     * Called whenever the text is changed
     * @param view view
     * @param text text
     */
    void onTextChanged(EditText view, CharSequence text);
}
