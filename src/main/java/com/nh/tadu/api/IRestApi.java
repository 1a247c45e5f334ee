package com.nh.tadu.api;

/**
 * Retrofit service interface. Endpoint methods declared here become callable through RestApi's
 * proxy.
 */
public interface IRestApi {

}
