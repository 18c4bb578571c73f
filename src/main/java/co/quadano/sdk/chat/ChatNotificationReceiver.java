/*
 * Handles the actions attached to a chat notification, each carrying a Conversation parcel under
 * "keyintentsend". An inline reply first marks the conversation's unseen incoming messages as seen
 * and then sends the reply text, but only when "keyintenthelp" is 101. Either way it reposts a
 * notification showing the reply. When "keyintenthelp" is 108 it opens ChatActivity for the
 * sender. When "keyintentREAD" is 100 it marks messages read and cancels that sender's
 * notification. Sending writes a ChatMessages object, and only after that save succeeds does it
 * update the conversation's existing Chatlist row or create one. The three checks are independent,
 * so a single intent can trigger more than one of them.
 */
package co.quadano.sdk.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import co.quadano.sdk.R;
import co.quadano.sdk.chat.model.Conversation;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChatNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        // The id comes from the last four characters of the sender when they parse as an int, for
        // example "user1234" gives 1234. A sender of four characters or fewer, such as "abcd", or
        // one ending in non-digits, such as "userab12", leaves 200.
        int notificationId = 200;

        if (remoteInput != null) {
            // getExtras() is assumed non-null whenever reply results are present.
            Conversation conversation = intent.getExtras().getParcelable("keyintentsend");
            try {
                String receiver = conversation.getSender();
                if(receiver.length() > 4) {
                    notificationId = Integer.parseInt(receiver.substring(receiver.length() - 4));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager1 = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // If no text was returned under "NotificationReply", reply is null, and the toString
            // call below throws when the action code is 101.
            CharSequence reply = remoteInput.getCharSequence("NotificationReply");

            int endIntent = intent.getIntExtra("keyintenthelp", -1);
            // Only action code 101 marks the conversation read and sends the text; with any other
            // code the reply is shown but never stored.
            if (endIntent == 101) {
                //update chat if belongs to
                onLoadReadChats(conversation, reply.toString());
            }

            // The reposted notification uses the same per-sender id, so it replaces the one the
            // user replied from instead of adding a new one.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(reply);
            inboxStyle.setBigContentTitle("You");
            inboxStyle.setSummaryText("Sent message");

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "SimplifiedCodingChannel")
                    .setSmallIcon(android.R.drawable.ic_menu_info_details)
                    .setContentTitle("You")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_chat_profile_2))
                    .setStyle(inboxStyle)

                    .setContentText(reply);
            NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26 on. Creating a channel with an id that is already
            // registered does not add a second one, so doing it on every broadcast is fine.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "MelreRen";
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Melreren Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager2.createNotificationChannel(notificationChannel);
            }
            notificationManager2.notify(notificationId, notificationBuilder.build());
        }

        int endIntent2 = intent.getIntExtra("keyintenthelp", -1);
        // The sender becomes the chat partner. FLAG_ACTIVITY_NEW_TASK is required because a
        // receiver's context is not an Activity.
        if(intent.getIntExtra("keyintenthelp", -1) == 108) {
            Conversation conversation = intent.getExtras().getParcelable("keyintentsend");
            String conversation_id = conversation.getConversation_id();

            Intent chatIntent = new Intent(context, ChatActivity.class);
            chatIntent.putExtra("to_user_id", conversation.getSender());
            chatIntent.putExtra("conversation_id", conversation_id);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chatIntent);
        }

        int endIntent3 = intent.getIntExtra("keyintentREAD", -1);
        // The read action uses its own extra, "keyintentREAD", rather than "keyintenthelp".
        if (endIntent3 == 100) {
            Conversation conversation = intent.getExtras().getParcelable("keyintentsend");
            // Passing null as the reply makes onLoadReadChats mark messages as seen without
            // sending anything.
            onLoadReadChats(conversation, null);

            try {
                String receiver = conversation.getSender();
                if(receiver.length() > 4) {
                    // The id is derived exactly as in the reply branch, so the cancel targets the
                    // notification posted for this sender.
                    notificationId = Integer.parseInt(receiver.substring(receiver.length() - 4));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager notificationManager1 = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager1.cancel(notificationId);
        }
    }

    /**
     * Builds the message and its chat-list entry with identical fields and a shared UUID chat_id.
     * Roles are swapped from the incoming conversation, so the conversation's receiver, the local
     * user, becomes the sender. The list entry is handed on only after the message save succeeds,
     * and exceptions are discarded.
     */
    private void sendMessage(Conversation conversation, String message) {
        String chat_id = random();

        try {
            final ParseObject ChatMessages = new ParseObject("ChatMessages");
            final ParseObject Chatlist = new ParseObject("Chatlist");
            ChatMessages.put("sender",
                    conversation.getReceiver());
            Chatlist.put("sender",
                    conversation.getReceiver());
            ChatMessages.put("receiver",
                    conversation.getSender());
            Chatlist.put("receiver",
                    conversation.getSender());
            ChatMessages.put("conversation_id", conversation.getConversation_id());
            Chatlist.put("conversation_id", conversation.getConversation_id());
            ChatMessages.put("message", message);
            Chatlist.put("message", message);
            ChatMessages.put("is_delivery", false);
            Chatlist.put("is_delivery", false);
            ChatMessages.put("is_seen", false);
            Chatlist.put("is_seen", false);
            ChatMessages.put("chat_id", chat_id);
            Chatlist.put("chat_id", chat_id);

            ChatMessages.saveEventually(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        updateChatList(Chatlist, conversation.getConversation_id());
                    }
                }
            });
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Looks up Chatlist rows for the conversation. If one exists, the first returned row is
     * overwritten with the new entry's fields; if none exist, the new entry itself is saved. A
     * failed query (null list) changes nothing. No sort order is set, so "first" is whatever the
     * server returns first.
     */
    private void updateChatList(final ParseObject chatList, String conversation_id) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Chatlist");
        ArrayList<String> ConversationId = new ArrayList<String>();
        ConversationId.add(conversation_id);
        query.whereContainedIn("conversation_id", ConversationId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // the query failed, nothing to update
                if (list == null) {
                    return;
                }

                if (list.size() > 0) {
                    ParseObject ChatlastList = list.get(0);

                    updateNewChatList(ChatlastList.getObjectId(), chatList);
                } else {
                    chatList.saveEventually();

                }
            }
        });
    }

    /**
     * Fetches the row by id and copies sender, receiver, conversation_id, message and chat_id into
     * it, resetting is_seen to false. On this path the passed chatList object is never saved
     * itself.
     */
    private void updateNewChatList(String last_message_id, final ParseObject chatList) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Chatlist");

        query.getInBackground(last_message_id, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    parseObject.put("sender", chatList.getString("sender"));
                    parseObject.put("receiver", chatList.getString("receiver"));
                    parseObject.put("conversation_id", chatList.getString("conversation_id"));
                    parseObject.put("message", chatList.getString("message"));
                    parseObject.put("is_seen", false);
                    parseObject.put("chat_id", chatList.getString("chat_id"));
                    parseObject.saveEventually();
                }
            }
        });

    }

    /**
     * Returns a 36-character random UUID string, used as the chat_id shared by a message and its
     * list entry.
     */
    public static String random() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Loads the newest 50 messages of the conversation. Each one addressed to the current user
     * that is not yet seen is flagged delivered and seen and queued for saving. After that, a
     * non-null reply is sent from inside the callback, so the reply is written after the read
     * flags are queued. It is sent even if the query failed.
     */
    private void onLoadReadChats(Conversation conversation, String replyMsg) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("ChatMessages");
        ArrayList<String> ConversationId = new ArrayList<String>();
        ConversationId.add(conversation.getConversation_id());
        query.whereContainedIn("conversation_id", ConversationId);
        query.orderByDescending("createdAt");
        // Because of the limit, unseen messages older than the newest 50 keep is_seen false.
        query.setLimit(50);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjectslist, ParseException e) {
                if (parseObjectslist != null) {
                    if (parseObjectslist.size() > 0) {
                        int size = parseObjectslist.size();
                        for (int i = size - 1; i >= 0; i--) {
                            ParseObject serObj = parseObjectslist.get(i);
                            String receiver = serObj.getString("receiver");
                            if (receiver.equals(ParseUser.getCurrentUser().getUsername())) {
                                boolean isSeen = serObj.getBoolean("is_seen");
                                if (!isSeen) {
                                    serObj.put("is_delivery", true);
                                    serObj.put("is_seen", true);
                                    serObj.saveEventually();
                                }
                            }
                        }
                    }
                }
                if(replyMsg != null) {
                    sendMessage(conversation, replyMsg);
                }
            }
        });
    }
}
