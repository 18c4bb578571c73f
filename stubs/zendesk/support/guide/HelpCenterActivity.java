// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): the help-centre screen.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import zendesk.configurations.Configuration;
import zendesk.core.SupportScreen;
import zendesk.messaging.Engine;

public class HelpCenterActivity extends Activity {
    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only a plain text screen here, unlike the SDK, which lists help-centre articles
        // from Zendesk.
        SupportScreen.show(this);
    }

    public static class Builder {
        private boolean contactUs = true;
        private Engine[] engines = new Engine[0];

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUs = visible;
            return this;
        }

        public Builder withEngines(Engine... engines) {
            this.engines = engines;
            return this;
        }

        public void show(Context context, Configuration... configurations) {
            StringBuilder title = new StringBuilder("Help Center");
            for (Engine e : engines) title.append(" · ").append(e.name());
            context.startActivity(SupportScreen.intent(context, HelpCenterActivity.class, title.toString(), configurations)
                    .putExtra("zendesk.contact_us", contactUs));
        }
    }
}
