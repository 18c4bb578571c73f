// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): the "my requests" screen.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import zendesk.configurations.Configuration;
import zendesk.core.SupportScreen;

public class RequestListActivity extends Activity {
    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only a plain text screen here, unlike the SDK, which lists the user's requests.
        SupportScreen.show(this);
    }

    public static class Builder {
        private boolean contactUs = true;

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUs = visible;
            return this;
        }

        public void show(Context context, Configuration... configurations) {
            context.startActivity(SupportScreen.intent(context, RequestListActivity.class, "My requests", configurations)
                    .putExtra("zendesk.contact_us", contactUs));
        }
    }
}
