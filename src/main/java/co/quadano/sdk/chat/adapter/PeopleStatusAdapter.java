/*
 * Shows friend requests as rows with status, time and action buttons, and writes status changes
 * back to a Parse "Invitefriends" object. updateStatus merges an incoming PeopleStatus into the
 * list by conversation id. onBindViewHolder compares from and to with the signed-in Parse user to
 * decide which name and buttons each row shows. Approve, reject and cancel each fetch the object
 * by its object id, set status and status_update_from, and save in the background, with a progress
 * indicator around the work. None of these methods notify the RecyclerView, and the server write
 * leaves the local list entry unchanged.
 */
package co.quadano.sdk.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.chat.model.PeopleStatus;
import co.quadano.sdk.utils.UserInterface;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class PeopleStatusAdapter extends RecyclerView.Adapter<PeopleStatusAdapter.ViewHolder> {
    /**
     * Held by reference, so updateStatus changes the same list object the caller passed in.
     */
    private ArrayList<PeopleStatus> mUsers;
    private Context mContext;


    public PeopleStatusAdapter(Context context, ArrayList<PeopleStatus> users) {
        mUsers = users;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    /**
     * Swaps the reference only and sends no change notification.
     */
    public void addAllUsers(ArrayList<PeopleStatus> users) {
        mUsers = users;
    }

    /**
     * Matches on conversation id; only the first match is touched, because each branch breaks out
     * of the loop.
     */
    public void updateStatus(PeopleStatus users) {
        boolean updated = false;

        for (int i = 0; i < mUsers.size(); i ++) {
            if (mUsers.get(i).getConversation_id().equals(users.getConversation_id())) {
                // Set before the removal branch, so a dropped entry is not appended again below.
                updated = true;

                // A rejected or cancelled request addressed to the current user is dropped from the list
                if (users.getStatus().equals("rejected") || users.getStatus().equals("cancelled")) {
                    // A rejected or cancelled update for a request the current user sent skips
                    // this removal and is copied onto the entry like any other status.
                    if (users.getTo().equals(ParseUser.getCurrentUser().getUsername())) {
                        mUsers.remove(i);
                        break;
                    }
                }
                // Copies fields onto the existing object instead of replacing it, so its
                // conversation id and object id stay as they were.
                mUsers.get(i).setFrom(users.getFrom());
                mUsers.get(i).setTo(users.getTo());
                mUsers.get(i).setStatus(users.getStatus());
                mUsers.get(i).setUpdatedDate(users.getUpdatedDate());
                mUsers.get(i).setStatus_update_from(users.getStatus_update_from());
                break;
            }
        }
        // With no entry for this conversation id, the update is appended at the end whatever its
        // status, so even a rejected one for an unknown conversation is added.
        if (!updated){
            mUsers.add(users);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View View;

        // One row type only; it inflates with the adapter's context rather than the parent's.
        View = LayoutInflater.from(mContext).inflate(R.layout.people_status_row, parent, false);

        return new ViewHolder(View);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final PeopleStatus peopleStatus = mUsers.get(position);
        // All three buttons start hidden so a recycled row never keeps buttons from the item it
        // showed before.
        holder.cancel_button.setVisibility(View.GONE);
        holder.reject_button.setVisibility(View.GONE);
        holder.approve_button.setVisibility(View.GONE);
        // Shows the other party: the recipient when the current user sent the request, otherwise
        // the sender.
        if (peopleStatus.getFrom().equals(ParseUser.getCurrentUser().getUsername())) {
            holder.username.setText(peopleStatus.getTo());
        } else {
            holder.username.setText(peopleStatus.getFrom());
        }

        // Only pending requests get buttons: the sender sees cancel, and the recipient sees reject
        // and approve.
        if (peopleStatus.getStatus().equals("pending")) {
            if (peopleStatus.getFrom().equals(ParseUser.getCurrentUser().getUsername())) {
                holder.username.setText(peopleStatus.getTo());
                holder.cancel_button.setVisibility(View.VISIBLE);
            } else {
                holder.username.setText(peopleStatus.getFrom());
                holder.reject_button.setVisibility(View.VISIBLE);
                holder.approve_button.setVisibility(View.VISIBLE);
            }
        }
        holder.time.setText(UserInterface.parseDate(peopleStatus.getUpdatedDate()));


        // pending, rejected and cancelled are shown in red; any other status, such as "accepted",
        // is shown in green.
        if (peopleStatus.getStatus().equals("pending") || peopleStatus.getStatus().equals("rejected") || peopleStatus.getStatus().equals("cancelled")) {
            holder.status.setTextColor(mContext.getColor(R.color.cal_red));
        } else {
            holder.status.setTextColor(mContext.getColor(R.color.green));
        }
        // Capitalises the first letter and lower-cases the rest, so "PENDING" becomes "Pending";
        // the status must be non-empty for substring(0, 1).
        String status = peopleStatus.getStatus().substring(0, 1).toUpperCase() + peopleStatus.getStatus().substring(1).toLowerCase();

        holder.status.setText(status);
        // Listeners are set on every bind, even on hidden buttons, and each captures this row's
        // peopleStatus, not the position.
        holder.cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onCancelFriendsRequest(peopleStatus);
            }
        });
        holder.reject_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRejectFriendsRequest(peopleStatus);
            }
        });
        holder.approve_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onApproveFriendsRequest(peopleStatus);
            }
        });
    }
    /**
     * Holder for people_status_row; onBindViewHolder sets which of the three buttons is visible on
     * each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public TextView status;
        public TextView time;
        public Button cancel_button;
        public Button reject_button;
        public Button approve_button;


        public ViewHolder(View itemView) {
            super(itemView);

            username = itemView.findViewById(R.id.user_id);
            status = itemView.findViewById(R.id.status);
            time = itemView.findViewById(R.id.time);
            cancel_button = itemView.findViewById(R.id.cancel_button);
            reject_button = itemView.findViewById(R.id.reject_button);
            approve_button =  itemView.findViewById(R.id.approve_button);

        }
    }

    /**
     * Fetches the request by its object id, then marks it "accepted" and records the current
     * username as the one who changed it.
     */
    private void onApproveFriendsRequest(final PeopleStatus peopleStatus) {
        try {
            // Shown before the query; it is hidden after the save callback whatever its error, or
            // at once when the fetch fails.
            UserInterface.showProgress("Loading...", mContext);
            final ParseQuery<ParseObject> query = ParseQuery.getQuery("Invitefriends");
            query.getInBackground(peopleStatus.getObject_id(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        // Only the server object changes here; the local peopleStatus keeps its
                        // old status until updateStatus or addAllUsers supplies new data.
                        object.put("status", "accepted");
                        object.put("status_update_from", ParseUser.getCurrentUser().getUsername());
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                UserInterface.hideProgress(mContext);
                            }
                        });
                    } else {
                        UserInterface.hideProgress(mContext);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions raised while starting the query land here; fetch and save errors
            // arrive as the ParseException in the callbacks.
            e.printStackTrace();
        }
    }


    /**
     * Same fetch, update and save flow as approve, writing "rejected"; it is wired to the
     * recipient's reject button on pending rows.
     */
    private void onRejectFriendsRequest(final PeopleStatus peopleStatus) {
        try {
            UserInterface.showProgress("Loading...", mContext);
            final ParseQuery<ParseObject> query = ParseQuery.getQuery("Invitefriends");
            query.getInBackground(peopleStatus.getObject_id(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        object.put("status", "rejected");
                        object.put("status_update_from", ParseUser.getCurrentUser().getUsername());
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                UserInterface.hideProgress(mContext);
                            }
                        });
                    } else {
                        UserInterface.hideProgress(mContext);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow again, writing "cancelled"; it is wired to the sender's cancel button on pending
     * rows.
     */
    private void onCancelFriendsRequest(final PeopleStatus peopleStatus) {
        try {
            UserInterface.showProgress("Loading...", mContext);
            final ParseQuery<ParseObject> query = ParseQuery.getQuery("Invitefriends");
            query.getInBackground(peopleStatus.getObject_id(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        object.put("status", "cancelled");
                        object.put("status_update_from", ParseUser.getCurrentUser().getUsername());
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                UserInterface.hideProgress(mContext);
                            }
                        });
                    } else {
                        UserInterface.hideProgress(mContext);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
