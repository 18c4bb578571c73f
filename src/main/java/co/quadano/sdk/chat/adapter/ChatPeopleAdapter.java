/*
 * Renders a RecyclerView list of ChatFriend entries as three row kinds: header, friend and invite.
 * getItemViewType picks the kind from each item. onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder casts the holder back and fills it from the same list position.
 * Friend and invite rows show the name, or the number if there is no name, plus a contact photo or
 * a default picture. Taps go to the one FriendsClickListener, with true for a friend row and false
 * for an invite row.
 */
package co.quadano.sdk.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.chat.listener.FriendsClickListener;
import co.quadano.sdk.chat.model.ChatFriend;
import co.quadano.sdk.utils.UserInterface;

import java.util.List;

public class ChatPeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list held by reference; getItemCount, getItemViewType and onBindViewHolder all index
     * into it by adapter position.
     */
    private List<ChatFriend> mUsers;
    private Context mContext;
    private FriendsClickListener friendsClickListener;
    /**
     * View-type codes returned by getItemViewType and matched again in both onCreateViewHolder and
     * onBindViewHolder, so the three must stay in step.
     */
    private static final int HEADER = 0;
    private static final int FRIEND = 1;
    private static final int INVITE = 2;


    public ChatPeopleAdapter(Context context, List<ChatFriend> users, FriendsClickListener friendsClickListener) {
        mUsers =  users;
        mContext = context;
        this.friendsClickListener = friendsClickListener;
    }

    @Override
    public int getItemCount() { return mUsers.size(); }

    /**
     * Only swaps the list reference and calls no notify method, so the RecyclerView shows the new
     * data only after a change notification is sent.
     */
    public void addAllUsers(List<ChatFriend> users) {
        mUsers = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView;
        // Each type inflates its own layout; FRIEND rows use the plain ViewHolder class, which
        // onBindViewHolder casts back for that case.
        switch (viewType) {
            case HEADER:
                contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_hotspot_header, parent, false);
                return new HeaderViewHolder(contactView);
            case INVITE:
                contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_invite_row, parent, false);
                return new InviteViewHolder(contactView);
            case FRIEND:
                contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false);
                return new ViewHolder(contactView);
            default:
                return new ViewHolder(null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Fetched for every row type; the header case ignores it and shows fixed text instead.
        final ChatFriend user = mUsers.get(position);
        Bitmap bitmap;
        switch (holder.getItemViewType()) {
            case HEADER:
                // Any failure while binding, including a wrong holder cast, is printed and the row
                // is left as far as it got rather than crashing the list.
                try {
                    final HeaderViewHolder vh = (HeaderViewHolder) holder;
                    vh.headerName.setAllCaps(false);
                    vh.headerName.setText("Invite to Melreren Chat");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FRIEND:
                try {
                    final ViewHolder vh = (ViewHolder) holder;
                    // The number is set first and replaced by the name only when the name is
                    // non-null and non-empty, so a name of "" still shows the number.
                    vh.userName.setText(user.getNumber());
                    if (user.getName() != null && !user.getName().isEmpty()) {
                        vh.userName.setText(user.getName());
                    }
                    // The photo is looked up by contact id on every bind, and a null result sets
                    // the default drawable, so a recycled row never keeps the previous contact's
                    // picture.
                    bitmap = UserInterface.retrieveContactIdPhoto(mContext, user.getContactId());
                    if (bitmap == null) {
                        vh.iv_user.setImageDrawable(UserInterface.getDefaultProfile(mContext));
                    } else {
                        vh.iv_user.setImageBitmap(bitmap);
                    }
                    // The whole row is clickable, and the listener is replaced on each bind so it
                    // captures this position's user; true marks a friend.
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            friendsClickListener.onClickedFriends(user, true);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case INVITE:
                try {
                    final InviteViewHolder vh = (InviteViewHolder) holder;
                    vh.userName.setText(user.getNumber());
                    if (user.getName() != null && !user.getName().isEmpty()) {
                        vh.userName.setText(user.getName());
                    }
                    bitmap = UserInterface.retrieveContactIdPhoto(mContext, user.getContactId());
                    if (bitmap == null) {
                        vh.iv_user.setImageDrawable(UserInterface.getDefaultProfile(mContext));
                    } else {
                        vh.iv_user.setImageBitmap(bitmap);
                    }
                    // Only the invite view takes the click here, not the whole row; false tells
                    // the listener this is an invite.
                    vh.invite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            friendsClickListener.onClickedFriends(user, false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int item;
        // The row kind comes from each item's getMelreren value: 0 is a header, 1 is a friend, and
        // any other value is an invite row. The list must carry its header entries at the
        // positions where headers should appear.
        if (mUsers.get(position).getMelreren() == 0) {
            item = HEADER;
        } else if (mUsers.get(position).getMelreren() == 1) {
            item = FRIEND;
        } else {
            item = INVITE;
        }
        return item;
    }

    /**
     * Holder for header rows, reusing the header text view from the hotspot header layout.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView headerName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerName =  itemView.findViewById(R.id.within_range_header_text);
        }
    }

    /**
     * Holder for friend rows: name text and contact photo.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_user;
        public TextView userName;

        public ViewHolder(View itemView) {
            super(itemView);
            userName =  itemView.findViewById(R.id.user_name);
            iv_user =  itemView.findViewById(R.id.iv_user);
        }
    }

    /**
     * Holder for invite rows; it adds the invite view that receives the click.
     */
    public class InviteViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_user;
        public TextView userName;
        public TextView invite;

        public InviteViewHolder(View itemView) {
            super(itemView);
            invite =  itemView.findViewById(R.id.invite);
            userName =  itemView.findViewById(R.id.user_name);
            iv_user =  itemView.findViewById(R.id.iv_user);
        }
    }
}
