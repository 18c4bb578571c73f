/*
 * Builds one ViewPager page per UsedSubscription, showing the price per period, a renew-or-expire
 * date and a row for each network credit in the plan. instantiateItem inflates the page, fills it
 * and adds it to the container. addNetworkDetails and dataFormat then build and label the
 * per-network rows. The inflater field is set in instantiateItem and reused by addNetworkDetails,
 * so that method depends on instantiateItem having run first.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.NetworkCredits;
import co.quadano.sdk.pojo.UsedSubscription;
import co.quadano.sdk.utils.UserInterface;

import java.util.ArrayList;

public class SubscribedPlanAdapter extends PagerAdapter {
    /**
     * Assigned on each instantiateItem call and read by addNetworkDetails.
     */
    private LayoutInflater layoutInflater;
    private Context context;
    private ArrayList<UsedSubscription> usedSubscriptions;

    public SubscribedPlanAdapter(Context context,ArrayList<UsedSubscription> usedSubscriptions) {
        this.context=context;
        this.usedSubscriptions=usedSubscriptions;
    }

    @Override
    public int getCount() {
        return usedSubscriptions.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.subscription_plan_details, null);
        TextView subscribedAmount=(TextView)view.findViewById(R.id.subscribed_amount);
        TextView expiresDetails= (TextView)view.findViewById(R.id.expires_details);
        LinearLayout network_credits_details=(LinearLayout)view.findViewById(R.id.network_credits_details);
        try {

            String planDetails="";
            try {
                // A validity of 1 reads as "day", 30 as "month" and anything else as "N days"; for
                // example 7 days at 4.99 gives "$4.99 / 7 days". If reading the validity throws,
                // the period text stays empty.
                planDetails=usedSubscriptions.get(position).getValidityInDays()==1 ? "day":
                            usedSubscriptions.get(position).getValidityInDays()==30 ? "month":
                                    usedSubscriptions.get(position).getValidityInDays()+" days";
            } catch (Exception e) {
                e.printStackTrace();
            }
            subscribedAmount.setText("$"+usedSubscriptions.get(position).getAmount()+" / "+planDetails);
            // "Renews on" is shown only when cancel is explicitly false and active is explicitly
            // true; a null in either field, a cancelled plan or an inactive one shows "Expires
            // on".
            expiresDetails.setText((usedSubscriptions.get(position).getCancel()!=null && !usedSubscriptions.get(position).getCancel() && usedSubscriptions.get(position).getActive()!=null && usedSubscriptions.get(position).getActive() ? "Renews on ":"Expires on ")+UserInterface.parseDateWithYear(usedSubscriptions.get(position).getExpiresOn()));
            addNetworkDetails(network_credits_details,usedSubscriptions.get(position).getNetworkCredits());
            ((ViewPager) container).addView(view, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private void addNetworkDetails(LinearLayout network_credits_details, ArrayList<NetworkCredits> networkCredits) {
        try {
            for (NetworkCredits network:networkCredits){
                View view = layoutInflater.inflate(R.layout.subscription_plan, null);
                TextView networkDetails=(TextView)view.findViewById(R.id.network_details);
                TextView networkRemaining=(TextView)view.findViewById(R.id.network_remaining_details);
                ImageView iv_img=(ImageView)view.findViewById(R.id.iv_img);

                String networkName=network.getDisplayMessage();
                networkDetails.setText(network.getDisplayMessage());
                // The icon is chosen by substring of the display message, tested in this order; a
                // name that matches none gets the same icon as the first branch.
                if (networkName.contains("Melreren")||networkName.contains("Hoom")){
                    iv_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_melreren_subscription));
                }else if (networkName.contains("Premium")||networkName.contains("premium")){
                    iv_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_premium_subscription));
                }else if (networkName.contains("Inflight")||networkName.contains("inflight")){
                    iv_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_inflight_subscription));
                }else {
                    iv_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_melreren_subscription));
                }
               // Only data-type credits show a remaining amount; other access types hide that
               // line.
               if (network.getAccessType().equals("data")){
                   networkRemaining.setVisibility(View.VISIBLE);
                   networkRemaining.setText(dataFormat(network.getRemainingData()));
               }else {
                   networkRemaining.setVisibility(View.GONE);
               }
                network_credits_details.addView(view);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String dataFormat(Double remainingData) {
        String remaining_data="";
        try {
            // The amount is treated as megabytes. At 1024 or more it becomes GB: a whole number
            // for an exact multiple (2048 gives "2 GB") and otherwise round(x / 1024, 2) (1536
            // goes through round(1.5, 2)). Below 1024 it is rounded to whole MB with comma
            // grouping.
            remaining_data = remainingData/1024 >= 1 ?
                    remainingData % 1024 == 0 ? (int) (remainingData / 1024) + " GB data Remaining" :
                            UserInterface.round(remainingData / 1024, 2) + " GB data Remaining" :

                    UserInterface.roundWithComma(UserInterface.round(remainingData, 0)) + " MB data Remaining";
        }catch (Exception e){
            // On failure, such as a null remainingData being unboxed, an empty string is returned.
            e.printStackTrace();
        }
        return remaining_data;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view== object;
    }
}
