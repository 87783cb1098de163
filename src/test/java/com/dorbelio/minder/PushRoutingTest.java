/*
 * Checks how MinderPushNotificationService routes incoming pushes. A push whose receiver key is
 * intercom_sdk must be logged as one and never rebroadcast. Any other push must produce exactly
 * one local broadcast on the messaging-message action, carrying the RemoteMessage. setUp builds a
 * fresh service for each test and registers a receiver that collects those broadcasts, and receive
 * builds a push from key and value pairs and lets the main looper deliver it before the assertions
 * run.
 */
package com.dorbelio.minder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    /**
     * Filled by the receiver from setUp; its size is the number of pushes forwarded.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private MinderPushNotificationService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(MinderPushNotificationService.class).create().get();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("messaging-message"));
    }

    private void receive(String... keyValues) {
        Bundle bundle = new Bundle();
        // Reads the arguments two at a time as key and value, so an odd count runs past the end of
        // the array.
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
        // Broadcasts are delivered through the main looper, so the list is only complete after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean logged(String tag, String text) {
        // Matches part of the message, and only among logs with exactly this tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void intercomPushGoesToIntercomOnly() {
        receive("receiver", "intercom_sdk", "intercom_push_type", "notification", "conversation_id", "42");
        assertTrue(logged("MinderPushNotification", "Intercom message received"));
        // This log line is searched under every tag, not one.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Intercom is not initialised")));
        assertEquals(0, broadcasts.size());
    }

    @Test
    public void otherPushGoesToReactNativeFirebase() {
        receive("type", "new_message", "chatId", "c1");
        assertEquals(1, broadcasts.size());
        RemoteMessage message = broadcasts.get(0).getParcelableExtra("message");
        assertEquals("c1", message.getData().get("chatId"));
        // The Firebase-bound push must not take the other branch as well.
        assertTrue(!logged("MinderPushNotification", "Intercom message received"));
    }
}
