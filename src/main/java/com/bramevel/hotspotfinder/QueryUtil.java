/*
 * Computes points a set distance from a center on a spherical earth, which the offline nearby
 * search uses to derive its box.
 */
package com.bramevel.hotspotfinder;

import android.graphics.PointF;

class QueryUtil {
  /**
   * Returns four points expandKm from the center, in the order north, east, south, west, and
   * callers index by that order. Each PointF holds latitude in x and longitude in y as floats.
   */
  static PointF[] getFineQueryPoints(double searchLat, double searchLon, double expandKm) {
    PointF[] offsets = new PointF[4];

    PointF startPoint = new PointF();
    startPoint.x = (float)searchLat;
    startPoint.y = (float)searchLon;

    double expansionMetres = expandKm * 1000;

    // Northern point
    PointF out = calculatePosition(startPoint, expansionMetres, 0);
    offsets[0] = out;

    // Eastern Point
    out = calculatePosition(startPoint, expansionMetres, 90);
    offsets[1] = out;

    // Southern Point
    out = calculatePosition(startPoint, expansionMetres, 180);
    offsets[2] = out;

    // Western Point
    out = calculatePosition(startPoint, expansionMetres, 270);
    offsets[3] = out;

    return offsets;
  }

  private static final double EARTH_RADIUS_METERS = 6378137;

  /**
   * Finds the destination from a start point, distance and bearing on a sphere of radius 6378137
   * m. For example, 30 km due north moves latitude by 30000/6378137 ≈ 0.0047 rad ≈ 0.27° and
   * leaves longitude unchanged.
   */
  private static PointF calculatePosition(PointF startPoint, double offsetMeters, double directionDegrees) {
    double r = EARTH_RADIUS_METERS;
    double fi1 = Math.toRadians(startPoint.x);
    double lambda1 = Math.toRadians(startPoint.y);
    double delta = offsetMeters / r;
    double theta = Math.toRadians(directionDegrees);

    double fi2 = Math.asin(Math.sin(fi1) * Math.cos(delta) +
        Math.cos(fi1) * Math.sin(delta) * Math.cos(theta));

    double lambda2 = lambda1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(fi1),
        Math.cos(delta) - Math.sin(fi1) * Math.sin(fi2));

    fi2 = Math.toDegrees(fi2);
    lambda2 = Math.toDegrees(lambda2);

    return new PointF((float)fi2, (float)lambda2);
  }
}
