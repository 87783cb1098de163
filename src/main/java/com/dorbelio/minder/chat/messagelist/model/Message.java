/*
 * Holds one chat message for chatkit, with the id and status from the constructor and the other
 * parts set one by one afterwards. Image and voice data sit in nested holders. The getters return
 * 0, false or null when the matching part is absent, so view holders can call them on any message.
 */
package com.dorbelio.minder.chat.messagelist.model;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

public class Message
        implements IMessage, MessageContentType.Image, MessageContentType {
    String id;
    String text;
    Date createdAt;

    /**
     * Compared in the view holders against "SENDING", "DELIVERED", "READ" and "FAILED".
     */
    String status;

    Author author;

    String type;
    Image image;
    Voice voice;
    HashMap<String, String> matchStatus;
    String callStatus;

    public Message(String id, String status) {
        this.id = id;
        this.status = status;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Reads the number as milliseconds since the epoch and drops the fraction, so 1500.9 becomes
     * 1500 ms after the epoch; a null argument throws on unboxing.
     */
    public void setTime(Double timeSinceEpoch) {
        this.createdAt = new DateTime(timeSinceEpoch.longValue()).toDate();
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through getMatchStatus.
     */
    public void setMatchStatus(HashMap<String, String> statusMap) {
        this.matchStatus = statusMap;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public Author getUser() {
        return author;
    }

    @Override
    public String getImageUrl() {
        return image == null ? null : image.url;
    }

    public String getVoiceUrl() {
        return voice == null ? null : voice.url;
    }

    public int getDuration() {
        return voice == null ? 0 : voice.duration;
    }

    public int getElapsedTime() {
        return voice == null ? 0 : voice.elapsedTime;
    }

    /**
     * With no voice part the message counts as not playing, so voice holders show the play button.
     */
    public boolean getIsPlaying() {
        return voice == null ? false : voice.isPlaying;
    }

    public int getImageHeight() {
        return image == null ? 0 : image.height;
    }

    public int getImageWidth() {
        return image == null ? 0 : image.width;
    }

    public HashMap<String, String> getMatchStatus() {
        return matchStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public String getType() {
        return type;
    }
    /**
     * Width and height reach the image loader as a pair through the image holder's payload.
     */
    public static class Image {

        private String url;
        private int width;
        private int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    public static class Voice {

        private String url;
        private int duration;
        private int elapsedTime;
        /**
         * Read by getIsPlaying, which the holders use to choose between the play and pause
         * buttons.
         */
        private boolean isPlaying;

        // The last two flags are accepted but not stored.
        public Voice(String url, int duration, int elapsedTime, boolean isPlaying, boolean isRecording, boolean isEnded) {
            this.url = url;
            this.duration = duration;
            this.elapsedTime = elapsedTime;
            this.isPlaying = isPlaying;
        }
    }
}
