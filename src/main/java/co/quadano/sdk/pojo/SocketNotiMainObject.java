package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A message pushed over the notification socket: its type and its data.
 */
public class SocketNotiMainObject {
    /**
     * type is read twice: once here on the outer message and once inside data.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("data")
    private Data data;

    public String getType() {
        return type;
    }

    public Data getData() {
        return data;
    }

    /**
     * The data of a pushed message: its own type, the text to show and the id to acknowledge.
     */
    public static class Data {
        @SerializedName("type")
        private String type;
        @SerializedName("message")
        private String message;
        /**
         * The key is "ackID" with exactly this casing.
         */
        @SerializedName("ackID")
        private String ackID;

        public String getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        public String getAckID() {
            return ackID;
        }
    }
}
