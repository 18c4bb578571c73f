/*
 * Answers hotspot searches from the local database on its own thread. run dispatches on the
 * request's type: a query request does a text search, and a nearby request searches a box around a
 * point. Rows are converted to LSHotspot objects and reported as OFFLINE_SEARCH_SUCCESS with error
 * code 0. This holds even when the list is empty or the database or request is null. A request of
 * any other type gets no callback.
 */
package com.bramevel.hotspotfinder;

import android.graphics.PointF;
import android.os.HandlerThread;

import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.LSHotspot;
import com.bramevel.LSHotspotResponse;
import com.bramevel.db.entity.LSHotspotEntity;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;

import java.util.ArrayList;
import java.util.List;

class OfflineSearchHandler extends HandlerThread {

  private static final String TAG = "LS.OfflineSearchHandler";
  private final OfflineRequest mOfflineRequest;
  private final ILSHotspotResponseCallback mCallback;
  private final AppDatabase mDatabase;


  OfflineSearchHandler(OfflineRequest request, ILSHotspotResponseCallback callback, AppDatabase database) {
    super("OfflineSearchHandler");

    mOfflineRequest = request;
    mCallback = callback;
    mDatabase = database;
  }

  @Override
  public void run() {
    if (mDatabase != null) {
      if (mOfflineRequest != null) {
        if (mOfflineRequest instanceof OfflineQueryRequest) {
          OfflineQueryRequest request = (OfflineQueryRequest) mOfflineRequest;
          String query = request.getQuery();
          List<LSHotspotEntity> hotspotEntities
              = mDatabase.LSHotspotDao().getSelectOfflineLSHotSpots("%" + query + "%");
          if (hotspotEntities != null && hotspotEntities.size() > 0) {
            List<LSHotspot> hotspots = new ArrayList<>();
            for (LSHotspotEntity entity : hotspotEntities) {
              hotspots.add(new LSHotspot(entity));
            }
            notifyCallback(new ArrayList<>(hotspots));
          } else {
            notifyCallback(new ArrayList<LSHotspot>());
          }
        } else if (mOfflineRequest instanceof OfflineNearbyRequest) {
          handleOfflineNearbyRequest((OfflineNearbyRequest) mOfflineRequest);
        }
      } else {
        notifyCallback(new ArrayList<LSHotspot>());
      }
    } else {
      notifyCallback(new ArrayList<LSHotspot>());
    }
  }

  private void handleOfflineNearbyRequest(OfflineNearbyRequest request) {
    // The radius is kept only when it lies strictly between 0 and 30, otherwise 30 is used: 10
    // stays 10, while 0 or 45 become 30. The returned points are north, east, south and west of
    // the center, in that order.
    PointF[] fineQueryPoints = QueryUtil.getFineQueryPoints(request.getLatitude(),
        request.getLongitude(),
        (request.getRadius() > 0 && request.getRadius() < 30) ? request.getRadius() : 30);

    // The latitude bounds are taken from the north and south points' x, and the longitude bounds
    // from the west and east points' y.
    double minX = fineQueryPoints[0].x;
    double minY = fineQueryPoints[3].y;
    double maxX = fineQueryPoints[2].x;
    double maxY = fineQueryPoints[1].y;

    // A null media or site type becomes the % wildcard, so that filter matches any value; a limit
    // of 0 means 200.
    String mediaType = request.getMediaType() != null
        ? request.getMediaType().toString() : "%";
    String siteType = request.getSiteType() != null
        ? request.getSiteType().toString() : "%";
    int limit = request.getLimit() != 0 ? request.getLimit() : 200;

    List<LSHotspotEntity> entities = mDatabase.LSHotspotDao().getNearbyHotspots(minX,
        minY, maxX, maxY, mediaType, siteType, limit);
    List<LSHotspot> hotspots = new ArrayList<>();
    for (LSHotspotEntity hotspot : entities) {
      hotspots.add(new LSHotspot(hotspot));
    }
    notifyCallback(hotspots);
  }

  /**
   * Copies the list into an array inside a new LSHotspotResponse; nothing is built or sent when no
   * callback was given.
   */
  private void notifyCallback(List<LSHotspot> hotSpots) {
    if (mCallback != null) {
      LSHotspotResponse response = new LSHotspotResponse();
      LSHotspot hotspotArray[] = new LSHotspot[hotSpots.size()];
      hotspotArray = hotSpots.toArray(hotspotArray);
      response.setHotspots(hotspotArray);

      mCallback.onHotspotResponse(EnumSearchStatus.OFFLINE_SEARCH_SUCCESS, response, 0);
    }
  }
}
