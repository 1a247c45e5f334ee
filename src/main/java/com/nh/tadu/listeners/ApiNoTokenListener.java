/*
 * API listener base whose expired-refresh-token callback does nothing.
 */
package com.nh.tadu.listeners;

public abstract class ApiNoTokenListener extends ApiTokenListener {

    @Override
    public void onRefreshTokenExpired(String data) {

    }
}
