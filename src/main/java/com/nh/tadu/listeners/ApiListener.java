/*
 * Callbacks for one API call: raw response, success, failure, network error, expired refresh
 * token.
 */
package com.nh.tadu.listeners;

public interface ApiListener {

    void onResponse(String jsonResponse);

    void onSuccess(String data);

    void onFail(String data, String... args);

    void onNetworkError(String... args);

    void onRefreshTokenExpired(String data);

}
