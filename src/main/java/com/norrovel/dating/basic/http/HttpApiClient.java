package com.norrovel.dating.basic.http;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.RestClient;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The back-end calls of the sign-in, registration, profile and settings screens.
 */
public class HttpApiClient {

    public interface Api {
        @FormUrlEncoded
        @POST("user/reset_email")
        Call<BaseBean> resetEmail(@Field("email") String email, @Field("password") String password);
    }

    private static Api api() {
        return RestClient.create(Api.class);
    }

    public static Call<BaseBean> resetEmail(String newEmail, String password) {
        return api().resetEmail(newEmail, password);
    }
}
