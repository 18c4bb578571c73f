package com.ixtaren.api.types;

import java.util.ArrayList;

/**
 * The user's current states (e.g. "home", "traveling") attached to a geofence event.
 */
public class UserStateList extends ArrayList<String> {
}
