/*
 * Binds incoming text messages and a "typing" placeholder that uses the same layout. For a typing
 * entry it blanks the time, runs a ripple animation on the avatar and zeroes the bubble margins.
 * For any other entry it undoes both changes and shows the creation time. Avatar taps go to the
 * listener in the payload on every bind.
 */
package com.dorbelio.minder.chat.messagelist.holders;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private ImageView messageUserAvatar;
    private TextView messageText;
    private LinearLayout messageBubble;
    private final ViewGroup.MarginLayoutParams bubbleMargins;

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        messageUserAvatar = itemView.findViewById(R.id.messageUserAvatar);
        messageText = itemView.findViewById(R.id.messageText);
        messageBubble = itemView.findViewById(R.id.bubble);
        // A copy of the bubble's layout margins is taken here, before any bind changes them,
        // because later binds edit the live params object. For example, if the layout gives an
        // 8-pixel left margin, a typing bind sets it to 0 and the next normal bind puts 8 back
        // from this copy.
        bubbleMargins = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) messageBubble.getLayoutParams());
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        // A null type falls through to the normal branch, so only the exact string "typing" gets
        // the placeholder look.
        if (message.getType() != null && message.getType().equals("typing")) {

            // The typing entry shows no time at all, which also replaces any time left from an
            // earlier bind.
            time.setText("");

            Animation animation = AnimationUtils.loadAnimation(messageUserAvatar.getContext(), R.anim.ripple);
            messageUserAvatar.startAnimation(animation);

            ((ViewGroup.MarginLayoutParams) messageBubble.getLayoutParams()).setMargins(0, 0, 0, 0);

        } else {
            // A recycled holder may have shown a typing entry: its ripple stops and the bubble gets
            // the layout's margins back.
            messageUserAvatar.clearAnimation();
            ((ViewGroup.MarginLayoutParams) messageBubble.getLayoutParams()).setMargins(
                    bubbleMargins.leftMargin, bubbleMargins.topMargin, bubbleMargins.rightMargin, bubbleMargins.bottomMargin);

            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");

            time.setText(sdf.format(message.getCreatedAt()));
        }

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

    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
    }

    public interface OnAvatarClickListener {
        void onAvatarClick();
    }
}
