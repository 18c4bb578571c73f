package co.quadano.sdk.pojo;

import java.util.List;

/**
 * One section of the purchase packs the server offers: its title, subtitle and packs.
 */
public class InAppPurchaseDatas {
    private String title;
    private String subTitle;
    /**
     * There are no setters, so these fields can only be filled from outside, such as by a JSON
     * parser.
     */
    private List<InAppPurchasePackItems> inAppPurchasePackItems;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<InAppPurchasePackItems> getInAppPurchasePackItems() {
        return inAppPurchasePackItems;
    }
}
