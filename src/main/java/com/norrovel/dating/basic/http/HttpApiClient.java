package com.norrovel.dating.basic.http;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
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

        @FormUrlEncoded
        @POST("user/login_facebook")
        Call<UserBean> loginFB(@Field("facebook_id") String facebookId, @Field("facebook_token") String token,
                               @Field("gps_lat") String lat, @Field("gps_lon") String lon);

        @FormUrlEncoded
        @POST("user/facebook_connect")
        Call<BaseBean> facebookConnect(@Field("facebook_id") String facebookId, @Field("facebook_token") String token);
    }

    private static Api api() {
        return RestClient.create(Api.class);
    }

    public static Call<BaseBean> resetEmail(String newEmail, String password) {
        return api().resetEmail(newEmail, password);
    }

    /** Signs in to the account linked with the Facebook user. */
    public static Call<UserBean> loginFB(String facebookId, String token, String lat, String lon) {
        return api().loginFB(facebookId, token, lat, lon);
    }

    /** Links the Facebook user with the signed-in account. */
    public static Call<BaseBean> facebookConnect(String facebookId, String token) {
        return api().facebookConnect(facebookId, token);
    }
}
