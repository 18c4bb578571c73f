/*
 * Wraps a single notification title string with a plain getter and setter.
 */
package co.quadano.sdk.pojo;

public class NotificationObject {
    String notificationTitle;

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }
}
