package com.bramevel;

import com.bramevel.db.entity.LSOfflineLocationEntity;
import com.bramevel.hotspotfinder.constants.EnumMediaType;
import com.bramevel.hotspotfinder.constants.EnumSiteType;
import java.util.List;

/**
 * Every search reports through its callback rather than returning a value. A search box is given
 * by its north-east and south-west corners.
 */
public interface ILSHotspotFinder {
    void initiateBoundSearch(double northEastLat, double northEastLong, double southWestLat,
                             double southWestLong, ILSHotspotResponseCallback responseCallback, int limit);

    /**
     * Results of this query come back as LSHotspotResponse, which may hold clusters instead of
     * single hotspots.
     */
    void performClusterQuery(double northEastLat, double northEastLong, double southWestLat,
                             double southWestLong, ILSHotspotResponseCallback responseCallback);

    void performNearbyOnlineQuery(int radius, int limit, EnumSiteType enumSiteType,
                                  EnumMediaType enumMediaType, ILSHotspotResponseCallback responseCallback);

    /**
     * Progress and outcome arrive as the status codes listed on ILSOfflineDownloadCallback.
     */
    void downloadOfflineLocations(double northEastLat, double northEastLong, double southWestLat, double southWestLong,
                                  String filePath, ILSOfflineDownloadCallback offlineDownloadCallback);

    void searchOfflineDb(String searchKey, ILSHotspotResponseCallback responseCallback);

    List<LSOfflineLocationEntity> getSavedOfflineLocations();

    /**
     * dbName picks the saved area; the boolean tells whether the delete succeeded.
     */
    boolean deleteOfflineLocationEntity(String dbName);

    boolean updateOfflineLocationName(String dbFilePath, String newNickName);

    void performOfflineQueryByLocation(double latitude, double longitude, int radius, int limit,
                                       EnumSiteType enumSiteType, EnumMediaType enumMediaType,
                                       ILSHotspotResponseCallback responseCallback);

    void performNearbyQueryByLocation(double latitude, double longitude, int radius, int limit,
                                      EnumSiteType enumSiteType, EnumMediaType enumMediaType,
                                      ILSHotspotResponseCallback responseCallback);
}
