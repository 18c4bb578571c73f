// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): settings of a new request.
package zendesk.support.request;

import zendesk.configurations.Configuration;

public class RequestActivity {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String subject;
        private String[] tags = new String[0];

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withTags(String... tags) {
            this.tags = tags;
            return this;
        }

        public Configuration config() {
            String s = subject;
            String[] t = tags;
            return intent -> intent.putExtra("zendesk.request_subject", s).putExtra("zendesk.request_tags", t);
        }
    }
}
