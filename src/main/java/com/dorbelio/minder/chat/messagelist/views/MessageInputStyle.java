/*
 * Reads the chat input bar's look and behaviour from styled attributes once, in parse, and exposes
 * the values through package-private getters to the views package. Defaults for dimensions are
 * given in dp and turned into pixels with the display density, while attributes set in XML arrive
 * already in pixels through getDimensionPixelSize. No member other than parse writes the fields,
 * so a style stays as parsed.
 */
package com.dorbelio.minder.chat.messagelist.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.dorbelio.minder.R;

/**
 * Style of MinderMessageInput, read from the view's attributes (R.styleable.MinderMessageInput).
 * Each attribute that is not set keeps the default below.
 */
public class MessageInputStyle {

    /**
     * Defaults to 5 lines.
     */
    private int inputMaxLines;
    /**
     * The hint and the initial text have no default and stay null when the attribute is absent.
     */
    private String inputHint;
    private String inputText;
    private int inputTextSize;
    private int inputTextColor;
    private int inputHintColor;
    /**
     * The background and cursor drawables stay null when not set; unlike the two icons below, they
     * get no fallback.
     */
    private Drawable inputBackground;
    private Drawable inputCursorDrawable;

    /**
     * Defaults to false, so the attachment button is hidden unless the attribute turns it on.
     */
    private boolean showAttachmentButton;
    private Drawable attachmentButtonIcon;
    private Drawable attachmentButtonBackground;
    private int attachmentButtonWidth;
    private int attachmentButtonHeight;
    private int attachmentButtonMargin;

    private Drawable inputButtonIcon;
    private int inputButtonWidth;
    private int inputButtonHeight;
    private int inputButtonMargin;

    /**
     * All four paddings default to 8dp each.
     */
    private int inputDefaultPaddingLeft;
    private int inputDefaultPaddingTop;
    private int inputDefaultPaddingRight;
    private int inputDefaultPaddingBottom;

    /**
     * Read as a plain integer, not as a dimension, with a default of 1500.
     */
    private int delayTypingStatus;

    static MessageInputStyle parse(Context context, AttributeSet attrs) {
        MessageInputStyle style = new MessageInputStyle();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MinderMessageInput);
        // The defaults are computed once per parse: at density 2.0, padding is 16 px and the
        // button size 80 px, and at density 1.0 they are 8 and 40.
        int padding = px(context, 8);
        int button = px(context, 40);

        style.inputMaxLines = a.getInt(R.styleable.MinderMessageInput_inputMaxLines, 5);
        style.inputHint = a.getString(R.styleable.MinderMessageInput_inputHint);
        style.inputText = a.getString(R.styleable.MinderMessageInput_inputText);
        // Defaults to 17dp, which is 34 px at density 2.0.
        style.inputTextSize = a.getDimensionPixelSize(R.styleable.MinderMessageInput_inputTextSize, px(context, 17));
        style.inputTextColor = a.getColor(R.styleable.MinderMessageInput_inputTextColor, Color.WHITE);
        // The hint colour falls back to the white_translucent colour resource, whereas the text
        // colour falls back to plain white.
        style.inputHintColor = a.getColor(R.styleable.MinderMessageInput_inputHintColor, ContextCompat.getColor(context, R.color.white_translucent));
        style.inputBackground = a.getDrawable(R.styleable.MinderMessageInput_inputBackground);
        style.inputCursorDrawable = a.getDrawable(R.styleable.MinderMessageInput_inputCursorDrawable);

