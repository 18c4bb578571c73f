package co.quadano.sdk.pojo;

/**
 * The error body the API returns: its message.
 */
public class Error {
    private String message;

    /**
     * There is no setter, so only deserialization sets the message.
     */
    public String getMessage() {
        return message;
    }
}
