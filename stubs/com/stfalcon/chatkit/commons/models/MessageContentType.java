// Stand-in for ChatKit (no registry here serves it): the members this project calls, written from its callers.
package com.stfalcon.chatkit.commons.models;

/** A message with content other than text; registered content types are chosen by a checker. */
public interface MessageContentType extends IMessage {

    /** A message that shows an image when its URL is set. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
