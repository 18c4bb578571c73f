/*
 * Holds one chat message or conversation summary: text, date, sender and receiver usernames, ids,
 * a send status, and seen, delivery and deletion flags. UserAdapter reads and overwrites these
 * objects to draw the conversation list. isSent compares the sender with the current Parse user.
 * As a Parcelable it can travel in Intents and Bundles, so the Parcel constructor and
 * writeToParcel must stay in step.
 */
package co.quadano.sdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseUser;

import java.util.Date;

public class Conversation implements Parcelable {

    /**
     * Values for status; a new instance starts as STATUS_SENT.
     */
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_FAILED = 2;
    /**
     * Kept in memory only; it is not written to the parcel.
     */
    private int unReadCount = 0;

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    private String msg;
    private int status = STATUS_SENT;
    private Date date;
    private String sender;
    private String receiver;
    /**
     * Flags start as false. Callers such as UserAdapter unbox them in conditions, so a null here
     * would throw a NullPointerException there.
     */
    private Boolean isSeen = false;
    private String chat_id;
    private Boolean isDelivery = false;
    private Boolean isDeleted = false;
    private Boolean isDeletedForEveryOne = false;
    private Boolean isConversation = false;
    private String conversation_id;
    private String objId;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public Boolean getSeen() {
        return isSeen;
    }

    public void setSeen(Boolean seen) {
        isSeen = seen;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public Boolean getDelivery() {
        return isDelivery;
    }

    public void setDelivery(Boolean delivery) {
        isDelivery = delivery;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public Boolean getDeletedForEveryOne() {
        return isDeletedForEveryOne;
    }

    public void setDeletedForEveryOne(Boolean deletedForEveryOne) {
        isDeletedForEveryOne = deletedForEveryOne;
    }

    public Boolean getConversation() {
        return isConversation;
    }

    public void setConversation(Boolean conversation) {
        isConversation = conversation;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public Conversation(){}

    /**
     * Full form used for conversation rows. Mind the argument order: the object id comes tenth and
     * the two deleted flags come last.
     */
    public Conversation(String msg, Date date, String sender, String receiver, Boolean isSeen, String chat_id,String conversation_id,Boolean isDelivery,Boolean isConversation, String id,Boolean isDeleted,Boolean isDeletedForEveryOne) {
        this.objId = id;
        this.msg = msg;
        this.date = date;
        this.sender = sender;
        this.receiver = receiver;
        this.isSeen = isSeen;
        this.chat_id = chat_id;
        this.conversation_id = conversation_id;
        this.isDelivery = isDelivery;
        this.isConversation = isConversation;
        this.isDeleted = isDeleted;
        this.isDeletedForEveryOne = isDeletedForEveryOne;
    }

    /**
     * Short form without receiver, conversation id, object id or conversation flag, so those keep
     * their defaults of null and false.
     */
    public Conversation(String msg, Date date, String sender, Boolean isSeen, String chat_id,Boolean isDelivery,Boolean isDeleted,Boolean isDeletedForEveryOne) {
        this.msg = msg;
        this.date = date;
        this.sender = sender;
        this.isSeen = isSeen;
        this.chat_id = chat_id;
        this.isDelivery = isDelivery;
        this.isDeleted = isDeleted;
        this.isDeletedForEveryOne = isDeletedForEveryOne;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    // True when the current user is the sender of this message
    public boolean isSent() {
        return (ParseUser.getCurrentUser().getUsername().equals(sender));

    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a mismatch would shift
     * every later value. Date, the deleted flags and unReadCount are not in the parcel, so they
     * keep their field defaults here.
     */
    protected Conversation(Parcel in) {
        msg = in.readString();
        objId = in.readString();
        status = in.readInt();
        byte tmpIsSeen = in.readByte();
        // Decodes the three-state byte: 0 means null, 1 means true and anything else means false.
        // For example, a seen flag written as 2 reads back as false.
        isSeen = tmpIsSeen == 0 ? null : tmpIsSeen == 1;
        byte tmpIsDelivery = in.readByte();
        isDelivery = tmpIsDelivery == 0 ? null : tmpIsDelivery == 1;
        byte tmpIsConversation = in.readByte();
        isConversation = tmpIsConversation == 0 ? null : tmpIsConversation == 1;
        sender = in.readString();
        receiver = in.readString();
        chat_id = in.readString();
        conversation_id = in.readString();
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single instances and arrays when
     * unparceling.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(msg);
        parcel.writeString(objId);
        parcel.writeInt(status);
        // Each Boolean object is written as one byte so that null survives the round trip: null
        // becomes 0, true becomes 1 and false becomes 2.
        parcel.writeByte((byte) (isSeen == null ? 0 : isSeen ? 1 : 2));
        parcel.writeByte((byte) (isDelivery == null ? 0 : isDelivery ? 1 : 2));
        parcel.writeByte((byte) (isConversation == null ? 0 : isConversation ? 1 : 2));
        parcel.writeString(sender);
        parcel.writeString(receiver);
        parcel.writeString(chat_id);
        parcel.writeString(conversation_id);
    }
}
