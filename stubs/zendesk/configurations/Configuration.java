// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): settings of one help screen,
// written into the Intent that opens the help screens.
package zendesk.configurations;

import android.content.Intent;

public interface Configuration {
    void applyTo(Intent intent);
}
