/*
 * Plain data holder for a status record between two users. It holds the from and to ids, their
 * display names, the conversation id, a status string, who last updated it, the record's object id
 * and its update date. There is no logic beyond getters and setters. The constructor fills every
 * field, and the setters let callers change most of them later.
 */
package co.quadano.sdk.chat.model;

import java.util.Date;

public class PeopleStatus {
    private String fromUserDisplayName;
    private String toUserDisplayName;
    private Date updatedDate;

    public String getToUserDisplayName() {
        return toUserDisplayName;
    }

    public void setToUserDisplayName(String toUserDisplayName) {
        this.toUserDisplayName = toUserDisplayName;
    }

    public String getFromUserDisplayName() {
        return fromUserDisplayName;
    }

    public void setFromUserDisplayName(String fromUserDisplayName) {
        this.fromUserDisplayName = fromUserDisplayName;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    /**
     * Returns whatever the constructor's username argument or setStatus_update_from last stored.
     */
    public String getStatus_update_from() {
        return status_update_from;
    }

    public void setStatus_update_from(String status_update_from) {
        this.status_update_from = status_update_from;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getObject_id() {
        return object_id;
    }

    private String from;
    private String to;
    private String conversation_id;
    private String status;
    private String status_update_from;
    private String object_id;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The argument order differs from the field order: updatedDate comes third. The username
     * argument is stored as status_update_from rather than in a field of its own. Example: passing
     * "u1" as username makes getStatus_update_from return "u1".
     */
    public PeopleStatus(String fromUserDisplayName, String toUserDisplayName, Date updatedDate, String from, String to, String conversation_id, String status, String username, String object_id) {
        this.fromUserDisplayName = fromUserDisplayName;
        this.toUserDisplayName = toUserDisplayName;
        this.from = from;
        this.to = to;
        this.conversation_id = conversation_id;
        this.status = status;
        this.object_id = object_id;
        this.status_update_from = username;
        this.updatedDate = updatedDate;
    }
}
