/*
 * Lists the current user's friend invitations, sent or received, by first loading the stored
 * history once and then applying live create and update events. onCreateView wires the
 * RecyclerView to an adapter backed by peopleList, starts the one-off history fetch, and
 * subscribes to the same "from or to me" query for each of the two event types. Every path builds
 * a PeopleStatus from an Invitefriends object the same way and hands it to the adapter.
 * onDestroyView unsubscribes the stored query so events stop arriving once the view is gone.
 */
package co.quadano.sdk.chat.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.chat.adapter.PeopleStatusAdapter;
import co.quadano.sdk.chat.model.PeopleStatus;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;

import java.util.ArrayList;
import java.util.List;

public class PeopleStatusFragment extends Fragment {

    private RecyclerView recyclerView;

    private PeopleStatusAdapter peopleStatusAdapter;

    /**
     * Obtained in onCreateView and read again in onDestroyView to unsubscribe.
     */
    ParseLiveQueryClient parseLiveQueryClient;

    /**
     * One list is shared by the adapter constructor and the history loader, which appends to it.
     */
    ArrayList<PeopleStatus> peopleList=new ArrayList<>();

    /**
     * Holds the subscribed query so onDestroyView can unsubscribe it. It is nulled afterwards, so
     * a repeated onDestroyView does nothing.
     */
    private ParseQuery<ParseObject> liveQuery;

    public PeopleStatusFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chats, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The fragment instance and this field outlive its view, so a recreated view would
        // otherwise show the earlier history a second time.
        peopleList.clear();
        peopleStatusAdapter = new PeopleStatusAdapter(getActivity(),peopleList);
        recyclerView.setAdapter(peopleStatusAdapter);

        // The client must exist before the subscribe calls below.
        parseLiveQueryClient=ParseLiveQueryClient.Factory.getClient();
        // findInBackground returns at once, so the subscriptions below are registered while the
        // history is still loading.
        onPeopleStatusHistory();

        //Live query integration
        ParseQuery<ParseObject> queryFrom = new ParseQuery<ParseObject>("Invitefriends");
        // Requires a logged-in user, because getUsername on a null current user throws here.
        queryFrom.whereEqualTo("from", ParseUser.getCurrentUser().getUsername());

        ParseQuery<ParseObject> queryTo = new ParseQuery<ParseObject>("Invitefriends");
        queryTo.whereEqualTo("to",ParseUser.getCurrentUser().getUsername());

        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(queryFrom);
        queries.add(queryTo);

        // Matches invites where the current user is either the sender or the recipient.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);

        mainQuery.orderByDescending("createdAt");


        liveQuery = mainQuery;
        // Each event type gets its own subscribe call on the same query, with CREATE handled here
        // and UPDATE below.
        SubscriptionHandling<ParseObject> subscriptionHandlingCreate = parseLiveQueryClient.subscribe(mainQuery);
        subscriptionHandlingCreate.handleEvent(SubscriptionHandling.Event.CREATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
            @Override
            public void onEvent(ParseQuery<ParseObject> query, final ParseObject object) {
                // The display names live in per-party columns keyed by the party's id with any '+'
                // removed. For example, from "+123" reads the column "username_123". A missing
                // "from" or "to" value throws here.
                final PeopleStatus peopleStatus=new PeopleStatus(object.getString("username_" + object.getString("from").replace("+","")),
                        object.getString("username_" + object.getString("to").replace("+","")),
                        object.getUpdatedAt(),
                        object.getString("from"),
                        object.getString("to"),
                        object.getString("conversation_id"),
                        object.getString("status"),
                        object.getString("status_update_from"),
                        object.getObjectId()
                );

                Activity activity = getActivity();
                // The event can arrive after the fragment has been detached, and then there is no
                // activity to post to.
                if (activity == null) return;

                // The adapter and its notify call are used from the UI thread only, so the work is
                // posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        peopleStatusAdapter.updateStatus(peopleStatus);
                        peopleStatusAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        SubscriptionHandling<ParseObject> subscriptionHandlingUpdate = parseLiveQueryClient.subscribe(mainQuery);
        subscriptionHandlingUpdate.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
            @Override
            public void onEvent(ParseQuery<ParseObject> query, final ParseObject object) {
                // Built exactly as for CREATE events, so an update is passed to the adapter in the
                // same shape as a new invite.
                final PeopleStatus peopleStatus=new PeopleStatus(object.getString("username_" + object.getString("from").replace("+","")),
                        object.getString("username_" + object.getString("to").replace("+","")),
                        object.getUpdatedAt(),
                        object.getString("from"),
                        object.getString("to"),
                        object.getString("conversation_id"),
                        object.getString("status"),
                        object.getString("status_update_from"),
                        object.getObjectId()
                );

                Activity activity = getActivity();
                if (activity == null) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        peopleStatusAdapter.updateStatus(peopleStatus);
                        peopleStatusAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skipped when onCreateView never subscribed or the query was already released.
        if (parseLiveQueryClient != null && liveQuery != null) {
            parseLiveQueryClient.unsubscribe(liveQuery);
            liveQuery = null;
        }
    }


    private void onPeopleStatusHistory() {
        // Only catches failures while the query is built and started, such as a missing current
        // user. Exceptions inside done occur later and are not caught here.
        try {
            ParseQuery<ParseObject> queryFrom = new ParseQuery<ParseObject>("Invitefriends");
            queryFrom.whereEqualTo("from", ParseUser.getCurrentUser().getUsername());

            ParseQuery<ParseObject> queryTo = new ParseQuery<ParseObject>("Invitefriends");
            queryTo.whereEqualTo("to",ParseUser.getCurrentUser().getUsername());

            List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
            queries.add(queryFrom);
            queries.add(queryTo);

            ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);

            mainQuery.orderByDescending("createdAt");
            mainQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objectList, ParseException e) {
                    // objectList is null when the find fails, and e is not examined, so a failure
                    // adds nothing. An empty result also leaves the adapter untouched.
                    if (objectList != null){
                        if (objectList.size() > 0){
                            // The results are newest first, so walking backwards appends the
                            // oldest first. For [C, B, A] ordered by createdAt descending, the
                            // list becomes A, B, C.
                            for (int i=objectList.size() - 1 ; i >= 0; i--){
                                ParseObject inviteObject = objectList.get(i);

                                // Rejected or cancelled invites addressed to the current user are not listed
                                if ((inviteObject.getString("status").equals("rejected") || inviteObject.getString("status").equals("cancelled")) && inviteObject.getString("to").equals(ParseUser.getCurrentUser().getUsername())){
                                    continue;
                                }else {
                                    PeopleStatus peopleStatus=new PeopleStatus(inviteObject.getString("username_" + inviteObject.getString("from").replace("+","")),
                                            inviteObject.getString("username_" + inviteObject.getString("to").replace("+","")),
                                            inviteObject.getUpdatedAt(),
                                            inviteObject.getString("from"),
                                            inviteObject.getString("to"),
                                            inviteObject.getString("conversation_id"),
                                            inviteObject.getString("status"),
                                            inviteObject.getString("status_update_from"),
                                            inviteObject.getObjectId()
                                    );
                                    peopleList.add(peopleStatus);
                                }
                            }
                            // The whole shared list is passed, including anything it held before
                            // this fetch.
                            peopleStatusAdapter.addAllUsers(peopleList);
                            peopleStatusAdapter.notifyDataSetChanged();
                        }

                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
