// Stand-in for ChatKit (no registry here serves it): the members this project calls, written from its callers.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
