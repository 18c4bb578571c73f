package com.ixtaren.api.types.geofence.area;

/**
 * Whether a boundary is given by one point (with a radius) or by several.
 */
public enum BoundaryDataType {
    /**
     * SINGLE_POINT goes with a radius; MULTI_POINT outlines an area.
     */
    SINGLE_POINT, MULTI_POINT
}
