/*
 * Fragment screen for inviting friends: it shows a saved referral description and a shareable deep
 * link for the user's referral code, and lets the user copy that link or send it through the
 * system share sheet. onCreateView reads the code, description and message from the default shared
 * preferences. It then either shows the link already cached in ShareGApplication or asks Branch to
 * build one in the background, and the callback caches and displays it. The copy and share
 * handlers read the cached link at click time, act on it, and then report a Segment event carrying
 * the code and the link.
 */
package co.quadano.sdk.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

public class InviteFriends extends Fragment {

    /**
     * View references bound once in onCreateView and reused by the click handlers and the link
     * callback.
     */
    ImageView iv_back;
    RelativeLayout copy_code, share;
    TextView description,invite_code_link;
    /**
     * Loaded from shared preferences; each is an empty string when its key was never saved, and
     * codeValue is what both click handlers pass on.
     */
    String codeValue,descriptionValue,message;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public InviteFriends() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceBundle) {
        // attachToRoot is false because the fragment manager adds the returned view to parent
        // itself.
        View rootView = inflater.inflate(R.layout.invite_friends, parent, false);
        iv_back = rootView.findViewById(R.id.iv_back);
        description = rootView.findViewById(R.id.description);
        copy_code = rootView.findViewById(R.id.copy_code);
        invite_code_link = rootView.findViewById(R.id.invite_code_link);
        share = rootView.findViewById(R.id.share);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        codeValue = preferences.getString("referral_code","");
        descriptionValue = preferences.getString("referral_description","");
        message = preferences.getString("referral_message","");
        description.setText(descriptionValue);
        // A cached link from an earlier visit is shown at once; otherwise the link text is left as
        // the layout defines it until the asynchronous callback fills it.
        if (!ShareGApplication.isBranchLinkAvailable()) {
            createBranchLink(codeValue,message);
        }else {
            invite_code_link.setText(ShareGApplication.getBranchLink());
        }

        // Back is delegated to the host activity, so the same back-stack handling applies as for
        // the system back key.
        iv_back.setOnClickListener(view -> getActivity().onBackPressed());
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

        return rootView;
    }

    /**
     * Describes the shared content and the link's analytics and control parameters, then requests
     * a short URL. The referral code is stored both as content metadata and as a control
     * parameter, so it travels with the link.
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

        // generateShortUrl returns immediately; onLinkCreate runs later, once the short URL
        // request completes.
        buo.generateShortUrl(getActivity(), lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // On failure nothing is cached, displayed or reported to the user.
                if (error == null) {
                    ShareGApplication.setBranchLink(url);
                    invite_code_link.setText(ShareGApplication.getBranchLink());
                }
            }
        });
    }

    /**
     * Copies the cached link, not the code argument; code is only used in the analytics event. The
     * deprecation warning comes from the old text clipboard class used below API 11.
     */
    @SuppressWarnings("deprecation")
    private void copyLink(String code) {

        String branchUrl = ShareGApplication.getBranchLink();
        Log.i("BRANCH SDK", "got my Branch link to share: " + branchUrl);

        // Below Honeycomb (API 11) only the android.text clipboard exists; later versions take the
        // text as a ClipData labelled "Invite Code".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            clipboard.setText(branchUrl);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Invite Code",branchUrl);
            clipboard.setPrimaryClip(clip);
        }

        UserInterface.showToastMessage(getActivity(),"Invite Code Copied \n Successfully");

        // The analytics step is wrapped separately so that a failure there is only printed and
        // does not undo the copy and toast that already happened.
        try {
            Properties eventProperties = new Properties();
            Properties properties = new Properties();
            properties.put("Build Type", "production");
            properties.put("Version",ShareGApplication.getVersion());
            properties.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Invite Code",code);
            properties.put("Invite Link",ShareGApplication.getBranchLink());
            // The per-event details are nested under one key, beside the description and screen
            // name at the top level.
            eventProperties.put("Event Properties", properties);

            eventProperties.put("Event Description","Copied Invite Link");
            eventProperties.put("Screen Name","Invite Friends");
            UserInterface.addSegmentSceenProperties("Copied Invite Link",eventProperties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored message and the cached link as plain text through ACTION_SEND, then logs a
     * share event with the same code and link.
     */
    private void setReferralCodeToBranch(String code) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Join Melreren!");
        // For message "Hi" and link L, the shared text is "Hi \nL": a space, a newline, then the
        // link.
        shareIntent.putExtra(Intent.EXTRA_TEXT, message+" \n"+ShareGApplication.getBranchLink());
        shareIntent.setType("text/plain");
        startActivity(shareIntent);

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
