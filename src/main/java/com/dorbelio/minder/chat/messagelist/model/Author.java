/*
 * Adapts a chat author to the chatkit user interface, keeping just the id and avatar URL that the
 * interface asks for.
 */
package com.dorbelio.minder.chat.messagelist.model;

import com.stfalcon.chatkit.commons.models.IUser;

public class Author implements IUser{
    String id;
    String avatarUrl;
    public Author(String authorId, String name, String avatarUrl) {
        this.id = authorId;
        this.avatarUrl = avatarUrl;
    }
    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getAvatar() {
        return this.avatarUrl;
    }
}
