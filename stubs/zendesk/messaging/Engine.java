// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): a conversation engine.
package zendesk.messaging;

public interface Engine {
    String name();
}
