// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): a user known by name and email.
package zendesk.core;

public class AnonymousIdentity implements Identity {
    final String name;
    final String email;

    private AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    @Override
    public String toString() {
        return (name == null ? "" : name) + (email == null ? "" : " <" + email + ">");
    }

    public static class Builder {
        private String name;
        private String email;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(name, email);
        }
    }
}
