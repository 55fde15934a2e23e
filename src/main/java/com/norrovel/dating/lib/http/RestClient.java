package com.norrovel.dating.lib.http;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.message.ChatImageBean;
import com.norrovel.dating.lib.bean.message.EmailBean;
import com.norrovel.dating.lib.bean.message.ErrorInfoListBean;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.message.im.IMManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The back end's client. The base URL is the setting "api_base_url" (App.getSettings()), by
 * default the string resource of that name; the signed-in user goes with every request as the
 * header "usr_id". Answers arrive on the main thread.
 */
public class RestClient {

    public interface Api {
        @GET("im/user_info")
        Call<UserInfoXMPPBean> getIMUserInfo(@Query("userid") String userId);

        @FormUrlEncoded
        @POST("user/login")
        Call<UserBean> login(@Field("account") String account, @Field("password") String password,
                             @Field("gps_lat") String lat, @Field("gps_lon") String lon);

        @GET("user/me")
        Call<UserBean> getMyUser();

        @FormUrlEncoded
        @POST("user/enable_account")
        Call<UserBean> enableAccount(@Field("account") String account, @Field("password") String password);

        @FormUrlEncoded
        @POST("photo/upload_from_url")
        Call<NewAllPhotosBean> uploadPhotoFromUrl(@Field("url") String url);

        @Multipart
        @POST("photo/upload")
        Call<NewAllPhotosBean> uploadPhoto(@Part MultipartBody.Part image);

        @Multipart
        @POST("verify/submit")
        Call<BaseBean> submitVerify(@Part("kind") RequestBody kind, @Part MultipartBody.Part image);

        @POST("verify/email")
        Call<BaseBean> sendVerifyEmail();

        @FormUrlEncoded
        @POST("user/privacy/change")
        Call<BaseBean> changeProfilePrivacy(@Field("type") String type, @Field("status") String status);

        @FormUrlEncoded
        @POST("user/privacy/anonymous")
        Call<BaseBean> changeAnonymousBrowse(@Field("status") String status);

        @Multipart
        @POST("report")
        Call<BaseBean> report(@PartMap Map<String, RequestBody> fields, @Part List<MultipartBody.Part> files);

        @FormUrlEncoded
        @POST("device/register")
        Call<BaseBean> registerDevice(@Field("registration_id") String registrationId, @Field("register") String register);

        @FormUrlEncoded
        @POST("user/block")
        Call<BaseBean> block(@Field("action") String action, @Field("usr_id") String userId);

        @FormUrlEncoded
        @POST("album/private/request")
        Call<BaseBean> requestPrivateAlbum(@Field("usr_id") String userId);

        @FormUrlEncoded
        @POST("photo/request")
        Call<BaseBean> sendPhotoRequest(@Field("usr_id") String userId);

        @FormUrlEncoded
        @POST("album/private/share")
        Call<BaseBean> sharePrivatePhoto(@Field("usr_id") String userId, @Field("share") String share);

        @Multipart
        @POST("im/image")
        Call<ChatImageBean> uploadChatImage(@Part MultipartBody.Part image);

        @GET("im/email")
        Call<EmailBean> getEmail(@Query("email_id") String emailId, @Query("is_receiver") String isReceiver);

        @GET("im/error_infos")
        Call<ErrorInfoListBean> getErrorInfos();

        @GET("user/profile_by_name")
        Call<UserProfileBean> getUserProfileByName(@Query("username") String username);

        @GET("user/profile")
        Call<UserProfileBean> getUserProfile(@Query("usr_id") String usrId);

        @FormUrlEncoded
        @POST("payment/confirm")
        Call<BaseBean> confirmPurchase(@Field("purchase_data") String purchaseData, @Field("signature") String signature,
                                       @Field("item_type") String itemType, @Field("upgrade_source") String upgradeSource);
    }

    private static Retrofit retrofit;

    public static String getBaseUrl() {
        return App.getSettings().getString("api_base_url", App.getInstance().getString(R.string.api_base_url));
    }

