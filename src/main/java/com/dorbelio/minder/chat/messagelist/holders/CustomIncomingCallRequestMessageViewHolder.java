/*
 * Binds an incoming call-request message: it fills a title, a description and two button labels
 * from the message's status map, then reports which button the user taps. A tap sets the message's
 * call status to "requestAccepted" or "requestRejected" and passes that same Message object to the
 * listener held in the holder's payload. Without a payload or listener, taps do nothing and the
 * status is left unchanged.
 */
package com.dorbelio.minder.chat.messagelist.holders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.HashMap;

public class CustomIncomingCallRequestMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private TextView statusTitle;
    private TextView statusDescription;
    private Button approveButton;
    private Button rejectButton;

    public CustomIncomingCallRequestMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        statusTitle = itemView.findViewById(R.id.statusTitle);
        statusDescription = itemView.findViewById(R.id.statusDescription);
        approveButton = itemView.findViewById(R.id.approveButton);
        rejectButton = itemView.findViewById(R.id.rejectButton);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        // A missing title or button label leaves the view's current text in place. That text can
        // be from a message bound earlier to this holder. A missing description clears it.
        HashMap<String, String> matchStatus = message.getMatchStatus();

        if (matchStatus.containsKey("statusTitle")) {
            statusTitle.setText(matchStatus.get("statusTitle"));
        }

        if (matchStatus.containsKey("statusDescription")) {
            statusDescription.setText(matchStatus.get("statusDescription"));
        } else {
            statusDescription.setText("");
        }

        if (matchStatus.containsKey("affirmativeTitle")) {
            approveButton.setText(matchStatus.get("affirmativeTitle"));
        }

        if (matchStatus.containsKey("dismissiveTitle")) {
            rejectButton.setText(matchStatus.get("dismissiveTitle"));
        }

        // The payload given at construction is cast on every bind, so it must be null or this
        // holder's Payload type, or binding throws ClassCastException.
        Payload payload = (Payload) this.payload;

        // Both click listeners are replaced on every bind, so a recycled holder reports the
        // message it now shows and not one bound earlier.
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payload != null && payload.callPermissionClickListener != null) {
                    // The message is changed in place before the listener runs, so the listener
                    // already sees the new call status on the object it receives.
                    message.setCallStatus("requestAccepted");
                    payload.callPermissionClickListener.onCallPermissionClickListener(message);
                }
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payload != null && payload.callPermissionClickListener != null) {
                    message.setCallStatus("requestRejected");
                    payload.callPermissionClickListener.onCallPermissionClickListener(message);
                }
            }
        });
    }

    /**
     * Holds the listener supplied by whoever builds these holders. Leaving the field null turns
     * both buttons into no-ops.
     */
    public static class Payload {
        public CustomIncomingCallRequestMessageViewHolder.OnCallPermissionClickListener callPermissionClickListener;
    }

    public interface OnCallPermissionClickListener {
        void onCallPermissionClickListener(Message message);
    }
}
