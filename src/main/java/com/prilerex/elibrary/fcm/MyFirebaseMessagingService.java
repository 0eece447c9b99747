/*
 * Turns Firebase Cloud Messaging data messages into system notifications that open
 * SplashScreenActivity, and forwards each new registration token to the server. onMessageReceived
 * copies the "type", "book_id", "title" and "description" entries out of the data map and picks
 * the extras for the launch intent. sendNotification then builds the notification, makes sure its
 * channel exists on Android O and later, and posts it. onNewToken stores the token through
 * Utilities before sendTokenToServer queues a Retrofit call whose outcome is ignored.
 */
package com.prilerex.elibrary.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.activity.SplashScreenActivity;
import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.FcmApiService;
import com.prilerex.elibrary.apiservices.PrilerexCallBack;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.utils.Utilities;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     *  manual - simple push notification. Opens the app when the notification is clicked
     *  automatic - book add push notification. Opens the app with the book id when the notification is clicked
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // All four fields start as "" rather than null, so a missing key is harmless; a message
        // with no "type", or with any type other than "automatic", takes the manual branch.
        String notification_type = "";
        String title="";
        String description="";
        String book_id="";
        // Keys other than the four in the switch are skipped.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {

            String key = entry.getKey();
            String value = entry.getValue();

            switch(key)
            {
                case "type":
                    notification_type=value;
                    break;
                case "book_id":
                    book_id=value;
                    break;
                case "title":
                    title=value;
                    break;
                case "description":
                    description=value;
                    break;
            }
        }
        // Only the automatic branch forwards the book id; data {type: automatic, book_id: 42}
        // gives extras notification_type=automatic and book_id=42.
        if(notification_type.equals("automatic")){
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("notification_type", "automatic");
            intent.putExtra("book_id",book_id);
            sendNotification(title, description, intent);
        }
        else{
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("notification_type", "manual");
            sendNotification(title, description, intent);
        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is stored before the network call, so it is kept even when sending fails.
        Utilities.saveFcmToken(s);
        sendTokenToServer(s);
    }

    private void sendNotification(String notificationTitle, String notificationMessage, Intent intent) {
        // If SplashScreenActivity is already in the task, the activities above it are cleared
        // rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current time cut to an int gives each notification its own id, so a new one does not
        // replace the last, and its own request code, so its intent keeps its own extras. Two
        // posted in the same millisecond would share an id.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(Html.fromHtml(notificationTitle))
                        .setContentText(Html.fromHtml(notificationMessage))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId
                    , "eLibrary Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists with the same values does nothing, so this
            // can run for every notification.
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public void sendTokenToServer(String renewtoken)
    {
        FcmApiService fcmApiService = ApiClient.getClient().create(FcmApiService.class);
        Call<ServerModel> call = fcmApiService.sendFcmToken(renewtoken,"");
        // Both callbacks are empty, so success and failure pass silently and nothing retries.
        call.enqueue(new PrilerexCallBack<ServerModel>() {
            @Override
            public void onResponse(Call<ServerModel> call, Response<ServerModel> response) {

            }

            @Override
            public void onFailure(Call<ServerModel> call, Throwable t) {

            }
        });
    }
}
