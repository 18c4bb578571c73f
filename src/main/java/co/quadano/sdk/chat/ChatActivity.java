package co.quadano.sdk.chat;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The conversation with one user (extras "to_user_id", their number, "to_user_name" and
 * "conversation_id"): its messages (Parse class "ChatMessages"), oldest first, the incoming ones
 * marked seen; the text typed is sent as a new message and becomes the conversation's row in the
 * chat list ("Chatlist"), as ChatNotificationReceiver does for a reply.
 */
public class ChatActivity extends AppCompatActivity {

    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String me;
    private String toUserId;
    private String conversationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toUserId = getIntent().getStringExtra("to_user_id");
        conversationId = getIntent().getStringExtra("conversation_id");
        String toUserName = getIntent().getStringExtra("to_user_name");
        setTitle(toUserName != null && !toUserName.isEmpty() ? toUserName : toUserId);
        me = ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().getUsername() : null;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        EditText text = new EditText(this);
        bar.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            String body = text.getText().toString().trim();
            if (body.isEmpty() || me == null || toUserId == null || conversationId == null) {
                return;
            }
            String chatId = UUID.randomUUID().toString();
            ParseObject message = newMessage("ChatMessages", body, chatId);
            ParseObject row = newMessage("Chatlist", body, chatId);
            message.saveInBackground(e -> {
                if (e == null) {
                    text.setText("");
                    loadMessages();
                    updateChatList(row);
                }
            });
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
        loadMessages();
    }

    /**
     * A message of this conversation from me, with the fields the chat list and the receivers read;
     * a message and its chat-list row share one chat_id.
     */
    private ParseObject newMessage(String className, String body, String chatId) {
        ParseObject object = new ParseObject(className);
        object.put("sender", me);
        object.put("receiver", toUserId);
        object.put("conversation_id", conversationId);
        object.put("message", body);
        object.put("is_delivery", false);
        object.put("is_seen", false);
        object.put("chat_id", chatId);
        return object;
    }

    /** The conversation's one row in the chat list takes the newest message. */
    private void updateChatList(ParseObject row) {
        ParseQuery<ParseObject> query = new ParseQuery<>("Chatlist");
        query.whereEqualTo("conversation_id", conversationId);
        query.findInBackground((rows, e) -> {
            if (rows == null) {
                return;
            }
            ParseObject target = rows.isEmpty() ? row : rows.get(0);
            for (String key : row.keySet()) {
                target.put(key, row.get(key));
            }
            target.saveInBackground();
        });
    }

    private void loadMessages() {
        if (me == null || conversationId == null) {
            return;
        }
        ParseQuery<ParseObject> query = new ParseQuery<>("ChatMessages");
        query.whereEqualTo("conversation_id", conversationId);
        query.whereNotEqualTo("delete_from_" + me.replace("+", ""), true);
        query.orderByAscending("createdAt");
        query.findInBackground((messages, e) -> {
            if (e != null || messages == null) {
                return;
            }
            lines.clear();
            for (ParseObject message : messages) {
                boolean mine = me.equals(message.getString("sender"));
                lines.add((mine ? "Me: " : "") + message.getString("message"));
                if (!mine && !message.getBoolean("is_seen")) {
                    message.put("is_seen", true);
                    message.saveInBackground();
                }
            }
            adapter.notifyDataSetChanged();
        });
    }
}
