package com.norrovel.dating.basic.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.basic.model.PrivaceBean;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.model.SettingNotificationBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentListBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentPostResultBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.usercenter.CheckPhoneEnableRegisterBean;
import com.norrovel.dating.lib.http.RestClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The back-end calls of the sign-in, registration, profile and settings screens.
 */
public class HttpApiClient {

    public interface Api {
        @FormUrlEncoded
        @POST("user/reset_email")
        Call<BaseBean> resetEmail(@Field("email") String email, @Field("password") String password);

        @FormUrlEncoded
        @POST("user/register")
        Call<UserBean> register(@FieldMap Map<String, String> fields);

        @FormUrlEncoded
        @POST("user/phone")
        Call<CheckPhoneEnableRegisterBean> checkPhoneNumberEnableRegister(@Field("action") String action, @Field("phone") String phone,
                                                                          @Field("country_code") String countryCode, @Field("code") String code);

        @FormUrlEncoded
        @POST("user/reset_password")
        Call<BaseBean> resetPSW(@Field("new_password") String newPassword, @Field("confirm_password") String confirmPassword,
                                @Field("password") String password);

        @FormUrlEncoded
        @POST("user/notification")
        Call<SettingNotificationBean> setNotification(@Field("message_key") String messageKey, @Field("connection_key") String connectionKey,
                                                      @Field("request_key") String requestKey, @Field("is_open") String isOpen);

        @FormUrlEncoded
        @POST("user/check_password")
        Call<BaseBean> checkPassword(@Field("password") String password);

        @GET("profile/comments")
        Call<ProfileCommentListBean> profileComments(@Query("userid") String userId, @Query("start") int start, @Query("count") int count);

        @FormUrlEncoded
        @POST("profile/comments/hide")
        Call<BaseBean> hideProfileComments(@Field("comment_id") String commentId, @Field("is_hide") String isHide);

        @FormUrlEncoded
        @POST("profile/comments/reply")
        Call<ProfileCommentPostResultBean> replyCommentUser(@Field("my_id") String myId, @Field("text") String text, @Field("to_user_id") String toUserId);

        @GET("user/privacy")
        Call<PrivaceBean> getProfilePrivacy();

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

    /** Creates the account that RegisterBean holds. */
    public static Call<UserBean> register() {
        Map<String, String> fields = new HashMap<>();
        JSONObject bean = (JSONObject) JSON.toJSON(RegisterBean.getInstance());
        for (String key : bean.keySet()) {
            if (bean.get(key) != null) {
                fields.put(key, bean.getString(key));
            }
        }
        return api().register(fields);
    }

    /**
     * A step of phone verification: "check" that the number is free, "send" it a code, "verify"
     * the code the user entered.
     */
    public static Call<CheckPhoneEnableRegisterBean> checkPhoneNumberEnableRegister(String action, String phone, String countryCode, String code) {
        return api().checkPhoneNumberEnableRegister(action, phone, countryCode, code);
    }

    public static Call<BaseBean> resetPSW(String newPassword, String confirmPassword, String password) {
        return api().resetPSW(newPassword, confirmPassword, password);
    }

    /**
     * Turns on (isOpen) or off the notification setting named in its own place, and answers all
     * three settings; with no name it only reads them.
     */
    public static Call<SettingNotificationBean> setNotification(String messageKey, String connectionKey, String requestKey, boolean isOpen) {
        return api().setNotification(messageKey, connectionKey, requestKey, isOpen ? "1" : "0");
    }

    /** Whether the password is the signed-in account's. */
    public static Call<BaseBean> checkPassword(String password) {
        return api().checkPassword(password);
    }

    /** count comments of the user's profile (mine for a null id), from the start-th, newest first. */
    public static Call<ProfileCommentListBean> profileComments(String userId, int start, int count) {
        return api().profileComments(userId, start, count);
    }

    /** Hides (isHide) or restores a comment on my profile. */
    public static Call<BaseBean> hideProfileComments(String commentId, boolean isHide) {
        return api().hideProfileComments(commentId, isHide ? "1" : "0");
    }

    /** Posts my reply to the user who commented on my profile. */
    public static Call<ProfileCommentPostResultBean> replyCommentUser(String myId, String text, String toUserId) {
        return api().replyCommentUser(myId, text, toUserId);
    }

    public static Call<PrivaceBean> getProfilePrivacy() {
        return api().getProfilePrivacy();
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
