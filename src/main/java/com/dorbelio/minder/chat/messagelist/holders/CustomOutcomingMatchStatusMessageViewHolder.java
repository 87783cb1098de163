/*
 * Binds an outgoing match-status card. After the base text binding, it copies the title and
 * description strings from the message's match-status map into two dedicated views, found once in
 * the constructor.
 */
package com.dorbelio.minder.chat.messagelist.holders;

import android.view.View;
import android.widget.TextView;

import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.HashMap;

public class CustomOutcomingMatchStatusMessageViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<Message>{

    private TextView statusTitle;
    private TextView statusDescription;

    public CustomOutcomingMatchStatusMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        statusTitle = itemView.findViewById(R.id.statusTitle);
        statusDescription = itemView.findViewById(R.id.statusDescription);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // The map is read directly, so a message bound here needs setMatchStatus called with a
        // non-null map first.
        HashMap<String, String> statusMap = message.getMatchStatus();
        // A missing title leaves that view holding the text from its previous bind, since holders
        // are reused. A missing description clears it.
        if (statusMap.containsKey("statusTitle")) {
            statusTitle.setText(statusMap.get("statusTitle"));
        }
        if (statusMap.containsKey("statusDescription")) {
            statusDescription.setText(statusMap.get("statusDescription"));
        } else {
            statusDescription.setText("");
        }
    }
}
