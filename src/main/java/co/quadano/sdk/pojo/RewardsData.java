/*
 * Holds reward fields read through getters only; the class declares no setters or constructor.
 */
package co.quadano.sdk.pojo;

public class RewardsData{


	private double displayRewardCredits;
	private String id;
	private String rewardType;
	private double rewardCredits;
	private String rewardAction;
	private Boolean isRedeemed;
	private SocialRewards socialRewards;

	public String getId(){
		return id;
	}

	public String getRewardType(){
		return rewardType;
	}

	public double getRewardCredits(){
		return rewardCredits;
	}

	public String getRewardAction(){
		return rewardAction;
	}

	public Boolean getRedeemed(){
		return isRedeemed;
	}

	/**
	 * Never returns null: when the field is null it builds a new SocialRewards on each call, so
	 * changes made to that object are not stored here.
	 */
	public SocialRewards getSocialRewards() {
		return socialRewards == null ? new SocialRewards() : socialRewards;
	}

	public double getDisplayRewardCredits() {
		return displayRewardCredits;
	}
}
