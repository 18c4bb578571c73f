// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository).
package zendesk.support;

import zendesk.messaging.Engine;

public class SupportEngine {
    public static Engine engine() {
        return () -> "Support";
    }
}
