package co.quadano.sdk.chat;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import co.quadano.sdk.chat.model.Message;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with one user (extras "to_user_id", their number, and "to_user_name"): the
 * messages both ways, oldest first, the incoming ones marked seen; the text typed is sent as a new
 * message.
 */
public class ChatActivity extends AppCompatActivity {

    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String me;
    private String toUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toUserId = getIntent().getStringExtra("to_user_id");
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
            if (body.isEmpty() || me == null || toUserId == null) {
                return;
            }
            ParseObject message = new ParseObject("ChatActivity");
            message.put(Message.USER_ID_KEY, me);
            message.put(Message.RECEIVER_ID_KEY, toUserId);
            message.put(Message.BODY_KEY, body);
            message.saveInBackground(e -> {
                if (e == null) {
                    text.setText("");
                    loadMessages();
                }
            });
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
        loadMessages();
    }

    private void loadMessages() {
        if (me == null || toUserId == null) {
            return;
        }
        ParseQuery<ParseObject> sent = new ParseQuery<>("ChatActivity");
        sent.whereEqualTo(Message.USER_ID_KEY, me).whereEqualTo(Message.RECEIVER_ID_KEY, toUserId);
        ParseQuery<ParseObject> received = new ParseQuery<>("ChatActivity");
        received.whereEqualTo(Message.USER_ID_KEY, toUserId).whereEqualTo(Message.RECEIVER_ID_KEY, me);
        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(sent);
        queries.add(received);
        ParseQuery<ParseObject> query = ParseQuery.or(queries);
        query.orderByAscending("createdAt");
        query.findInBackground((messages, e) -> {
            if (e != null || messages == null) {
                return;
            }
            lines.clear();
            for (ParseObject message : messages) {
                boolean mine = me.equals(message.getString(Message.USER_ID_KEY));
                lines.add((mine ? "Me: " : "") + message.getString(Message.BODY_KEY));
                if (!mine && !message.getBoolean("is_seen")) {
                    message.put("is_seen", true);
                    message.saveInBackground();
                }
            }
            adapter.notifyDataSetChanged();
        });
    }
}
