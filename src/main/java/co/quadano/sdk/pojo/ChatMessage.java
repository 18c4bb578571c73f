package co.quadano.sdk.pojo;

/**
 * A message of the chatbot conversation: its text, whether the user sent it, whether it is an
 * image, and whether it is a suggested question the user can tap.
 */
public class ChatMessage {
    private final String content;
    private final boolean isMine;
    private final boolean isImage;
    private final boolean isSub;

    /**
     * All fields are fixed here and have no setters, so a changed message needs a new instance.
     */
    public ChatMessage(String content, boolean isMine, boolean isImage, boolean isSub) {
        this.content = content;
        this.isMine = isMine;
        this.isImage = isImage;
        this.isSub = isSub;
    }

    public String getContent() {
        return content;
    }

    public boolean isMine() {
        return isMine;
    }

    public boolean isImage() {
        return isImage;
    }

    public boolean isSub() {
        return isSub;
    }
}
