/*
 * Backs a RecyclerView that lists chat conversations, one row per Conversation, in a list the
 * caller passes in and the adapter changes in place. updateUserList merges an incoming
 * conversation into that list and reports where it landed. onBindViewHolder fills each row with
 * the contact's photo and name, the formatted date, the last message or a deleted placeholder, and
 * an unread badge set by lastMessage. Tapping a row opens ChatActivity for that conversation, and
 * the current Parse user decides which side of each conversation is the contact.
 */
package co.quadano.sdk.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.chat.ChatActivity;
import co.quadano.sdk.chat.model.Conversation;
import co.quadano.sdk.utils.UserInterface;

import com.parse.ParseUser;
import com.parse.livequery.ParseLiveQueryClient;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    private List<Conversation> mUsers;
    private Context mContext;
    ParseLiveQueryClient parseLiveQueryClient;

    public UserAdapter(Context context, List<Conversation> users, ParseLiveQueryClient parseLiveQueryClient){
        mUsers = users;
        mContext = context;
        this.parseLiveQueryClient = parseLiveQueryClient;
    }

    /**
     * Finds the stored entry with the same conversation id, copies the message fields onto it and
     * returns its index. The entry keeps its own objId, delivery and conversation flags, status
     * and unread count. With no match, the conversation is appended and -1 is returned. Example:
     * three entries with a match at index 1 return 1, while a new id makes the list four long and
     * returns -1. Each stored entry needs a non-null conversation id, since equals is called on
     * it.
     */
    public int updateUserList(Conversation conversation){

        Boolean isUpdated = false;

        for (int i = 0; i<mUsers.size(); i++){
            if (mUsers.get(i).getConversation_id().equals(conversation.getConversation_id())){
                mUsers.get(i).setSeen(conversation.getSeen());
                mUsers.get(i).setChat_id(conversation.getChat_id());
                mUsers.get(i).setDate(conversation.getDate());
                mUsers.get(i).setMsg(conversation.getMsg());
                mUsers.get(i).setReceiver(conversation.getReceiver());
                mUsers.get(i).setSender(conversation.getSender());
                mUsers.get(i).setDeletedForEveryOne(conversation.getDeletedForEveryOne());
                mUsers.get(i).setDeleted(conversation.getDeleted());
                return i;
            }
        }

        if (!isUpdated){
            mUsers.add(conversation);
        }

        return -1;
    }

    @Override
    public UserAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_item, viewGroup, false);
        return new UserAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserAdapter.ViewHolder viewHolder, int i) {
        final Conversation user = mUsers.get(i);
        String contact = user.getReceiver();
        // The contact is whoever is not the current user: if the current user is the receiver,
        // show the sender, otherwise show the receiver.
        if (ParseUser.getCurrentUser().getUsername().equals(user.getReceiver()))
            contact = user.getSender();

        UserInterface.retrieveContactPhoto(mContext,contact,viewHolder.iv_user,viewHolder.username);
        viewHolder.time.setText(UserInterface.formateddate(user.getDate()));

        // Hide the badge first because rows are recycled; lastMessage shows it again only when
        // this conversation has unread messages.
        viewHolder.count.setVisibility(View.GONE);
        lastMessage(user,viewHolder,contact);

        viewHolder.last_msg.setText(user.getMsg());
        // Deleted rows show empty text, and deleted-for-everyone rows show an icon with a
        // placeholder. The last branch clears any icon a recycled row may still hold.
        if(user.getDeleted()) {
            viewHolder.last_msg.setText("");
            viewHolder.last_msg.setCompoundDrawables(null,null,null,null);
        }else if (user.getDeletedForEveryOne()){
            Drawable drawable = ContextCompat.getDrawable(mContext,R.drawable.ic_delete_idendifier);
            // setCompoundDrawables draws nothing until bounds are set, so the icon gets its
            // minimum intrinsic size.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            viewHolder.last_msg.setCompoundDrawables(drawable,null,null,null);
            viewHolder.last_msg.setText("This message was deleted");
        }else{
            viewHolder.last_msg.setCompoundDrawables(null,null,null,null);
        }


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String to_user_id = user.getReceiver();
                if (ParseUser.getCurrentUser().getUsername().equals(user.getReceiver()))
                    to_user_id = user.getSender();


                String conversation_id = user.getConversation_id();
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("to_user_id",to_user_id);
                intent.putExtra("conversation_id",conversation_id);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView username;
        private View iv_status;
        private TextView last_msg;
        private TextView time;
        private TextView count;
        private ImageView iv_user;

        public ViewHolder(View view){
            super(view);
            username = view.findViewById(R.id.username);
            iv_status = view.findViewById(R.id.iv_status);
            last_msg = view.findViewById(R.id.last_msg);
            time = view.findViewById(R.id.time);
            count = view.findViewById(R.id.count);
            iv_user = view.findViewById(R.id.iv_user);
        }
    }

    /**
     * Shows the unread count only when the current user is the receiver, the conversation is
     * unseen and the stored count for this conversation id is above zero. Otherwise the badge
     * stays hidden, as onBindViewHolder left it.
     */
    private void lastMessage(Conversation user, ViewHolder viewHolder, String contact){

        if(user.getReceiver().equals(ParseUser.getCurrentUser().getUsername())){
            if(!user.getSeen()){
                if(ShareGApplication.getChatCount(user.getConversation_id()) > 0) {
                    viewHolder.count.setVisibility(View.VISIBLE);
                    viewHolder.count.setText("" + ShareGApplication.getChatCount(user.getConversation_id()));
                }
            }
        }

    }
}
