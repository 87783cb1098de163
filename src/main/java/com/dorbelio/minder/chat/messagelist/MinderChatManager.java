/*
 * Native chat screen exposed to React Native as RCTMinderChat, built on ChatKit's message list and
 * a custom input view. createViewInstance inflates the layout, installs a placeholder adapter and
 * wires input callbacks that send direct events to JS. Props then update the views: senderId
 * builds the real adapter with custom holders, an image loader and this manager as content checker
 * and click listener, and playbackState drives the recorder UI. The context, root view, list and
 * input are single fields that each createViewInstance overwrites, so props, callbacks and
 * EventBus events act on the most recently created view, and createViewInstance must run before
 * any prop setter.
 */
package com.dorbelio.minder.chat.messagelist;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.event.MinderMessageEvent;
import com.dorbelio.minder.chat.messagelist.holders.CustomIncomingCallRequestMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomIncomingCallStatusMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomIncomingImageMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomIncomingMatchStatusMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomIncomingTextMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomIncomingVoiceMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomOutcomingCallRequestMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomOutcomingCallStatusMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomOutcomingImageMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomOutcomingMatchStatusMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomOutcomingTextMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.holders.CustomOutcomingVoiceMessageViewHolder;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.dorbelio.minder.chat.messagelist.views.MinderMessageInput;
import com.dorbelio.minder.chat.messagelist.views.MinderMessageList;
import com.dorbelio.minder.chat.messagelist.views.MinderRelativeLayout;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides managing the view, this instance is the content checker and the load-more, click and
 * long-click listener for every adapter that setSenderId builds.
 */
