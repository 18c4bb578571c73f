/*
 * Turns chat messages into list rows of five view types. Text rows show the message content, and a
 * tapped sub row hands its text back to the chat screen as a new item.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.ChatMessage;
import co.quadano.sdk.ui.fragments.ChatBot;

import java.util.List;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {
    /**
     * View type ids; each must stay within 0..4 to match getViewTypeCount.
     */
    private static final int MY_MESSAGE = 0, OTHER_MESSAGE = 1,MY_IMAGE = 2,OTHER_IMAGE=3,SUB_ITEM=4;
    ChatBot chatBot;
    public ChatMessageAdapter(Context context, List<ChatMessage> messages, ChatBot chatBot) {
        // The layout id passed to super is the mine-message layout, while getView inflates its own
        // layout for each type.
        super(context, R.layout.item_mine_message, messages);
        this.chatBot=chatBot;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least the number of distinct ids getItemViewType can return, which is five.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Sub items take precedence over every other flag; otherwise the ownership and image flags
        // pick one of the four remaining types.
        ChatMessage item = getItem(position);
        if (item.isSub()) {
            return SUB_ITEM;
        }else if ( item.isMine() && !item.isImage()){
            return MY_MESSAGE;
        }else if(!item.isMine() && !item.isImage()){
            return OTHER_MESSAGE;
        }else if(item.isMine() && item.isImage()){
            return MY_IMAGE;
        }else {
            return OTHER_IMAGE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // Image types inflate no layout here, so convertView is returned as passed in, or an
            // empty view when none is passed.
            int viewType = getItemViewType(position);
            if (viewType == SUB_ITEM) {
                // Text rows are inflated anew on every call rather than reusing convertView.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_message, parent, false);
                final TextView textView = (TextView) convertView.findViewById(R.id.text);
                textView.setText(getItem(position).getContent());
                // Tapping a sub row passes its displayed text to chatBot.addNewItem.
                convertView.findViewById(R.id.chatMessageView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatBot.addNewItem(textView.getText().toString());
                    }
                });
            } else if (viewType == MY_MESSAGE) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_message, parent, false);
                ((TextView) convertView.findViewById(R.id.text)).setText(getItem(position).getContent());
            } else if (viewType == OTHER_MESSAGE) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_other_message, parent, false);
                ((TextView) convertView.findViewById(R.id.text)).setText(getItem(position).getContent());
            } else if (convertView == null) {
                convertView = new View(getContext());
            }

        return convertView;
    }
}
