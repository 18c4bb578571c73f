package co.quadano.sdk.pojo;

import java.util.ArrayList;

/**
 * One row of the notification settings: its title, its switch and, for the carrier row, the switches of its items.
 */
public class NotificationItems {
    private String title;
    private boolean status;
    /**
     * Stays null until set, so rows other than the carrier row may have no list. The setter keeps
     * the caller's list itself, not a copy.
     */
    private ArrayList<Boolean> carrierItemsStatus;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public ArrayList<Boolean> getCarrierItemsStatus() {
        return carrierItemsStatus;
    }

    public void setCarrierItemsStatus(ArrayList<Boolean> carrierItemsStatus) {
        this.carrierItemsStatus = carrierItemsStatus;
    }
}
