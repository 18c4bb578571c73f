/*
 * Builds a full-height bottom sheet listing the user's phone contacts, split into those who
 * already have an account and those who can be invited. With contacts permission, a background
 * task reads every phone number from the device, and a Parse query finds users whose username
 * equals one of those numbers. Matched users come first, then a blank separator row, then the
 * remaining contacts. Tapping a matched user opens ChatActivity with a conversation id built from
 * both object ids. Tapping any other contact logs an analytics event and opens the SMS app with a
 * referral message. Without permission a banner links to the app's settings, and onResume re-runs
 * the import after the user returns from there.
 */
package co.quadano.sdk.chat.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.chat.ChatActivity;
import co.quadano.sdk.chat.adapter.ChatPeopleAdapter;
import co.quadano.sdk.chat.listener.FriendsClickListener;
import co.quadano.sdk.chat.model.ChatFriend;
import co.quadano.sdk.utils.UserInterface;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListFragment extends BottomSheetDialogFragment {
    RecyclerView chatUserList;
    EditText friends_search;

    ChatPeopleAdapter userAdapter;
    /**
     * Rows handed to the adapter by reference. Each completed import appends to this list; nothing
     * in this class clears it.
     */
    private ArrayList<ChatFriend> uList = new ArrayList<>();
    private ParseUser user;
    /**
     * Maps a space-stripped phone number to a map with "id" and "name" from the contacts provider.
     * getAllContacts rebuilds it, onPostExecute removes the entries it matches, and
     * updateRequestData reads it.
     */
    HashMap<String, HashMap<String, String>> contactName = new HashMap<>();
    private ShimmerFrameLayout mShimmerViewContainer;
    ImageView iv_close;
    RelativeLayout contact_access_banner;
    TextView contact_friend_msg, contact_access_btn;
    public static final int REQUEST_READ_CONTACTS = 79;
    /**
     * Set when the settings button is pressed, so onResume re-imports contacts only after a trip
     * to the settings screen; onResume clears it on every call.
     */
    Boolean isAllowBtnClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to run before the dialog is created, which is why it comes ahead of
        // super.onCreate.
        setStyle(STYLE_NORMAL, R.style.CoffeeDialog);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet's view exists only once the dialog is shown, so sizing and expanding happen in
        // the show listener. Setting the peek height to the full display height keeps the sheet
        // from resting half-collapsed.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                setupFullHeight(d);
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    /**
     * Fixes the sheet height to the window height minus 30 px, so a 2000 px window gives a 1970 px
     * sheet. If the sheet has no layout params, the height is left unchanged.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight - 30;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Returns the real display height from the host activity's window manager. When the fragment
     * is detached, or the activity has no window manager, it falls back to 600 px.
     */
    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        int windowHeight = 600;
        if (getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (getActivity().getWindowManager() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                return displayMetrics.heightPixels;
            }
        }
        return windowHeight;

    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All view lookups happen before importContact runs, because the import and its callbacks
        // touch the list, shimmer and banner views.
        View view = inflater.inflate(R.layout.user_list_fragment, container, false);
        chatUserList = view.findViewById(R.id.userlist);
        friends_search = view.findViewById(R.id.friends_search);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        contact_access_banner = view.findViewById(R.id.contact_access_banner);
        contact_friend_msg = view.findViewById(R.id.contact_friend_msg);
        contact_access_btn = view.findViewById(R.id.contact_access_btn);
        iv_close = view.findViewById(R.id.iv_close);

        user = ParseUser.getCurrentUser();
        chatUserList.setHasFixedSize(true);
        chatUserList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given uList itself, so later additions to uList followed by
        // notifyDataSetChanged reach the adapter.
        userAdapter = new ChatPeopleAdapter(getActivity(), uList, friendsClickListener);
        chatUserList.setAdapter(userAdapter);

        iv_close.setOnClickListener(view1 -> {
            dismiss();
        });

        // Opens this app's system details page, where contacts permission can be granted. The flag
        // set here lets onResume know it should re-import on return.
        contact_access_btn.setOnClickListener(view1 -> {
            isAllowBtnClicked = true;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        });
        importContact();
        return view;
    }

    /**
     * Without permission it only shows the banner. With permission it hides the list, shows the
     * shimmer placeholder and starts the background import. The shimmer stays visible until the
     * query callback stops it.
     */
    private void importContact() {
        if (!hasPermissions(getActivity(), PERMISSIONS)) {
            contact_access_banner.setVisibility(View.VISIBLE);
        } else {
            chatUserList.setVisibility(View.GONE);
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            mShimmerViewContainer.startShimmer();
            new AsyncContactImportTask().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and again on return from settings. The banner follows the current
        // permission state, but a re-import happens only if the settings button led here.
        if (!hasPermissions(getActivity(), PERMISSIONS)) {
            contact_access_banner.setVisibility(View.VISIBLE);
        } else {
            contact_access_banner.setVisibility(View.GONE);
            if (isAllowBtnClicked) {
                importContact();

            }
        }
        isAllowBtnClicked = false;
    }


    /**
     * Handles a row tap. isUserOnApp chooses between opening a chat with an existing user and
     * inviting the contact by SMS. Every failure is caught and printed, so a tap never crashes the
     * sheet.
     */
    private FriendsClickListener friendsClickListener = new FriendsClickListener() {
        @Override
        public void onClickedFriends(ChatFriend friendModel, Boolean isUserOnApp) {
            try {
                if (isUserOnApp) {
                    String fUserId = friendModel.getObjId();

                    String conversationId = "";
                    String uId = ParseUser.getCurrentUser().getObjectId();

                    // Joins the two object ids with the larger one first, so both users compute
                    // the same id. For example, ids "b2" and "a1" give "b2a1" no matter who taps.
                    if (fUserId.compareTo(uId) > 0) {
                        conversationId = fUserId + uId;
                    } else {
                        conversationId = uId + fUserId;
                    }
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("to_user_id", friendModel.getNumber());
                    intent.putExtra("to_user_name", friendModel.getName());
                    intent.putExtra("conversation_id", conversationId);
                    startActivity(intent);
                    dismiss();
                } else {
                    // The analytics call has its own try, so a failure there still lets the SMS
                    // invitation go out.
                    try {
                        Properties analyticsData = new Properties();
                        Properties eventProperties = new Properties();
                        eventProperties.put("Build Type", "production");
                        eventProperties.put("Version", ShareGApplication.getVersion());
                        eventProperties.put("User_key", ShareGApplication.getUniqueID());
                        eventProperties.put("Friend number", friendModel.getNumber());
                        analyticsData.put("Event Properties", eventProperties);
                        analyticsData.put("Event Description", "Invite to Melreren Chat clicked");
                        analyticsData.put("Screen Name", "Friends");
                        UserInterface.addSegmentSceenProperties("Invite to Melreren Chat clicked", analyticsData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    sendSMS(friendModel.getNumber());
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the SMS body from the stored "referral_message" preference plus a newline and the
     * referral link. If the preference is missing, the body is just a newline followed by the
     * link. Intent.setType clears the smsto: data set just before it, so the recipient travels
     * only in the "address" extra.
     */
    protected void sendSMS(String mobileNumber) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String inviteMessage = sharedPreferences.getString("referral_message", "");
        String referralLink = ShareGApplication.getBranchLink();
        inviteMessage = inviteMessage + "\n" + referralLink;
        Intent sendInvitation = new Intent(Intent.ACTION_VIEW);
        sendInvitation.setData(Uri.parse("smsto:"));
        sendInvitation.setType("vnd.android-dir/mms-sms");
        sendInvitation.putExtra("address", mobileNumber);
        sendInvitation.putExtra("sms_body", inviteMessage);
        startActivity(sendInvitation);
    }

    /**
     * Splits the import across threads: doInBackground reads the contacts provider off the main
     * thread, and onPostExecute starts the Parse query on the main thread. The task's input
     * parameters are ignored.
     */
    private class AsyncContactImportTask extends AsyncTask<ArrayList<String>, ArrayList<String>, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... arrayLists) {
            ArrayList<String> contactNumber = new ArrayList<>();
            try {
                contactNumber = getAllContacts();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return contactNumber;
        }

        @Override
        protected void onPostExecute(ArrayList<String> contactNumber) {
            super.onPostExecute(contactNumber);
            try {
                // Matches users whose username equals a stored contact number. Formats must agree
                // exactly: only spaces are stripped, so "+1 555 0100" matches the username
                // "+15550100", but a number saved with dashes will not.
                ParseQuery<ParseUser> q = ParseUser.getQuery();
                q.whereContainedIn("username", contactNumber);
                q.findInBackground(new FindCallback<ParseUser>() {
                    @Override
                    public void done(List<ParseUser> users, ParseException e) {
                        // If the fragment has been detached by the time the query returns, the
                        // result is dropped and no views are touched.
                        if (getActivity() != null) {
                            if (users != null) {
                                if (users.size() > 0)
                                {
                                    for (ParseUser cUser : users) {

                                        // The current user's own account is skipped. Its contact
                                        // entry is not removed from contactName.
                                        if (!cUser.getUsername().equals(ParseUser.getCurrentUser().getUsername())) {
                                            String cName = "";
                                            String cId = "";
                                            // Removing the matched number from contactName keeps
                                            // that contact out of the invite section built below.
                                            // If no contact entry exists, the row gets empty id
                                            // and name.
                                            if (contactName.containsKey(cUser.getUsername())) {
                                                cName = contactName.get(cUser.getUsername()).get("name");
                                                cId = contactName.get(cUser.getUsername()).get("id");
                                                contactName.remove(cUser.getUsername());
                                            }

                                            // The last constructor argument marks the row kind: 1
                                            // for users found on the server, 0 for the separator,
                                            // 2 for contacts to invite.
                                            uList.add(new ChatFriend(cId, cName, cUser.getUsername(), cUser.getObjectId(), 1));
                                        }
                                    }

                                    // This separator row always sits between the matched users and
                                    // the leftover contacts.
                                    uList.add(new ChatFriend("", "", "", "", 0));

                                    // Whatever is left in contactName is a contact with no
                                    // matching user. These are added in HashMap order, so their
                                    // order is not stable.
                                    for (Map.Entry<String, HashMap<String, String>> entry : contactName.entrySet()) {
                                        uList.add(new ChatFriend(entry.getValue().get("id"), entry.getValue().get("name"), entry.getKey(), "", 2));
                                    }

                                    // The list is filled before the runnable is posted. The views
                                    // are then updated inside runOnUiThread.
                                    userAdapter.addAllUsers(uList);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mShimmerViewContainer.stopShimmer();
                                            mShimmerViewContainer.setVisibility(View.GONE);
                                            chatUserList.setVisibility(View.VISIBLE);
                                            userAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                else
                                {
                                    // When the query succeeds with no matches, the separator is
                                    // added and every contact is listed as not on the app.
                                    uList.add(new ChatFriend("", "", "", "", 0));
                                    for (Map.Entry<String, HashMap<String, String>> entry : contactName.entrySet()) {
                                        uList.add(new ChatFriend(entry.getValue().get("id"), entry.getValue().get("name"), entry.getKey(), "", 2));
                                    }
                                    userAdapter.addAllUsers(uList);
                                    mShimmerViewContainer.stopShimmer();
                                    mShimmerViewContainer.setVisibility(View.GONE);
                                    chatUserList.setVisibility(View.VISIBLE);
                                    userAdapter.notifyDataSetChanged();
                                }

                            }
                            else {
                                // A null result list, which a failed query can produce, only
                                // removes the shimmer, so the list shows whatever rows it held
                                // before.
                                mShimmerViewContainer.stopShimmer();
                                mShimmerViewContainer.setVisibility(View.GONE);
                                chatUserList.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles the answer to a contacts-permission request made with REQUEST_READ_CONTACTS. The
     * import starts only when the first result is granted; an empty result array means the request
     * was cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new AsyncContactImportTask().execute();
                }
                return;
            }
        }
    }


    /**
     * Finds the ChatRooms row for conversationId. If it exists and its status is not "pending",
     * the row is rewritten as an accepted one-to-one room. If no row exists, a new accepted row is
     * created. Save results are ignored.
     */
    private void updateRequestData(String conversationId, ParseUser user) {
        try {
            ParseQuery<ParseObject> conversationQuery = ParseQuery.getQuery("ChatRooms");
            ArrayList<String> tempIds = new ArrayList<>();
            tempIds.add(conversationId);
            conversationQuery.whereContainedIn("conversation_id", tempIds);
            conversationQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (objects.size() > 0) {
                        // A row whose status is "pending" is left untouched.
                        if (!objects.get(0).getString("status").equals("pending")) {
                            String currentUser = ParseUser.getCurrentUser().getUsername();

                            ParseObject reqUser = objects.get(0);
                            reqUser.put("from", currentUser);
                            reqUser.put("to", user.getUsername());
                            reqUser.put("status", "accepted");
                            reqUser.put("is_group", false);
                            if (contactName.containsKey(user.getUsername())) {
                                // Column names drop "+" from the number, so "+15550100" yields
                                // "username_15550100". The stored value is that contact's id and
                                // name map.
                                reqUser.put("username_" + user.getUsername().replace("+", ""), contactName.get(user.getUsername()));
                            }
                            reqUser.put("accept_from_" + currentUser.replace("+", ""), currentUser);
                            reqUser.put("conversation_id", conversationId);
                            reqUser.put("status_update_from", currentUser);
                            reqUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                }
                            });
                        }
                    } else {
                        // The new row gets the same fields as the update branch, so either path
                        // leaves an accepted room tied to this conversation id.
                        ParseObject reqInvite = new ParseObject("ChatRooms");
                        String currentUserName = ParseUser.getCurrentUser().getUsername();

                        reqInvite.put("from", currentUserName);
                        reqInvite.put("to", user.getUsername());
                        reqInvite.put("status", "accepted");
                        reqInvite.put("is_group", false);
                        reqInvite.put("accept_from_" + currentUserName.replace("+", ""), currentUserName);
                        if (contactName.containsKey(user.getUsername())) {
                            reqInvite.put("username_" + user.getUsername().replace("+", ""), contactName.get(user.getUsername()));
                        }
                        reqInvite.put("conversation_id", conversationId);
                        reqInvite.put("status_update_from", currentUserName);
                        reqInvite.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {

                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread. It resets contactName, then for each contact that has a phone
     * number queries that contact's numbers. It returns every non-null number with spaces removed,
     * keeping duplicates, and records the contact's id and name under the same key.
     */
    private ArrayList getAllContacts() {
        if (getActivity() == null) return new ArrayList();
        contactName = new HashMap<>();
        ArrayList<String> contactNumber = new ArrayList<>();
        HashMap<String, String> otherData;
        ContentResolver contentResolver = getActivity().getContentResolver();
        // A null cursor counts as zero contacts, so the method returns an empty list and leaves
        // contactName empty.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int count = (cursor != null) ? cursor.getCount() : 0;

        if (count > 0) {
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                if (cursor.getInt(cursor.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    // One phone query per contact, filtered on CONTACT_ID, so a contact with three
                    // numbers adds three entries.
                    Cursor pCur = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (phoneNo != null) {
                            // Only spaces are removed: "(555) 010-0100" becomes "(555)010-0100".
                            // When two contacts share a number, the later one replaces the earlier
                            // in contactName, while contactNumber keeps both copies.
                            contactNumber.add(phoneNo.replace(" ", ""));
                            otherData = new HashMap<>();
                            otherData.put("id", id);
                            otherData.put("name", name);
                            // Keyed like the queried usernames, without spaces
                            contactName.put(phoneNo.replace(" ", ""), otherData);
                        }
                    }
                    // Each per-contact cursor is closed inside the loop, so only one phone cursor
                    // is open at a time.
                    pCur.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return contactNumber;
    }



    /**
     * Returns true below API 23, where permissions are granted at install. It also returns true
     * when context or permissions is null. Otherwise it returns false at the first permission not
     * granted.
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

    /**
     * The permission set checked by importContact and onResume; it holds only READ_CONTACTS.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
    };
}
