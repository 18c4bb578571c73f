package com.bramevel.db.dao;

import com.bramevel.db.entity.LSOfflineLocationEntity;
import java.util.List;

/**
 * The LSOfflineLocation table (areas saved for offline use); LSOfflineLocationDao_Impl holds the
 * SQL.
 */
public interface LSOfflineLocationDao {
  void insert(LSOfflineLocationEntity offlineLocation);

  void insertAll(List<LSOfflineLocationEntity> offlineLocations);

  /**
   * Key is the area's key, the "lat:long" of its centre, as held in LSOfflineLocationEntity.
   */
  void deleteLSOfflineLocationEntity(String Key);

  void updateLocationName(String locationName, String Key);

  List<LSOfflineLocationEntity> loadLSOfflineLocations();

  int getLSOfflineLocationCount();
}
