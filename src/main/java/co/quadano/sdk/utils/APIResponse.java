package co.quadano.sdk.utils;

import java.io.Serializable;

/**
 * The plain answer of the API calls that only report success: a status and a message.
 */
public class APIResponse implements Serializable {
    /**
     * Public fields keep their defaults, false and null, until set.
     */
    public boolean status;
    public String message;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
