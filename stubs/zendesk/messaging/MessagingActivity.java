// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): settings of the chat screen.
package zendesk.messaging;

import android.content.Context;

import zendesk.configurations.Configuration;

public class MessagingActivity {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String botLabel;

        public Builder withBotLabelString(String label) {
            botLabel = label;
            return this;
        }

        public Configuration config(Context context) {
            String label = botLabel;
            return intent -> intent.putExtra("zendesk.bot_label", label);
        }
    }
}
