package com.cysato.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message as stored by DbAdapter and exchanged by CysatoRemoteConnection.
 */
public class ChatMessage {
    /** Values of the queued column: still to be sent, or not. */
    public static final Integer QUEUED = 1;
    /**
     * queued is a boxed Integer that may be null, so compare it with equals.
     */
    public static final Integer NOT_QUEUED = 0;

    public Long id;
    public String type;
    public String subtype;
    public String context;
    public String remoteId;
    public String sender;
    public String from;
    public String to;
    public String body;
    public String app;
    public String session;
    public String user;
    public Long created;
    public Long updated;
    public Long displayed;
    public Integer queued;
    public JSONObject attributes;
    public String callbackId;
    /** The received JSON object of a json or binary message. */
    public JSONObject source;

    public ChatMessage(String app) {
        this(app, null);
    }

    /**
     * attributes starts empty, so a fresh message never holds a null attributes object. Session
     * stays null through the one-argument constructor.
     */
    public ChatMessage(String app, String session) {
        this.app = app;
        this.session = session;
        this.attributes = new JSONObject();
    }

    /**
     * Re-creates attributes if the public field was set to null. A null value removes the name,
     * and a NaN or infinite number is dropped, like a null name.
     */
    public void setAttribute(String name, Object value) {
        if (attributes == null) {
            attributes = new JSONObject();
        }
        try {
            attributes.put(name, value);
        } catch (JSONException e) {
            // a null name is not stored
        }
    }
}
