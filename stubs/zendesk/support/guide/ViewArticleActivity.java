// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): settings of the article screen.
package zendesk.support.guide;

import zendesk.configurations.Configuration;

public class ViewArticleActivity {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean contactUs = true;

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUs = visible;
            return this;
        }

        public Configuration config() {
            boolean visible = contactUs;
            return intent -> intent.putExtra("zendesk.article_contact_us", visible);
        }
    }
}
