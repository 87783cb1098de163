/*
 * Binds an incoming image message. After the base binding it overwrites the time label with a
 * 12-hour clock string, sends the image's stored width and height to the image loader, and
 * forwards avatar taps to the listener in its payload, if one is set.
 */
package com.dorbelio.minder.chat.messagelist.holders;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private ImageView messageUserAvatar;

    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        messageUserAvatar = itemView.findViewById(R.id.messageUserAvatar);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        // The pattern "h:mm a" renders a creation time of 15:05 as "3:05" followed by the AM/PM
        // marker.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");

        time.setText(sdf.format(message.getCreatedAt()));

        Payload payload = (Payload) this.payload;

        // The listener is replaced on every bind, and a null payload or listener makes the tap do
        // nothing.
        messageUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payload != null && payload.avatarClickListener != null) {
                    payload.avatarClickListener.onAvatarClick();
                }
            }
        });
    }

    @Override
    protected Object getPayloadForImageLoader(Message message) {
        // The loader receives the integer size parsed from JavaScript, for example (320, 240), so
        // it can size the image before loading.
        return new Pair<>(message.getImageWidth(), message.getImageHeight());
    }

    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
    }

    public interface OnAvatarClickListener {
        void onAvatarClick();
    }
}
