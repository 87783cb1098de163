// Stand-in for ChatKit (no registry here serves it): the members this project calls, written from its callers.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getAvatar();
}
