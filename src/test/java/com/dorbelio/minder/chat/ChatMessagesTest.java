/*
 * Checks how the MinderChat module's message calls reach the chat view's list. appendMessages,
 * prependMessages, updateMessage, removeMessage and setInitialText are called on the module, and
 * the results are read back from the RecyclerView's holders. setUp makes a fresh host, module and
 * RCTMinderChat view for chat-1; message builds the map every call takes, and holder lays the list
 * out by hand before each lookup. The tests cover holder classes per message type and sender, list
 * order, status glyphs and sizes, image sizing, rebinding, the view and host lifecycle, and the
 * events sent to JS.
 */
package com.dorbelio.minder.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.MinderChatModule;
import com.dorbelio.minder.chat.messagelist.holders.CustomIncomingCallRequestMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomIncomingImageMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomIncomingTextMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomOutcomingCallStatusMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomOutcomingMatchStatusMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomOutcomingTextMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomOutcomingVoiceMessageViewHolder;
import com.dorbelio.minder.host.ReactHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The tall screen lets all eight items of the first test be laid out at once; one test overrides
 * it with a short screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChatMessagesTest {

    /**
     * The chatId given to the view; appends for any other id are not shown.
     */
    private static final String CHAT = "chat-1";
    private ReactHost host;
    private RelativeLayout chat;
    private RecyclerView list;
    private MinderChatModule module;

    @Before
    public void setUp() {
        host = new ReactHost();
        module = host.module("MinderChat");
        chat = host.createView("RCTMinderChat", "senderId", "me", "chatId", CHAT);
        host.activity.setContentView(chat);
        list = chat.findViewById(R.id.messagesList);
        // Lets the view finish its first layout; holder relies on that size when it measures
        // again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The base fields come first and the extra key and value pairs are merged over them.
     * createdAtMilli is fixed, and the avatar path points to a file that isn't there.
     */
    static JavaOnlyMap message(String id, String from, String type, Object... extra) {
        JavaOnlyMap map = JavaOnlyMap.of("msgId", id, "status", "READ", "msgType", type,
                "createdAtMilli", 1.7e12, "fromUser", JavaOnlyMap.of("userId", from, "avatarPath", "file:///none.png"));
        map.merge(JavaOnlyMap.of(extra));
        return map;
    }

    private void append(String chatId, JavaOnlyMap... messages) {
        // The cast makes the array the varargs array itself, so each map is one element of the
        // JavaOnlyArray.
        module.appendMessages(JavaOnlyMap.of("chatId", chatId, "messages", JavaOnlyArray.of((Object[]) messages)));
    }

    private RecyclerView.ViewHolder holder(int position) {
        // Laid out by hand: a typing avatar's endless ripple would keep an idling looper busy.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position);
    }

    private String text(int position, int id) {
        return ((TextView) holder(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void appendShowsEveryTypeNewestFirstAndIgnoresOtherChats() {
        // One append puts the batch's last message at position 0 and its first at the far end, so
        // message k lands at position 8 − k: "8" at 0, "7" at 1, "1" at 7.
        append(CHAT,
                message("1", "other", "text", "text", "Hi"),
                message("2", "me", "text", "text", "Hello"),
                message("3", "other", "image", "url", "file:///none.gif", "width", 100, "height", 80),
                message("4", "me", "voice", "url", "file:///note.aac", "duration", 75, "elapsedTime", 20),
                message("5", "me", "voiceCallStatus", "statusTitle", "Missed call"),
                message("6", "other", "videoCallRequest", "statusTitle", "Video call?", "affirmativeTitle", "Yes"),
                message("7", "me", "matchStatus", "statusTitle", "You matched", "statusDescription", "Say hi"),
                message("8", "other", "typing"));
        // An append for another chat leaves the count at 8.
        append("chat-2", message("9", "other", "text", "text", "elsewhere"));

        assertEquals(8, list.getAdapter().getItemCount());
        assertTrue(holder(0) instanceof CustomIncomingTextMessageViewHolder);
        // The incoming typing item is drawn with the incoming text holder, with an empty time.
        assertEquals("", text(0, R.id.messageTime));
        assertEquals("You matched", text(1, R.id.statusTitle));
        assertTrue(holder(1) instanceof CustomOutcomingMatchStatusMessageViewHolder);
        assertTrue(holder(2) instanceof CustomIncomingCallRequestMessageViewHolder);
        assertEquals("Yes", text(2, R.id.approveButton));
        assertTrue(holder(3) instanceof CustomOutcomingCallStatusMessageViewHolder);
        assertEquals("Missed call", text(3, R.id.statusTitle));
        assertTrue(holder(4) instanceof CustomOutcomingVoiceMessageViewHolder);
        // Bubbles show the remaining time: duration 75 minus elapsedTime 20 gives "00:55".
        assertEquals("00:55", text(4, R.id.playbackTimeLabel));
        assertTrue(holder(5) instanceof CustomIncomingImageMessageViewHolder);
        ImageView image = holder(5).itemView.findViewById(R.id.image);
        // At this screen the 100 x 80 image is shown at 300 x 240, three times its size and still
        // 5:4.
        assertEquals(300, image.getLayoutParams().width);
        assertEquals(240, image.getLayoutParams().height);
        assertTrue(holder(6) instanceof CustomOutcomingTextMessageViewHolder);
        assertEquals("Hello", text(6, R.id.messageText));
        // An outgoing READ message gets this status glyph, the same one the next test expects for
        // DELIVERED.
        assertEquals("\ue877", text(6, R.id.messageStatus));
        assertEquals("Hi", text(7, R.id.messageText));
    }

    /**
     * The extra density checks that the status text size follows the dimension resource at that
     * density.
     */
    @Test
    @Config(qualifiers = "+xhdpi")
    public void outgoingGlyphFollowsStatus() {
        String[][] cases = {{"SENDING", "\ue876"}, {"DELIVERED", "\ue877"}, {"FAILED", "\ue645"}};
        // Separate appends go behind what is already shown, so case i lands at position i: SENDING
        // at 0, DELIVERED at 1, FAILED at 2.
        for (int i = 0; i < cases.length; i++) {
            JavaOnlyMap m = message(cases[i][0], "me", "text", "text", cases[i][0]);
            // Overrides the READ status that message() sets; the id is the status string, so each
            // case is a new message.
            m.putString("status", cases[i][0]);
            append(CHAT, m);
            assertEquals(cases[i][1], text(i, R.id.messageStatus));
        }
        // The FAILED case, at position 2, is drawn in red.
        assertEquals(chat.getResources().getColor(R.color.google_red),
                ((TextView) holder(2).itemView.findViewById(R.id.messageStatus)).getCurrentTextColor());

        // Within this batch the voice note lands at position 3 and the image at 4, so the loop
        // covers text, image and voice holders, all outgoing.
        append(CHAT, message("i", "me", "image", "url", "file:///none.gif", "width", 10, "height", 10),
                message("v", "me", "voice", "url", "file:///note.aac", "duration", 5));
        float size = chat.getResources().getDimension(R.dimen.chat_message_time);
        for (int i = 0; i < 5; i++) {
            assertEquals(size, ((TextView) holder(i).itemView.findViewById(R.id.messageStatus)).getTextSize(), 0.01f);
        }
    }

    @Test
    public void imageWithoutATypeIsShown() {
        // There is no msgType key here; url, width and height alone yield an image holder.
        append(CHAT, JavaOnlyMap.of("msgId", "3", "status", "READ", "url", "file:///none.gif", "width", 100, "height", 80,
                "createdAtMilli", 1.7e12, "fromUser", JavaOnlyMap.of("userId", "other", "avatarPath", "file:///none.png")));
        assertTrue(holder(0) instanceof CustomIncomingImageMessageViewHolder);
    }

    @Test
    public void reboundHoldersShowOnlyTheirOwnMessage() {
        // With no item animator an update rebinds the existing holder in place, which the
        // assertSame below relies on.
        list.setItemAnimator(null);
        append(CHAT, message("8", "other", "typing"));
        View avatar = holder(0).itemView.findViewById(R.id.messageUserAvatar);
        // The typing avatar runs an animation, and rebinding the same view as text must clear it.
        assertNotNull(avatar.getAnimation());
        module.updateMessage(message("8", "other", "text", "text", "Hi"));
        assertSame(avatar, holder(0).itemView.findViewById(R.id.messageUserAvatar));
        assertNull(avatar.getAnimation());

        String[][] cards = {{"other", "videoCallRequest"}, {"me", "voiceCallRequest"}, {"me", "voiceCallStatus"}, {"me", "matchStatus"}};
        // For each card type, a description shown once must be cleared when the update leaves it
        // out, not kept from the earlier bind.
        for (String[] card : cards) {
            module.removeMessage("8");
            append(CHAT, message("8", card[0], card[1], "statusTitle", "Call", "statusDescription", "Tonight"));
            assertEquals("Tonight", text(0, R.id.statusDescription));
            module.updateMessage(message("8", card[0], card[1], "statusTitle", "Call"));
            assertEquals("", text(0, R.id.statusDescription));
        }
    }

    @Test
    public void droppedChatTakesNoMoreMessages() {
        // After the view is dropped, appends for its chat no longer reach its list.
        host.viewManager("RCTMinderChat").onDropViewInstance(chat);
        append(CHAT, message("1", "other", "text", "text", "Hi"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void senderIdDecidesOutgoing() {
        // Changing senderId makes that user's messages outgoing.
        host.setProps("RCTMinderChat", chat, "senderId", "other");
        append(CHAT, message("1", "other", "text", "text", "mine now"));
        assertTrue(holder(0) instanceof CustomOutcomingTextMessageViewHolder);
    }

    @Test
    public void prependKeepsOrderAtTheNewestEnd() {
        append(CHAT, message("1", "other", "text", "text", "old"));
        module.prependMessages(JavaOnlyMap.of("chatId", CHAT, "messages", JavaOnlyArray.of(
                message("2", "other", "text", "text", "A"), message("3", "other", "text", "text", "B"))));
        // A prepended batch goes to the newest end in its own order: A at 0, B at 1, and the older
        // message moves to 2.
        assertEquals("A", text(0, R.id.messageText));
        assertEquals("B", text(1, R.id.messageText));
        assertEquals("old", text(2, R.id.messageText));
    }

    @Test
    public void prependAndUpdateWaitForAnActivity() {
        append(CHAT, message("1", "other", "text", "text", "old"));
        // With the host paused and destroyed, the prepend and the update below must leave the list
        // unchanged.
        host.context.onHostPause();
        host.context.onHostDestroy();
        module.prependMessages(JavaOnlyMap.of("chatId", CHAT, "messages", JavaOnlyArray.of(message("2", "other", "text"))));
        module.updateMessage(message("1", "other", "text", "text", "new"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("old", text(0, R.id.messageText));
    }

    @Test
    public void updateRemoveAndInitialText() {
        // In one append the second message sits at position 0, and the update edits it in place.
        append(CHAT, message("1", "other", "text", "text", "first"), message("2", "other", "text", "text", "second"));
        module.updateMessage(message("2", "other", "text", "text", "edited"));
        assertEquals("edited", text(0, R.id.messageText));

        // Removing by id moves "first" up to position 0.
        module.removeMessage("2");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("first", text(0, R.id.messageText));

        // The initial text goes into the input field.
        module.setInitialText("draft");
        assertEquals("draft", ((EditText) chat.findViewById(R.id.messageInput)).getText().toString());
    }

    @Test
    public void voiceBubbleTogglesPlay() {
        append(CHAT, message("4", "other", "voice", "url", "file:///note.aac", "duration", 75));
        holder(0).itemView.findViewById(R.id.playButton).performClick();
        Map<String, Object> event = host.events.last("onTogglePlayPress");
        assertEquals("4", event.get("msgId"));
        assertEquals("file:///note.aac", event.get("uri"));
        // The duration comes back as the double 75.0.
        assertEquals(75.0, event.get("duration"));
    }

    @Test
    public void callRequestAnswersAreSent() {
        append(CHAT, message("6", "other", "voiceCallRequest", "statusTitle", "Call?"));
        holder(0).itemView.findViewById(R.id.approveButton).performClick();
        Map<String, Object> event = host.events.last("onPermissionFeedback");
        assertEquals("6", event.get("msgId"));
        // callType is the message's msgType; approve gives requestAccepted and reject gives
        // requestRejected.
        assertEquals("voiceCallRequest", event.get("callType"));
        assertEquals("requestAccepted", event.get("callStatus"));
        holder(0).itemView.findViewById(R.id.rejectButton).performClick();
        assertEquals("requestRejected", host.events.last("onPermissionFeedback").get("callStatus"));
    }

    @Test
    public void tapsReachJs() {
        append(CHAT, message("1", "other", "text", "text", "Hi"));
        View item = holder(0).itemView;
        item.findViewById(R.id.messageUserAvatar).performClick();
        // An avatar tap sends onAvatarClick with no body, while the item's tap and long press send
        // its msgId.
        assertNull(host.events.last("onAvatarClick"));
        item.performClick();
        assertEquals("1", host.events.last("onMessagePress").get("msgId"));
        item.performLongClick();
        assertEquals("1", host.events.last("onMessageLongPress").get("msgId"));
    }

    /**
     * The short screen keeps the 30 items from fitting, so reaching the oldest needs a real
     * scroll.
     */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void scrollingToTheOldestLoadsMore() {
        JavaOnlyMap[] messages = new JavaOnlyMap[30];
        for (int i = 0; i < 30; i++) messages[i] = message("m" + i, "other", "text", "text", "#" + i);
        append(CHAT, messages);
        holder(0);
        // Laying out at the newest end sends no onLoadMore.
        assertEquals(0, host.events.count("onLoadMore"));

        list.scrollToPosition(29);
        // Position 29 holds the oldest message, m0; laying it out sends onLoadMore with page 1.0
        // and totalItemsCount 30.0, both as doubles.
        holder(29);
        Map<String, Object> event = host.events.last("onLoadMore");
        assertEquals(1.0, event.get("page"));
        assertEquals(30.0, event.get("totalItemsCount"));
    }
}
