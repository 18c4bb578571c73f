/*
 * Shows the signed-in user's name above a tabbed pager holding the chat list and the friends list,
 * and closes when the back icon is tapped. On create it also copies a stored registration id to
 * the current user's "device_token" field. While the activity is in the foreground it keeps the
 * user's "online" flag true, and it sets the flag false on pause. ViewPagerAdapter keeps fragments
 * and tab titles in two parallel lists. A private method can rebuild the pager with three tabs,
 * putting the count of unseen incoming ChatActivity records into the first tab's title.
 */
package co.quadano.sdk.chat;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.chat.Fragments.ChatsFragment;
import co.quadano.sdk.chat.Fragments.PeopleStatusFragment;
import co.quadano.sdk.chat.Fragments.UserListFragment;

import com.google.android.material.tabs.TabLayout;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ChatMainActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ImageView iv_back;
    ViewPager viewPager;


    TextView username;
    public ParseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);

        username = findViewById(R.id.title);
        tabLayout = findViewById(R.id.tab_layout);
        iv_back = findViewById(R.id.iv_back);
        viewPager = findViewById(R.id.view_pager);
        // A limit of 3 keeps up to three pages alive on each side of the current one, so with two
        // or three tabs no fragment is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);

        // Assumes a logged-in session: if getCurrentUser() returned null, this line would throw
        // before the pager is built.
        username.setText(ParseUser.getCurrentUser().getUsername());

        // The titles passed here become the tab labels, because setupWithViewPager reads them back
        // through getPageTitle.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new ChatsFragment(), "Chats");
        viewPagerAdapter.addFragment(new UserListFragment(), "Friends");

        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The user is cached here and read later by updateUserStatus and the history query;
        // onCreate runs before onResume, so the first status update already sees it.
        user = ParseUser.getCurrentUser();
        iv_back.setOnClickListener(v -> finish());

        updateDeviceToken();
    }

    /**
     * The value stored under "regId" in the default shared preferences is written to the user only
     * when present, and the save runs in the background with its result ignored; any exception is
     * printed and dropped.
     */
    private void updateDeviceToken() {
        try {
            String regId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("regId", null);
            if (regId != null) {
                ParseUser configUsers = ParseUser.getCurrentUser();
                configUsers.put("device_token", regId);
                configUsers.saveInBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts unseen records addressed to the current user and replaces the pager with a
     * Chats/Friends/Requests adapter, so it needs user set and the views bound first.
     */
    private void onLoadChatHistory() {

        ParseQuery<ParseObject> chatActivities1 = new ParseQuery("ChatActivity");
        chatActivities1.whereEqualTo("sender", user.getUsername());
        ParseQuery<ParseObject> chatActivities2 = new ParseQuery("ChatActivity");
        chatActivities2.whereEqualTo("receiver", user.getUsername());
        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(chatActivities1);
        queries.add(chatActivities2);
        // OR-ing the two queries matches records where the user is either the sender or the
        // receiver, newest first.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        mainQuery.orderByDescending("createdAt");
        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> parseObjectslist, ParseException e) {
                int unSentMessages = 0;
                if (parseObjectslist != null) {
                    if (parseObjectslist.size() > 0) {
                        int size = parseObjectslist.size();
                        // The loop runs from the end of the list, so it walks oldest to newest.
                        // The count does not depend on order: with 5 results of which 2 are
                        // addressed to the user and have is_seen false, unSentMessages becomes 2.
                        for (int i = size - 1; i >= 0; i--) {
                            ParseObject serObj = parseObjectslist.get(i);
                            String receiver = serObj.getString("receiver");
                            if (receiver.equals(user.getUsername())) {
                                boolean isSeen = serObj.getBoolean("is_seen");
                                if (!isSeen) {
                                    unSentMessages = unSentMessages + 1;
                                }
                            }
                        }
                    }
                }

                // A new adapter replaces the one set in onCreate, along with its fragments and tab
                // labels; for example, a count of 2 gives the first tab the title "(2) Chats".
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
                if (unSentMessages == 0) {
                    viewPagerAdapter.addFragment(new ChatsFragment(), "Chats");
                } else {
                    viewPagerAdapter.addFragment(new ChatsFragment(), "(" + String.valueOf(unSentMessages) + ") Chats");
                }
                viewPagerAdapter.addFragment(new UserListFragment(), "Friends");
                viewPagerAdapter.addFragment(new PeopleStatusFragment(), "Requests");

                viewPager.setAdapter(viewPagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the user online each time the activity returns to the foreground.
        updateUserStatus(true);
    }

    @Override
    protected void onPause() {
        // Clears the flag before calling super, so the save is queued while the activity is still
        // resumed.
        updateUserStatus(false);
        super.onPause();
    }

    private void updateUserStatus(boolean value) {
        //Update your online status
        try {
            ParseUser currentUser = user;
            if (currentUser != null) {
                currentUser.put("online", value);
                currentUser.saveInBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index i of fragments belongs with index i of titles, and getCount reads only fragments. Add
     * every page before setAdapter, because nothing here tells the pager that the lists changed.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new ArrayList<>();
            this.titles = new ArrayList<>();
        }

        public Fragment getItem(int pos) {
            return this.fragments.get(pos);
        }

        public int getCount() {
            return this.fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }
}
