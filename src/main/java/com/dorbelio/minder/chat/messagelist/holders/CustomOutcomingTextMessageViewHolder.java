/*
 * Binds an outgoing text message, replacing the base time label with an "h:mm a" time and showing
 * the delivery status as a coloured icon-font glyph. Unlike the image holder it takes no payload
 * and paints SENDING and DELIVERED in plain white, while READ and FAILED use the same colours.
 */
package com.dorbelio.minder.chat.messagelist.holders;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;

public class CustomOutcomingTextMessageViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    TextView mStatusView;

    public CustomOutcomingTextMessageViewHolder(View itemView) {
        super(itemView);

        mStatusView = itemView.findViewById(R.id.messageStatus);

        Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/MaterialIcons.ttf");
        mStatusView.setTypeface(typeface);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // A new formatter is made on each bind, and its output follows the default locale: 9:30 in
        // the morning gives "9:30 AM".
        SimpleDateFormat dt = new SimpleDateFormat("h:mm a");


        time.setText(dt.format(message.getCreatedAt()));
        // The size comes from the same dimension as the chat time, read in pixels, so the glyph
        // lines up with the time label.
        mStatusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStatusView.getContext().getResources().getDimension(R.dimen.chat_message_time));
        String status = message.getStatus();
        // Only these four strings change the view, and any other value keeps the glyph left by the
        // previous bind.
        switch (status) {
            case "SENDING":
                mStatusView.setText("\ue876");
                mStatusView.setTextColor(mStatusView.getContext().getResources().getColor(R.color.white));
                break;
            case "DELIVERED":
                mStatusView.setText("\ue877");
                mStatusView.setTextColor(mStatusView.getContext().getResources().getColor(R.color.white));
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
}
