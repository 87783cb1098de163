/*
 * Binds an outgoing voice message. It shows the remaining playback time, keeps a Lottie wave
 * animation and the play and pause buttons in step with the message's playing flag, and shows the
 * delivery status glyph. Playback itself lives elsewhere: both buttons pass the message to the
 * listener in the holder's Payload, and the buttons and wave only settle into the new state on the
 * next bind, when the message's voice fields report it. Whenever the wave isn't playing it is
 * parked at progress 0.5.
 */
package com.dorbelio.minder.chat.messagelist.holders;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;

public class CustomOutcomingVoiceMessageViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    private LottieAnimationView mWaveAnimView;
    private TextView mPlaybackTimeView;
    private ImageView mPlayButton;
    private ImageView mPauseButton;
    private TextView mStatusView;

    public CustomOutcomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        mWaveAnimView = itemView.findViewById(R.id.waveAnimView);
        // Starts the wave at the same mid frame that the pause branch restores, so idle holders
        // look alike.
        mWaveAnimView.setProgress(0.5f);
        mPlayButton = itemView.findViewById(R.id.playButton);
        mPauseButton = itemView.findViewById(R.id.pauseButton);
        mStatusView = itemView.findViewById(R.id.messageStatus);
        mPlaybackTimeView = itemView.findViewById(R.id.playbackTimeLabel);

        Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/MaterialIcons.ttf");
        mStatusView.setTypeface(typeface);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);
        SimpleDateFormat dt = new SimpleDateFormat("h:mm a");

        time.setText(dt.format(message.getCreatedAt()));
        mStatusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStatusView.getContext().getResources().getDimension(R.dimen.chat_message_time));
        // Shows time left, not time elapsed; formatElapsedTime reads the number as seconds, so
        // duration 90 and elapsed 30 give "01:00". Without a voice part both values are 0, giving
        // "00:00".
        mPlaybackTimeView.setText(DateUtils.formatElapsedTime(message.getDuration() - message.getElapsedTime()));

        if (message.getIsPlaying()) {
            // The isAnimating checks skip the call when the wave is already in the wanted state,
            // so repeated binds don't issue it again.
            if (!mWaveAnimView.isAnimating()) {
                // The animation call is posted to this thread's looper with no delay, so it runs
                // after onBind returns rather than inside it.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWaveAnimView.playAnimation();
                    }
                }, 0);
            }
            mPlayButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.VISIBLE);
        }
        else {
            if (mWaveAnimView.isAnimating()) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWaveAnimView.pauseAnimation();
                        mWaveAnimView.setProgress(0.5f);
                    }
                }, 0);
            }
            mPlayButton.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.GONE);
        }

        String status = message.getStatus();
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

        // The payload comes from the constructor, and when it is null or has no listener both
        // buttons do nothing on tap.
        final Payload payload = (Payload) this.payload;

        mPlayButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (payload != null && payload.togglePlayClickListener != null) {
                            payload.togglePlayClickListener.onTogglePlayClick(message);

                            // Hiding both buttons leaves neither visible until the message is
                            // rebound with its new playing state.
                            mPlayButton.setVisibility(View.GONE);
                            mPauseButton.setVisibility(View.GONE);
                        }

                    }
                });

        mPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pause only notifies the listener, and the buttons stay as they are until
                        // the next bind swaps them.
                        if (payload != null && payload.togglePlayClickListener != null) {
                            payload.togglePlayClickListener.onTogglePlayClick(message);
                        }

                    }
                });
    }



    /**
     * Receives the message whose button was tapped, for both play and pause, so one handler must
     * work out the toggle direction itself.
     */
    public interface OnTogglePlayClickListener {
        void onTogglePlayClick(Message message);
    }

    /**
     * Passed to the constructor as the holder payload; a null listener disables both buttons.
     */
    public static class Payload {
        public OnTogglePlayClickListener togglePlayClickListener;
    }


}
