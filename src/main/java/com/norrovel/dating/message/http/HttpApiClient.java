package com.norrovel.dating.message.http;

import com.norrovel.dating.lib.http.RestClient;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The message module's calls to the back end.
 */
public class HttpApiClient {

    interface Api {
        @FormUrlEncoded
        @POST("wink/reminder_delete")
        Call<String> reminderOfDeleteWink(@Field("usr_id") String userId);
    }

    /** Tells the server that my conversation with the user, and its wink, were deleted. */
    public static Call<String> reminderOfDeleteWink(String userId) {
        return RestClient.create(Api.class).reminderOfDeleteWink(userId);
    }
}
