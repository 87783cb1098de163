/*
 * Binds an outgoing image message in the chat list. The base holder shows the picture, then onBind
 * rewrites the time label and sets an icon-font glyph and colour from the message's status string.
 * The constructor loads the icon font once per holder, and getPayloadForImageLoader hands the
 * image's stored width and height to the image loader.
 */
package com.dorbelio.minder.chat.messagelist.holders;

import android.graphics.Typeface;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;

public class CustomOutcomingImageMessageViewHolder
        extends MessageHolders.OutcomingImageMessageViewHolder<Message>  {

    /**
     * Shows the status as a glyph from the icon font set in the constructor, so its text must be
     * one of that font's codes.
     */
    TextView mStatusView;

    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        mStatusView = itemView.findViewById(R.id.messageStatus);

        Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/MaterialIcons.ttf");
        mStatusView.setTypeface(typeface);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // Formats in the default locale, so 14:05 becomes "2:05 PM"; this overwrites whatever the
        // base bind put in time.
        SimpleDateFormat dt = new SimpleDateFormat("h:mm a");


        time.setText(dt.format(message.getCreatedAt()));
        // The size comes from the chat time dimension, read in pixels, so the glyph matches the
        // time label.
        mStatusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStatusView.getContext().getResources().getDimension(R.dimen.chat_message_time));
        String status = message.getStatus();
        // Statuses outside these four leave the glyph and colour from the view's previous bind,
        // since holders are reused.
        switch (status) {
            case "SENDING":
                mStatusView.setText("\ue876");
                mStatusView.setTextColor(mStatusView.getContext().getResources().getColor(R.color.white_translucent));
                break;
            case "DELIVERED":
                mStatusView.setText("\ue877");
                mStatusView.setTextColor(mStatusView.getContext().getResources().getColor(R.color.white_translucent_40));
                break;
            case "READ":
                mStatusView.setText("\ue877");
                mStatusView.setTextColor(mStatusView.getContext().getResources().getColor(R.color.aqua));
                break;
            case "FAILED":
                mStatusView.setText("\ue645");
                mStatusView.setTextColor(mStatusView.getContext().getResources().getColor(R.color.google_red));
                break;
        }

    }

    @Override
    protected Object getPayloadForImageLoader(Message message) {
        // With no image attached both values are 0, from Message's defaults.
        return new Pair<>(message.getImageWidth(), message.getImageHeight());
    }
}
