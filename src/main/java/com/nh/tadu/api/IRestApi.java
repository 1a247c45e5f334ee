package com.nh.tadu.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit service interface. Endpoint methods declared here become callable through RestApi's
 * proxy.
 */
public interface IRestApi {

    /**
     * Changes the password of the account username from password to newPassword.
     */
    @FormUrlEncoded
    @POST("account/password")
    Call<Object> changePassword(@Field("username") String username, @Field("password") String password, @Field("new_password") String newPassword);
}
