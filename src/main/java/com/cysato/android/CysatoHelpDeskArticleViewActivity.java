/*
 * Fills the screen with a CysatoHelpDeskArticleView and chooses what to show from the launch
 * intent: supplied HTML, an article id or an article URL, finishing when none is given. The window
 * title comes from the intent and is then replaced by the loaded article's title. An optional chat
 * menu item opens a caller-supplied intent or the CysatoCore activity. With
 * KEY_CHECK_FOR_OPERATOR, the item stays hidden until a background operator-status check reports
 * someone online.
 */
package com.cysato.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cysato.android.binary.ChatIcon;

public class CysatoHelpDeskArticleViewActivity extends Activity implements CysatoHelpDeskArticleView.ErrorListener, CysatoHelpDeskArticleView.LoadListener {

    /**
     * Key values match those in CysatoHelpDeskSearchActivity, so one intent format serves both.
     */
    public static final String KEY_ARTICLEID = "com.cysato.android.KEY_ARTICLEID";
    public static final String KEY_ARTICLEURL = "com.cysato.android.KEY_ARTICLEURL";
    public static final String KEY_APPID = "com.cysato.android.KEY_APPID";
    public static final String KEY_TITLE = "com.cysato.android.KEY_TITLE";
    public static final String KEY_CONTEXT = "com.cysato.android.KEY_CONTEXT";
    public static final String KEY_CHAT_LABEL = "com.cysato.android.KEY_CHAT_LABEL";
    public static final String KEY_CHAT_ICON = "com.cysato.android.KEY_CHAT_ICON";
    public static final String KEY_DISABLE_CHAT = "com.cysato.android.KEY_DISABLE_CHAT";
    public static final String KEY_CHECK_FOR_OPERATOR = "com.cysato.android.KEY_CHECK_FOR_OPERATOR";

    private boolean hasActionBar;
    private CysatoHelpDeskArticleView articleView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleView = new CysatoHelpDeskArticleView(this);
        setContentView(articleView);
        articleView.setErrorListener(this);
        articleView.setLoadListener(this);
        hasActionBar = false;
        hasChecked = false;
        operatorOnline = true;
        Intent myIntent = getIntent();
        // Priority: caller-supplied HTML with a "baseurl" extra, then app id plus article id, then
        // app id plus article URL. A load that rejects its arguments leaves the page blank.
        if(myIntent.hasExtra(Intent.EXTRA_STREAM) && myIntent.hasExtra("baseurl")) {
            articleView.show(myIntent.getStringExtra("baseurl"), myIntent.getStringExtra(Intent.EXTRA_STREAM));
        } else if(myIntent.hasExtra(KEY_APPID) && myIntent.hasExtra(KEY_ARTICLEID)) {
            articleView.load(myIntent.getStringExtra(KEY_APPID), myIntent.getStringExtra(KEY_ARTICLEID));
        } else if(myIntent.hasExtra(KEY_APPID) && myIntent.hasExtra(KEY_ARTICLEURL)) {
            articleView.loadURL(myIntent.getStringExtra(KEY_APPID), myIntent.getStringExtra(KEY_ARTICLEURL));
        } else {
            // need more parameters
            finish();
        }
        // KEY_TITLE wins over EXTRA_TITLE; either is replaced once a load succeeds.
        if(myIntent.hasExtra(KEY_TITLE)) setTitle(myIntent.getStringExtra(KEY_TITLE));
        else if(myIntent.hasExtra(Intent.EXTRA_TITLE)) setTitle(myIntent.getStringExtra(Intent.EXTRA_TITLE));
        try{
            // getMethod throws when the platform Activity lacks getActionBar, leaving hasActionBar
            // false, so action-bar calls run only where the method exists.
            Activity.class.getMethod("getActionBar");
            hasActionBar = true;
        }catch(Exception e){
            //nothing
        }
        if(hasActionBar) ActionBarCompat.activateHome(this);
    }

    /**
     * Network and cached results both set the title; the flag is ignored.
     */
    public void onLoadSucceeded(String title, boolean fromCache) {
        setTitle(title);
    }

    public void onLoadRequestFailed() {
        // do nothing
    }

    private static final int MENU_CHAT = 2;
    private MenuItem chatItem;
    /**
     * These outlive menu rebuilds, so a status result that arrives before or after the menu exists
     * is applied on the next onCreateOptionsMenu.
     */
    private boolean hasChecked;
    private boolean operatorOnline;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intent myIntent = getIntent();
        // The mere presence of this extra suppresses the chat item, whatever its value.
        if(myIntent.hasExtra(KEY_DISABLE_CHAT)) {
            return super.onCreateOptionsMenu(menu);
        } else {
            super.onCreateOptionsMenu(menu);
            chatItem = menu.add(0,MENU_CHAT,0,(myIntent.hasExtra(KEY_CHAT_LABEL) ? String.valueOf(myIntent.getStringExtra(KEY_CHAT_LABEL)) : "Chat"));
            // An int icon extra is used as a drawable resource id; otherwise the bundled chat icon
            // is used.
            if(myIntent.hasExtra(KEY_CHAT_ICON)) chatItem.setIcon(myIntent.getIntExtra(KEY_CHAT_ICON, 0));
            else chatItem.setIcon(ChatIcon.getBitmapDrawable());
            if(hasActionBar) ActionBarCompat.addToActionBar(this, chatItem);
            if(myIntent.hasExtra(KEY_CHECK_FOR_OPERATOR)) {
                // The first build hides the item and starts the check. Later builds show it only
                // if an operator was online. Without KEY_CHECK_FOR_OPERATOR the item stays
                // visible.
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
     * Runs the status check on a new thread. Errors are ignored, so the chat item stays hidden.
     */
    private void checkForOperator() {
        CysatoOperatorStatus status = new CysatoOperatorStatus(getIntent().getStringExtra(KEY_APPID), new CysatoOperatorStatus.CysatoOperatorStatusListener() {
            @Override
            public void onError(String appid, Exception e) {
                // do nothing
            }

            @Override
            public void onOperatorStatus(boolean online) {
                CysatoHelpDeskArticleViewActivity.this.onOperatorStatus(online);
            }
        });
        new Thread(status).start();
    }

    /**
     * Called from the checking thread. It stores the result and, once the menu exists, asks the UI
     * thread to rebuild it, which reapplies the visibility.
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
     * A parcelable EXTRA_INTENT is launched as given. Otherwise CysatoCore starts with the app id
     * and, as context, the article URL or else EXTRA_UID.
     */
    void openChat() {
        Intent myIntent = getIntent();
        if(myIntent.hasExtra(Intent.EXTRA_INTENT)) startActivity((Intent)myIntent.getParcelableExtra(Intent.EXTRA_INTENT));
        else {
            Intent i = new Intent(this, CysatoCore.class);
            i.putExtra(KEY_APPID, myIntent.getStringExtra(KEY_APPID));
            if(myIntent.hasExtra(KEY_ARTICLEURL)) i.putExtra(KEY_CONTEXT, myIntent.getStringExtra(KEY_ARTICLEURL));
            else if(myIntent.hasExtra(Intent.EXTRA_UID)) i.putExtra(KEY_CONTEXT, myIntent.getStringExtra(Intent.EXTRA_UID));
            startActivity(i);
        }
    }
}
