/*
 * Callback for a chosen conversation together with its list position.
 */
package co.quadano.sdk.chat.listener;

import co.quadano.sdk.chat.model.Conversation;

public interface ChatHistorySelectListener {
    public void onSelected(Conversation conversation, int position);
}
