/*
 * Handles Firebase Cloud Messaging callbacks. When a new token arrives it subscribes the device to
 * the topic in TOPIC_SUBSCRIPTION_NAME and hands the token to sendRegistrationToServer. Each
 * incoming message logs an analytics event. If the data payload then holds non-empty
 * thema_namespace, thema_name and thema_notif_id values, a notification is shown through
 * NotificationHelper with the optional image and the isbis flag. A notification payload is only
 * logged.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingServ";
    /**
     * Public and not final, so other code can change the topic; the value is read only when
     * onNewToken runs.
     */
    public static String TOPIC_SUBSCRIPTION_NAME = "watchface";

    @Override
    public void onNewToken(String token) {
        Logger.d(TAG, "Refreshed token received");

        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_SUBSCRIPTION_NAME);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.d(TAG, "onMessageReceived: From: " + remoteMessage.getFrom());

        // This is logged before any payload check, so the count includes messages that end up
        // showing nothing.
        Firebase.getInstance().logEvent("notif", "reception");

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        // When the data map is empty, no notification is built and only the notification payload
        // check below runs.
        if (data.size() > 0) {
            Logger.d(TAG, "onMessageReceived: Message data payload: " + data);

            String thema_namespace = data.get("thema_namespace");
            // The fields are checked in order and the first missing or empty one ends the method;
            // for example, a namespace with no thema_name shows nothing.
            if (thema_namespace == null || thema_namespace.length() == 0) {
                Logger.d(TAG, "onMessageReceived: thema_namespace invalid...");
                return;
            }
            Logger.d(TAG, "onMessageReceived: thema_namespace= " + thema_namespace);

            String thema_name = data.get("thema_name");
            if (thema_name == null || thema_name.length() == 0) {
                Logger.d(TAG, "onMessageReceived: thema_name invalid...");
                return;
            }
            Logger.d(TAG, "onMessageReceived: thema_name= " + thema_name);

            String thema_notif_id = data.get("thema_notif_id");
            if (thema_notif_id == null || thema_notif_id.length() == 0) {
                Logger.d(TAG, "onMessageReceived: thema_notif_id invalid...");
                return;
            }
            Logger.d(TAG, "onMessageReceived: thema_notif_id= " + thema_notif_id);

            // The image is not checked and may be null; it is passed to the helper unchanged.
            String image = data.get("image");
            Logger.d(TAG, "onMessageReceived: imageUri= " + image);

            String thema_notif_isbis = data.get("thema_notif_isbis");
            // Only the exact string "1" sets the flag; a missing value, "true" or "01" all give
            // false.
            boolean isBis = "1".equals(thema_notif_isbis);
            Logger.d(TAG, "onMessageReceived: thema_notif_isbis= " + isBis);

            // Create new notification
            NotificationHelper notificationHelper = new NotificationHelper();
            notificationHelper.notify(this, thema_notif_id, thema_name, thema_namespace, isBis, image);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.d(TAG, "onMessageReceived: Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

}
