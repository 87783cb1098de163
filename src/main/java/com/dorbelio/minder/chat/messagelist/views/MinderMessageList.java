/*
 * Message list view that registers itself on the default EventBus when it is built and applies
 * each MinderMessageEvent to its adapter on the main thread. Append and prepend events apply only
 * when their chat id matches this list's chatId. Update and remove events are applied by message
 * id alone. Each event first reads the current activity from mContext, so mContext and mAdapter
 * must be set before any event is posted.
 */
package com.dorbelio.minder.chat.messagelist.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.facebook.react.bridge.ReactContext;
import com.dorbelio.minder.chat.messagelist.event.MinderMessageEvent;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MinderMessageList extends MessagesList {

    /**
     * Must be assigned before the first event, because onEvent reads the current activity from it
     * for every action.
     */
    public ReactContext mContext;

    public MessagesListAdapter<Message> mAdapter;

    /**
     * Compared with each append or prepend event's chat id.
     */
    public String chatId = "";

    public MinderMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupMessageListner();
    }

    private void setupMessageListner () {
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // MinderChatManager unregisters the list when React Native drops the chat view.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The posted pass re-measures and re-lays out the list at its current size after each layout
     * request.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY)
            );
            layout(
                    getLeft(),
                    getTop(),
                    getRight(),
                    getBottom()
            );
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    /**
     * Delivered on the main thread. An action that matches no case is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MinderMessageEvent event){

        Activity currentActivity = mContext.getCurrentActivity();

        switch (event.getAction()) {

            case "com.dorbelio.minder.chat.messagelist.intent.appendMessages": {

                // Returning here ends the whole handler for events that belong to another chat.
                if (!event.getChatId().equals(chatId)) return;

                // Builds the list over a cloned array, so the adapter's list does not share the
                // event's array.
                List<Message> tMessages = Arrays.asList(event.getMessages().clone());
                 mAdapter.addToEnd(tMessages, true);

            }
            break;

            case "com.dorbelio.minder.chat.messagelist.intent.prependMessages": {
                if (!event.getChatId().equals(chatId)) return;
                // Reverse the array so each message added to the start keeps the original order
                List<Message> tMessages = Arrays.asList(event.getMessages());
                Collections.reverse(tMessages);

                for (Message message : tMessages) {
                    // Each prepended message is added only while an activity is current; otherwise
                    // the batch is skipped without notice.
                    if (currentActivity != null) {
                        mAdapter.addToStart(message, true);
                    }
                }
            }
            break;

            case "com.dorbelio.minder.chat.messagelist.intent.updateMessage":

                Message updatedMsg = event.getMessage();

                // There is no chat-id check, so every registered list tries to update a message
                // with this id, but only while an activity is current.
                if (currentActivity != null) {
                    mAdapter.update(updatedMsg.getId(), updatedMsg);
                }

                break;

            case "com.dorbelio.minder.chat.messagelist.intent.removeMessage":
                // Removes by id with no chat-id or activity check.
                String msgId = event.getMsgId();
                mAdapter.deleteById(msgId);

                break;

        }
    }


}
