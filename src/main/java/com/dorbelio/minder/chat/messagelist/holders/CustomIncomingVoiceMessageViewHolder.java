/*
 * Binds incoming voice messages: it sets the time label, the remaining playback time, and play or
 * pause controls from the message's isPlaying flag. A Lottie wave animation runs while playing and
 * rests at half progress otherwise. Play and pause taps both call the same toggle listener with
 * the message. The buttons switch back only when the list rebinds with updated flags, so correct
 * display depends on that rebind.
 */
package com.dorbelio.minder.chat.messagelist.holders;

import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorbelio.minder.R;
import com.dorbelio.minder.chat.messagelist.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;

public class CustomIncomingVoiceMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private LottieAnimationView mWaveAnimView;
    private ImageView mPlayButton;
    private ImageView mPauseButton;
    private TextView mPlaybackTimeView;

    private ImageView messageUserAvatar;

    public CustomIncomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        messageUserAvatar = itemView.findViewById(R.id.messageUserAvatar);
        mWaveAnimView = itemView.findViewById(R.id.waveAnimView);
        // Half progress is the resting frame, and the pause path below returns to the same value.
        mWaveAnimView.setProgress(0.5f);
        mPlayButton = itemView.findViewById(R.id.playButton);
        mPauseButton = itemView.findViewById(R.id.pauseButton);
        mPlaybackTimeView = itemView.findViewById(R.id.playbackTimeLabel);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");

        time.setText(sdf.format(message.getCreatedAt()));

        // Remaining time is duration minus elapsed, and formatElapsedTime treats it as seconds: a
        // duration of 75 with 20 elapsed gives 55, shown as "00:55".
        mPlaybackTimeView.setText(DateUtils.formatElapsedTime(message.getDuration() - message.getElapsedTime()));

        if (message.getIsPlaying()) {
            // The isAnimating check keeps each rebind from restarting a wave that is already
            // running. The start is posted to the calling thread's looper so it runs after this
            // bind returns.
            if (!mWaveAnimView.isAnimating()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mWaveAnimView.playAnimation();
                    }
                }, 0);
            }
            mPlayButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.VISIBLE);
        } else {
            if (mWaveAnimView.isAnimating()) {
                // Pausing and resetting to 0.5 are posted together, so the wave stops on its
                // resting frame and not where playback left it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mWaveAnimView.pauseAnimation();
                        mWaveAnimView.setProgress(0.5f);
                    }
                }, 0);
            }

            mPlayButton.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.GONE);
        }

        Payload payload = (Payload) this.payload;

        messageUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payload != null && payload.avatarClickListener != null) {
                    payload.avatarClickListener.onAvatarClick();
                }
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payload != null && payload.togglePlayClickListener != null) {
                    payload.togglePlayClickListener.onTogglePlayClick(message);
                    // After a play tap both buttons are hidden. Neither shows again until the next
                    // onBind makes one visible from isPlaying, while a pause tap leaves the
                    // buttons as they are.
                    mPlayButton.setVisibility(View.GONE);
                    mPauseButton.setVisibility(View.GONE);
                }
            }
        });

        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payload != null && payload.togglePlayClickListener != null) {
                    payload.togglePlayClickListener.onTogglePlayClick(message);
                }
            }
        });
    }

    /**
     * Each listener is optional on its own: a null field disables only the taps that use it.
     */
    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
        public OnTogglePlayClickListener togglePlayClickListener;
    }

    public interface OnTogglePlayClickListener {
        void onTogglePlayClick(Message message);
    }

    public interface OnAvatarClickListener {
        void onAvatarClick();
    }
}
