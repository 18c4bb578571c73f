/*
 * Hosts a CysatoHelpDeskSearchView in a full-screen RelativeLayout, configured from the launch
 * intent: a required app id plus optional title, context and default query. Its chat menu item
 * works as in the article activity: optional label and icon, optional hiding until a background
 * operator-status check reports someone online, and a tap that launches a caller-supplied intent
 * or the CysatoCore activity.
 */
package com.cysato.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.cysato.android.binary.ChatIcon;

public class CysatoHelpDeskSearchActivity extends Activity {

    /**
     * Same key strings as CysatoHelpDeskArticleViewActivity, so callers can share one intent
     * format.
     */
    public static final String KEY_APPID = "com.cysato.android.KEY_APPID";
    public static final String KEY_TITLE = "com.cysato.android.KEY_TITLE";
    public static final String KEY_CONTEXT = "com.cysato.android.KEY_CONTEXT";
    public static final String KEY_DEFAULT_QUERY = "com.cysato.android.KEY_DEFAULT_QUERY";
    public static final String KEY_CHAT_LABEL = "com.cysato.android.KEY_CHAT_LABEL";
    public static final String KEY_CHAT_ICON = "com.cysato.android.KEY_CHAT_ICON";
    public static final String KEY_DISABLE_CHAT = "com.cysato.android.KEY_DISABLE_CHAT";
    public static final String KEY_CHECK_FOR_OPERATOR = "com.cysato.android.KEY_CHECK_FOR_OPERATOR";

    private boolean hasActionBar;
    private CysatoHelpDeskSearchView searchView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search view is wrapped in a layout and pinned to all four of its edges.
        RelativeLayout l = new RelativeLayout(this);
        searchView = new CysatoHelpDeskSearchView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        l.addView(searchView, params);
        setContentView(l);

        hasActionBar = false;
        hasChecked = false;
        operatorOnline = true;
        Intent myIntent = getIntent();
        // Without an app id the activity finishes and returns before configuring the view or
        // action bar.
        if(!myIntent.hasExtra(KEY_APPID)) {
            // need an App ID
            finish();
            return;
        }
        if(myIntent.hasExtra(KEY_TITLE)) {
            setTitle(myIntent.getStringExtra(KEY_TITLE));
        }
        searchView.setAppId(myIntent.getStringExtra(KEY_APPID));
        // Context and default query are passed to the view only when present in the intent.
        if(myIntent.hasExtra(KEY_CONTEXT)) {
            searchView.setContext(myIntent.getStringExtra(KEY_CONTEXT));
        }
        if(myIntent.hasExtra(KEY_DEFAULT_QUERY)) {
            searchView.setDefaultQuery(myIntent.getStringExtra(KEY_DEFAULT_QUERY));
        }
        try{
            // Reflection probe: the lookup throws on platforms without getActionBar, so
            // hasActionBar stays false there.
            Activity.class.getMethod("getActionBar");
            hasActionBar = true;
        }catch(Exception e){
            //nothing
        }
        if(hasActionBar) ActionBarCompat.activateHome(this);
    }

    private static final int MENU_CHAT = 2;
    private MenuItem chatItem;
    /**
     * Kept across menu rebuilds so the operator-check result is applied each time
     * onCreateOptionsMenu runs.
     */
    private boolean hasChecked;
    private boolean operatorOnline;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intent myIntent = getIntent();
        // The mere presence of KEY_DISABLE_CHAT suppresses the chat item.
        if(myIntent.hasExtra(KEY_DISABLE_CHAT)) {
            return super.onCreateOptionsMenu(menu);
        } else {
            super.onCreateOptionsMenu(menu);
            chatItem = menu.add(0,MENU_CHAT,0,(myIntent.hasExtra(KEY_CHAT_LABEL) ? String.valueOf(myIntent.getStringExtra(KEY_CHAT_LABEL)) : "Chat"));
            // An int extra is used as a drawable resource id; otherwise the bundled icon is used.
            if(myIntent.hasExtra(KEY_CHAT_ICON)) chatItem.setIcon(myIntent.getIntExtra(KEY_CHAT_ICON, 0));
            else chatItem.setIcon(ChatIcon.getBitmapDrawable());
            if(hasActionBar) ActionBarCompat.addToActionBar(this, chatItem);
            if(myIntent.hasExtra(KEY_CHECK_FOR_OPERATOR)) {
                // The first build hides the item and starts the check; later builds show it only
                // if an operator was online.
                if(!hasChecked) {
                    chatItem.setVisible(false);
                    checkForOperator();
                } else {
                    chatItem.setVisible(operatorOnline);
                }
            }

            return true;
        }
    }

    /**
     * Runs on a new thread; errors are ignored, leaving the item hidden.
     */
    private void checkForOperator() {
        CysatoOperatorStatus status = new CysatoOperatorStatus(getIntent().getStringExtra(KEY_APPID), new CysatoOperatorStatus.CysatoOperatorStatusListener() {
            @Override
            public void onError(String appid, Exception e) {
                // do nothing
            }

            @Override
            public void onOperatorStatus(boolean online) {
                CysatoHelpDeskSearchActivity.this.onOperatorStatus(online);
            }
        });
        new Thread(status).start();
    }

    /**
     * Called from the checking thread. If the menu already exists, it is rebuilt on the UI thread;
     * otherwise the next onCreateOptionsMenu uses the stored values.
     */
    void onOperatorStatus(final boolean onlineNow) {
        hasChecked = true;
        operatorOnline = onlineNow;
        if(chatItem == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case MENU_CHAT:
                openChat();
                return true;
        }
        if(hasActionBar) {
            // The home button closes the activity.
            if(ActionBarCompat.isHome(item.getItemId())) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * EXTRA_INTENT is launched as given. Otherwise CysatoCore receives only the app id, with no
     * context, unlike the article activity.
     */
    void openChat() {
        Intent myIntent = getIntent();
        if(myIntent.hasExtra(Intent.EXTRA_INTENT)) startActivity((Intent)myIntent.getParcelableExtra(Intent.EXTRA_INTENT));
        else {
            Intent i = new Intent(this, CysatoCore.class);
            i.putExtra(KEY_APPID, myIntent.getStringExtra(KEY_APPID));
            startActivity(i);
        }
    }
}
