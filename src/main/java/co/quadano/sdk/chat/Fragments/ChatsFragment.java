/*
 * Shows the signed-in user's chat list and keeps it current. It loads recent Chatlist records
 * where the user is sender or receiver, then updates rows from a Parse LiveQuery subscription on
 * ChatMessages and from an application-wide ChatMessageListener. Each change goes through
 * UserAdapter.updateUserList, whose returned position picks either a single-row refresh or a full
 * refresh on the UI thread. For messages addressed to the user, follow-up queries count unseen
 * ChatMessages, mark them delivered, store the count through ShareGApplication.addChatCouent and
 * may post a grouped notification. Onboarding dialogs lead to a contacts-permission dialog that
 * opens UserListFragment.
 */
package co.quadano.sdk.chat.Fragments;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.chat.ChatNotificationReceiver;
import co.quadano.sdk.chat.adapter.UserAdapter;
import co.quadano.sdk.chat.listener.ChatMessageListener;
import co.quadano.sdk.chat.model.Conversation;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.UserInterface;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

/**
 * The message subscription and listener registration happen in onCreateView, and teardown is split
 * between onDestroyView and onDestroy. Any new subscription must be released in one of those two
 * methods so that callbacks stop once the fragment is gone.
 */
public class ChatsFragment extends Fragment {

