package com.cysato.android;

import android.text.format.Time;

/**
 * A named value kept in DbAdapter's properties table (e.g. the device id).
 */
public class Property {
    /**
     * A boxed Long, so a property not yet stored can have a null id.
     */
    public Long id;
    public String name;
    public String value;
    public Time created;
    public Time updated;
}
