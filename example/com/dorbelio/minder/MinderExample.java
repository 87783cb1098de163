/*
 * Runs the package's chat view and module, the subscriptions activity, the push service and the
 * paywall view one after another under Robolectric, and prints what each shows instead of
 * asserting. One ReactHost supplies the React context for the chat and the paywall, while the
 * activity and the service are built directly with Robolectric. Because print is set on the host's
 * event log, every event sent toward JS is echoed between this class's own lines. The paywall must
 * stay last: the choreographer is paused just before it and never resumed within run, so no later
 * step would get frames.
 */
package com.dorbelio.minder;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelio.minder.chat.messagelist.MinderChatModule;
import com.dorbelio.minder.fenteno.FentenoPaywallViewManager;
import com.dorbelio.minder.host.ReactHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.firebase.messaging.RemoteMessage;
import com.zaltalix.PLYSubscriptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: React Native's part is played by ReactHost, Android's by Robolectric. It uses
 * MinderPackage's module and views as JS does, and prints what a user would see.
 * Run it with: mvn test -Dtest=MinderExample
 */
@RunWith(RobolectricTestRunner.class)
public class MinderExample {

    @Test
    public void run() {
        // One host serves both views, so their events share one log and their tags come from the
        // same counter: the chat view gets tag 11 and the paywall tag 12.
        ReactHost host = new ReactHost();
        host.events.print = true;
        chat(host);
        subscriptions();
        push();
        // Last, with frames held: the paywall lays its children out again on every frame, so a
        // looper that runs frames would never idle after it.
        ShadowChoreographer.setPaused(true);
        paywall(host);
    }

    /**
     * Builds a message map in the shape appendMessages reads. The status is fixed at READ, the
     * type at text, displayName reuses the userId and avatarPath is left empty.
     */
    private static JavaOnlyMap message(String id, String userId, String text, double time) {
        return JavaOnlyMap.of("msgId", id, "status", "READ", "msgType", "text", "text", text, "createdAtMilli", time,
                "fromUser", JavaOnlyMap.of("userId", userId, "displayName", userId, "avatarPath", ""));
    }

    private void chat(ReactHost host) {
        System.out.println("== Chat (RCTMinderChat, module MinderChat)");
        // The chatId prop must match the chatId later passed to appendMessages, or the messages
        // are not shown in this view.
        RelativeLayout chat = host.createView("RCTMinderChat", "senderId", "me", "chatId", "chat-1");
        // Attaching the view to the activity's window lets the looper idle below lay the list out.
        host.activity.setContentView(chat);
        MinderChatModule module = host.module("MinderChat");
        // The time is a double because createdAtMilli is read as one; the three messages are
        // stamped two minutes ago, one minute ago and now.
        double now = System.currentTimeMillis();
        module.appendMessages(JavaOnlyMap.of("chatId", "chat-1", "messages", JavaOnlyArray.of(
                message("1", "ana", "Hi! Are you free tonight?", now - 120000),
                message("2", "me", "Sure, what time?", now - 60000),
                message("3", "ana", "Eight, at the usual place.", now))));
        // Runs the work queued by the append, including layout, so the list has bound holders to
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is found by its id inside the chat layout.
        printMessages(chat.findViewById(R.id.messagesList));

        EditText input = chat.findViewById(R.id.messageInput);
        System.out.println("  user types \"See you there\"");
        input.setText("See you there");
        System.out.println("  user taps send");
        // The send button only shows once the input has text (ChatInputTest checks this), so the
        // text is set before the click; the next line then shows whether sending cleared the
        // input.
        chat.findViewById(R.id.messageSendButton).performClick();
        System.out.println("  input now: \"" + input.getText() + "\"");
    }

    private void printMessages(RecyclerView list) {
        // Position 0 holds the newest message and the highest position the oldest, so counting
        // down prints the chat in reading order: with these three, "Hi!..." at position 2 comes
        // first and "Eight..." at position 0 last.
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            // Outgoing items have no avatar view, so a failed avatar lookup marks the user's own
            // message and indents it to the right.
            boolean mine = item.findViewById(R.id.messageUserAvatar) == null;
            String text = ((TextView) item.findViewById(R.id.messageText)).getText().toString();
            String time = ((TextView) item.findViewById(R.id.messageTime)).getText().toString();
            System.out.println((mine ? "                  me: " : "  them: ") + text + "  (" + time + ")");
        }
    }

    private void paywall(ReactHost host) {
        System.out.println("== Paywall (FentenoPaywall)");
        FrameLayout view = host.createView("FentenoPaywall", "placementId", "onboarding", "width", 360, "height", 640);
        FentenoPaywallViewManager manager = host.viewManager("FentenoPaywall");
        System.out.println("  JS -> create, placement \"onboarding\"");
        // Sends command "1", which the print labels create, with the view's own id as its only
        // argument, as JS would through the UI manager.
        manager.receiveCommand(view, "1", JavaOnlyArray.of(view.getId()));
        printTexts(view, "  ");
    }

    /**
     * Depth-first walk that prints every TextView, so its subclasses such as buttons and edit
     * fields are printed too; other views are skipped and every line gets the same indent.
     */
    private void printTexts(View view, String indent) {
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private void subscriptions() {
        System.out.println("== PLYSubscriptionsActivity");
        // setup() takes the activity through create, start and resume before its fragment
        // container is checked.
        PLYSubscriptionsActivity activity = Robolectric.buildActivity(PLYSubscriptionsActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.fragmentContainer);
        System.out.println("  started; no subscription was bought, so it shows "
                + (container.getChildCount() == 0 ? "an empty screen" : "the subscriptions screen"));
    }

    private void push() {
        System.out.println("== Push (MinderPushNotificationService)");
        // create() runs only the service's onCreate, which is enough for onMessageReceived to be
        // called directly.
        MinderPushNotificationService service = Robolectric.buildService(MinderPushNotificationService.class).create().get();
        // Listens for the messaging-message broadcast so any push the service forwards is printed
        // with its data.
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RemoteMessage message = intent.getParcelableExtra("message");
                System.out.println("  React Native Firebase got " + message.getData());
            }
        }, new IntentFilter("messaging-message"));
        // Each row is flat key and value pairs, read two at a time below.
        String[][] pushes = {
                {"receiver", "intercom_sdk", "intercom_push_type", "notification", "conversation_id", "42"},
                {"type", "new_message", "chatId", "chat-1"}};
        for (String[] push : pushes) {
            Bundle data = new Bundle();
            for (int i = 0; i < push.length; i += 2) data.putString(push[i], push[i + 1]);
            System.out.println("  push " + java.util.Arrays.toString(push));
            // The log count before the push marks where this push's logs begin, so earlier logs
            // are not printed again.
            int logs = ShadowLog.getLogs().size();
            service.onMessageReceived(new RemoteMessage(data));
            // LocalBroadcastManager delivers through the main looper, so the receiver only runs
            // once the looper idles.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem log : ShadowLog.getLogs().subList(logs, ShadowLog.getLogs().size())) {
                // Only the tags beginning with Intercom or MinderPush are printed; Robolectric's
                // other logs are dropped.
                if (log.tag.startsWith("Intercom") || log.tag.startsWith("MinderPush")) {
                    System.out.println("  " + log.tag + ": " + log.msg);
                }
            }
        }
    }
}
