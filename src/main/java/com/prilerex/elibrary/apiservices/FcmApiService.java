/*
 * Retrofit endpoints that register the device's push token with the server, read the user's
 * notifications and mark one of them as seen.
 */
package com.prilerex.elibrary.apiservices;

import com.prilerex.elibrary.model.ProfileNotificationModel;
import com.prilerex.elibrary.model.ServerModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface FcmApiService {

    @FormUrlEncoded
    @POST("api/fcm-token")
    Call<ServerModel> sendFcmToken(@Field("token") String token, @Field("device_id") String deviceId);

    @GET("api/notifications")
    Call<ProfileNotificationModel> getNotifications();

    /**
     * Sends one notification's id as text, and the answer is only a status and a message.
     */
    @FormUrlEncoded
    @POST("api/notification-seen")
    Call<ServerModel> notifSeen(@Field("notification_id") String notificationId);
}
