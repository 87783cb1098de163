/*
 * Chat input bar that inflates its own layout: a text field, send, GIF, voice and attachment
 * buttons, and a recorder panel with stop, close, play and pause buttons and a wave animation. The
 * constructor inflates and wires the child views first, then applies MessageInputStyle attributes
 * to them. Every button click goes through onClick, which picks a private handler by view id. Each
 * handler switches visibilities and calls the matching listener. Text changes swap the GIF and
 * voice buttons for the send button and drive typing start and stop reports through a debounce
 * timer. The isRecorderViewVisible flag decides what a submit sends and what a successful submit
 * resets.
 */
package com.dorbelio.minder.chat.messagelist.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.legacy.widget.Space;

import com.airbnb.lottie.LottieAnimationView;
import com.dorbelio.minder.R;

import java.lang.reflect.Field;

/**
 * The view registers itself as the click, text and focus listener of its own children, so all
 * their events reach the methods below.
 */
public class MinderMessageInput extends RelativeLayout
        implements
        View.OnClickListener,
        TextWatcher,
        View.OnFocusChangeListener {

    /**
     * Passed unchanged to InputListener.onSubmit; nothing in this class assigns it, so it stays
     * null unless a caller sets it.
     */
    public MinderRelativeLayout rootView;

    protected ImageButton messageSendButton, closeButton, stopButton, voiceButton, attachmentButton, playButton, pauseButton;

    protected TextView recordTimeLabel, limitLabel;

    protected Button gifOpenButton;

    protected EditText messageInput;

    protected View messageInputLine;

    protected Space sendButtonSpace;

    protected Space attachmentButtonSpace;

    protected RelativeLayout recorderView;

    protected LottieAnimationView waveAnimView;

    /**
     * Holds the sequence last passed to onTextChanged, and it is what a submit hands to the
     * listener.
     */
    private CharSequence input;
    private InputListener inputListener;
    private GiphyListener giphyListener;
    private VoiceNoteListener voiceNoteListener;
    private AttachmentsListener attachmentsListener;
    /**
     * Starts false and changes only in showRecorderViewUI, which also makes repeated calls with
     * the same state no-ops.
     */
    private boolean isRecorderViewVisible;

    /**
     * Read from the style in init; it sets how long text must stay unchanged before a stop-typing
     * report.
     */
    private int delayTypingStatusMillis;
    /**
     * Previous focus state of the text field, kept so that only a gained-to-lost transition counts
     * as losing focus.
     */
    private boolean lastFocus;
    /**
     * True from the start-typing report until the matching stop report, so each burst of typing
     * gives one start and one stop.
     */
    private boolean isTyping;
    private TypingListener typingListener;

    /**
     * Reports stop at most once per start because it clears isTyping first; it runs after the idle
     * delay or right after a send click.
     */
    private Runnable typingTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTyping) {
                isTyping = false;
                if (typingListener != null)
                    typingListener.onStopTyping();
            }
        }
    };

    /**
     * Only the XML constructor exists, so the view must be created from a layout that supplies
     * attributes for MessageInputStyle.
     */
    public MinderMessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public void setGiphyListener(GiphyListener listener) {
        this.giphyListener = listener;
    }

    public void setVoiceNoteListener(VoiceNoteListener listener) {
        this.voiceNoteListener = listener;
    }

    public void setAttachmentsListener(AttachmentsListener listener) {
        this.attachmentsListener = listener;
    }

    /**
     * The isAudio argument is the current recorder-mode flag, so one callback serves both text and
     * voice-note submits.
     */
    public interface InputListener {
        /**
         * Fires when user submits the message.
         *
         * @param input message input entered by user
         *
         * @return if input text is valid, you must return {@code true} and input will be cleared, otherwise
         * return {@code false}
         */
        boolean onSubmit(CharSequence input, MinderRelativeLayout rootView, boolean isAudio);
    }

    public interface GiphyListener {
        void onOpenGifs();
    }

    /**
     * The voice and stop buttons both call onToggleRecord, and the play and pause buttons both
     * call onTogglePlay, so the implementation must track its own recording and playback state.
     */
    public interface VoiceNoteListener {
        void onToggleRecord();
        void onTogglePlay();
        void onCloseRecorder();
    }

    public interface AttachmentsListener {
        /**
         * Fires when user clicks on attachments button.
         * You can perform additional actions here.
         */
        void onAddAttachments();
    }

    public EditText getInputEditText() {
        return messageInput;
    }
    public ImageButton getButton() { return messageSendButton; }
    public TextView getTimeLabel() { return recordTimeLabel; }
    public TextView getLimitLabel() { return limitLabel; }

    /**
     * Dispatches by the clicked view's id; any id not listed is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.messageSendButton) {
            // On success, recorder mode closes the recorder, which also calls onCloseRecorder.
            // Otherwise the text is cleared, and the text watcher then brings back the GIF and
            // voice buttons.
            if (onSubmit()) {
                if (isRecorderViewVisible) closeRecorder();
                else messageInput.setText("");
            }
            // Cancelling the pending timer and posting it at once reports stop on the next loop
            // turn instead of after the delay; it reports nothing if isTyping is already false.
            removeCallbacks(typingTimerRunnable);
            post(typingTimerRunnable);
        } else if (id == R.id.gifOpenButton) {
            onGifOpen();
        } else if (id == R.id.voiceButton) {
            onRecordPressed();
        } else if (id == R.id.stopButton) {
            onStopPressed();
        } else if (id == R.id.closeButton) {
            closeRecorder();
        } else if (id == R.id.pauseButton) {
            onPausePressed();
        } else if (id == R.id.playButton) {
            onPlayPressed();
        } else if (id == R.id.attachmentButton) {
            onAddAttachments();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs for every edit, including setText calls made in init and on submit, so the button state
     * always follows the current text length.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
        input = charSequence;
        if (charSequence.length() > 0) {
            gifOpenButton.setVisibility(GONE);
            messageSendButton.setVisibility(VISIBLE);
            voiceButton.setVisibility(GONE);
            if (!isTyping) {
                isTyping = true;
                if (typingListener != null)
                    typingListener.onStartTyping();
            }
            // Each change restarts the countdown. For example, with a 1500 ms delay and edits at
            // 0, 500 and 1000 ms, stop is reported at about 2500 ms.
            removeCallbacks(typingTimerRunnable);
            postDelayed(typingTimerRunnable, delayTypingStatusMillis);
        } else {
            // Clearing the text sends no report and leaves any pending timer in place, so a stop
            // is still reported when that timer fires.
            gifOpenButton.setVisibility(VISIBLE);
            messageSendButton.setVisibility(GONE);
            voiceButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reports stop only when focus goes from gained to lost. isTyping is cleared, so the
        // pending timer does not report it again.
        if (lastFocus && !hasFocus && typingListener != null) {
            isTyping = false;
            typingListener.onStopTyping();
        }

        lastFocus = hasFocus;
    }

    /**
     * Returns false when no InputListener is set, so neither the text nor the recorder is reset.
     */
    private boolean onSubmit() {
        return inputListener != null && inputListener.onSubmit(input, rootView, isRecorderViewVisible);
    }

    /**
     * The GIF, record, play and pause handlers call their listeners without a null check, so those
     * listeners must be set before the buttons can be clicked.
     */
    private void onGifOpen() {
        giphyListener.onOpenGifs();
    }

    private void onRecordPressed () {
        voiceNoteListener.onToggleRecord();
    }

    private void onStopPressed () {
        onStop();
    }

    /**
     * Public so a caller can end recording too. It toggles recording off, shows the review
     * controls (send, close, play) and hides stop and pause. It then widens the panel from the
     * collapsed to the expanded dimension over 250 ms while fading in close and play.
     */
    public void onStop() {
        voiceNoteListener.onToggleRecord();
        stopButton.setVisibility(GONE);
        messageSendButton.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);

        waveAnimView.pauseAnimation();

        ValueAnimator recorderDWidth = ValueAnimator.ofInt(
                (int) getResources().getDimension(R.dimen.input_recorder_width),
                (int) getResources().getDimension(R.dimen.input_recorder_width_expanded)
        ).setDuration(250);
        // Each frame writes the width into the layout params and requests layout, because changing
        // the params alone does not re-lay out the panel.
        recorderDWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                recorderView.getLayoutParams().width = val;
                recorderView.requestLayout();
            }
        });
        // Both fades start from fully transparent, so the icons that were just made visible appear
        // gradually.
        ObjectAnimator iconAlpha = ObjectAnimator.ofFloat(closeButton, "alpha", 0f, 1f).setDuration(250);
        ObjectAnimator iconAlpha2 = ObjectAnimator.ofFloat(playButton, "alpha", 0f, 1f).setDuration(250);

        AnimatorSet anim = new AnimatorSet();
        // The three animators run at the same time for the same 250 ms.
        anim.play(recorderDWidth).with(iconAlpha).with(iconAlpha2);
        anim.start();
    }

    /**
     * Resets the controls to the paused state without calling onTogglePlay, so the listener's own
     * playback state is not flipped again.
     */
    public void onPlaybackEnded () {
        waveAnimView.pauseAnimation();
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
    }

    private void closeRecorder() { showRecorderViewUI(false); }

    /**
     * Hides the limit label when playback starts, and the listener toggles playback after the UI
     * has switched.
     */
    private void onPlayPressed() {
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        limitLabel.setVisibility(GONE);
        waveAnimView.playAnimation();
        voiceNoteListener.onTogglePlay();
    }

    private void onPausePressed() {
        pauseButton.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        waveAnimView.pauseAnimation();
        voiceNoteListener.onTogglePlay();
    }

    /**
     * Switches between text mode and recorder mode. It hides all review controls and the limit
     * label, and shows either stop and the panel or the text field, GIF and voice buttons.
     */
    public void showRecorderViewUI (boolean recorderVisible) {
        if (recorderVisible == isRecorderViewVisible) return;
        isRecorderViewVisible = recorderVisible;
        messageSendButton.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        limitLabel.setVisibility(GONE);
        // Resets the width to the collapsed size, so a recorder reopened after onStop widened it
        // starts narrow again.
        recorderView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.input_recorder_width);
        recorderView.invalidate();
        // INVISIBLE rather than GONE keeps the panel's space in the layout while it is hidden.
        recorderView.setVisibility(recorderVisible ? VISIBLE : INVISIBLE);
        stopButton.setVisibility(recorderVisible ? VISIBLE : GONE);
        voiceButton.setVisibility(recorderVisible ? GONE : VISIBLE);
        gifOpenButton.setVisibility(recorderVisible ? GONE : VISIBLE);
        messageInput.setVisibility(recorderVisible ? GONE : VISIBLE);
        messageInputLine.setVisibility(recorderVisible ? GONE : VISIBLE);
        // Opening starts the wave and reports nothing to the listener; only closing calls
        // onCloseRecorder.
        if (recorderVisible) {
            waveAnimView.playAnimation();
        } else {
            waveAnimView.pauseAnimation();
            voiceNoteListener.onCloseRecorder();
        }

    }

    private void onAddAttachments() {
        if (attachmentsListener != null) {
            attachmentsListener.onAddAttachments();
        }
    }

    /**
     * Must run after init(context), because it styles views that the inflation creates.
     */
    private void init(Context context, AttributeSet attrs) {
        init(context);
        MessageInputStyle style = MessageInputStyle.parse(context, attrs);
        messageInput.setMaxLines(style.getInputMaxLines());
        messageInput.setHint(style.getInputHint());
        messageInput.setText(style.getInputText());
        messageInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getInputTextSize());
        messageInput.setTextColor(style.getInputTextColor());
        messageInput.setHintTextColor(style.getInputHintColor());
        ViewCompat.setBackground(messageInput, style.getInputBackground());
        setCursor(style.getInputCursorDrawable());

        // Hides the GIF button when the style supplies initial text. The GIF button takes the
        // attachment button's size.
        gifOpenButton.setVisibility(messageInput.length() > 0 ? GONE : VISIBLE);
        gifOpenButton.getLayoutParams().width = style.getAttachmentButtonWidth();
        gifOpenButton.getLayoutParams().height = style.getAttachmentButtonHeight();

        // The attachment button and its spacer follow the same style flag, so hiding the button
        // also removes its margin.
        attachmentButton.setVisibility(style.showAttachmentButton() ? VISIBLE : GONE);

        attachmentButton.setImageDrawable(style.getAttachmentButtonIcon());
        attachmentButton.getLayoutParams().width = style.getAttachmentButtonWidth();
        attachmentButton.getLayoutParams().height = style.getAttachmentButtonHeight();
        ViewCompat.setBackground(attachmentButton, style.getAttachmentButtonBackground());

        attachmentButtonSpace.setVisibility(style.showAttachmentButton() ? VISIBLE : GONE);
        attachmentButtonSpace.getLayoutParams().width = style.getAttachmentButtonMargin();

        messageSendButton.setImageDrawable(style.getInputButtonIcon());
        messageSendButton.getLayoutParams().width = style.getInputButtonWidth();
        messageSendButton.getLayoutParams().height = style.getInputButtonHeight();

        sendButtonSpace.getLayoutParams().width = style.getInputButtonMargin();

        // Style padding is applied only when all four paddings are zero, so any padding given on
        // the view itself takes precedence.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0 && getPaddingTop() == 0 && getPaddingBottom() == 0) {
            setPadding(style.getInputDefaultPaddingLeft(), style.getInputDefaultPaddingTop(),
                    style.getInputDefaultPaddingRight(), style.getInputDefaultPaddingBottom());
        }

        delayTypingStatusMillis = style.getDelayTypingStatus();
    }

    private void init(Context context) {
        // Inflates into this view, so the layout's children become direct content of this
        // RelativeLayout.
        inflate(context, R.layout.minder_custom_message_input, this);
        // The cast requires the layout to declare messageInput as MinderEditText.
        messageInput = (MinderEditText) findViewById(R.id.messageInput);
        messageInputLine = findViewById(R.id.messageInputLine);
        messageSendButton = findViewById(R.id.messageSendButton);
        voiceButton = findViewById(R.id.voiceButton);
        stopButton = findViewById(R.id.stopButton);
        closeButton = findViewById(R.id.closeButton);
        playButton = findViewById(R.id.playButton);
        pauseButton = findViewById(R.id.pauseButton);
        attachmentButton = findViewById(R.id.attachmentButton);
        gifOpenButton = findViewById(R.id.gifOpenButton);
        sendButtonSpace = findViewById(R.id.sendButtonSpace);
        attachmentButtonSpace = findViewById(R.id.attachmentButtonSpace);
        recorderView = findViewById(R.id.recorderView);
        recordTimeLabel = findViewById(R.id.recordTimeLabel);
        limitLabel = findViewById(R.id.limitLabel);
        waveAnimView = findViewById(R.id.waveAnimView);

        messageSendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        gifOpenButton.setOnClickListener(this);
        // The watcher is attached before the setText call below, so that call runs onTextChanged
        // with empty text and sets the initial state: GIF and voice buttons shown and send hidden.
        messageInput.addTextChangedListener(this);

        messageInput.setText("");
        messageInput.setOnFocusChangeListener(this);
    }

    /**
     * Sets the cursor drawable by writing private fields through reflection: the field sits on the
     * TextView's editor object when the SDK is at least JELLY_BEAN, and on TextView itself below
     * that. A null drawable does nothing. Any lookup or access failure is swallowed, leaving the
     * default cursor.
     */
    private void setCursor(Drawable drawable) {
        if (drawable == null)
            return;

        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);

            Object editor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Field e = TextView.class.getDeclaredField("mEditor");
                e.setAccessible(true);
                editor = e.get(messageInput);
            } else {
                editor = messageInput;
            }

            Class<?> ec;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                ec = editor.getClass();
            else
                ec = TextView.class;

            Field fCursorDrawable = ec.getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // The same drawable fills both slots of the two-element cursor array.
            fCursorDrawable.set(editor, new Drawable[]{drawable, drawable});
        } catch (Exception e) {/*Do nothing*/}
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public interface TypingListener {
        /**
         * Fires when user stops typing after {@link MinderMessageInput#delayTypingStatusMillis}
         */
        void onStopTyping();
        /**
         * Fires when user starts typing.
         */
        void onStartTyping();
    }
    /**
     * The posted pass re-measures and re-lays out this bar at its current size after each layout
     * request.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY)
            );
            layout(
                    getLeft(),
                    getTop(),
                    getRight(),
                    getBottom()
            );
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

}
