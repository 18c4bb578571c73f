/*
 * Turns each PostPaidCheckData's HTML text into a row whose links either move around the app or
 * open a URL. setTextViewHTML parses the HTML, and makeLinkClickable swaps each URLSpan for a
 * ClickableSpan. That span's onClick compares the href against fixed keywords such as
 * "navigate_home". Matching keywords drive static UI state shared with other screens:
 * UI.Singleton.mInstance.mViewPager, BuyCreditsTabFragment.viewPager and get_credits, and
 * SettingsMe.Singleton.mInstance buttons. Two keywords instead launch an activity after logging a
 * Segment screen event. Most handlers first select a page of the main pager, then select an inner
 * page or click a button on it. Any href that is not a keyword goes to an ACTION_VIEW intent.
 */
package co.quadano.sdk.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.PostPaidCheckData;
import co.quadano.sdk.ui.InFlightGuideActivity;
import co.quadano.sdk.ui.fragments.BuyCreditsTabFragment;
import co.quadano.sdk.ui.fragments.MultiDeviceProTip;
import co.quadano.sdk.ui.fragments.SettingsMe;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.utils.UserInterface;

import com.segment.analytics.Properties;

import java.util.ArrayList;

public class PostPaidCheckListAdapter extends RecyclerView.Adapter<PostPaidCheckListAdapter.ViewHolder> {

    /**
     * Stored by reference, so the caller's later changes show up only after a notify call.
     */
    ArrayList<PostPaidCheckData> postPaidCheckData;

    Context context;

    public PostPaidCheckListAdapter(Context mContext, ArrayList<PostPaidCheckData> postPaidCheckData) {
        context = mContext;
        this.postPaidCheckData = postPaidCheckData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_paid_check_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A parse failure or a missing entry is printed, and the holder keeps the text it was last
        // bound with.
        try {
            setTextViewHTML(holder.check_data, postPaidCheckData.get(position).getCheckData());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Html.fromHtml turns anchor tags into URLSpans. The result is copied into a
     * SpannableStringBuilder so those spans can be swapped in place before the text is set.
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod, taps on ClickableSpans in a TextView are not delivered, so
        // none of the links would react.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Puts a ClickableSpan over exactly the same start, end and flags as the URLSpan. For example,
     * <a href="navigate_my_plans">Plans</a> keeps "Plans" underlined, but a tap now calls
     * onMyPlansPage instead of opening a URL.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {

                // getURL returns the href exactly as written, so each keyword must match with the
                // same case and no scheme or spaces.
                if(span.getURL().equals("navigate_prepaid")){
                    onPrePaidPage();
                }else if(span.getURL().equals("navigate_subscription")){
                    onSubscriptionPage();
                }else if(span.getURL().equals("navigate_my_plans")){
                    onMyPlansPage();
                }else if(span.getURL().equals("navigate_multi_device_guide")){
                    onMultiDeviceGuide();
                }else if(span.getURL().equals("navigate_get_free_credits")){
                    onGetFreeCreditsPage();
                }else if(span.getURL().equals("navigate_inflight")){
                    onInFlightPage();
                }else if(span.getURL().equals("navigate_inflight_guide")){
                    onInFlightGuide();
                }else if(span.getURL().equals("navigate_invite_friends")){
                    onInviteFriends();
                }else if(span.getURL().equals("navigate_home")){
                    onHomePage();
                }else if(span.getURL().equals("navigate_payment_method")){
                    onPaymentMethod();
                }else {
                    // No activity is set to handle this intent, so an unknown scheme makes
                    // startActivity throw ActivityNotFoundException, which is caught here.
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(span.getURL()));
                    try {
                        context.startActivity(browserIntent);
                    }catch (ActivityNotFoundException e){
                        e.printStackTrace();
                    }
                }
           }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the original URLSpan leaves only the new span under the link text, so a tap
        // cannot reach URLSpan's own URL handling.
        strBuilder.removeSpan(span);
    }

