package com.ixtaren.api.types.geofence.area;

import android.os.Parcelable;

/**
 * Abstract Boundary class, represents the geographic boundary tied to all Geofences.
 */
public abstract class Boundary implements Parcelable {

    /**
     * Abstract method gets boundary data type.
     *
     * @return the BoundaryDataType of the implementing Boundary type
     */
    public abstract BoundaryDataType boundaryDataType();
}
