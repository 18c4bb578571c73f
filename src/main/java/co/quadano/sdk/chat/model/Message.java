/*
 * Parse object subclass stored under the Parse class "ChatActivity", exposing a message's sender,
 * receiver and body as typed accessors.
 */
package co.quadano.sdk.chat.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("ChatActivity")
public class Message extends ParseObject {

    /**
     * Column names in the Parse class; each getter and setter reads or writes the matching column.
     */
    public static final String USER_ID_KEY = "sender";
    public static final String RECEIVER_ID_KEY = "receiver";
    public static final String BODY_KEY = "message";

    public String getUserId() {
        return getString(USER_ID_KEY);
    }

    public String getReceiverId() {
        return getString(RECEIVER_ID_KEY);
    }

    public String getBody() {
        return getString(BODY_KEY);
    }

    public void setUserId(String userId) {
        put(USER_ID_KEY, userId);
    }

    public void setReceiverId(String userId){
        put(RECEIVER_ID_KEY,userId);
    }

    public void setBody(String body) {
        put(BODY_KEY, body);
    }
}
