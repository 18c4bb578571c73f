/*
 * Lets the signed-in user find another user by exact username and open a one-to-one chat with them
 * under a chosen nickname. The search button runs a Parse user query, and a match other than the
 * current user reveals the invite panel. The invite button requires a nickname and builds a
 * conversation id from both users' object ids. It then looks for a ChatRooms row with that id,
 * creating or updating it with status "accepted" before opening ChatActivity. The search result
 * sets inviteParseUser, editing the search text clears it, and the invite path reads it.
 */
package co.quadano.sdk.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.textfield.TextInputLayout;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for starting a direct chat: search by username, confirm with a nickname, then hand off to
 * ChatActivity.
 */
public class RequestNewPeopleActivity extends AppCompatActivity {

    RelativeLayout invite_lay;
    TextView user_name;
    Button invite_button;
    EditText iv_search;
    EditText et_nick_name;
    Button btnSearch;
    ImageView ic_back;
    /**
     * User matched by the last search; it stays null until a search returns a row and is reset
     * whenever the search text is edited, and the invite path does nothing while it is null.
     */
    ParseUser inviteParseUser;
    TextInputLayout nickNameLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_new_people);

        invite_lay = findViewById(R.id.invite_lay);
        user_name = findViewById(R.id.user_name);
        invite_button = findViewById(R.id.invite_button);
        iv_search = findViewById(R.id.iv_search);
        btnSearch=findViewById(R.id.btnSearch);
        ic_back=findViewById(R.id.ic_back);
        et_nick_name=findViewById(R.id.et_nick_name);
        nickNameLayout=findViewById(R.id.nickNameLayout);

        et_nick_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the "Enter nick name" error shown by inviteFriendAPI as soon as the user
                // types again.
                nickNameLayout.setErrorEnabled(false);
            }
        });

        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so whitespace-only input counts as empty and no query
                // is sent.
                if (iv_search.getText().toString().trim().isEmpty()){
                    Toast.makeText(RequestNewPeopleActivity.this,"Please enter friend number",Toast.LENGTH_SHORT).show();
                }else {
                    loadUserList(iv_search.getText().toString().trim());
                }
            }
        });
        // Editing the search text hides the invite panel and drops the found user
        iv_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                invite_lay.setVisibility(View.GONE);
                inviteParseUser = null;
            }
        });

        invite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteFriendAPI();
            }
        });
    }

    private void inviteFriendAPI() {
        try {
            // A nickname is required because it is written onto the chat room and passed on to
            // ChatActivity.
            if (et_nick_name.getText().toString().trim().isEmpty()){
                nickNameLayout.setError("Enter nick name");
                return;
            }

            if (inviteParseUser != null) {
                String currentUser = ParseUser.getCurrentUser().getObjectId();
                String inviteUser = inviteParseUser.getObjectId();
                String conversation_id;
                // Ordering the two ids makes both users derive the same id: current "a3" inviting
                // "b7" gives "b7a3" (invite id is greater), and current "b7" inviting "a3" also
                // gives "b7a3" (current id first).
                if (inviteUser.compareTo(currentUser) > 0) {
                    conversation_id = inviteUser+""+currentUser ;
                } else {
                    conversation_id = currentUser+""+inviteUser ;
                }
                // If no user has been found, the click does nothing and shows no message.
                updateRequestData(conversation_id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateRequestData(String conversation_id) {
        try {
            // Each branch of the query callback below hides this progress indicator, either
            // directly or in the save callback.
            UserInterface.showProgress("Loading...",this);
            ParseQuery query = ParseQuery.getQuery("ChatRooms");
            ArrayList<String> conversationIdList = new ArrayList<>();
            conversationIdList.add(conversation_id);
            // A one-element list makes this match only rows whose conversation_id equals the id
            // built for this pair.
            query.whereContainedIn("conversation_id", conversationIdList);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(final List<ParseObject> objectList, ParseException e) {
                    // A null list means the query failed; the progress is hidden and nothing else
                    // happens, with no message.
                    if (objectList == null) {
                        UserInterface.hideProgress(RequestNewPeopleActivity.this);
                        return;
                    }
                    // Only the first matching row is used if several share the id.
                    if (objectList.size() > 0) {
                        //request already exists
                        if (objectList.get(0).getString("status").equals("pending")){
                            UserInterface.hideProgress(RequestNewPeopleActivity.this);
                            Toast.makeText(RequestNewPeopleActivity.this,"Already request updated to this friend number", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            ParseObject requestObject = objectList.get(0);
                            String fromUserName = ParseUser.getCurrentUser().getUsername();
                            requestObject.put("from", fromUserName);
                            requestObject.put("to", inviteParseUser.getUsername());
                            requestObject.put("status", "accepted");
                            requestObject.put("is_group", false);
                            // The nickname is stored under a per-invitee key with "+" removed, so
                            // username "+15550100" gives the field "username_15550100".
                            requestObject.put("username_" + inviteParseUser.getUsername().replace("+", ""), et_nick_name.getText().toString().trim());
                            requestObject.put("accept_from_" + fromUserName.replace("+", ""), fromUserName);
                            requestObject.put("conversation_id", conversation_id);
                            requestObject.put("status_update_from", fromUserName);
                            // The chat opens only if the save succeeds; on failure the progress is
                            // hidden and no message is shown.
                            requestObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    UserInterface.hideProgress(RequestNewPeopleActivity.this);
                                    if (e == null) {
                                        chatToUser(conversation_id, inviteParseUser.getUsername());
                                    }
                                }
                            });
                        }
                    } else {
                        // No room exists for this pair yet, so a new one is created already
                        // accepted, with the same fields as the update branch.
                        ParseObject inviteObject = new ParseObject("ChatRooms");
                        String fromUserName = ParseUser.getCurrentUser().getUsername();
                        // This branch alone also passes the current user's username and the
                        // nickname to ShareGApplication.addUserName.
                        ShareGApplication.addUserName(fromUserName, et_nick_name.getText().toString().trim());
                        inviteObject.put("from", fromUserName);
                        inviteObject.put("to", inviteParseUser.getUsername());
                        inviteObject.put("status", "accepted");
                        inviteObject.put("is_group", false);
                        inviteObject.put("username_" + inviteParseUser.getUsername().replace("+", ""), et_nick_name.getText().toString().trim());
                        inviteObject.put("accept_from_" + fromUserName.replace("+", ""), fromUserName);
                        inviteObject.put("conversation_id", conversation_id);
                        inviteObject.put("status_update_from", fromUserName);
                        inviteObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                UserInterface.hideProgress(RequestNewPeopleActivity.this);
                                if (e == null) {
                                    chatToUser(conversation_id, inviteParseUser.getUsername());
                                }
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Looks up a user whose username equals the search text exactly; the result decides whether
     * the invite panel appears.
     */
    private void loadUserList(String searchText){
        UserInterface.showProgress("Loading...",this);
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // The username serves as the "friend number" the messages refer to, and matching is exact,
        // not partial.
        query.whereEqualTo("username",searchText);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objectList, ParseException e) {
                // Progress is hidden before the result is inspected, so it goes away on every
                // outcome.
                UserInterface.hideProgress(RequestNewPeopleActivity.this);
                if (objectList != null) {
                    if (objectList.size() > 0) {
                        inviteParseUser=objectList.get(0);
                        // A search for one's own username still sets inviteParseUser but shows no
                        // panel and no message.
                        if(!inviteParseUser.getUsername().equals(ParseUser.getCurrentUser().getUsername()))
                            onInviteFriendUI();
                    } else {
                        Toast.makeText(RequestNewPeopleActivity.this,"Please enter valid Melreren friend number",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // A null list means the query failed, and the screen closes.
                    finish();
                }
            }
        });
    }

    /**
     * Shows the invite panel with the found username; it is only called after a search has matched
     * another user.
     */
    private void onInviteFriendUI() {
        try {
            if (inviteParseUser != null){
                invite_lay.setVisibility(View.VISIBLE);
                user_name.setText(inviteParseUser.getUsername());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes this screen and opens ChatActivity for the conversation, carrying the invitee's
     * username, the nickname and the conversation id.
     */
    private void chatToUser(String conversation_id,String user_id) {
        // finish() only schedules the activity to close, so the nickname field can still be read
        // below, and going back from the chat will not return here.
        finish();
        Intent sendIntent = new Intent(RequestNewPeopleActivity.this, ChatActivity.class);
        // The value passed in is the invitee's username, not their object id.
        sendIntent.putExtra("to_user_id", user_id);
        sendIntent.putExtra("to_user_name", et_nick_name.getText().toString().trim());
        sendIntent.putExtra("conversation_id", conversation_id);
        startActivity(sendIntent);
    }

}