    public static synchronized <T> T create(Class<T> api) {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    UserBean user = App.getCurrentUser();
                    Request request = chain.request();
                    if (user != null && user.getUsr_id() != null) {
                        request = request.newBuilder().header("usr_id", user.getUsr_id()).build();
                    }
                    return chain.proceed(request);
                }
            }).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            App.getHandler().post(command);
                        }
                    })
                    .build();
        }
        return retrofit.create(api);
    }

    private static Api api() {
        return create(Api.class);
    }

    /**
     * Starts the IM sign-in of the signed-in user; type is a StartServiceType.TYPE name.
     */
    public static void login(String type) {
        IMManager.getInstance().login(type);
    }

    public static Call<UserBean> login(String account, String password, String lat, String lon) {
        return api().login(account, password, lat, lon);
    }

    /** The signed-in user as the server holds it now. */
    public static Call<UserBean> getMyUser() {
        return api().getMyUser();
    }

    /** Restores a deactivated account and signs in to it. */
    public static Call<UserBean> enableAccount(String account, String password) {
        return api().enableAccount(account, password);
    }

    /** Adds the picture at the URL to the signed-in user's pictures. */
    public static Call<NewAllPhotosBean> uploadPhotoFromUrl(String url) {
        return api().uploadPhotoFromUrl(url);
    }

    /** Adds the picture to the signed-in user's pictures. */
    public static Call<NewAllPhotosBean> uploadPhoto(MultipartBody.Part image) {
        return api().uploadPhoto(image);
    }

    /** Sends a picture for verification: kind "photo", "id" or "income". */
    public static Call<BaseBean> submitVerify(String kind, MultipartBody.Part image) {
        return api().submitVerify(RequestBody.create(MediaType.parse("text/plain"), kind), image);
    }

    /** Asks for the verification e-mail to the signed-in user's address. */
    public static Call<BaseBean> sendVerifyEmail() {
        return api().sendVerifyEmail();
    }

    public static Call<UserInfoXMPPBean> getIMUserInfo(String userId) {
        return api().getIMUserInfo(userId);
    }

    /** Turns a privacy setting (a FieldTypeUtils.ProfilePrivacyType name) on ("1") or off ("0"). */
    public static Call<BaseBean> changeProfilePrivacy(String type, String status) {
        return api().changeProfilePrivacy(type, status);
    }

    public static Call<BaseBean> changeAnonymousBrowse(String status) {
        return api().changeAnonymousBrowse(status);
    }

    /** Sends a report with its text fields and the screenshots as files. */
    public static Call<BaseBean> report(Map<String, RequestBody> fields, List<MultipartBody.Part> files) {
        return api().report(fields, files);
    }

    /** Keeps (register) or forgets the device's push registration for the signed-in user. */
    public static Call<BaseBean> registerDevice(String registrationId, boolean register) {
        return api().registerDevice(registrationId, register ? "1" : "0");
    }

    /**
     * The recent media of the Instagram user of the token, from the API at the setting
     * "instagram_api_url" (by default the string resource of that name).
     */
    public static okhttp3.Call getInsPhotos(String accessToken) {
        String apiUrl = App.getSettings().getString("instagram_api_url", App.getInstance().getString(R.string.instagram_api_url));
        Request request = new Request.Builder().url(apiUrl + "users/self/media/recent/?access_token=" + accessToken).build();
        return new OkHttpClient().newCall(request);
    }

    /** Blocks ("block") or unblocks ("un_block") the user. */
    public static Call<BaseBean> block(String action, String userId) {
        return api().block(action, userId);
    }

    /** Asks the user to let the signed-in user see their private pictures. */
    public static Call<BaseBean> requestPrivateAlbum(String userId) {
        return api().requestPrivateAlbum(userId);
    }

    /** Asks the user, who has no pictures, to add some. */
    public static Call<BaseBean> sendPhotoRequest(String userId) {
        return api().sendPhotoRequest(userId);
    }

    /** Lets the user see my private pictures ("1") or no longer ("0"). */
    public static Call<BaseBean> sharePrivatePhoto(String userId, String share) {
        return api().sharePrivatePhoto(userId, share);
    }

    /** Uploads a chat image; the answer holds the link it is sent as. */
    public static Call<EmailBean> getEmail(String emailId, String isReceiver) {
        return api().getEmail(emailId, isReceiver);
    }

    public static Call<ChatImageBean> uploadChatImage(MultipartBody.Part image) {
        return api().uploadChatImage(image);
    }

    /** The texts of the send-state codes. */
    public static Call<ErrorInfoListBean> getErrorInfos() {
        return api().getErrorInfos();
    }

    public static Call<UserProfileBean> getUserProfileByName(String username) {
        return api().getUserProfileByName(username);
    }

    public static Call<UserProfileBean> getUserProfile(String usrId) {
        return api().getUserProfile(usrId);
    }

    /** Has the server check a purchase of the store and grant its gold membership. */
    public static Call<BaseBean> confirmPurchase(String purchaseData, String signature, String itemType, String upgradeSource) {
        return api().confirmPurchase(purchaseData, signature, itemType, upgradeSource);
    }
}
