/*
 * Callback that hands over a received Conversation to the listener.
 */
package co.quadano.sdk.chat.listener;

import co.quadano.sdk.chat.model.Conversation;

public interface ChatMessageListener {
    public void onReceivedChat(Conversation conversation);
}
