package co.quadano.sdk.pojo;

/**
 * A switch row of the settings list: the auto-connect switch, or the VPN-on-public-networks one.
 */
public class SettingsSwitchItem implements ListItem {
    private final String name;
    /**
     * Says which of the two switches this row is, not whether that switch is on.
     */
    private final boolean autoConnectSwitch;

    public SettingsSwitchItem(String name, boolean autoConnectSwitch) {
        this.name = name;
        this.autoConnectSwitch = autoConnectSwitch;
    }

    public String getName() {
        return name;
    }

    public boolean getAutoConnectSwitch() {
        return autoConnectSwitch;
    }
}
