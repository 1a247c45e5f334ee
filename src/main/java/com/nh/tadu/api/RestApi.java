package com.nh.tadu.api;

public class RestApi extends AbstractApi{

    private static RestApi instance;
    private IRestApi api;

    public RestApi() {
        api = retrofit.create(IRestApi.class);
    }

    /**
     * Created lazily without locking, so the first call should come from a single thread.
     */
    public static RestApi getInstance() {
        if (instance == null) {
            instance = new RestApi();
        }
        return instance;
    }

}
