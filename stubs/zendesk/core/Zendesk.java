// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): holds the current identity.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    /** The identity set last, or null. */
    public Identity getIdentity() {
        return identity;
    }
}
