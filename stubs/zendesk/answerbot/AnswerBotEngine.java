// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository).
package zendesk.answerbot;

import zendesk.messaging.Engine;

public class AnswerBotEngine {
    public static Engine engine() {
        return () -> "Answer Bot";
    }
}
