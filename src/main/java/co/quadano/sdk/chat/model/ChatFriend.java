package co.quadano.sdk.chat.model;

/**
 * A phone contact in the chat list: its contact id and name, its number, the object id of its
 * account, and melreren = 1 for a contact on the app, 2 for one to invite, 0 for the header row
 * between the two.
 */
public class ChatFriend {
    private final String contactId;
    private final String name;
    private final String number;
    private final String objId;
    private final int melreren;

    public ChatFriend(String contactId, String name, String number, String objId, int melreren) {
        this.contactId = contactId;
        this.name = name;
        this.number = number;
        this.objId = objId;
        this.melreren = melreren;
    }

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getObjId() {
        return objId;
    }

    public int getMelreren() {
        return melreren;
    }
}
