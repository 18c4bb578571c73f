package com.bramevel.db.dao;

import com.bramevel.db.entity.LSHotspotEntity;
import java.util.List;

/**
 * The LSHotspot table (saved offline hotspots); LSHotspotDao_Impl holds the SQL.
 */
public interface LSHotspotDao {
  void insertAll(List<LSHotspotEntity> hotspots);

  List<LSHotspotEntity> getSelectOfflineLSHotSpots(String searchText);

  List<LSHotspotEntity> loadAllLSHotspots();

  List<LSHotspotEntity> loadLSHotspot();

  /**
   * The bounding box arguments come in the order latMax, lonMin, latMin, lonMax, which is not the
   * usual grouping.
   */
  List<LSHotspotEntity> getNearbyHotspots(double latMax, double lonMin, double latMin,
      double lonMax, String accessType, String siteType, int limit);
}
