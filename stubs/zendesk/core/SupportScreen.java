// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): the plain screen the help
// activities show. No Zendesk account or service is reachable from this build, so the screen says so and shows
// who is asking and what was configured.
package zendesk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import zendesk.configurations.Configuration;

public final class SupportScreen {
    private SupportScreen() {
    }

    public static Intent intent(android.content.Context context, Class<? extends Activity> screen, String title,
                                Configuration... configurations) {
        Intent intent = new Intent(context, screen).putExtra("zendesk.title", title);
        for (Configuration c : configurations) c.applyTo(intent);
        return intent;
    }

    public static void show(Activity activity) {
        Intent in = activity.getIntent();
        StringBuilder text = new StringBuilder(String.valueOf(in.getStringExtra("zendesk.title")))
                .append("\n\nThe help desk service is not reachable.");
        Identity identity = Zendesk.INSTANCE.getIdentity();
        if (identity != null) text.append("\nUser: ").append(identity);
        Bundle extras = in.getExtras();
        if (extras != null && extras.getString("zendesk.request_subject") != null) {
            text.append("\nSubject: ").append(extras.getString("zendesk.request_subject"));
        }
        TextView view = new TextView(activity);
        view.setPadding(48, 48, 48, 48);
        view.setText(text);
        activity.setContentView(view);
    }
}
