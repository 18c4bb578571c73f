package co.quadano.sdk.pojo;

/**
 * A section title of the settings list.
 */
public class SettingsHeader implements ListItem {
    private final String header;

    /**
     * A title row only, with no action or state.
     */
    public SettingsHeader(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
