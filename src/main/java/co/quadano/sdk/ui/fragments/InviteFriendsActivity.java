/*
 * Activity version of the invite-friends screen, built on the same layout and the same preference
 * keys as the fragment. onCreate loads the referral code, description and message, then shows the
 * link cached in ShareGApplication or starts asynchronous Branch link creation whose callback
 * caches and shows the result. The copy button puts the cached link on the clipboard, and the
 * share button sends the message plus that link through a chooser-free ACTION_SEND intent. Each
 * action is followed by a Segment event whose failures are caught and printed.
 */
package co.quadano.sdk.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.utils.UserInterface;

import com.segment.analytics.Properties;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.Calendar;

public class InviteFriendsActivity extends AppCompatActivity {

    ImageView iv_back;
    RelativeLayout copy_code, share;
    TextView description,invite_code_link;
    /**
     * Filled in onCreate from the default shared preferences, with "" for any missing key.
     */
    String codeValue,descriptionValue,message;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.invite_friends);
        iv_back = findViewById(R.id.iv_back);
        description = findViewById(R.id.description);
        copy_code = findViewById(R.id.copy_code);
        invite_code_link = findViewById(R.id.invite_code_link);
        share = findViewById(R.id.share);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        codeValue = preferences.getString("referral_code","");
        descriptionValue = preferences.getString("referral_description","");
        message = preferences.getString("referral_message","");
        description.setText(descriptionValue);
        // Link creation is skipped when a link is already cached, so reopening the screen reuses
        // the earlier URL.
        if (!ShareGApplication.isBranchLinkAvailable()) {
            createBranchLink(codeValue,message);
        }else {
            invite_code_link.setText(ShareGApplication.getBranchLink());
        }

        // Back simply finishes this activity and returns to whichever screen started it.
        iv_back.setOnClickListener(view -> finish());
        copy_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink(codeValue);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReferralCodeToBranch(codeValue);
            }
        });

    }

    /**
     * Builds the content description and link parameters and asks Branch for a short URL with this
     * activity as the context; the code appears in the metadata and again as a control parameter.
     */
    private void createBranchLink(String code,String message) {
        ContentMetadata contentMetadata = new ContentMetadata()
                .addCustomMetadata("referral_code",code);
        contentMetadata.addCustomMetadata("$fallback_url", "co.sampleapp.example");
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("content/12345")
                .setTitle("Melreren")
                .setContentDescription(message)
                .setContentImageUrl("https://cdn.branch.io/branch-assets/1579675364580-og_image.jpg")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(contentMetadata);

        LinkProperties lp = new LinkProperties()
                .setChannel("facebook")
                .setFeature("sharing")
                .setCampaign("content 123 launch")
                .setStage("new user")
                .addControlParameter("$desktop_url", "https://portal.sampleapp.example")
                .addControlParameter("custom", "data")
                .addControlParameter("referral_code", code)
                .addControlParameter("custom_random", Long.toString(Calendar.getInstance().getTimeInMillis()));

        // The listener runs after the request completes. On success the URL is stored
        // application-wide before the text view reads it back.
        buo.generateShortUrl(this, lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    ShareGApplication.setBranchLink(url);
                    invite_code_link.setText(ShareGApplication.getBranchLink());
                }
            }
        });

    }

    /**
     * The suppression covers the android.text clipboard class kept for pre-API-11 devices.
     */
    @SuppressWarnings("deprecation")
    private void copyLink(String code) {

        String branchUrl = ShareGApplication.getBranchLink();
        Log.i("BRANCH SDK", "got my Branch link to share: " + branchUrl);

        // Version check selects the clipboard API: the plain-text setter before Honeycomb, a
        // labelled ClipData from API 11 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(branchUrl);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Invite Code",branchUrl);
            clipboard.setPrimaryClip(clip);
        }

        // The toast appears as soon as the clipboard has been written, before any analytics work.
        UserInterface.showToastMessage(this,"Invite Code Copied \n Successfully");

        // Analytics errors are caught here so that the copy the user asked for still stands.
        try {
            Properties eventProperties = new Properties();
            Properties properties = new Properties();
            properties.put("Build Type", "production");
            properties.put("Version",ShareGApplication.getVersion());
            properties.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Invite Code",code);
            properties.put("Invite Link",ShareGApplication.getBranchLink());
            eventProperties.put("Event Properties", properties);

            eventProperties.put("Event Description","Copied Invite Link");
            eventProperties.put("Screen Name","Invite Friends");
            UserInterface.addSegmentSceenProperties("Copied Invite Link",eventProperties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hands the stored message followed by " \n" and the cached link to any app accepting
     * text/plain, then records the share event.
     */
    private void setReferralCodeToBranch(String code) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Join Melreren!");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message+" \n"+ShareGApplication.getBranchLink());
        shareIntent.setType("text/plain");
        startActivity(shareIntent);

        // Same event shape as for copying, told apart by the event name and description.
        try {
            Properties eventProperties = new Properties();
            Properties properties = new Properties();
            properties.put("Build Type", "production");
            properties.put("Version",ShareGApplication.getVersion());
            properties.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Invite Code",code);
            properties.put("Invite Link",ShareGApplication.getBranchLink());
            eventProperties.put("Event Properties", properties);

            eventProperties.put("Event Description","Shared Invite Link");
            eventProperties.put("Screen Name","Invite Friends");
            UserInterface.addSegmentSceenProperties("Shared Invite Link",eventProperties);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
