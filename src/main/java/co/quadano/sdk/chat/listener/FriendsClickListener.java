/*
 * Callback for a clicked friend, with a Boolean isContact flag.
 */
package co.quadano.sdk.chat.listener;

import co.quadano.sdk.chat.model.ChatFriend;

public interface FriendsClickListener {
    public void onClickedFriends(ChatFriend contacts, Boolean isContact);
}
