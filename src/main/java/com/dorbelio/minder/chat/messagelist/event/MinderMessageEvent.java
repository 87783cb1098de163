/*
 * Carries one chat command across the EventBus. Which fields are filled depends on the constructor
 * used: a single message, a batch with a chat id, or a plain string, and all other fields stay
 * null. The action string names what subscribers should do with it.
 */
package com.dorbelio.minder.chat.messagelist.event;

import com.dorbelio.minder.chat.messagelist.model.Message;

public class MinderMessageEvent {
    private Message message;
    private Message[] messages;
    private String action;
    private String msgId;
    private String chatId;

    public MinderMessageEvent(Message message, String action) {
        this.message = message;
        this.action = action;
    }

    public MinderMessageEvent(Message[] messages, String chatId, String action) {
        this.messages = messages;
        this.action = action;
        this.chatId = chatId;
    }

    /**
     * Besides message ids, this constructor also carries setInitialText's text, so msgId can hold
     * free text.
     */
    public MinderMessageEvent(String msgId, String action) {
        this.msgId = msgId;
        this.action = action;
    }

    public Message getMessage() {
        return this.message;
    }

    public Message[] getMessages() {
        return this.messages;
    }

    public String getAction() {
        return this.action;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public String getChatId() {
        return this.chatId;
    }
}
