/*
 * Shows an incoming match-status message by filling a title and a description from the message's
 * status map, on top of the base incoming text binding. It handles no clicks and does not read its
 * payload.
 */
package com.dorbelio.minder.chat.messagelist.holders;

import android.view.View;
import android.widget.TextView;

import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.HashMap;

public class CustomIncomingMatchStatusMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private TextView statusTitle;
    private TextView statusDescription;

    public CustomIncomingMatchStatusMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        // Views are looked up once per holder and reused on every bind, which is why text can
        // carry over from an earlier message.
        statusTitle = itemView.findViewById(R.id.statusTitle);
        statusDescription = itemView.findViewById(R.id.statusDescription);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        // A missing title leaves the view's current text in place, which can be from a message
        // bound earlier. A missing description clears it.
        HashMap<String, String> matchStatus = message.getMatchStatus();

        if (matchStatus.containsKey("statusTitle")) {
            statusTitle.setText(matchStatus.get("statusTitle"));
        }

        if (matchStatus.containsKey("statusDescription")) {
            statusDescription.setText(matchStatus.get("statusDescription"));
        } else {
            statusDescription.setText("");
        }
    }
}
