package co.quadano.sdk.pojo;

/**
 * One row of the permissions overview: what the permission is for and whether it is granted.
 */
public class PermissionObject {
    private String title;
    private String description;
    private boolean status;
    /**
     * permissionLevel is stored as given, with no range checked. status is false, read as not
     * granted, until it is set.
     */
    private int permissionLevel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }
}
