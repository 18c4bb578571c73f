/*
 * Handles chat notification actions the same way as the Conversation-based receiver, but reads the
 * conversation as plain strings, "conversations_id" and "sender_id", from the extras. An inline
 * reply with "keyintenthelp" 101 marks the conversation's unseen incoming messages as seen, then
 * sends the reply as the current user. Every inline reply reposts a "You" notification under the
 * sender's id. "keyintenthelp" 108 opens ChatActivity, and "keyintentREAD" 100 marks messages read
 * and cancels the notification. A sent message is saved to ChatMessages first, and then the
 * conversation's Chatlist row is overwritten or a new one is created.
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

public class ChatPushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        // The default id 200 stays when sender_id is four characters or fewer or its last four do
        // not parse. For example, "abc98765" gives 8765.
        int notificationId = 200;
        if (remoteInput != null) {
            // getExtras() is assumed non-null. Note the key is "conversations_id" with an s, and
            // it must match the key used when the notification intent was built.
            String conversation_id = intent.getExtras().getString("conversations_id");
            String receiver_id = intent.getExtras().getString("sender_id");
            try {
                if(receiver_id.length() > 4) {
                    notificationId = Integer.parseInt(receiver_id.substring(receiver_id.length() - 4));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager notificationManager1 = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // A missing reply text leaves reply null, and the toString call below would then throw
            // when the action code is 101.
            CharSequence reply = remoteInput.getCharSequence("NotificationReply");
            int endIntent = intent.getIntExtra("keyintenthelp", -1);
            // Reply text is stored only for code 101; other codes just repost the notification.
            if (endIntent == 101) {
                //update chat if belongs to
                onLoadReadChats(conversation_id, receiver_id, reply.toString());
            }

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(reply);
            inboxStyle.setBigContentTitle("You");
            inboxStyle.setSummaryText("Sent message");

            // Posting under the same notificationId replaces the notification the user replied
            // from, so the thread shows the sent text.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "SimplifiedCodingChannel")
                    .setSmallIcon(android.R.drawable.ic_menu_info_details)
                    .setContentTitle("You")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_chat_profile_2))
                    .setStyle(inboxStyle)

                    .setContentText(reply);
            NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channel creation applies only on API 26 and later; re-registering the same id each
            // time does not create duplicates.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "MelreRen";
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Melreren Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager2.createNotificationChannel(notificationChannel);
            }
            notificationManager2.notify(notificationId, notificationBuilder.build());
        }

        int endIntent2 = intent.getIntExtra("keyintenthelp", -1);
        // The sender_id extra becomes the chat partner; NEW_TASK is needed to start an activity
        // from a receiver context.
        if (intent.getIntExtra("keyintenthelp", -1) == 108) {
            String conversation_id = intent.getExtras().getString("conversations_id");
            String receiver_id = intent.getExtras().getString("sender_id");

            Intent chatIntent = new Intent(context, ChatActivity.class);
            chatIntent.putExtra("to_user_id", receiver_id);
            chatIntent.putExtra("conversation_id", conversation_id);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chatIntent);
        }

        int endIntent3 = intent.getIntExtra("keyintentREAD", -1);
        if (endIntent3 == 100) {
            String conversation_id = intent.getExtras().getString("conversations_id");
            String receiver_id = intent.getExtras().getString("sender_id");
            // A null message makes onLoadReadChats only mark messages as seen.
            onLoadReadChats(conversation_id, receiver_id, null);

            try {
                if(receiver_id.length() > 4) {
                    notificationId = Integer.parseInt(receiver_id.substring(receiver_id.length() - 4));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager notificationManager1 = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels using the same last-four-digits id as the reply path, falling back to 200.
            notificationManager1.cancel(notificationId);
        }
    }

    /**
     * Unlike the Conversation-based receiver, the sender here is always the current user and the
     * receiver is the passed sender_id. Both objects share one random chat_id, and the list entry
     * is handled only after the message save succeeds.
     */
    private void sendMessage(String conversation_id, String receiver_id, String message) {
        String chat_id = random();

        try {
            final ParseObject ChatMessages = new ParseObject("ChatMessages");
            final ParseObject Chatlist = new ParseObject("Chatlist");
            ChatMessages.put("sender",
                    ParseUser.getCurrentUser().getUsername());
            Chatlist.put("sender",
                    ParseUser.getCurrentUser().getUsername());
            ChatMessages.put("receiver",
                    receiver_id);
            Chatlist.put("receiver",
                    receiver_id);
            ChatMessages.put("conversation_id", conversation_id);
            Chatlist.put("conversation_id", conversation_id);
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
                       updateChatList(Chatlist, conversation_id);
                    }
                }
            });
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The first Chatlist row returned for the conversation, in no set order, gets the new values;
     * when there is no row, the new entry is saved as is; when the query fails, nothing happens.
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
     * Overwrites the existing row's sender, receiver, conversation_id, message and chat_id, and
     * sets is_seen to false; the fetched row is saved, not chatList.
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
     * Random UUID text shared by a message and its list entry so the two can be matched.
     */
    public static String random() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Unlike the Conversation-based version, no limit is set here, so the query's default result
     * cap bounds how many messages can be marked. Each message addressed to the current user with
     * is_seen false gets is_delivery and is_seen set to true. For example, 3 results where one is
     * incoming and unseen lead to one save.
     */
    private void onLoadReadChats(String conversation_id, String receiver_id, String msg) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("ChatMessages");
        ArrayList<String> ConversationId = new ArrayList<String>();
        ConversationId.add(conversation_id);
        query.whereContainedIn("conversation_id", ConversationId);
        query.orderByDescending("createdAt");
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

                // The reply is sent inside the callback, after the read flags are queued, and it
                // goes out even when the query returned null.
                if(msg != null) {
                    sendMessage(conversation_id, receiver_id, msg);
                }
            }
        });
    }
}
