// Stand-in for ChatKit (no registry here serves it): the members this project calls, written from its callers.
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses, creates and binds the holder of each message: a registered content type when its
 * checker says so, else an image when the message has an image URL, else text; outgoing when the
 * message's user id is the adapter's sender id.
 */
public class MessageHolders {

    private static final int VIEW_TYPE_TEXT = 1;
    private static final int VIEW_TYPE_IMAGE = 2;
    private static final int VIEW_TYPE_CONTENT = 100;

    private final Map<Integer, HolderConfig> configs = new HashMap<>();
    private final List<ContentType> contentTypes = new ArrayList<>();

    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        configs.put(VIEW_TYPE_TEXT, new HolderConfig(holder, layout, payload));
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        configs.put(-VIEW_TYPE_TEXT, new HolderConfig(holder, layout, null));
        return this;
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        configs.put(VIEW_TYPE_IMAGE, new HolderConfig(holder, layout, payload));
        return this;
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        configs.put(-VIEW_TYPE_IMAGE, new HolderConfig(holder, layout, payload));
        return this;
    }

    public <MESSAGE extends MessageContentType> MessageHolders registerContentType(
            byte type, Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
            Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout,
            ContentChecker<MESSAGE> checker) {
        return registerContentType(type, incomingHolder, null, incomingLayout, outcomingHolder, null, outcomingLayout, checker);
    }

    public <MESSAGE extends MessageContentType> MessageHolders registerContentType(
            byte type, Class<? extends BaseMessageViewHolder> incomingHolder, Object incomingPayload, int incomingLayout,
            Class<? extends BaseMessageViewHolder> outcomingHolder, Object outcomingPayload, int outcomingLayout,
            ContentChecker<MESSAGE> checker) {
        // This stub accepts any byte as a content type, including 0. ChatKit's registerContentType
        // rejects 0 with an IllegalArgumentException.
        contentTypes.add(new ContentType(type, checker));
        configs.put(VIEW_TYPE_CONTENT + type, new HolderConfig(incomingHolder, incomingLayout, incomingPayload));
        configs.put(-(VIEW_TYPE_CONTENT + type), new HolderConfig(outcomingHolder, outcomingLayout, outcomingPayload));
        return this;
    }

    @SuppressWarnings("unchecked")
    int getViewType(IMessage message, String senderId) {
        // This stub gives view types to messages only. ChatKit's MessageHolders also gives date
        // header items their own view type and holder, which this stub lacks.
        int type = VIEW_TYPE_TEXT;
        for (ContentType contentType : contentTypes) {
            if (contentType.checker.hasContentFor(message, contentType.type)) {
                type = VIEW_TYPE_CONTENT + contentType.type;
                break;
            }
        }
        if (type == VIEW_TYPE_TEXT && message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null) {
            type = VIEW_TYPE_IMAGE;
        }
        boolean outgoing = message.getUser() != null && message.getUser().getId().equals(senderId);
        return outgoing ? -type : type;
    }

    BaseMessageViewHolder<?> create(ViewGroup parent, int viewType) {
        HolderConfig config = configs.get(viewType);
        // This stub throws for any view type that was never configured. ChatKit's MessageHolders
        // starts with default holders and layouts for incoming and outgoing text and image
        // messages.
        if (config == null) {
            throw new IllegalStateException("No holder is configured for view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            try {
                Constructor<? extends BaseMessageViewHolder> constructor = config.holder.getDeclaredConstructor(View.class, Object.class);
                return constructor.newInstance(view, config.payload);
            } catch (NoSuchMethodException e) {
                return config.holder.getDeclaredConstructor(View.class).newInstance(view);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + config.holder.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    void bind(RecyclerView.ViewHolder holder, IMessage message, ImageLoader imageLoader) {
        BaseMessageViewHolder<IMessage> messageHolder = (BaseMessageViewHolder<IMessage>) holder;
        messageHolder.imageLoader = imageLoader;
        messageHolder.onBind(message);
    }

    private static class HolderConfig {
        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;
        final Object payload;

        HolderConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
            this.holder = holder;
            this.layout = layout;
            this.payload = payload;
        }
    }

    private static class ContentType {
        final byte type;
        final ContentChecker checker;

        ContentType(byte type, ContentChecker checker) {
            this.type = type;
            this.checker = checker;
        }
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected Object payload;
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(MESSAGE message);

        /** Shows the text, if the layout has a view for it, and the send time. */
        protected void bindTextAndTime(TextView text, TextView time, IMessage message) {
            if (text != null) text.setText(message.getText());
            if (time != null && message.getCreatedAt() != null) {
                time.setText(new SimpleDateFormat("HH:mm").format(message.getCreatedAt()));
            }
        }

        protected void bindImage(ImageView image, String url, Object payload) {
            if (image != null && imageLoader != null) imageLoader.loadImage(image, url, payload);
        }

        protected void bindAvatar(ImageView userAvatar, IMessage message) {
            // This stub only skips loading when there is no avatar URL. ChatKit's incoming holders
            // also hide the avatar view when there is no image loader or the avatar URL is null or
            // empty.
            if (message.getUser() != null && message.getUser().getAvatar() != null) {
                bindImage(userAvatar, message.getUser().getAvatar(), null);
            }
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected TextView text;
        protected TextView time;
        protected ImageView userAvatar;

        public IncomingTextMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            text = itemView.findViewById(R.id.messageText);
            time = itemView.findViewById(R.id.messageTime);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindTextAndTime(text, time, message);
            bindAvatar(userAvatar, message);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected TextView text;
        protected TextView time;

        public OutcomingTextMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            text = itemView.findViewById(R.id.messageText);
            time = itemView.findViewById(R.id.messageTime);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindTextAndTime(text, time, message);
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        protected ImageView image;
        protected TextView time;
        protected ImageView userAvatar;

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = itemView.findViewById(R.id.image);
            time = itemView.findViewById(R.id.messageTime);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindTextAndTime(null, time, message);
            bindImage(image, message.getImageUrl(), getPayloadForImageLoader(message));
            bindAvatar(userAvatar, message);
        }

        /** What the image loader gets beside the URL; none unless a holder says otherwise. */
        protected Object getPayloadForImageLoader(MESSAGE message) {
            return null;
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        protected ImageView image;
        protected TextView time;

        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = itemView.findViewById(R.id.image);
            time = itemView.findViewById(R.id.messageTime);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindTextAndTime(null, time, message);
            bindImage(image, message.getImageUrl(), getPayloadForImageLoader(message));
        }

        protected Object getPayloadForImageLoader(MESSAGE message) {
            return null;
        }
    }
}