        style.showAttachmentButton = a.getBoolean(R.styleable.MinderMessageInput_showAttachmentButton, false);
        style.attachmentButtonIcon = a.getDrawable(R.styleable.MinderMessageInput_attachmentButtonIcon);
        // getDrawable returns null for an absent attribute, so the bundled attachment icon is used
        // unless one is set.
        if (style.attachmentButtonIcon == null) {
            style.attachmentButtonIcon = ContextCompat.getDrawable(context, R.drawable.minder_ic_attachment);
        }
        style.attachmentButtonBackground = a.getDrawable(R.styleable.MinderMessageInput_attachmentButtonBackground);
        // Width and height share the same default, so an unstyled button is a 40dp square.
        style.attachmentButtonWidth = a.getDimensionPixelSize(R.styleable.MinderMessageInput_attachmentButtonWidth, button);
        style.attachmentButtonHeight = a.getDimensionPixelSize(R.styleable.MinderMessageInput_attachmentButtonHeight, button);
        style.attachmentButtonMargin = a.getDimensionPixelSize(R.styleable.MinderMessageInput_attachmentButtonMargin, padding);

        style.inputButtonIcon = a.getDrawable(R.styleable.MinderMessageInput_inputButtonIcon);
        // Same fallback as the attachment icon, here with the bundled send icon.
        if (style.inputButtonIcon == null) {
            style.inputButtonIcon = ContextCompat.getDrawable(context, R.drawable.minder_ic_send);
        }
        style.inputButtonWidth = a.getDimensionPixelSize(R.styleable.MinderMessageInput_inputButtonWidth, button);
        style.inputButtonHeight = a.getDimensionPixelSize(R.styleable.MinderMessageInput_inputButtonHeight, button);
        style.inputButtonMargin = a.getDimensionPixelSize(R.styleable.MinderMessageInput_inputButtonMargin, padding);

        style.inputDefaultPaddingLeft = a.getDimensionPixelSize(R.styleable.MinderMessageInput_inputDefaultPaddingLeft, padding);
        style.inputDefaultPaddingTop = a.getDimensionPixelSize(R.styleable.MinderMessageInput_inputDefaultPaddingTop, padding);
        style.inputDefaultPaddingRight = a.getDimensionPixelSize(R.styleable.MinderMessageInput_inputDefaultPaddingRight, padding);
        style.inputDefaultPaddingBottom = a.getDimensionPixelSize(R.styleable.MinderMessageInput_inputDefaultPaddingBottom, padding);

        style.delayTypingStatus = a.getInt(R.styleable.MinderMessageInput_delayTypingStatus, 1500);
        // Must stay after the last read; a recycled TypedArray can no longer be read.
        a.recycle();
        return style;
    }

    /**
     * Rounds to the nearest pixel: 17dp at density 1.5 is 25.5, which rounds to 26 px.
     */
    private static int px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    int getInputMaxLines() { return inputMaxLines; }
    String getInputHint() { return inputHint; }
    String getInputText() { return inputText; }
    int getInputTextSize() { return inputTextSize; }
    int getInputTextColor() { return inputTextColor; }
    int getInputHintColor() { return inputHintColor; }
    Drawable getInputBackground() { return inputBackground; }
    Drawable getInputCursorDrawable() { return inputCursorDrawable; }
    boolean showAttachmentButton() { return showAttachmentButton; }
    Drawable getAttachmentButtonIcon() { return attachmentButtonIcon; }
    Drawable getAttachmentButtonBackground() { return attachmentButtonBackground; }
    int getAttachmentButtonWidth() { return attachmentButtonWidth; }
    int getAttachmentButtonHeight() { return attachmentButtonHeight; }
    int getAttachmentButtonMargin() { return attachmentButtonMargin; }
    Drawable getInputButtonIcon() { return inputButtonIcon; }
    int getInputButtonWidth() { return inputButtonWidth; }
    int getInputButtonHeight() { return inputButtonHeight; }
    int getInputButtonMargin() { return inputButtonMargin; }
    int getInputDefaultPaddingLeft() { return inputDefaultPaddingLeft; }
    int getInputDefaultPaddingTop() { return inputDefaultPaddingTop; }
    int getInputDefaultPaddingRight() { return inputDefaultPaddingRight; }
    int getInputDefaultPaddingBottom() { return inputDefaultPaddingBottom; }
    int getDelayTypingStatus() { return delayTypingStatus; }
}