   @Override
   public int getItemCount() {
        return postPaidCheckData.size();
   }
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView check_data;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            check_data = itemView.findViewById(R.id.check_data);

        }
    }

    /**
     * Selects main page 0, then picks the inner page index given by
     * ShareGApplication.getSubscriptionScreen(). getChildCount counts the page views currently
     * attached, not the adapter's total, so the inner switch is skipped unless at least two pages
     * exist. Any exception, such as a null singleton, is printed and nothing else happens.
     */
    private void onSubscriptionPage(){
        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
            if(BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount()>1)
                BuyCreditsTabFragment.viewPager.setCurrentItem(ShareGApplication.getSubscriptionScreen());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as onSubscriptionPage, using the index from ShareGApplication.getPrepaidScreen().
     */
    private void onPrePaidPage(){
        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
            if(BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount()>1)
                BuyCreditsTabFragment.viewPager.setCurrentItem(ShareGApplication.getPrepaidScreen());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Index 2 is selected only when more than two page views are attached, so it refers to an
     * existing child.
     */
    private void onMyPlansPage(){

        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
            if(BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount()>2)
                BuyCreditsTabFragment.viewPager.setCurrentItem(2);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * performClick runs the listener already set on the shared get_credits view, as though the
     * user had tapped it.
     */
    private void onGetFreeCreditsPage(){

        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
            if(BuyCreditsTabFragment.get_credits != null)
                BuyCreditsTabFragment.get_credits.performClick();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onInFlightPage(){
        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The analytics event gets its own try block, so a failure while building or sending it does
     * not stop the guide activity from starting. The nested Properties object is stored under the
     * key "Event Properties".
     */
    private void onInFlightGuide(){

        try {
           Properties event_properties = new Properties();
            Properties event_props = new Properties();
            event_props.put("Build Type", "production");
            event_props.put("Version", ShareGApplication.getVersion());
            event_props.put("User_key", ShareGApplication.getUniqueID());
            event_properties.put("Event Properties", event_props);
            event_properties.put("Event Description", "Clicked on In-Flight Guide");
            event_properties.put("Screen Name", "Announcements");


            UserInterface.addSegmentSceenProperties("In-Flight Guide Screen", event_properties);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The explicit intent uses the adapter's context. If startActivity fails, the error is
        // caught and printed.
        Intent intent = null;
        try {
            intent = new Intent(context, InFlightGuideActivity.class);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Only moves the main pager, to index 3.
     */
    private void onHomePage(){
        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(3);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Logs its event, then starts MultiDeviceProTip, using the same two independent try blocks as
     * onInFlightGuide.
     */
    private void onMultiDeviceGuide(){
        try {
            Properties event_properties = new Properties();
            Properties event_props = new Properties();
            event_props.put("Build Type", "production");
            event_props.put("Version", ShareGApplication.getVersion());
            event_props.put("User_key", ShareGApplication.getUniqueID());
            event_properties.put("Event Properties", event_props);
            event_properties.put("Event Description", "Tapped Multi Device Guide");
            event_properties.put("Screen Name", "Announcements");


            UserInterface.addSegmentSceenProperties("Tapped Multi Device Guide", event_properties);
        }catch (Exception e){
            e.printStackTrace();
        }


        Intent intent = null;
        try {
            intent = new Intent(context, MultiDeviceProTip.class);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Switches to main page 4, then clicks invite_friends. The steps are in separate try blocks,
     * so the click is still attempted if the page switch throws.
     */
    private void onInviteFriends(){
        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(4);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(SettingsMe.Singleton.mInstance.invite_friends != null)
                SettingsMe.Singleton.mInstance.invite_friends.performClick();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same two steps as onInviteFriends, but the click goes to card_details_lay.
     */
    private void onPaymentMethod(){
        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(4);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(SettingsMe.Singleton.mInstance.card_details_lay != null)
                SettingsMe.Singleton.mInstance.card_details_lay.performClick();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
