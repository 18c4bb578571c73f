/*
 * Shows the rewards a user can claim, each with an action text, a "Get N Credits!" link and an
 * icon chosen from the reward type. Redeemed rewards replace the link text with "Redeemed", grey
 * it out and make it unclickable, while unredeemed ones get the selected colour and stay
 * clickable. Tapping a link hands that row's reward to the RewardsListener given at construction.
 * addAllItems replaces the list and redraws all rows.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.RewardsData;
import co.quadano.sdk.utils.RewardsListener;
import co.quadano.sdk.utils.UserInterface;

import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.MyViewHolder> {

    private List<RewardsData> rewardsData;
    Context context;
    /**
     * Receives the tapped reward from the click handler set in onBindViewHolder.
     */
    RewardsListener rewardsListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView action_link;
        private ImageView reward_icon;
        public TextView get_credits;

        public MyViewHolder(View view) {
            super(view);
            get_credits = view.findViewById(R.id.get_credits);
            action_link = view.findViewById(R.id.action_link);
            reward_icon = view.findViewById(R.id.reward_icon);
        }
    }


    public RewardsAdapter(RewardsListener rewardsListener, List<RewardsData> rewardsData, Context context) {
        this.rewardsData = rewardsData;
        this.context = context;
        this.rewardsListener = rewardsListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rewards_row, parent, false);
        return new MyViewHolder(itemView);
    }

    public void addAllItems(List<RewardsData> rewardsData) {
        this.rewardsData = rewardsData;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // The credit amount is first rounded with 0 decimals and then passed to
            // UserInterface.roundWithComma. This text is overwritten just below when the reward is
            // already redeemed.
            holder.action_link.setText("Get "+ (UserInterface.roundWithComma(UserInterface.round(rewardsData.get(position).getDisplayRewardCredits(),0))) + " Credits!");
            holder.get_credits.setText(rewardsData.get(position).getRewardAction());
            // Both branches set the enabled state, clickable state and colour explicitly. Holders
            // are recycled, so a row that last showed a redeemed reward must be reset when reused
            // for an unredeemed one.
            if(rewardsData.get(position).getRedeemed()) {
                holder.action_link.setText("Redeemed");
                holder.action_link.setEnabled(false);
                holder.action_link.setClickable(false);
                holder.action_link.setTextColor(context.getColor(R.color.light_grey));
            } else {
                holder.action_link.setTextColor(context.getColor(R.color.tab_select));
                holder.action_link.setEnabled(true);
                holder.action_link.setClickable(true);
            }
            // Reward types are matched by exact, case-sensitive string comparison. If
            // getRewardType returns null, equals throws, and the catch below ends binding for the
            // row before the click listener is set. A type that matches no branch sets no icon, so
            // the image view keeps whatever it held before.
            if (rewardsData.get(position).getRewardType().equals("app_review")) {
                holder.reward_icon.setImageDrawable(context.getDrawable(R.drawable.ic_rewards_google_play));

            } else if (rewardsData.get(position).getRewardType().equals("facebook_like")) {
                holder.reward_icon.setImageDrawable(context.getDrawable(R.drawable.ic_rewards_google_play));
            } else if (rewardsData.get(position).getRewardType().equals("facebook_share")) {
                holder.reward_icon.setImageDrawable(context.getDrawable(R.drawable.ic_rewards_share));
            } else if (rewardsData.get(position).getRewardType().equals("instagram")) {
                holder.reward_icon.setImageDrawable(context.getDrawable(R.drawable.ic_rewards_share));
            } else if (rewardsData.get(position).getRewardType().equals("twitter")) {
                holder.reward_icon.setImageDrawable(context.getDrawable(R.drawable.ic_rewards_share));
            } else if (rewardsData.get(position).getRewardType().equals("referral")) {
                holder.reward_icon.setImageDrawable(context.getDrawable(R.drawable.ic_rewards_refferal));
            } else if (rewardsData.get(position).getRewardType().equals("personal_survey")) {
                holder.reward_icon.setImageDrawable(context.getDrawable(R.drawable.ic_rewards_note));
            } else if (rewardsData.get(position).getRewardType().equals("FB_TravelingTo")) {
                holder.reward_icon.setImageDrawable(context.getDrawable(R.drawable.ic_rewards_travel));
            }
            // The lambda captures the bind-time position and reads the list only when clicked, so
            // it sends whatever item sits at that index in the list current at click time.
            holder.action_link.setOnClickListener(view -> {
                rewardsListener.onSelectReward(rewardsData.get(position));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // One row per reward; the list must not be null.
        return rewardsData.size();
    }
}