    /**
     * Request code passed with PERMISSIONS to requestPermissions from both the contact dialog
     * button and the dialog's panel.
     */
    public static final int REQUEST_READ_CONTACTS = 59;
    /**
     * Holds only READ_CONTACTS. hasPermissions needs every entry granted before the contact dialog
     * enables its start button.
     */
    public static String[] PERMISSIONS = {
            android.Manifest.permission.READ_CONTACTS,
    };
    private RecyclerView recyclerView;
    private UserAdapter userAdapter;
    /**
     * Usernames of the other party in each loaded or newly arrived conversation, appended without
     * a duplicate check. chatUserStatus and updateUserStatus read it as the whereContainedIn list
     * at call time.
     */
    ArrayList<String> allUser = new ArrayList<String>();
    /**
     * Backing list handed to UserAdapter's constructor. onLoadChatHistory appends to it
     * oldest-first, and the adapter's updateUserList changes it afterwards.
     */
    private List<Conversation> usersList = new ArrayList();
    /**
     * Registered with ShareGApplication in onCreateView and cleared in onDestroy. It receives
     * Conversation objects pushed from outside this fragment.
     */
    private ChatMessageListener chatMessageListener = new ChatMessageListener() {
        @Override
        public void onReceivedChat(final Conversation c) {
            try {
                // A message sent by the current user sets the stored count for that conversation
                // to zero.
                if (c.getSender().equals(ParseUser.getCurrentUser().getUsername())) {
                    ShareGApplication.addChatCouent(c.getConversation_id(), 0);
                }
                // updateUserList runs on the calling thread before the switch to the UI thread. A
                // result of 0 or more is treated as an existing row that changed. A negative
                // result is treated as a conversation the list did not show yet.
                final int refreshPos = userAdapter.updateUserList(c);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For an existing row that received an incoming message,
                        // updateNotification recounts the unseen messages, posts the notification
                        // and refreshes the same row again once its query returns.
                        if (refreshPos >= 0) {
                            userAdapter.notifyItemChanged(refreshPos);
                            if (c.getReceiver().equals(ParseUser.getCurrentUser().getUsername())) {
                                updateNotification(c, refreshPos);
                            }
                        } else {
                            // Works out the other party for allUser. If the sender is "A" and the
                            // receiver is the current user "B", recivername becomes "A". If "B"
                            // sent to "C", it stays "C".
                            String recivername = c.getReceiver();
                            if (c.getReceiver().equals(ParseUser.getCurrentUser().getUsername())) {
                                recivername = c.getSender();
                            }
                            allUser.add(recivername);
                            if (c.getReceiver().equals(ParseUser.getCurrentUser().getUsername())) {
                                // Passing -1 makes updateNotification's later refresh a full
                                // notifyDataSetChanged, because no row index is known.
                                updateNotification(c, -1);
                            }
                            userAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private ShimmerFrameLayout mShimmerViewContainer;
    ParseLiveQueryClient parseLiveQueryClient;
    ImageView iv_back, iv_contact, iv_info;
    ParseQuery<ParseUser> parseUserParseQuery;
    ParseQuery<ParseObject> parseQuery;
    SubscriptionHandling<ParseObject> updateSubscriptionHandling;
    SubscriptionHandling<ParseUser> updateUserSubscriptionHandling;
    Dialog contactPermissionDialog;
    Button add_new_device;
    LinearLayout contact_lay;
    TextView contact_msg, contact_header;
    ImageView contact_img;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list stays hidden and the shimmer placeholder runs until onLoadChatHistory's
        // callback swaps them.
        View view = inflater.inflate(R.layout.fragment_chats, container, false);

        iv_back = view.findViewById(R.id.iv_back);
        iv_contact = view.findViewById(R.id.iv_contact);
        iv_info = view.findViewById(R.id.iv_info);
        recyclerView = view.findViewById(R.id.recycler_view);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setVisibility(View.GONE);
        mShimmerViewContainer.startShimmer();
        // This is called before userAdapter is assigned below. Its callback uses userAdapter, so
        // this order depends on findInBackground delivering its result after onCreateView has
        // returned.
        onLoadChatHistory();

        // One LiveQuery client is shared with the adapter and used for both subscriptions here.
        // The unsubscribe calls in onDestroyView and onDestroy use it as well.
        parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
        userAdapter = new UserAdapter(getContext(), usersList, parseLiveQueryClient);
        recyclerView.setAdapter(userAdapter);

        ShareGApplication.setChatMessageListener(chatMessageListener);

        // Builds an OR of two ChatMessages queries, one matching sender and one matching receiver,
        // so that every message the user is part of matches. The result is kept in the parseQuery
        // field so onDestroyView can unsubscribe the same query object.
        ParseQuery parseQuery1 = new ParseQuery<ParseObject>("ChatMessages");
        parseQuery1.whereEqualTo("sender", ParseUser.getCurrentUser().getUsername());
        ParseQuery parseQuery2 = new ParseQuery<ParseObject>("ChatMessages");
        parseQuery2.whereEqualTo("receiver", ParseUser.getCurrentUser().getUsername());
        List queries = new ArrayList();
        queries.add(parseQuery1);
        queries.add(parseQuery2);
        parseQuery = ParseQuery.or(queries);
        parseQuery.orderByDescending("createdAt");
        parseQuery.setLimit(50);
        // Only UPDATE events are handled on this subscription. Other event types it delivers are
        // ignored here.
        updateSubscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);
        updateSubscriptionHandling.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ParseObject>() {
            @Override
            public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {
                // Events can arrive after the fragment is detached. Without an activity, the event
                // is dropped.
                if (getActivity() != null) {
                    // The per-user deletion key is "delete_from_" plus the username with every "+"
                    // removed. For example, username "+4412345" gives "delete_from_4412345". The
                    // same key building is repeated in every ChatMessages query in this class and
                    // must stay identical.
                    Conversation conversation = new Conversation(object.getString("message"), object.getUpdatedAt(), object.getString("sender"), object.getString("receiver"), object.getBoolean("is_seen"), object.getString("chat_id"), object.getString("conversation_id"), object.getBoolean("is_delivery"), true, object.getObjectId(), object.getBoolean("delete_from_" + ParseUser.getCurrentUser().getUsername().replace("+", "")), object.getBoolean("delete_for_everyone"));
                    // A message hidden for this user or deleted for everyone must not become the
                    // row's preview. onDeleteDataUpdate fetches the newest message still visible
                    // to this user.
                    if (object.getBoolean("delete_from_" + ParseUser.getCurrentUser().getUsername().replace("+", ""))
                            || object.getBoolean("delete_for_everyone")) {
                        onDeleteDataUpdate(conversation, object.getString("conversation_id"));
                    } else {
                        final Conversation c = conversation;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On this path updateUserList runs on the UI thread, unlike the
                                // listener path, where it runs before runOnUiThread.
                                int refreshPos = userAdapter.updateUserList(c);
                                if (refreshPos >= 0) {
                                    userAdapter.notifyItemChanged(refreshPos);
                                    if (c.getReceiver().equals(ParseUser.getCurrentUser().getUsername())) {
                                        // For an incoming message not yet marked delivered,
                                        // updateDelivery marks the conversation's unseen messages
                                        // delivered and stores their count. This path posts no
                                        // notification.
                                        if (!c.getDelivery()) {
                                            updateDelivery(c.getConversation_id(), refreshPos);
                                        }
                                    }
                                } else {
                                    userAdapter.notifyDataSetChanged();
                                    if (c.getReceiver().equals(ParseUser.getCurrentUser().getUsername())) {
                                        if (!c.getDelivery()) {
                                            updateDelivery(c.getConversation_id(), -1);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        iv_info.setOnClickListener(v -> showInfoDialog());
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The contact icon opens the non-cancelable user picker, then records an analytics event.
        // Analytics failures are only logged, so the picker still opens.
        iv_contact.setOnClickListener(v -> {
            UserListFragment userListFragment = new UserListFragment();
            userListFragment.setCancelable(false);
            userListFragment.show(getChildFragmentManager(), null);
            try {
                // The analytics payload nests the shared build, version and user-key properties
                // under "Event Properties", beside a description and a screen name. The same shape
                // is rebuilt at every event site in this class.
                Properties eventProperties = new Properties();
                Properties defaultProperties = new Properties();
                defaultProperties.put("Build Type", "production");
                defaultProperties.put("Version", ShareGApplication.getVersion());
                defaultProperties.put("User_key", ShareGApplication.getUniqueID());
                eventProperties.put("Event Properties", defaultProperties);
                eventProperties.put("Event Description", "Contact icon clicked");
                eventProperties.put("Screen Name", "Chat History");
                UserInterface.addSegmentSceenProperties("Contact icon clicked", eventProperties);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // The preference defaults to true, so a fresh install shows the welcome dialog.
        // showWelcomDialog writes false before building the dialog, so it appears at most once
        // while the stored preference lasts.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (Boolean.valueOf(pref.getBoolean("welcome_to_melreren", true))) {
            showWelcomDialog();
        }
        return view;
    }

    public void showInfoDialog() {
        try {
            // A non-cancelable dialog with a transparent window background lets the layout's own
            // background show. Only the done and close controls dismiss it.
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(R.layout.chat_info_dialog);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(back);
            dialog.setCancelable(false);
            ImageView iv_close = dialog.findViewById(R.id.iv_close);
            Button iv_done = dialog.findViewById(R.id.iv_done);
            iv_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            iv_close.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showWelcomDialog() {
        try {
            // The flag is cleared first. If building the dialog then throws, it still will not be
            // offered again.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putBoolean("welcome_to_melreren", false);
            editor.apply();
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(R.layout.chat_intro_dialog);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(back);
            dialog.setCancelable(false);
            ImageView iv_close = dialog.findViewById(R.id.iv_close);
            Button iv_next = dialog.findViewById(R.id.iv_next);
            // Next logs an event, dismisses this dialog and continues to the contact-permission
            // dialog. The close icon only dismisses, which skips that step.
            iv_next.setOnClickListener(v -> {
                try {
                    Properties eventProperties = new Properties();
                    Properties defaultProperties = new Properties();
                    defaultProperties.put("Build Type", "production");
                    defaultProperties.put("Version", ShareGApplication.getVersion());
                    defaultProperties.put("User_key", ShareGApplication.getUniqueID());
                    eventProperties.put("Event Properties", defaultProperties);
                    eventProperties.put("Event Description", "Next clicked on Welcome to Melreren Chat");
                    eventProperties.put("Screen Name", "Chat History");
                    UserInterface.addSegmentSceenProperties("Next clicked on Welcome to Melreren Chat", eventProperties);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    dialog.dismiss();
                    showContactAccessDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            iv_close.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showContactAccessDialog() {
        try {
            // A previous contact dialog that is still showing is dismissed before the field is
            // replaced, so at most one instance stays visible.
            if (contactPermissionDialog != null && contactPermissionDialog.isShowing())
                contactPermissionDialog.dismiss();
            contactPermissionDialog = new Dialog(getActivity(), R.style.CustomDialog);
            contactPermissionDialog.setContentView(R.layout.contact_read_dialog);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            contactPermissionDialog.getWindow().setBackgroundDrawable(back);
            contactPermissionDialog.setCancelable(false);
            ImageView iv_close = contactPermissionDialog.findViewById(R.id.iv_close);
            // These views are kept in fields so contactDialogInvalidate can restyle them later,
            // including from onResume while the dialog is open.
            add_new_device = contactPermissionDialog.findViewById(R.id.start_chat);
            contact_header = contactPermissionDialog.findViewById(R.id.contact_header);
            contact_msg = contactPermissionDialog.findViewById(R.id.contact_msg);
            contact_img = contactPermissionDialog.findViewById(R.id.contact_img);
            contact_lay = contactPermissionDialog.findViewById(R.id.contact_lay);
            // Permission is checked again at click time. If it is missing, the system prompt is
            // requested. Otherwise the user picker opens and the event is logged.
            add_new_device.setOnClickListener(v -> {
                contactPermissionDialog.dismiss();
                try {
                    if (!hasPermissions(getActivity(), PERMISSIONS)) {
                        requestPermissions(PERMISSIONS, REQUEST_READ_CONTACTS);
                    } else {
                        UserListFragment userListFragment = new UserListFragment();
                        userListFragment.setCancelable(false);
                        userListFragment.show(getChildFragmentManager(), null);
                        try {
                            Properties eventProperties = new Properties();
                            Properties defaultProperties = new Properties();
                            defaultProperties.put("Build Type", "production");
                            defaultProperties.put("Version", ShareGApplication.getVersion());
                            defaultProperties.put("User_key", ShareGApplication.getUniqueID());
                            eventProperties.put("Event Properties", defaultProperties);
                            eventProperties.put("Event Description", "Start Start Clicked");
                            eventProperties.put("Screen Name", "Chat History");
                            UserInterface.addSegmentSceenProperties("Start Start Clicked", eventProperties);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            iv_close.setOnClickListener(v -> contactPermissionDialog.dismiss());
            // Styles the dialog for the current permission state before it is shown.
            contactDialogInvalidate();
            contactPermissionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void contactDialogInvalidate() {
        try {
            // Without the permission, the start button is disabled and unclickable and the panel
            // shows the "allow" styling. The panel then becomes the control that asks for the
            // permission.
            if (!hasPermissions(getActivity(), PERMISSIONS)) {
                add_new_device.setEnabled(false);
                add_new_device.setClickable(false);
                contact_header.setText(getResources().getString(R.string.allow_contact));
                contact_header.setTextColor(getResources().getColor(R.color.header_color));
                contact_msg.setTextColor(getResources().getColor(R.color.header_color));
                contact_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_permission));
                contact_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg));
                // Every restyle logs a denied or allowed event. Each onResume with the dialog open
                // therefore logs again.
                try {
                    Properties eventProperties = new Properties();
                    Properties defaultProperties = new Properties();
                    defaultProperties.put("Build Type", "production");
                    defaultProperties.put("Version", ShareGApplication.getVersion());
                    defaultProperties.put("User_key", ShareGApplication.getUniqueID());
                    eventProperties.put("Event Properties", defaultProperties);
                    eventProperties.put("Event Description", "Phone contact denied");
                    eventProperties.put("Screen Name", "Chat History");
                    UserInterface.addSegmentSceenProperties("Phone contact denied", eventProperties);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                add_new_device.setEnabled(true);
                add_new_device.setClickable(true);
                contact_header.setText(getResources().getString(R.string.allowed_contact));
                contact_header.setTextColor(getResources().getColor(R.color.white));
                contact_msg.setTextColor(getResources().getColor(R.color.white));
                contact_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white));
                contact_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg));
                try {
                    Properties eventProperties = new Properties();
                    Properties defaultProperties = new Properties();
                    defaultProperties.put("Build Type", "production");
                    defaultProperties.put("Version", ShareGApplication.getVersion());
                    defaultProperties.put("User_key", ShareGApplication.getUniqueID());
                    eventProperties.put("Event Properties", defaultProperties);
                    eventProperties.put("Event Description", "Phone contact allowed");
                    eventProperties.put("Screen Name", "Chat History");
                    UserInterface.addSegmentSceenProperties("Phone contact allowed", eventProperties);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Tapping the panel asks for the permission only while it is missing. Once it is
            // granted, the tap does nothing.
            contact_lay.setOnClickListener(v -> {
                if (!hasPermissions(getActivity(), PERMISSIONS)) {
                    requestPermissions(PERMISSIONS, REQUEST_READ_CONTACTS);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true below API 23, because runtime grants do not apply there, and also when context
     * or permissions is null. Otherwise it returns false at the first permission not granted.
     * Example: READ_CONTACTS denied on API 30 gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the system permission prompt resumes the fragment. Restyling the open
        // dialog shows the new grant without reopening it.
        if (contactPermissionDialog != null && contactPermissionDialog.isShowing()) {
            contactDialogInvalidate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The message subscription is made in onCreateView, so it goes with the view.
        if (parseLiveQueryClient != null) {
            parseLiveQueryClient.unsubscribe(parseQuery);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the application-wide listener and the user-status subscription, so callbacks
        // stop touching this destroyed fragment.
        ShareGApplication.setChatMessageListener(null);
        // parseUserParseQuery is set only by updateUserStatus. A null value means no user-status
        // subscription exists to release.
        if (parseUserParseQuery != null) {
            parseLiveQueryClient.unsubscribe(parseUserParseQuery);
        }
    }

    private void chatUserStatus() {
        try {
            // One-off fetch of every user named in allUser. Each user's "online" flag is recorded
            // through addUserStatus, then the whole list is refreshed. An empty or failed result
            // changes nothing, and the exception argument is not inspected.
            ParseUser.getQuery().whereContainedIn("username", allUser).findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> objects, ParseException e) {
                    if (objects != null && objects.size() > 0) {
                        for (ParseUser user : objects) {
                            ShareGApplication.addUserStatus(user.getUsername(), user.getBoolean("online"));
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (userAdapter != null)
                                    userAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUserStatus() {
        try {
            // Releases any earlier status subscription before replacing it, so calling this again
            // after allUser grows leaves only the new query live.
            if (updateUserSubscriptionHandling != null && parseUserParseQuery != null) {
                parseLiveQueryClient.unsubscribe(parseUserParseQuery);
            }
            // The username list is read from allUser at subscription time. Names added later are
            // not covered until this method runs again.
            parseUserParseQuery = ParseUser.getQuery();
            parseUserParseQuery.whereContainedIn("username", allUser);
            updateUserSubscriptionHandling = parseLiveQueryClient.subscribe(parseUserParseQuery);
            updateUserSubscriptionHandling.handleEvent(SubscriptionHandling.Event.UPDATE, new SubscriptionHandling.HandleEventCallback<ParseUser>() {
                @Override
                public void onEvent(ParseQuery<ParseUser> query, ParseUser user) {
                    if (user != null) {
                        // The status is stored even when the fragment is detached. Only the
                        // adapter refresh needs an activity.
                        ShareGApplication.addUserStatus(user.getUsername(), user.getBoolean("online"));
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (userAdapter != null)
                                        userAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayNotification(Conversation last, NotificationCompat.InboxStyle inboxStyle, int totalcontitent) {
        // Nothing is posted without an activity, or when the sender matches
        // Constants.CHAT_TO_NUMBER.
        if (getActivity() == null) return;
        if (Constants.CHAT_TO_NUMBER != null && last.getSender().equals(Constants.CHAT_TO_NUMBER))
            return;
        // All three broadcasts go to ChatNotificationReceiver with the Conversation under
        // "keyintentsend". An extra tells them apart: "keyintentREAD" 100 for mark-as-read, and
        // "keyintenthelp" 108 or 101 for tapping the notification or replying.
        Intent readIntent = new Intent(getActivity(), ChatNotificationReceiver.class)
                .putExtra("keyintentsend", last)
                .putExtra("keyintentREAD", 100);
        // Each action uses its own request code (100, 108, 101), offset per sender. With
        // FLAG_UPDATE_CURRENT, PendingIntents that share a code and intent would overwrite each
        // other's extras.
        int requestBase = last.getSender().hashCode() * 31;
        // The int arithmetic may wrap for large or negative hash codes. It still gives the same
        // code for the same sender each time.
        PendingIntent readPendingIntent = PendingIntent.getBroadcast(getActivity(), requestBase + 100, readIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent repayIntent = new Intent(getActivity(), ChatNotificationReceiver.class)
                .putExtra("keyintentsend", last)
                .putExtra("keyintenthelp", 108);
        // This intent is the notification's content intent, fired when the notification body is
        // tapped.
        PendingIntent replyPendingIntentt = PendingIntent.getBroadcast(getActivity(), requestBase + 108, repayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent launchIntent = new Intent(getActivity(), ChatNotificationReceiver.class)
                .putExtra("keyintentsend", last)
                .putExtra("keyintenthelp", 101);
        PendingIntent replyIntent = PendingIntent.getBroadcast(getActivity(), requestBase + 101, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The reply action attaches the typed text to its broadcast under the RemoteInput key
        // "NotificationReply".
        RemoteInput remoteInput = new RemoteInput.Builder("NotificationReply").setLabel("Reply").build();
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(android.R.drawable.ic_delete, "Reply",
                replyIntent).addRemoteInput(remoteInput).build();
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Uses the device contact name when one is found for the sender and falls back to the raw
        // sender username.
        String contentTitle = UserInterface.retrieveContactName(getActivity(), last.getSender());
        if (contentTitle == null) {
            contentTitle = last.getSender();
        }
        inboxStyle.setBigContentTitle(contentTitle);
        // totalcontitent is the unseen count from updateNotification. Example: 9 gives the summary
        // "3 more message". Any count of 6 or less gives "New message".
        if (totalcontitent > 6) {
            inboxStyle.setSummaryText((totalcontitent - 6) + " more message");
        } else {
            inboxStyle.setSummaryText("New message");
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity(), "SimplifiedCodingChannel")
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(contentTitle)
                .setContentText(last.getMsg())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(UserInterface.retrieveContactPhoto(getActivity(), last.getSender()))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(replyPendingIntentt)
                .addAction(action)
                .setStyle(inboxStyle)
                .addAction(android.R.drawable.ic_menu_compass, "Mark as read", readPendingIntent);
        // Notification id comes from the sender's last four digits, so each sender keeps one notification
        int messageId = 200;
        try {
            // Example: sender "+15550001234" has last four characters "1234", so the id is 1234. A
            // sender of four characters or fewer keeps 200, and a non-numeric tail fails parsing
            // and also keeps 200.
            String id = last.getSender();
            if (id.length() > 4)
                messageId = Integer.parseInt(id.substring(id.length() - 4));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. There, the "MelreRen" channel replaces
        // the channel id given to the builder. Creating a channel that already exists is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("MelreRen");
            NotificationChannel notificationChannel = new NotificationChannel("MelreRen", "Melreren Notification", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Notifying again with the same id replaces the earlier notification for that sender.
        mNotificationManager.notify(messageId, mBuilder.build());
    }

    /**
     * Queries Chatlist rows where the user is sender or receiver, newest first, capped at 50. The
     * loop walks from the last index to the first, so usersList ends up oldest-first. Each row can
     * start up to two further background queries: onDeleteDataUpdate and, for incoming rows,
     * updateDelivery.
     */
    private void onLoadChatHistory() {
        ParseQuery parseQuery1 = new ParseQuery<ParseObject>("Chatlist");
        parseQuery1.whereEqualTo("sender", ParseUser.getCurrentUser().getUsername());
        ParseQuery parseQuery2 = new ParseQuery<ParseObject>("Chatlist");
        parseQuery2.whereEqualTo("receiver", ParseUser.getCurrentUser().getUsername());
        List queries = new ArrayList();
        queries.add(parseQuery1);
        queries.add(parseQuery2);
        ParseQuery<ParseObject> parseQuery = ParseQuery.or(queries);
        parseQuery.orderByDescending("createdAt");
        parseQuery.setLimit(50);
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (getActivity() != null && objects != null) {
                    if (objects.size() > 0) {
                        for (int i = objects.size() - 1; i >= 0; i--) {
                            ParseObject object = objects.get(i);
                            // The three flags are built as false here. The real deletion state and
                            // preview arrive later through onDeleteDataUpdate.
                            Conversation conversation = new Conversation(object.getString("message"), object.getUpdatedAt(), object.getString("sender"), object.getString("receiver"), object.getBoolean("is_seen"), object.getString("chat_id"), object.getString("conversation_id"), object.getBoolean("is_delivery"), false, object.getObjectId(), false, false);
                            usersList.add(conversation);
                            if (conversation.getReceiver().equals(ParseUser.getCurrentUser().getUsername())) {
                                // Stores the other party for the status queries, using the same
                                // rule as the listener's new-conversation branch.
                                allUser.add(conversation.getSender());
                            } else {
                                allUser.add(conversation.getReceiver());
                            }
                            onDeleteDataUpdate(conversation, conversation.getConversation_id());
                            if (conversation.getReceiver().equals(ParseUser.getCurrentUser().getUsername())) {
                                updateDelivery(conversation.getConversation_id(), -1);
                            }
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mShimmerViewContainer.stopShimmer();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                userAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // An empty result only swaps the shimmer for the empty list. A failed
                        // query gives a null list, which skips both branches and leaves the
                        // shimmer running.
                        mShimmerViewContainer.stopShimmer();
                        mShimmerViewContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Fetches unseen ChatMessages in the conversation that are not hidden for this user.
     * whereNotEqualTo(..., true) also matches rows where the flag is missing. Rows received by the
     * user are flipped to delivered through saveEventually and counted. Example: 3 unseen rows, 2
     * received by the user, gives a stored count of 2. An empty or failed result stores nothing.
     */
    private void updateDelivery(String conversation_id, final int pos) {
        ParseQuery parseQuery = ParseQuery.getQuery("ChatMessages");
        parseQuery.whereEqualTo("conversation_id", conversation_id);
        parseQuery.whereNotEqualTo("delete_from_" + ParseUser.getCurrentUser().getUsername().replace("+", ""), true);
        parseQuery.whereEqualTo("is_seen", false).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (getActivity() != null && objects != null && objects.size() > 0) {
                    int notiMessege = 0;
                    for (ParseObject object : objects) {
                        if (object.getString("receiver").equals(ParseUser.getCurrentUser().getUsername())) {
                            if (!object.getBoolean("is_delivery")) {
                                object.put("is_delivery", true);
                                object.saveEventually();
                            }
                            // The query already limits results to unseen rows, so this check
                            // counts every row the current user received.
                            if (!object.getBoolean("is_seen")) {
                                notiMessege++;
                            }
                        }
                    }
                    ShareGApplication.addChatCouent(conversation_id, notiMessege);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // pos comes from the caller's updateUserList result. A negative value
                            // means no row index is known, so the whole list is refreshed.
                            if (pos >= 0) {
                                userAdapter.notifyItemChanged(pos);
                            } else {
                                userAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Works like updateDelivery, but also adds each received unseen message as an InboxStyle line.
     * It then calls displayNotification with the triggering conversation before storing the count,
     * so the title, text and notification id come from that conversation.
     */
    private void updateNotification(final Conversation conversation, final int pos) {
        ParseQuery parseQuery = ParseQuery.getQuery("ChatMessages");
        parseQuery.whereEqualTo("conversation_id", conversation.getConversation_id());
        parseQuery.whereNotEqualTo("delete_from_" + ParseUser.getCurrentUser().getUsername().replace("+", ""), true);
        parseQuery.whereEqualTo("is_seen", false).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (getActivity() != null) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    if (objects != null && objects.size() > 0) {
                        int notiMessege = 0;
                        for (ParseObject object : objects) {
                            if (object.getString("receiver").equals(ParseUser.getCurrentUser().getUsername())) {
                                if (!object.getBoolean("is_delivery")) {
                                    object.put("is_delivery", true);
                                    object.saveEventually();
                                }
                                if (!object.getBoolean("is_seen")) {
                                    inboxStyle.addLine(object.getString("message"));
                                    notiMessege++;
                                }
                            }
                        }
                        // displayNotification checks getActivity again and can return early, for
                        // example for Constants.CHAT_TO_NUMBER. The count is still stored and the
                        // row refreshed.
                        displayNotification(conversation, inboxStyle, notiMessege);
                        ShareGApplication.addChatCouent(conversation.getConversation_id(), notiMessege);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pos >= 0) {
                                    userAdapter.notifyItemChanged(pos);
                                } else {
                                    userAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fetches the single newest ChatMessages row in the conversation that is not hidden for this
     * user. If one exists, it becomes the row's preview. If none remain, the passed conversation's
     * message is blanked to "" and used instead, so the row stays with an empty preview.
     */
    public void onDeleteDataUpdate(final Conversation conversationold, String conversation_id) {
        try {
            ParseQuery parseQuery = ParseQuery.getQuery("ChatMessages");
            parseQuery.whereEqualTo("conversation_id", conversation_id);
            parseQuery.whereNotEqualTo("delete_from_" + ParseUser.getCurrentUser().getUsername().replace("+", ""), true);
            parseQuery.setLimit(1);
            parseQuery.orderByDescending("createdAt").findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (getActivity() != null && objects != null) {
                        // refreshPos is assigned exactly once before the Runnable captures it,
                        // which Java requires for a local used inside an anonymous class.
                        int refreshPos;
                        if (objects.size() > 0) {
                            if (getActivity() != null) {
                                Conversation conversation;
                                ParseObject object = objects.get(0);
                                conversation = new Conversation(object.getString("message"), object.getUpdatedAt(), object.getString("sender"), object.getString("receiver"), object.getBoolean("is_seen"), object.getString("chat_id"), object.getString("conversation_id"), object.getBoolean("is_delivery"), true, object.getObjectId(), object.getBoolean("delete_from_" + ParseUser.getCurrentUser().getUsername().replace("+", "")), object.getBoolean("delete_for_everyone"));
                                refreshPos = userAdapter.updateUserList(conversation);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (refreshPos >= 0) {
                                            userAdapter.notifyItemChanged(refreshPos);
                                        } else {
                                            userAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        } else {
                            if (getActivity() != null) {
                                // This changes the caller's Conversation object itself, not a copy
                                // made here.
                                conversationold.setMsg("");
                                refreshPos = userAdapter.updateUserList(conversationold);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (refreshPos >= 0) {
                                            userAdapter.notifyItemChanged(refreshPos);
                                        } else {
                                            userAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
