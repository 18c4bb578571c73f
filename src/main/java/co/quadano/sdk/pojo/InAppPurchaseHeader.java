package co.quadano.sdk.pojo;

import co.quadano.sdk.utils.InAppPurchaseListItems;

/**
 * A section title in a list of purchase packs.
 */
public class InAppPurchaseHeader implements InAppPurchaseListItems {
    private final String name;
    private final String subName;

    /**
     * name is the section title and subName its subtitle.
     */
    public InAppPurchaseHeader(String name, String subName) {
        this.name = name;
        this.subName = subName;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    /**
     * Reports TYPE_HEADER so section titles can be told apart from packs.
     */
    @Override
    public int getItemType() {
        return InAppPurchaseListItems.TYPE_HEADER;
    }
}
