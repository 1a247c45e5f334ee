package com.nh.tadu.api;

import androidx.core.util.Pair;

import com.nh.tadu.Application;
import com.nh.tadu.listeners.ApiNoTokenListener;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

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

    /**
     * Changes the logged-in account's password. The request runs on the calling thread, so this
     * must not be called from the main thread. The answer is read by ApiCallBack: success gives
     * (true, data), a refusal gives (false, message) and a network failure gives null.
     */
    public Pair<Boolean, String> changePassword(String password, String newPassword) {
        final AtomicReference<Pair<Boolean, String>> result = new AtomicReference<>();
        ApiCallBack callBack = new ApiCallBack();
        callBack.api = this;
        callBack.listener = new ApiNoTokenListener() {

            @Override
            public void onSuccess(String data) {
                result.set(new Pair<>(true, data));
            }

            @Override
            public void onFail(String data, String... args) {
                result.set(new Pair<>(false, data));
            }

            @Override
            public void onNetworkError(String... args) {
                result.set(null);
            }
        };
        Call<Object> call = api.changePassword(Application.getInstance().getDefaultUserName(), password, newPassword);
        try {
            callBack.onResponse(call, call.execute());
        } catch (IOException e) {
            callBack.onFailure(call, e);
        }
        return result.get();
    }

}
