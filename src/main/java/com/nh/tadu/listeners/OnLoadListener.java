/*
 * Non-screen callback called once loading finishes.
 */
package com.nh.tadu.listeners;

public interface OnLoadListener extends BaseManagerInterface {
    void onLoad();
}
