/*
 * Receives chat data from the React Native JavaScript side, turns each plain map into a Message
 * and posts it on the default EventBus inside a MinderMessageEvent. The event's action string
 * tells subscribers what to do with it. appendMessages and prependMessages convert a whole array
 * and tag it with a chat id, while removeMessage, updateMessage and setInitialText each carry one
 * item. convertMessage is the one parsing path shared by every method that takes a map. Nothing is
 * returned to JavaScript, so any effect depends on whoever subscribes to the bus for these
 * actions.
 */
package com.dorbelio.minder.chat.messagelist;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.dorbelio.minder.chat.messagelist.event.MinderMessageEvent;
import com.dorbelio.minder.chat.messagelist.model.Author;
import com.dorbelio.minder.chat.messagelist.model.Message;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MinderChatModule extends ReactContextBaseJavaModule {
    public MinderChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, so renaming it breaks every caller on
        // that side.
        return "MinderChat";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        EventBus.getDefault().unregister(this);
    }

    @ReactMethod
    public void appendMessages(ReadableMap result) {
        // Input order is kept: element i of the JS array becomes messages[i], so subscribers get
        // the batch in the order it was sent.
        ReadableArray newMessages = result.getArray("messages");
        String chatId = result.getString("chatId");
        Message[] messages = new Message[newMessages.size()];

        for (int i = 0; i < newMessages.size(); i++) {
            ReadableMap message = newMessages.getMap(i);
            messages[i] = convertMessage(message);
        }

        // Append and prepend build identical events apart from this string, so subscribers tell
        // them apart only through getAction(), and the text must match theirs exactly.
        MinderMessageEvent event = new MinderMessageEvent(messages, chatId, "com.dorbelio.minder.chat.messagelist.intent.appendMessages");
        EventBus.getDefault().post(event);
    }

    @ReactMethod
    public void prependMessages(ReadableMap result) {
        ReadableArray newMessages = result.getArray("messages");
        String chatId = result.getString("chatId");
        Message[] messages = new Message[newMessages.size()];

        for (int i = 0; i < newMessages.size(); i++) {
            ReadableMap message = newMessages.getMap(i);
            messages[i] = convertMessage(message);
        }

        MinderMessageEvent event = new MinderMessageEvent(messages, chatId, "com.dorbelio.minder.chat.messagelist.intent.prependMessages");
        EventBus.getDefault().post(event);
    }

    @ReactMethod
    public void removeMessage(String msgId) {
        // The (String, String) constructor fills only msgId and action, so getMessage(),
        // getMessages() and getChatId() return null for this event.
        MinderMessageEvent event = new MinderMessageEvent(msgId, "com.dorbelio.minder.chat.messagelist.intent.removeMessage");
        EventBus.getDefault().post(event);
    }

    @ReactMethod
    public void updateMessage(ReadableMap newMessage) {
        Message message = convertMessage(newMessage);
        // A single-message event carries no chat id, so getChatId() is null here.
        MinderMessageEvent event = new MinderMessageEvent(message, "com.dorbelio.minder.chat.messagelist.intent.updateMessage");
        EventBus.getDefault().post(event);
    }

    @ReactMethod
    public void setInitialText(final String text) {
        // This reuses the same constructor as removeMessage, so the text travels in the msgId
        // field and subscribers must read getMsgId() for this action.
        MinderMessageEvent event = new MinderMessageEvent(text, "com.dorbelio.minder.chat.messagelist.intent.setInitialText");
        EventBus.getDefault().post(event);
    }

    /**
     * msgId, status and the fromUser map with its userId and avatarPath are read with no hasKey
     * check, while every other field is read only when present and otherwise stays as the Message
     * constructor leaves it.
     */
    private Message convertMessage(ReadableMap message) {
        String msgId = message.getString("msgId");
        String status = message.getString("status");

        Message currentMessage = new Message(msgId, status);

        if (message.hasKey("text")) {
            currentMessage.setText(message.getString("text"));
        }

        if (message.hasKey("msgType")) {
            String msgType = message.getString("msgType");
            currentMessage.setType(msgType);
        }

        if (message.hasKey("callStatus")) {
            String callStatus = message.getString("callStatus");
            currentMessage.setCallStatus(callStatus);
        }

        // Voice Message
        if (message.hasKey("url") && "voice".equals(currentMessage.getType())) {
            String dataUrl = message.getString("url");
            // Once the voice branch is taken, duration is required. Elapsed time and the three
            // flags fall back to 0 and false when absent.
            int duration = message.getInt("duration");


            int elapsedTime = 0;
            boolean isPlaying = false;
            boolean isRecording = false;
            boolean isEnded = false;

            if (message.hasKey("elapsedTime")) {
                elapsedTime = message.getInt("elapsedTime");
            }

            if (message.hasKey("isPlaying")) {
                isPlaying = message.getBoolean("isPlaying");
            }

            if (message.hasKey("isRecording")) {
                isRecording = message.getBoolean("isRecording");
            }

            if (message.hasKey("isEnded")) {
                isEnded = message.getBoolean("isEnded");
            }

            Message.Voice voice = new Message.Voice(dataUrl, duration, elapsedTime, isPlaying, isRecording, isEnded);
            currentMessage.setVoice(voice);
        }

        // Image
        else if (message.hasKey("url") && message.hasKey("width") && message.hasKey("height")) {
            String dataUrl = message.getString("url");
            // JS numbers arrive as doubles, so width and height are read as doubles and then
            // truncated toward zero: 320.7 becomes 320.
            int width = (int) message.getDouble("width");
            int height = (int) message.getDouble("height");

            Message.Image image = new Message.Image(dataUrl, width, height);
            currentMessage.setImage(image);
        }

        // Call Status
        else if (message.hasKey("statusTitle")) {
            // Only keys present in the input go into this map. The view holders rely on that and
            // use containsKey to decide whether to overwrite or clear each label.
            HashMap<String, String> matchStatus = new HashMap<String, String>();

            // The title is copied without a further check, because this branch is entered only
            // when statusTitle exists.
            matchStatus.put("statusTitle", message.getString("statusTitle"));

            if (message.hasKey("statusDescription")) {
                matchStatus.put("statusDescription", message.getString("statusDescription"));
            }

            if (message.hasKey("affirmativeTitle")) {
                matchStatus.put("affirmativeTitle", message.getString("affirmativeTitle"));
            }

            if (message.hasKey("dismissiveTitle")) {
                matchStatus.put("dismissiveTitle", message.getString("dismissiveTitle"));
            }

            currentMessage.setMatchStatus(matchStatus);

        }

        if (message.hasKey("createdAtMilli")) {
            // The creation time stays a double count of milliseconds, as JavaScript sends it.
            double time = message.getDouble("createdAtMilli");
            currentMessage.setTime(time);
        }

        ReadableMap author = message.getMap("fromUser");

        String userId = author.getString("userId");
        // A missing displayName becomes an empty string, while userId and avatarPath have no
        // fallback.
        String displayName = author.hasKey("displayName") ? author.getString("displayName") : "";
        String avatarUrl = author.getString("avatarPath");

        Author authorInfo = new Author(userId, displayName, avatarUrl);

        currentMessage.setAuthor(authorInfo);

        return currentMessage;
    }
}
