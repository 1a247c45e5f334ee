/*
 * Base class for Retrofit-backed API clients. The constructor builds fixed client headers, an
 * OkHttp client with logging and short timeouts, and a Retrofit instance whose base address comes
 * from saved preferences. Subclasses create their interface from retrofit and hand each call an
 * ApiCallBack. The callback dismisses the shared progress dialog, reads the body or error body as
 * text, and passes the outcome to an ApiTokenListener. The listener gets onResponse with the raw
 * text first, then onSuccess with the extracted data, onFail with an error text, or onNetworkError
 * when no response arrived.
 */
package com.nh.tadu.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nh.LoadingDialog;
import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.listeners.ApiTokenListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class AbstractApi {

    /**
     * Filled once per object with the client id, OS API level, app version, device maker and
     * model, and a hashcode value. It is public and mutable, so any holder can add or replace
     * entries.
     */
    public Map<String, String> headers;
    protected Retrofit retrofit;
    /**
     * Shared by showProgressDialog and dissmissProgressDialog; only the most recently created
     * dialog is tracked.
     */
    private LoadingDialog progressDialog;

    public AbstractApi() {
        headers = new HashMap<>();
        headers.put("clientid", "2");
        headers.put("versionos", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("versionapp", "1.0.0(3)");
        headers.put("devicename", Build.MANUFACTURER + " " + Build.MODEL);
        headers.put("hashcode", "YOUR_HASHCODE");
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // This second call replaces the first, so BODY level (headers and bodies) is what stays in
        // effect.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Read, connect and write each give up after 10 seconds.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        httpClient.addInterceptor(logging);

        // Application.getInstance() must already exist when any API object is built. The same Gson
        // later re-serialises response bodies in ApiCallBack. The base address is read once, from
        // the "api_base_url" setting, when the object is built.
        retrofit = new Retrofit.Builder()
                .baseUrl(Application.getInstance().getPref().getString("api_base_url", "https://api/"))
                .addConverterFactory(GsonConverterFactory.create(Application.getInstance().getGson()))
                .client(httpClient.build())
                .build();
    }

    public void dissmissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgressDialog(Context context) {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated calls while one is up do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new LoadingDialog(context);
            progressDialog.show();
        }
    }

    /**
     * The caller sets api, listener and params before the call completes. api is used without a
     * null check in onFailure. listener may be null, in which case the dialog is still dismissed
     * but the outcome is dropped. params is passed back unchanged to onFail and onNetworkError.
     */
    protected class ApiCallBack implements Callback<Object> {

        String[] params;
        ApiTokenListener listener;
        AbstractApi api;

        @Override
        public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
            api.dissmissProgressDialog();
            LogManager.w(this, t.getMessage());
            if (listener != null) {
                // onResponse(null) comes first, which tells the listener that no response text
                // exists, and then onNetworkError receives the request's params.
                listener.onResponse(null);
                listener.onNetworkError(params);
            }
        }

        @Override
        public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
            try {
                api.dissmissProgressDialog();
                String result;
                // Gson turns a null body into the text null. That text is not empty, so it goes on
                // to the JSON parse below and ends in onFail with the parse message.
                result = Application.getInstance().getGson().toJson(response.body());
                if (listener == null){
                    return;
                }

                if (response.isSuccessful()){
                    if (TextUtils.isEmpty(result)) {
                        // An empty text becomes the status line instead, for example "200 OK".
                        result = response.code() + " " + response.message();
                    }
                    listener.onResponse(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // If "success" is missing or not a boolean, a JSONException is thrown and
                        // reported through onFail with its message.
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            // With paging, a new object is sent, e.g.
                            // {"success":true,"paging":{"page":1},"data":[1]} becomes
                            // {"paging":{"page":1},"data":[1]}. data is included only when
                            // present.
                            if(jsonObject.has("paging")){
                                JSONObject data = new JSONObject();
                                data.put("paging", jsonObject.get("paging"));
                                if (jsonObject.has("data")){
                                    data.put("data", jsonObject.get("data"));
                                }
                                listener.onSuccess(data.toString());
                            } else if(jsonObject.has("data")){
                                // Without paging, only the text of the data value is passed, e.g.
                                // an array becomes its JSON text.
                                listener.onSuccess(jsonObject.get("data").toString());
                            } else {
                                listener.onSuccess("{}");
                            }
                        } else {
                            String errorCode = "";
                            if (jsonObject.has("errorCode")) {
                                errorCode = jsonObject.get("errorCode").toString();
                            }
                            // The failure text is the data field when present, otherwise the whole
                            // response object as text.
                            String error =  jsonObject.has("data") ? jsonObject.getString("data") : jsonObject.toString();

                            listener.onFail(error, params);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFail(e.getMessage(), params);
                    }

                } else {
                    // error case
                    try {
                        // For a non-2xx status the error body replaces the text. If reading it
                        // throws, the Gson text computed above is kept.
                        result = response.errorBody()!= null ? response.errorBody().string() : "";

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(result)) {
                        // For example, an empty 404 body gives "404 Not Found". That text is not
                        // JSON, so the parse below fails and onFail gets the parse message.
                        result = response.code() + " " + response.message();
                    }
                    LogManager.d(this, result);
                    listener.onResponse(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String errorCode = "";
                        if (jsonObject.has("errorCode")) {
                            errorCode = jsonObject.get("errorCode").toString();

                        }
                        String error =  jsonObject.has("data") ? jsonObject.getString("data") : jsonObject.toString();
                        listener.onFail(error, params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFail(e.getMessage(), params);
                    }
                }
            } catch (Exception e) {
                // Anything else thrown here is reported as onFail, including exceptions raised
                // inside the listener's own onSuccess or onFail.
                e.printStackTrace();
                if (listener != null) {
                    listener.onFail(e.getMessage(), params);
                }
            }
        }
    }
}
