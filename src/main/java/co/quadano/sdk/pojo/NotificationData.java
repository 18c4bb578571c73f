/*
 * Stores one received notification as a set of public fields with getters.
 */
package co.quadano.sdk.pojo;

public class NotificationData {
    /**
     * Not set by the constructor; it stays 0 until code assigns the public field directly.
     */
    public int id;
    public String push_id;
    public String time;
    public String channel;
    public String data;
    /**
     * Boxed Boolean, so it holds null when null is passed to the constructor.
     */
    public Boolean isRead;

    public NotificationData(String push_id, String time, String channel, String data, Boolean isRead) {
        this.push_id = push_id;
        this.time = time;
        this.channel = channel;
        this.data = data;
        this.isRead = isRead;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public int getId() {
        return id;
    }

    public String getPush_id() {
        return push_id;
    }

    public String getTime() {
        return time;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