public class MinderChatManager extends ViewGroupManager<RelativeLayout>  implements
        MessageHolders.ContentChecker<Message>, MessagesListAdapter.OnLoadMoreListener, MessagesListAdapter.OnMessageLongClickListener<Message>, MessagesListAdapter.OnMessageClickListener<Message> {

    /**
     * getName returns this; it is the component name JS uses to find this manager.
     */
    public static final String REACT_CLASS = "RCTMinderChat";
    /**
     * Event names sent through RCTEventEmitter. Each one is also its own registrationName in
     * getExportedCustomDirectEventTypeConstants, so a new event must be added there as well, or JS
     * never receives it.
     */
    private static final String ON_LOAD_MORE = "onLoadMore";
    private static final String ON_SEND_TEXT_EVENT = "onSubmit";
    private static final String ON_CLOSE_RECORDER_PRESS = "onCloseRecorderPress";
    private static final String ON_TOGGLE_PLAY_PRESS = "onTogglePlayPress";
    private static final String ON_TOGGLE_RECORD_PRESS = "onToggleRecordPress";
    private static final String ON_GIPHY_CLICK = "onGifOpen";
    private static final String ON_TEXT_CHANGED_EVENT = "onTextChange";
    private static final String ON_SEND_VOICE_NOTE_EVENT = "onSendVoiceNote";
    private static final String ON_MESSAGE_PRESS = "onMessagePress";
    private static final String ON_MESSAGE_LONG_PRESS = "onMessageLongPress";
    private static final String ON_AVATAR_CLICK = "onAvatarClick";
    private static final String ON_CALL_PERMISSION_EVENT = "onPermissionFeedback";

    /**
     * Ids for ChatKit custom content types, registered in setSenderId and matched in
     * hasContentFor; each type needs its own distinct value.
     */
    private static final byte CONTENT_TYPE_VOICE = 1;
    private static final byte CONTENT_TYPE_CALL_REQUEST = 2;
    private static final byte CONTENT_TYPE_CALL_STATUS = 3;
    private static final byte CONTENT_TYPE_MATCH_STATUS = 4;

    /**
     * These four fields are overwritten by each createViewInstance, so callbacks that use them
     * target the latest view rather than the one that raised the event.
     */
    private ReactContext mContext;
    private MinderRelativeLayout mRootView;
    private MinderMessageList mMessagesList;
    private MinderMessageInput mInputView;

    private Integer mCurrentLineCount = 1;
    private Integer mInitialChatInputHeight = 100;

    /**
     * Set only when the context passes isValidContextForGlide. While it is null, sized GIF loads
     * in the image loader do nothing.
     */
    private RequestManager requestManager = null;

    /**
     * Action string matched in onEvent; the event's msgId field carries the text to put in the
     * input.
     */
    public static final String RCT_SET_INITIAL_TEXT_ACTION = "com.dorbelio.minder.chat.messagelist.intent.setInitialText";
    /**
     * senderId of the adapter currently installed. setSenderId skips the rebuild when a new value
     * equals this one.
     */
    private String mSenderId = "";


    /**
     * The manager subscribes to EventBus once, at construction, so onEvent can reach the input
     * view.
     */
    public MinderChatManager() {
        setupMessageListner();
    }


    @Override
    public RelativeLayout createViewInstance(final ThemedReactContext reactContext) {
        // First, lets inflate the layout.
        mContext = reactContext;
        // Glide is bound only to a live activity; otherwise requestManager stays as it was.
        if(isValidContextForGlide(reactContext)){
            requestManager = Glide.with(reactContext);
        }

        // Inflated without a parent; React Native attaches the returned root itself.
        mRootView = (MinderRelativeLayout) LayoutInflater.from(reactContext).inflate(R.layout.minder_chat_layout, null);

        mMessagesList =  mRootView.findViewById(R.id.messagesList);
        mInputView = mRootView.findViewById(R.id.input);

        // This placeholder adapter, with an empty sender id and no image loader, gives the list an
        // adapter until the senderId prop builds the real one; mSenderId is reset for that.
        MessagesListAdapter<Message> adapter = new MessagesListAdapter<>("", null);
        mMessagesList.mContext = mContext;
        mMessagesList.setAdapter(adapter, true);
        mMessagesList.mAdapter = adapter;
        mSenderId = "";

        // The input keeps the root so it can pass it back to onSubmit, whose root id then
        // addresses the event.
        mInputView.rootView = mRootView;

        // Set Input Listner:
        mInputView.setInputListener(new MinderMessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input, MinderRelativeLayout rootView, boolean isVoiceNote) {
                // A voice note submit sends an event with no payload and succeeds whatever the
                // text field holds.
                if(isVoiceNote){
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(rootView.getId(), ON_SEND_VOICE_NOTE_EVENT, null);
                    return true;
                }

                // Empty text returns false and sends no event.
                if(input.length() == 0){
                    return false;
                }

                WritableMap event = Arguments.createMap();
                event.putString("text", input.toString());
                // Uses the rootView handed back by the input rather than the mRootView field.
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(rootView.getId(), ON_SEND_TEXT_EVENT, event);
                return true;
            }
        });

        mInputView.setGiphyListener(new MinderMessageInput.GiphyListener() {
            @Override
            public void onOpenGifs() {
                // Unlike onSubmit, this and the voice note callbacks below address mRootView, the
                // latest created view.
                mContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_GIPHY_CLICK, null);
            }
        });

        mInputView.setVoiceNoteListener(new MinderMessageInput.VoiceNoteListener() {
            @Override
            public void onToggleRecord() {
                mContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_TOGGLE_RECORD_PRESS, null);
            }

            @Override
            public void onTogglePlay() {
                WritableMap event = new WritableNativeMap();
                // "-1" stands for the recorder's own note rather than a list message;
                // setPlaybackState tests playing and stopped against the same value.
                event.putString("msgId", "-1");
                mContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_TOGGLE_PLAY_PRESS, event);
            }

            @Override
            public void onCloseRecorder() {
                mContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_CLOSE_RECORDER_PRESS, null);
            }
        });

        mInputView.getInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                WritableMap event = Arguments.createMap();
                event.putString("value", text.toString());
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_TEXT_CHANGED_EVENT, event);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return mRootView;
    }

    /**
     * Returns false when no Activity can be unwrapped from the context, and when the activity is
     * destroyed or finishing.
     */
    private static boolean isValidContextForGlide(final Context context) {
        final Activity activity = getActivityFromContext(context);
        if (activity == null) {
            return false;
        }
        return !isActivityDestroyed(activity);
    }

    /**
     * Unwraps at most two levels: a ThemedReactContext's base, then that base's own base if it is
     * a ContextWrapper. Any deeper nesting yields null.
     */
    private static Activity getActivityFromContext(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ThemedReactContext) {
            context = ((ThemedReactContext) context).getBaseContext();
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
                if (context instanceof Activity) {
                    return (Activity) context;
                }
            }
        }

        return null;
    }

    /**
     * From API 17, destroyed or finishing counts as unusable; on older versions, finishing or
     * changing configuration counts instead.
     */
    private static boolean isActivityDestroyed(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed() || activity.isFinishing();
        } else {
            // isDestroyed() is not available before API 17
            return activity.isFinishing()
                    || activity.isChangingConfigurations();
        }
    }

    /**
     * React Native drops the view when its screen is gone, so its message list leaves EventBus.
     */
    @Override
    public void onDropViewInstance(RelativeLayout view) {
        super.onDropViewInstance(view);
        // The list is looked up inside the dropped view rather than taken from mMessagesList, so
        // the right list leaves EventBus even after a newer view has replaced the field.
        EventBus.getDefault().unregister(view.findViewById(R.id.messagesList));
    }

    private void setupMessageListner() {
        // EventBus throws when a subscriber registers twice, so registration is checked first.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // Called by the adapter when the list scrolls to its end; page and totalItemsCount are
        // passed to JS unchanged so it can fetch older messages.
        WritableMap event = Arguments.createMap();
        event.putInt("page", page);
        event.putInt("totalItemsCount", totalItemsCount);
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_LOAD_MORE, event);
    }

    @Override
    public void onMessageLongClick(Message message) {
        // Only the message id goes to JS; JS looks the message up itself.
        WritableMap event = Arguments.createMap();
        event.putString("msgId", message.getId());
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_MESSAGE_LONG_PRESS, event);
    }

    @Override
    public void onMessageClick(Message message) {
        WritableMap event = Arguments.createMap();
        event.putString("msgId", message.getId());
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_MESSAGE_PRESS, event);
    }

    /**
     * Reached through the avatar listener in the incoming text payload built in setSenderId.
     */
    public void onAvatarClick() {
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_AVATAR_CLICK, null);
    }

    public void onCallPermissionClick(Message message) {
        // Along with the id, type and callStatus are sent, so JS can tell a voice call from a
        // video call and see the current status.
        WritableMap event = Arguments.createMap();
        event.putString("msgId", message.getId());
        event.putString("callType", message.getType());
        event.putString("callStatus", message.getCallStatus());
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_CALL_PERMISSION_EVENT, event);
    }

    /**
     * Play toggle for a voice message in the list. It sends that message's id, URL and duration,
     * whereas the recorder's own toggle sends only msgId "-1".
     */
    public void onTogglePlayClick(Message message) {
        WritableMap event = Arguments.createMap();
        event.putString("msgId", message.getId());
        event.putString("uri", message.getVoiceUrl());
        event.putInt("duration", message.getDuration());
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(mRootView.getId(), ON_TOGGLE_PLAY_PRESS, event);
    }


    @ReactProp(name = "senderId")
    public void setSenderId(RelativeLayout view, String senderId){
        // When the payload is a Pair of sizes, the image loads as a GIF at three times that size
        // with corners rounded by 20; for example, Pair(100, 60) gives a 300 by 180 override and
        // the same layout size. Any other payload loads plainly through Glide.with(mContext).
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {

                Pair<Integer, Integer> sizes = payload instanceof Pair ? (Pair<Integer, Integer>) payload : null;

                if(sizes != null && sizes.first != null && sizes.second != null){

                    int imageWidth = sizes.first * 3;
                    int imageHeight = sizes.second * 3;

                    // With no requestManager, nothing is loaded and the view keeps its old size.
                    if(requestManager != null){
                        requestManager
                            .asGif()
                            .load(url)
                            .apply(
                                new RequestOptions().override(imageWidth, imageHeight).transforms(
                                new RoundedCorners(20))
                            )
                            .into(imageView);

                        // The layout params are changed in place to the scaled size, so the view
                        // matches the override.
                        imageView.getLayoutParams().height = imageHeight;
                        imageView.getLayoutParams().width = imageWidth;
                    }

                } else {
                    Glide.with(mContext)
                            .load(url)
                            .into(imageView);
                }
            }
        };

        // Repeated prop updates with the same senderId keep the current adapter; the loader built
        // above is then discarded.
        if (mSenderId.equals(senderId)){
            return;
        }
        mSenderId = senderId;

        // Payloads carry the callbacks that holders use to reach this manager. The outgoing image
        // holder reuses the incoming image payload, and one call request payload serves both
        // directions.
        CustomIncomingTextMessageViewHolder.Payload customIncomingTextMessagePayload = new CustomIncomingTextMessageViewHolder.Payload();
        CustomIncomingImageMessageViewHolder.Payload customIncomingImageMessagePayload = new CustomIncomingImageMessageViewHolder.Payload();
        CustomIncomingVoiceMessageViewHolder.Payload customIncomingVoiceMessagePayload = new CustomIncomingVoiceMessageViewHolder.Payload();
        CustomOutcomingVoiceMessageViewHolder.Payload customOutcomingVoiceMessagePayload = new CustomOutcomingVoiceMessageViewHolder.Payload();
        CustomIncomingCallRequestMessageViewHolder.Payload customCallRequestMessagePayload = new CustomIncomingCallRequestMessageViewHolder.Payload();

        customIncomingTextMessagePayload.avatarClickListener = new CustomIncomingTextMessageViewHolder.OnAvatarClickListener() {
            @Override
            public void onAvatarClick() {
                MinderChatManager.this.onAvatarClick();
            }
        };

        customIncomingVoiceMessagePayload.togglePlayClickListener = new CustomIncomingVoiceMessageViewHolder.OnTogglePlayClickListener() {
            @Override
            public void onTogglePlayClick(Message message) {
                MinderChatManager.this.onTogglePlayClick(message);
            }
        };


        customOutcomingVoiceMessagePayload.togglePlayClickListener = new CustomOutcomingVoiceMessageViewHolder.OnTogglePlayClickListener() {
            @Override
            public void onTogglePlayClick(Message message) {
                MinderChatManager.this.onTogglePlayClick(message);
            }
        };

        customCallRequestMessagePayload.callPermissionClickListener = new CustomIncomingCallRequestMessageViewHolder.OnCallPermissionClickListener() {
            @Override
            public void onCallPermissionClickListener(Message message) {
                MinderChatManager.this.onCallPermissionClick(message);
            }
        };

        // Text and image use ChatKit's built-in slots; voice, call status, call request and match
        // status are custom types chosen through hasContentFor.
        MessageHolders holdersConfig = new MessageHolders();
            holdersConfig.setIncomingTextConfig(
                CustomIncomingTextMessageViewHolder.class,
                R.layout.minder_custom_incoming_text_message,
                customIncomingTextMessagePayload
            );

            holdersConfig.setOutcomingTextConfig(
                CustomOutcomingTextMessageViewHolder.class,
                R.layout.minder_custom_outcoming_text_message
            );

            holdersConfig.setIncomingImageConfig(
                CustomIncomingImageMessageViewHolder.class,
                R.layout.minder_custom_incoming_image_message,
                customIncomingImageMessagePayload
                );
            holdersConfig.setOutcomingImageConfig(
                CustomOutcomingImageMessageViewHolder.class,
                R.layout.minder_custom_outcoming_image_message,
                customIncomingImageMessagePayload
                );

            // Passing this manager as the checker makes hasContentFor decide whether a message is
            // shown with the voice holders.
            holdersConfig.registerContentType(
                CONTENT_TYPE_VOICE,
                CustomIncomingVoiceMessageViewHolder.class,
                customIncomingVoiceMessagePayload,
                R.layout.minder_custom_incoming_voice_message,
                CustomOutcomingVoiceMessageViewHolder.class,
                customOutcomingVoiceMessagePayload,
                R.layout.minder_custom_outcoming_voice_message,
                MinderChatManager.this);

            // Call status and match status share one layout for both directions and take no
            // payload.
            holdersConfig.registerContentType(
                CONTENT_TYPE_CALL_STATUS,
                CustomIncomingCallStatusMessageViewHolder.class,
                R.layout.minder_custom_call_status_message,
                CustomOutcomingCallStatusMessageViewHolder.class,
                R.layout.minder_custom_call_status_message,
                MinderChatManager.this);

            // The outgoing call request uses the call status layout, not the call request layout.
            holdersConfig.registerContentType(
                CONTENT_TYPE_CALL_REQUEST,
                CustomIncomingCallRequestMessageViewHolder.class,
                customCallRequestMessagePayload,
                R.layout.minder_custom_call_request_message,
                CustomOutcomingCallRequestMessageViewHolder.class,
                customCallRequestMessagePayload,
                R.layout.minder_custom_call_status_message,
                MinderChatManager.this);

        holdersConfig.registerContentType(
            CONTENT_TYPE_MATCH_STATUS,
            CustomIncomingMatchStatusMessageViewHolder.class,
            R.layout.minder_custom_call_status_message,
            CustomOutcomingMatchStatusMessageViewHolder.class,
            R.layout.minder_custom_call_status_message,
            MinderChatManager.this);

        // ChatKit compares each message's author with senderId to pick the incoming or the
        // outgoing holder.
        MessagesListAdapter<Message> adapter = new MessagesListAdapter<>(senderId, holdersConfig, imageLoader);
        adapter.setLoadMoreListener(this);
        adapter.setOnMessageLongClickListener(this);
        adapter.setOnMessageClickListener(this);
        // This replaces the placeholder adapter from createViewInstance; the list's mAdapter field
        // is kept in step with it.
        mMessagesList.setAdapter(adapter, true);
        mMessagesList.mAdapter = adapter;
    }

    @Override
    public boolean hasContentFor(Message message, byte type) {
        switch (type) {

            case CONTENT_TYPE_VOICE:
                return message.getVoiceUrl() != null && !message.getVoiceUrl().isEmpty();
            case CONTENT_TYPE_CALL_STATUS:
                return "voiceCallStatus".equals(message.getType()) | "videoCallStatus".equals(message.getType());
            case CONTENT_TYPE_CALL_REQUEST:
                return "voiceCallRequest".equals(message.getType()) | "videoCallRequest".equals(message.getType());
            case CONTENT_TYPE_MATCH_STATUS:
                return "matchStatus".equals(message.getType());
        }
        // An unknown type id matches nothing, leaving the message to the text or image holders.
        return false;
    }

    @ReactProp(name = "disabled")
    public void setDisabled(RelativeLayout view, Boolean disabled){
        // Only the send button is toggled; the text field stays editable.
        mInputView.getButton().setEnabled(!disabled);
    }

    @ReactProp(name = "chatId")
    public void setChatId(RelativeLayout view, String chatId){
        // Stored on the list itself; nothing else here reads it.
        mMessagesList.chatId = chatId;
    }

    @ReactProp(name = "playbackState")
    public void setPlaybackState(RelativeLayout view, ReadableMap playbackState){
        int duration = playbackState.getInt("duration");
        int elapsedTime = playbackState.getInt("elapsedTime");
        String playing = playbackState.getString("playing");
        boolean isRecording = playbackState.getBoolean("isRecording");
        boolean isRecorderVisible = playbackState.getBoolean("isRecorderVisible");
        String stopped = playbackState.getString("stopped");
        String paused = playbackState.getString("paused");

        mInputView.showRecorderViewUI(isRecorderVisible);

        if(duration == -1 && isRecording){
            mInputView.getTimeLabel().setText(DateUtils.formatElapsedTime(elapsedTime));

            if(elapsedTime == 120){
                mInputView.getLimitLabel().setVisibility(View.VISIBLE);
                mInputView.onStop();
            }

        } else if(playing != null && playing.equals("-1")){
            mInputView.getTimeLabel().setText(DateUtils.formatElapsedTime(duration - elapsedTime));
        }

        if(stopped != null && stopped.equals("-1")){
            mInputView.onPlaybackEnded();
            mInputView.getTimeLabel().setText(DateUtils.formatElapsedTime(duration));
        }
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        builder.put(ON_LOAD_MORE, MapBuilder.of("registrationName", ON_LOAD_MORE));
        builder.put(ON_SEND_TEXT_EVENT, MapBuilder.of("registrationName", ON_SEND_TEXT_EVENT));
        builder.put(ON_SEND_VOICE_NOTE_EVENT, MapBuilder.of("registrationName", ON_SEND_VOICE_NOTE_EVENT));
        builder.put(ON_TEXT_CHANGED_EVENT, MapBuilder.of("registrationName", ON_TEXT_CHANGED_EVENT));
        builder.put(ON_GIPHY_CLICK, MapBuilder.of("registrationName", ON_GIPHY_CLICK));
        builder.put(ON_TOGGLE_RECORD_PRESS, MapBuilder.of("registrationName", ON_TOGGLE_RECORD_PRESS));
        builder.put(ON_TOGGLE_PLAY_PRESS, MapBuilder.of("registrationName", ON_TOGGLE_PLAY_PRESS));
        builder.put(ON_CLOSE_RECORDER_PRESS, MapBuilder.of("registrationName", ON_CLOSE_RECORDER_PRESS));
        builder.put(ON_AVATAR_CLICK, MapBuilder.of("registrationName", ON_AVATAR_CLICK));
        builder.put(ON_CALL_PERMISSION_EVENT, MapBuilder.of("registrationName", ON_CALL_PERMISSION_EVENT));
        builder.put(ON_MESSAGE_LONG_PRESS, MapBuilder.of("registrationName", ON_MESSAGE_LONG_PRESS));
        builder.put(ON_MESSAGE_PRESS, MapBuilder.of("registrationName", ON_MESSAGE_PRESS));
        return builder.build();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MinderMessageEvent event) {
        try {
            String action = event.getAction();
            switch (action){
                case RCT_SET_INITIAL_TEXT_ACTION :
                    String initialText = event.getMsgId();
                    mInputView.getInputEditText().setText(initialText);
                    break;
            }
        }catch (Exception ex) {

        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
