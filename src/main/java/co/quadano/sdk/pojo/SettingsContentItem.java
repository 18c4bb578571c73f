package co.quadano.sdk.pojo;

/**
 * A plain, clickable row of the settings list.
 */
public class SettingsContentItem implements ListItem {
    private final String name;

    /**
     * Carries only its label, fixed at construction.
     */
    public SettingsContentItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
