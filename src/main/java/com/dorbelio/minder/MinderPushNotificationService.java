/*
 * Routes each incoming Firebase message: pushes whose data map the Intercom push client recognises
 * are handed to it with the application.
 */
package com.dorbelio.minder;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import io.intercom.android.sdk.push.IntercomPushClient;
import io.invertase.firebase.messaging.RNFirebaseMessagingService;

import java.util.Map;

public class MinderPushNotificationService extends RNFirebaseMessagingService {

    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();

        if (intercomPushClient.isIntercomPush(data)) {
            Log.d("MinderPushNotification", "Intercom message received");
            intercomPushClient.handlePush(getApplication(), data);
        } else {
            // Anything Intercom does not claim goes to the React Native Firebase service's own
            // handling, so skipping this call would drop those messages.
            super.onMessageReceived(remoteMessage);
        }
    }

}
