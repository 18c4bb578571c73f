// Stand-in for the Zendesk SDK (com.zendesk, served only from Zendesk's own repository): who asks for help.
package zendesk.core;

public interface Identity {
}
